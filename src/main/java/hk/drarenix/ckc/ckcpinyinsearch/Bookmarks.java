package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Handle the Bookmarks data
 */
class Bookmarks {

    // Settings name for SharePreferences
    private static final String SharedPreferencesName = "bookmarks";

    /**
     * Add word to Bookmarks
     * @param c Context
     * @param word Bookmark Word
     * @param code Bookmark CKC Number
     * @param ile Bookmark ILE
     * @param mandarin Bookmark Mandarin
     */
    static void addToBookmarks(Context c, String word, String code, String ile, String mandarin){

        // Four parallel lists in separate keys, where index i across all four makes one bookmark.
        // Every change must keep them the same length and order. Duplicates are not checked, so
        // adding a word twice stores two entries.
        ArrayList<String> WordArrayList = getArrayList(c,"Word");
        ArrayList<String> CodeArrayList = getArrayList(c,"Code");
        ArrayList<String> ILEArrayList = getArrayList(c,"ILE");
        ArrayList<String> MandarinArrayList = getArrayList(c,"Mandarin");

        WordArrayList.add(word);
        CodeArrayList.add(code);
        ILEArrayList.add(ile);
        MandarinArrayList.add(mandarin);

        // Each list is written through its own editor with its own apply().
        saveArrayList(c, "Word", WordArrayList);
        saveArrayList(c, "Code", CodeArrayList);
        saveArrayList(c, "ILE", ILEArrayList);
        saveArrayList(c, "Mandarin", MandarinArrayList);
    }

    /**
     * Checking word can find in Bookmarks, Using for Checking Bookmarks Button Status
     * @param c Context
     * @param word Bookmark Word
     * @return true: Yes, false: No
     */
    static boolean checkItemExists(Context c, String word) {
        ArrayList<String> BookmarkArrayList = getArrayList(c,"Word");
        return BookmarkArrayList.contains(word);
    }

    /**
     * Remove a word in Bookmarks by word value
     * @param c Context
     * @param word Bookmark Word
     * @return true: Success, false: Remove Failure
     */
    static boolean removeBookmark(Context c, String word) {
        ArrayList<String> WordArrayList = getArrayList(c,"Word");
        ArrayList<String> CodeArrayList = getArrayList(c,"Code");
        ArrayList<String> ILEArrayList = getArrayList(c,"ILE");
        ArrayList<String> MandarinArrayList = getArrayList(c,"Mandarin");

        // indexOf finds only the first entry equal to word. With duplicates, one call removes one
        // entry.
        int location = WordArrayList.indexOf(word);

        // If the word is not found, nothing is written and false is returned.
        if(location != -1) { // word can find in the Bookmark List
            WordArrayList.remove(location);
            // The same index is removed from every list so the lists stay aligned.
            CodeArrayList.remove(location);
            ILEArrayList.remove(location);
            MandarinArrayList.remove(location);

            saveArrayList(c, "Word", WordArrayList);
            saveArrayList(c, "Code", CodeArrayList);
            saveArrayList(c, "ILE", ILEArrayList);
            saveArrayList(c, "Mandarin", MandarinArrayList);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Remove All Bookmark List Data
     * @param c Context
     */
    static void removeAllBookmarks(Context c) {
        SharedPreferences settings = c.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears all four keys at once. Later reads fall back to empty lists because the keys are
        // then missing.
        editor.clear();
        editor.apply();
    }

    /**
     * Get All Bookmarks Word Data
     * @param c Context
     * @return ArrayList<String> Data
     */
    static ArrayList<String> getWordArrayList(Context c){
        return getArrayList(c,"Word");
    }

    /**
     * Get All Bookmarks CKC Number Data
     * @param c Context
     * @return ArrayList<String> Data
     */
    static ArrayList<String> getCodeArrayList(Context c){
        return getArrayList(c,"Code");
    }

    /**
     * Get All Bookmarks ILE Data
     * @param c Context
     * @return ArrayList<String> Data
     */
    static ArrayList<String> getILEArrayList(Context c){
        return getArrayList(c,"ILE");
    }

    /**
     * Get All Bookmarks Mandarin Data
     * @param c Context
     * @return ArrayList<String> Data
     */
    static ArrayList<String> getMandarinArrayList(Context c){
        return getArrayList(c,"Mandarin");
    }

    /**
     * Save the Bookmarks ArrayList Data into SharePreferences
     * @param c Context
     * @param arrayList_name Data Name
     * @param arrayList_value Data Value
     */
    private static void saveArrayList(Context c, String arrayList_name, ArrayList<String> arrayList_value) {
        SharedPreferences settings = c.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList_value);
        editor.putString(arrayList_name, json);
        // apply() updates the in-memory copy immediately, so a getArrayList right after this sees
        // the new list before the disk write finishes.
        editor.apply();     // This line is IMPORTANT !!!
    }

    /**
     * Read Data from SharePreferences in Each Bookmarks List
     * @param c Context
     * @param arrayList_name Data Name
     * @return ArrayList<String> Data from SharePreferences
     */
    private static ArrayList<String> getArrayList(Context c, String arrayList_name) {
        // The same file that saveArrayList writes.
        SharedPreferences settings = c.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The null default marks a missing key, which becomes a new empty list. Callers never get
        // null for a key that was never saved.
        String json = settings.getString(arrayList_name, null);
        // The anonymous TypeToken subclass keeps the String element type, so Gson can rebuild
        // ArrayList<String>.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList<String> arrayItems;

        if(json != null) {
            arrayItems = gson.fromJson(json, type);
        } else {
            arrayItems = new ArrayList<>();
        }

        return arrayItems;
    }

}
