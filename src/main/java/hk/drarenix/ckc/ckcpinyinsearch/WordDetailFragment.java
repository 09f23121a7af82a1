/*
 * Shows the details of one character inside a WordDetail host and lets the user bookmark it.
 * onCreateView registers a bookmark menu and then calls init, which takes the host's detail result
 * string and hands it to setInfoLayout. setInfoLayout splits that string at the "[[split]]" marker
 * into a character-info JSON object and an optional vocabulary JSON object, and fills each section
 * of the layout with buttons, text views or a "-" placeholder. While parsing it stores kUnicode,
 * kCKC, kILE and kMandarin in fields, and the menu later passes these to Bookmarks. mIsSaved ties
 * the bookmark toggle to the icon drawn in onPrepareMenu, so init must run before the first tap
 * for the menu to act on the loaded character.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.github.nikartm.button.FitButton;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is built once, in onCreateView, from the host's result string. Afterwards the
 * instance state only changes through the bookmark menu.
 */
public class WordDetailFragment extends Fragment {
    /**
     * Copied from the host in init, which runs inside onCreateView. The lifecycle log checks below
     * unbox it, so they depend on init having run first.
     */
    private Boolean DebugMode;
    /**
     * The host, cast to WordDetail. It gives access to the result string, the variant switch, the
     * advanced search launcher and the radical image loader, and cleanAll clears it in onDestroy.
     */
    private WordDetail mActivity;
    private View rootView;
    /**
     * Whether the shown character is bookmarked. setInfoLayout sets it from Bookmarks, the menu
     * toggles it, and onPrepareMenu reads it to pick the icon.
     */
    private Boolean mIsSaved = false;
    /**
     * Code point text of the character, taken from the info JSON. AddBookmark and DeleteBookmark
     * do nothing while it is still null, which is the case when parsing failed before "kUnicode"
     * was read.
     */
    private String kUnicode;
    private String kCKC;
    /**
     * Lowercased, trimmed Cantonese reading string, stored for AddBookmark. It is only assigned
     * when the JSON value is not "null".
     */
    private String kILE;
    private String kMandarin;
    private String kRadical;
    private String kRadical_Name;
    /**
     * The private "ZhuYin" preferences file. The ZhuYin section writes one entry per reading it
     * displays.
     */
    private SharedPreferences sharedPref;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the view to the container itself.
        // rootView must be set before init, because setInfoLayout looks every section up through
        // it.
        rootView = inflater.inflate(R.layout.fragment_word_detail, container, false);

        // Called from onCreateView because the provider is bound to getViewLifecycleOwner, which
        // only exists once a view is being created.
        setupMenu();

        // Runs after the menu is registered. The menu is only shown at RESUMED, so mIsSaved and
        // the k fields are filled before the user can tap the bookmark.
        init();

        return rootView;
    }

    @Override
    public void onStart() {
        if (DebugMode) {Log.d(this.getClass().toString(), "onStart");}

        super.onStart();
    }

    @Override
    public void onResume() {
        if (DebugMode) {Log.d(this.getClass().toString(), "onResume");}

        super.onResume();
    }

    @Override
    public void onPause() {
        if (DebugMode) {Log.d(this.getClass().toString(), "onPause");}

        super.onPause();
    }

    @Override
    public void onStop() {
        if (DebugMode) {Log.d(this.getClass().toString(), "onStop");}

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugMode) {Log.d(this.getClass().toString(), "onDestroy");}

        super.onDestroy();
        // Runs after super.onDestroy and drops the references to the host and the inflated view.
        cleanAll();
    }

    private void cleanAll () {
        mActivity = null;
        rootView = null;
    }

    private void setupMenu() {
        // The anonymous provider reads and writes the fragment's fields directly. The bookmark
        // state therefore lives in the fragment and not in the provider.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Removes the items the menu already holds at this point, so the inflated bookmark
                // action is the only entry this provider leaves in it.
                menu.clear();
                menuInflater.inflate(R.menu.action_bookmark, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Only the bookmark item is handled here. Any other id falls through to return
                // false, so other providers or the activity can take it.
                if (menuItem.getItemId() == R.id.action_bookmarks) {
                    // A saved character is removed, and an unsaved one is added. mIsSaved only
                    // changes when the Bookmarks call reports success.
                    if (mIsSaved) {
                        if (DeleteBookmark()) {
                            mIsSaved = false;

                            if (DebugMode) {Log.d("Bookmarks button", "取消書籤");}
                        } else {
                            if (DebugMode) {Log.d("Bookmarks button", "取消書籤錯誤");}
                        }
                    } else {
                        // AddBookmark returns "added" after a new entry is stored, and "exist"
                        // when one is already there. It returns an empty string when kUnicode is
                        // null, which lands in the default branch.
                        switch (AddBookmark()) {
                            case "added" -> {
                                mIsSaved = true;

                                if (DebugMode) {Log.d("Bookmarks button", "加入書籤");}
                            }
                            case "exist" -> {
                                if (DebugMode) {Log.d("Bookmarks button", "書籤已存在");}
                            }
                            default -> {
                                if (DebugMode) {Log.d("Bookmarks button", "加入書籤錯誤");}
                            }
                        }
                    }

                    // Makes the menu rebuild, so onPrepareMenu runs again and swaps the icon to
                    // match the mIsSaved value just set.
                    mActivity.invalidateOptionsMenu();

                    return true;
                }

                return false;
            }

            @Override
            public void onPrepareMenu(@NonNull Menu menu) {
                // The icon is chosen on every prepare pass from mIsSaved. Toggling the flag alone
                // does not redraw it without the invalidate call above.
                MenuProvider.super.onPrepareMenu(menu);

                if (mIsSaved) {
                    menu.findItem(R.id.action_bookmarks).setIcon(R.drawable.ic_bookmark_selected);
                } else {
                    menu.findItem(R.id.action_bookmarks).setIcon(R.drawable.ic_bookmark_normal);
                }
            }
        };

        // With RESUMED as the state, the item is shown only while the view lifecycle is at least
        // resumed, and is removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void init() {
        FragmentActivity activity = getActivity();

        // mActivity stays null for any other host. The very next statement reads from it, so this
        // fragment must be hosted by WordDetail.
        if (activity instanceof WordDetail) {
            mActivity = (WordDetail) activity;
        }

        DebugMode = mActivity.DebugMode;

        // Opened here so the ZhuYin section of setInfoLayout can write to it while it builds its
        // buttons.
        sharedPref = mActivity.getSharedPreferences("ZhuYin", Context.MODE_PRIVATE);

        //Fill the View with details
        String Result = mActivity.getDetailResult();
        // Rejects null, an empty string, and the literal text "null". In those cases no section is
        // filled and infoContent is never made visible.
        if (Result != null && !Result.isEmpty() && !Result.equals("null")) {
            setInfoLayout(Result);
        }
    }

    //Processes the result information.
    private void setInfoLayout(String rst) {
        // The regex matches the literal "[[split]]". For example, "{info}[[split]]{words}" gives
        // two parts. Without the marker there is only one part, Result_Word stays null, and the
        // vocabulary card is hidden further down.
        String[] SplitJSON = rst.split("\\[\\[split]]");
        String Result_Info = SplitJSON[0];
        String Result_Word;
        if (SplitJSON.length > 1) {
            Result_Word = SplitJSON[1];
        } else {
            Result_Word = null;
        }

        if (DebugMode) {System.out.println("Result_Info: " + Result_Info);}
        if (DebugMode) {System.out.println("Result_Word: " + Result_Word);}

        // Each getString below throws JSONException when its key is absent. That skips every
        // section still to come in this block, but the vocabulary block and the final visibility
        // step still run.
        try {
            // Only the text from the first "{" through the last "}" is parsed, so anything around
            // the object is dropped. Text without them fails as a JSONException.
            Result_Info = PublicFunction.jsonObjectText(Result_Info);
            JSONObject infoObject = new JSONObject(Result_Info);

            // A JSON null comes back from getString as the text "null", which is why the sections
            // below compare against "null" and not against Java null.
            kUnicode = infoObject.getString("kUnicode");
            // Holds the codes as one comma-separated string. Only the literal "null" is treated as
            // missing.
            kCKC = infoObject.getString("kCKC");

            //Save Status
            mIsSaved = getIsSavedStatus();

            //Word
            TextView txtWord = rootView.findViewById(R.id.txtkWord);
            //Parse HTML Unicode to UTF-8 Fonts
            String KWord = PublicFunction.stripHtml(PublicFunction.getVariant("\\u" + kUnicode));

            // The same text is later read back from txtWord and used as the parameter of the
            // practice button, so it must be set first.
            txtWord.setText(KWord);

            if (!kCKC.equals("null")) {
                // Splits on comma plus space. For example, "AB, CD" produces two buttons in order,
                // while "AB,CD" stays one button.
                String[] CKCCodeList = kCKC.split(", ");
                FlexboxLayout Layout = rootView.findViewById(R.id.flkCode);

                for (String CKCCode : CKCCodeList) {
                    //Adds the UI to the infoLayout.
                    FunctionalButton CKCCodeButton = new FunctionalButton(mActivity.getApplicationContext(), mActivity);
                    CKCCodeButton.setText(CKCCode);
                    CKCCodeButton.setMode("CKCCode");

                    // A fresh LayoutParams is made for each button, and init runs on the button
                    // before it is added to the flex layout.
                    FlexboxLayout.LayoutParams lP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    CKCCodeButton.init();
                    Layout.addView(CKCCodeButton, lP);
                }
            }

            //Strokes Link
            FlexboxLayout strokesLinkLayout = rootView.findViewById(R.id.flStrokesLink);
            FunctionalButton strokesLinkButton = new FunctionalButton(mActivity.getApplicationContext(), mActivity);
            strokesLinkButton.setText(getResources().getString(R.string.info_strokeslinktext));
            strokesLinkButton.setMode("GIF");
            // The stroke button gets the raw code point text, while the practice button below gets
            // the displayed character.
            strokesLinkButton.setParam(kUnicode);
            strokesLinkButton.init();

            FunctionalButton ckcstrokesLinkButton = new FunctionalButton(mActivity.getApplicationContext(), mActivity);
            ckcstrokesLinkButton.setText(getResources().getString(R.string.info_ckcstrokeslinktext));
            ckcstrokesLinkButton.setMode("Practice");
            ckcstrokesLinkButton.setParam(txtWord.getText().toString());
            ckcstrokesLinkButton.init();

            // One LayoutParams instance is shared by both link buttons, so both get the same
            // wrap-content size.
            FlexboxLayout.LayoutParams lP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            strokesLinkLayout.addView(strokesLinkButton, lP);
            strokesLinkLayout.addView(ckcstrokesLinkButton, lP);

            //簡體字
            if (!infoObject.getString("kSimplifiedVariant").equals("null")) {
                String VariantString = PublicFunction.stripHtml(PublicFunction.getVariant(infoObject.getString("kSimplifiedVariant")));
                // Variants are separated by single spaces, and each piece becomes its own
                // underlined, clickable view.
                String[] varword = VariantString.split(" ");
                FlexboxLayout Layout = rootView.findViewById(R.id.flSimplifiedVariant);

                for (String word : varword) {
                    SpannableString spannableString = new SpannableString(word);
                    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

                    final TextView Variant = new TextView(mActivity);
                    Variant.setText(spannableString);
                    Variant.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                    Variant.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    Variant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // The listener reads the view's own text, so a tap hands the host exactly the
                    // variant word shown in that view.
                    Variant.setOnClickListener(v -> {
                        if (DebugMode) {System.out.println("*****switchVariant Start*****");}
                        //switch variants
                        mActivity.switchVariant(Variant.getText().toString());
                    });

                    FlexboxLayout.LayoutParams variantLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    // The minimum height and start margin come from dimension resources and are
                    // cast down to whole pixels.
                    variantLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                    variantLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                    Layout.addView(Variant, variantLP);
                }
            } else {
                // With no simplified variant, a single "-" view with the same styling takes the
                // place of the list.
                FlexboxLayout Layout = rootView.findViewById(R.id.flSimplifiedVariant);

                final TextView Variant = new TextView(mActivity);
                Variant.setText("-");
                Variant.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                Variant.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                Variant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                FlexboxLayout.LayoutParams variantLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                variantLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                variantLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                Layout.addView(Variant, variantLP);
            }

            //繁體字
            if (!infoObject.getString("kTraditionalVariant").equals("null")) {
                // Same handling as the simplified variants: each space-separated, HTML-stripped
                // variant becomes an underlined view that calls switchVariant.
                String VariantString = PublicFunction.stripHtml(PublicFunction.getVariant(infoObject.getString("kTraditionalVariant")));
                String[] varword = VariantString.split(" ");
                FlexboxLayout Layout = rootView.findViewById(R.id.flTraditionalVariant);

                for (String word : varword) {
                    SpannableString spannableString = new SpannableString(word);
                    spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

                    final TextView Variant = new TextView(mActivity);
                    Variant.setText(spannableString);
                    Variant.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                    Variant.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    Variant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    Variant.setOnClickListener(v -> {
                        if (DebugMode) {System.out.println("*****switchVariant Start*****");}
                        //switch variants
                        mActivity.switchVariant(Variant.getText().toString());
                    });

                    FlexboxLayout.LayoutParams variantLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    variantLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                    variantLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                    Layout.addView(Variant, variantLP);
                }
            } else {
                // Shows the "-" placeholder when there is no traditional variant.
                FlexboxLayout Layout = rootView.findViewById(R.id.flTraditionalVariant);

                final TextView Variant = new TextView(mActivity);
                Variant.setText("-");
                Variant.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                Variant.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                Variant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                FlexboxLayout.LayoutParams variantLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                variantLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                variantLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                Layout.addView(Variant, variantLP);
            }


            //粵拼拼音
            if (!infoObject.getString("kILE").equals("null")) {
                //進行處理拼音，使到(和拼音合併至同一一個button之內。
                kILE = infoObject.getString("kILE").toLowerCase().trim();
                // The space before a "(" is replaced with "|" so a bracketed note stays with its
                // reading when the string is split on spaces. For example, "si1 (x) si6" becomes
                // "si1|(x) si6", which splits into "si1|(x)" and "si6". Only the space right
                // before "(" is protected, so spaces inside the brackets still split.
                String[] kILEWordList = kILE.replaceAll(" \\(", "|(").split(" ");

                FlexboxLayout Layout = rootView.findViewById(R.id.flILE);

                for (String kILEWord : kILEWordList) {
                    // Puts the space back in place of "|(", so "si1|(x)" becomes "si1 (x)". The
                    // button text and the sound name use the same string.
                    String PronounceWord = kILEWord.replaceAll("\\|\\(", " (").toLowerCase().trim();
                    SoundButton pinyinButton = new SoundButton(mActivity.getApplicationContext(), mActivity.getApplication());
                    pinyinButton.setButtonText(PronounceWord);
                    pinyinButton.setSoundName(PronounceWord);
                    pinyinButton.setMode("character");
                    pinyinButton.setLang("cant");

                    FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    pinyinButton.init();
                    Layout.addView(pinyinButton, pinyinLP);
                }
            } else {
                FlexboxLayout Layout = rootView.findViewById(R.id.flILE);

                // This local TextView shares the name of the kILE field and hides it inside this
                // branch. The field is left untouched, so it keeps whatever value it had.
                final TextView kILE = new TextView(mActivity.getApplicationContext());
                kILE.setText("-");
                kILE.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                kILE.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                kILE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                pinyinLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                pinyinLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                Layout.addView(kILE, pinyinLP);
            }

            //LSHK
            LinearLayout LSHKlayout = rootView.findViewById(R.id.layoutLSHK);
            // A stored content setting switches the whole LSHK row on or off. When it is off, no
            // LSHK value is read at all.
            boolean showLSHK = AppContentStatus.getContentSetting(mActivity, "showLSHK");
            if (showLSHK) {
                LSHKlayout.setVisibility(View.VISIBLE);

                // Unlike the readings above, an empty string also counts as missing here.
                if (!infoObject.getString("kLSHK").equals("null") && !infoObject.getString("kLSHK").isEmpty()) {
                    //進行處理拼音，使到(和拼音合併至同一一個button之內。
                    String PronounceBuilder = infoObject.getString("kLSHK").toLowerCase().trim();
                    // Uses the same "|(" trick as the Cantonese readings to keep bracketed notes
                    // on the same button.
                    String[] PronounceList = PronounceBuilder.replaceAll(" \\(", "|(").split(" ");

                    FlexboxLayout layout = rootView.findViewById(R.id.flLSHK);
                    for (String Pronounce : PronounceList) {
                        String PronounceWord = Pronounce.replaceAll("\\|\\(", " (").toLowerCase().trim();
                        SoundButton pinyinButton = new SoundButton(mActivity.getApplicationContext(), mActivity.getApplication());
                        pinyinButton.setButtonText(PronounceWord);
                        pinyinButton.setSoundName(PronounceWord);
                        pinyinButton.setMode("lshk");
                        // LSHK buttons use the "lshk" mode with an empty language, whereas the
                        // other reading buttons use "cant" or "mand".
                        pinyinButton.setLang("");

                        FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                        pinyinButton.init();
                        layout.addView(pinyinButton, pinyinLP);
                    }
                } else {
                    FlexboxLayout Layout = rootView.findViewById(R.id.flLSHK);

                    final TextView kLSHK = new TextView(mActivity.getApplicationContext());
                    kLSHK.setText("-");
                    kLSHK.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                    kLSHK.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    kLSHK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    pinyinLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                    pinyinLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                    Layout.addView(kLSHK, pinyinLP);
                }
            } else {
                LSHKlayout.setVisibility(View.GONE);
            }

            //國語拼音
            if (!infoObject.getString("kMandarin").equals("null")) {
                // Saved in the field so AddBookmark can store it. Bracketed notes are joined with
                // "|(" before the split, exactly as for the Cantonese readings.
                kMandarin = infoObject.getString("kMandarin").toLowerCase().trim();
                String[] kMandarinWordList = kMandarin.replaceAll(" \\(", "|(").split(" ");
                FlexboxLayout Layout = rootView.findViewById(R.id.flMandarin);

                for (String kMandarinWord : kMandarinWordList) {
                    String PronounceWord = kMandarinWord.replaceAll("\\|\\(", " (").toLowerCase().trim();
                    SoundButton pinyinButton = new SoundButton(mActivity.getApplicationContext(), mActivity.getApplication());
                    pinyinButton.setButtonText(PronounceWord);
                    pinyinButton.setSoundName(PronounceWord);
                    pinyinButton.setMode("character");
                    pinyinButton.setLang("mand");

                    FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    pinyinButton.init();
                    Layout.addView(pinyinButton, pinyinLP);
                }
            } else {
                FlexboxLayout Layout = rootView.findViewById(R.id.flMandarin);

                // As in the Cantonese branch, this local hides the kMandarin field, and the field
                // keeps its previous value.
                final TextView kMandarin = new TextView(mActivity.getApplicationContext());
                kMandarin.setText("-");
                kMandarin.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                kMandarin.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                kMandarin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                FlexboxLayout.LayoutParams pinyinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                pinyinLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                pinyinLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                Layout.addView(kMandarin, pinyinLP);
            }

            //Zhu Yin
            LinearLayout Zhuyinlayout = rootView.findViewById(R.id.layoutZhuYin);
            // Visibility follows the stored "showZhuYin" setting, in the same way as the LSHK row.
            boolean showZhuYin = AppContentStatus.getContentSetting(mActivity, "showZhuYin");
            if (showZhuYin) {
                Zhuyinlayout.setVisibility(View.VISIBLE);

                if (!infoObject.getString("kZhuYin").equals("null") && !infoObject.getString("kZhuYin").isEmpty()) {
                    //注音
                    String[] ZhuYinElements = infoObject.getString("kZhuYin").toLowerCase().trim().split(" ");

                    FlexboxLayout Layout = rootView.findViewById(R.id.flZhuYin);
                    for (String ZhuYin : ZhuYinElements) {
                        // Index 1 is read without a length check, so every element must contain a
                        // "|". Text after the pipe becomes the preference key and the button
                        // label, and text before it becomes the stored value.
                        String[] ZhuYinWord = ZhuYin.split("\\|");
                        // apply writes asynchronously, one edit per element. A repeated key keeps
                        // the value from the last element that has it.
                        sharedPref.edit().putString(ZhuYinWord[1], ZhuYinWord[0]).apply();

                        FunctionalButton ZhuYinButton = new FunctionalButton(mActivity.getApplicationContext(), mActivity);
                        ZhuYinButton.setText(ZhuYinWord[1]);
                        ZhuYinButton.setMode("ZhuYin");
                        ZhuYinButton.setParam(ZhuYinWord[1]);
                        ZhuYinButton.init();

                        FlexboxLayout.LayoutParams zhuYinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                        Layout.addView(ZhuYinButton, zhuYinLP);
                    }
                } else {
                    FlexboxLayout Layout = rootView.findViewById(R.id.flZhuYin);

                    final TextView kZhuYin = new TextView(mActivity.getApplicationContext());
                    kZhuYin.setText("-");
                    kZhuYin.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                    kZhuYin.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                    kZhuYin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    FlexboxLayout.LayoutParams zhuYinLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    zhuYinLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                    // This placeholder uses the zero-margin dimension, where the other sections
                    // use the start margin.
                    zhuYinLP.setMarginStart((int) getResources().getDimension(R.dimen.info_zeroMargin));
                    Layout.addView(kZhuYin, zhuYinLP);
                }
            } else {
                Zhuyinlayout.setVisibility(View.GONE);
            }

            //筆畫
            String TotalStrokes;
            FitButton TotalStrokesButton = rootView.findViewById(R.id.txtTotalStrokes);
            // When a count is present the button is enabled and coloured as active. Otherwise it
            // shows "─", is disabled, and uses the disabled colour.
            if (!infoObject.getString("kTotalStrokes").equals("null")) {
                TotalStrokes = infoObject.getString("kTotalStrokes");
                TotalStrokesButton.setText(TotalStrokes);
                TotalStrokesButton.setEnabled(true);
                TotalStrokesButton.setClickable(true);
                TotalStrokesButton.setButtonColor(ContextCompat.getColor(mActivity,
                        R.color.fitbutton_advancedsearch_enable_color));

                TotalStrokesButton.setOnClickListener(v -> {
                    //進行搜索
                    String inputtxt = ((FitButton) v).getText();
                    if (DebugMode) {System.out.println("*****TotalStrokes Click*****");}
                    mActivity.IntentAdvancedSearchPage("TotalStrokes", inputtxt, inputtxt);
                });
            } else {
                TotalStrokesButton.setText("─");
                TotalStrokesButton.setEnabled(false);
                TotalStrokesButton.setClickable(false);
                TotalStrokesButton.setButtonColor(ContextCompat.getColor(mActivity,
                        R.color.fitbutton_disable_color));
            }

            //部件筆畫
            String Strokes;
            TextView StrokesText = rootView.findViewById(R.id.txtStrokes);
            // A plain text view, not a button, so this value offers no search.
            if (!infoObject.getString("kStrokes").equals("null")) {
                Strokes = infoObject.getString("kStrokes");
                StrokesText.setText(Strokes);
            } else {
                StrokesText.setText("─");
            }

            //RADICAL
            FitButton RadicalButton = rootView.findViewById(R.id.txtRadical);
            ImageView RadicalImage = rootView.findViewById(R.id.imgRadical);
            if (!infoObject.getString("kRadical").equals("null")) {
                kRadical = infoObject.getString("kRadical");
                // A result containing "||" after its first character is split into a label and an
                // image key. The image key goes to the host's radical image loader. A result
                // without "||", or with "||" only at the very start, is treated as label only and
                // hides the image.
                String RString = PublicFunction.RADICAL(kRadical);
                if (RString.indexOf("||") > 0) {
                    String[] SplitResult = RString.split("\\|\\|");
                    String Radical = PublicFunction.stripHtml(SplitResult[0]);
                    // Kept in a field because the click listener below reads kRadical and
                    // kRadical_Name when it fires, not when it is created.
                    kRadical_Name = Radical;
                    RadicalButton.setText(Radical);
                    RadicalButton.setEnabled(true);
                    RadicalButton.setClickable(true);
                    RadicalButton.setButtonColor(ContextCompat.getColor(mActivity,
                            R.color.fitbutton_advancedsearch_enable_color));

                    RadicalImage.setVisibility(View.VISIBLE);
                    mActivity.setRadicalImage(RadicalImage, SplitResult[1]);
                } else {
                    String Radical = PublicFunction.stripHtml(RString);
                    kRadical_Name = Radical;
                    RadicalButton.setText(Radical);
                    RadicalButton.setEnabled(true);
                    RadicalButton.setClickable(true);
                    RadicalButton.setButtonColor(ContextCompat.getColor(mActivity,
                            R.color.fitbutton_advancedsearch_enable_color));

                    RadicalImage.setVisibility(View.GONE);
                }

                RadicalButton.setOnClickListener(v -> {
                    //進行搜索
                    if (DebugMode) {System.out.println("*****Radical Click*****");}
                    // Unlike total strokes, the search value is the raw radical code, while the
                    // label is the stripped radical name.
                    mActivity.IntentAdvancedSearchPage("Radical", kRadical, kRadical_Name);
                });
            } else {
                RadicalButton.setText("─");
                RadicalButton.setEnabled(false);
                RadicalButton.setClickable(false);
                RadicalButton.setButtonColor(ContextCompat.getColor(mActivity,
                        R.color.fitbutton_disable_color));
                RadicalImage.setVisibility(View.GONE);
            }

            //解釋
            if (!infoObject.getString("kDefinition").equals("null")) {
                String DefinitionString = infoObject.getString("kDefinition").trim();
                FlexboxLayout Layout = rootView.findViewById(R.id.flDefinition);

                SoundButton DefinitionButton = new SoundButton(mActivity.getApplicationContext(), mActivity.getApplication());
                DefinitionButton.setButtonText(DefinitionString);
                // The definition's sound is named after the code point in upper case. For example,
                // "4e00" becomes "4E00", independent of the definition text.
                DefinitionButton.setSoundName(kUnicode.toUpperCase());
                DefinitionButton.setMode("definition");
                DefinitionButton.setLang("");

                FlexboxLayout.LayoutParams definitionLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                DefinitionButton.init();
                Layout.addView(DefinitionButton, definitionLP);
            } else {
                FlexboxLayout Layout = rootView.findViewById(R.id.flDefinition);

                final TextView kDefinition = new TextView(mActivity.getApplicationContext());
                kDefinition.setText("-");
                kDefinition.setTextColor(ContextCompat.getColor(mActivity, R.color.info_text_color));
                kDefinition.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                kDefinition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                FlexboxLayout.LayoutParams definitionLP = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                definitionLP.setMinHeight((int) getResources().getDimension(R.dimen.info_minHeight));
                definitionLP.setMarginStart((int) getResources().getDimension(R.dimen.info_startMargin));
                Layout.addView(kDefinition, definitionLP);
            }

            //Hindi
            LinearLayout layoutHindi = rootView.findViewById(R.id.info_Hindi);
            TextView txtKHindi = rootView.findViewById(R.id.txtHindi);
            // Both "null" and an empty string hide the row and clear its text.
            if (!infoObject.getString("kHindi").equals("null") && !infoObject.getString("kHindi").isEmpty()) {
                layoutHindi.setVisibility(View.VISIBLE);
                String HindiString = PublicFunction.stripHtml(infoObject.getString("kHindi"));
                txtKHindi.setText(HindiString);
            } else {
                layoutHindi.setVisibility(View.GONE);
                txtKHindi.setText("");
            }

            //Urdu
            LinearLayout layoutUrdu = rootView.findViewById(R.id.info_Urdu);
            TextView txtUrdu = rootView.findViewById(R.id.txtUrdu);
            if (!infoObject.getString("kUrdu").equals("null") && !infoObject.getString("kUrdu").isEmpty()) {
                layoutUrdu.setVisibility(View.VISIBLE);
                String UrduString = PublicFunction.stripHtml(infoObject.getString("kUrdu"));
                txtUrdu.setText(UrduString);
            } else {
                layoutUrdu.setVisibility(View.GONE);
                txtUrdu.setText("");
            }
        } catch (JSONException e) {
            if (DebugMode) {System.out.println("Error parsing data: " + e);}
        }

        // The vocabulary part is skipped when the marker was absent or the part is the literal
        // text "null", and the card is then hidden in the else branch.
        if (Result_Word != null && !Result_Word.equals("null")) {
            //Vocabulary
            try {
                // Counts only the entries actually added. It feeds both the view ids and the
                // card's visibility.
                int wordcount = 0;
                LinearLayout vocabularylayout = rootView.findViewById(R.id.vocabularylayout);

                Result_Word = PublicFunction.jsonObjectText(Result_Word);
                JSONObject jsonObject = new JSONObject(Result_Word);

                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    // Each top-level value must itself be a JSON object. A non-object value throws
                    // and stops the remaining entries.
                    JSONObject listData = jsonObject.getJSONObject(it.next());

                    if (DebugMode) {System.out.println("Data_Word: " + listData);}

                    // Entries with an empty "kWord" are skipped and use no number. The ids stay
                    // gapless: for "4E00" they run 4E00_1, 4E00_2, and so on.
                    if (!listData.getString("kWord").isEmpty()) {
                        Vocabulary vocabulary = new Vocabulary(mActivity.getApplicationContext(), mActivity.getApplication());
                        vocabulary.init(listData.getString("kWord").trim(),
                                listData.getString("kCantonese").trim(),
                                listData.getString("kMandarin").trim(),
                                listData.getString("kMeaning").trim(),
                                kUnicode + "_" + ++wordcount);

                        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        vocabularylayout.addView(vocabulary, lP);
                    }
                }

                if (DebugMode) {System.out.println("WordCount: " + wordcount);}

                CardView word_card_view = rootView.findViewById(R.id.word_card_view);
                // The card is shown only if at least one entry was added. An object with no keys,
                // or only empty words, hides it.
                if (wordcount > 0) {
                    word_card_view.setVisibility(View.VISIBLE);
                } else {
                    word_card_view.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // This error is printed whether or not DebugMode is on. When it happens, the card
                // keeps the visibility set by the layout.
                System.out.println("Error parsing data: " + e);
            }
        } else {
            CardView word_card_view = rootView.findViewById(R.id.word_card_view);
            word_card_view.setVisibility(View.GONE);
        }

        ConstraintLayout InfoLayout = rootView.findViewById(R.id.infoContent);
        // Runs after both parse blocks even if either threw, so the content area appears with
        // whatever sections were filled.
        InfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the character under its code point together with its codes, Cantonese reading and
     * Mandarin reading. Any of those values can still be null if its JSON value was "null".
     */
    private String AddBookmark() {
        if (kUnicode != null) {
            if (!Bookmarks.checkItemExists(mActivity, kUnicode)) {
                // The existence check runs first, so the same code point is not added a second
                // time.
                Bookmarks.addToBookmarks(mActivity, kUnicode, kCKC, kILE, kMandarin);
                return "added";
            } else { return "exist"; }
        }

        return "";
    }

    /**
     * Returns the Bookmarks result as is. With no code point loaded it returns false, which leaves
     * mIsSaved unchanged.
     */
    private Boolean DeleteBookmark() {
        if (kUnicode != null) {
            return Bookmarks.removeBookmark(mActivity, kUnicode);
        } else {
            return false;
        }
    }

    /**
     * Called from setInfoLayout right after kUnicode is read, so the first icon drawn matches what
     * is already stored.
     */
    private boolean getIsSavedStatus() {
        return Bookmarks.checkItemExists(mActivity, kUnicode);
    }
}
