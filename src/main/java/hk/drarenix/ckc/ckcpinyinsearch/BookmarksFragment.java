package hk.drarenix.ckc.ckcpinyinsearch;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;

import java.util.ArrayList;

/**
 * Bookmarks Page Fragment
 */
public class BookmarksFragment extends Fragment {

    // Debug Mode
    private Boolean DebugMode;

    // Point to MainActivity Value
    private MainActivity mActivity;

    // Current Fragment Container
    private View rootView;

    // Search Result List
    private EndlessRecyclerView lstResult;

    // Handle Result List View
    private ResultAdapter adapter = null;

    // Dialog Box Controller
    private AlertDialog alert = null;

    /* Bookmark Data */
    private ArrayList<String> Bookmarks_WordArrayList, Bookmarks_CodeArrayList, Bookmarks_ILEArrayList, Bookmarks_MandarinArrayList;

    // Prompt Layout for No Data List View
    private TextView emptyView;

    /**
     * Constructor
     */
    public BookmarksFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        // The menu provider is tied to the view lifecycle: it is active only while RESUMED and
        // removed when the view is destroyed.
        setupMenu();
        // init looks up views in rootView, so it must run after inflation.
        init();

        return rootView;
    }

    /**
     * Execute when Android create Bookmarks Page
     */
    @Override
    public void onStart() {
        if(DebugMode) Log.d(getClass().toString(), "onStart");
        // Reloads from preferences each time the page becomes visible, so bookmarks changed while
        // the page was stopped show on return. On first display the lists are read both here and
        // in init.
        updateBookmarksList();
        super.onStart();
    }

    /**
     * Execute when Android Resume Bookmarks Page
     */
    @Override
    public void onResume() {
        if(DebugMode) Log.d(getClass().toString(), "onResume");
        super.onResume();
    }

    /**
     * Invoke when Bookmarks page pause
     */
    @Override
    public void onPause() {
        if(DebugMode) Log.d(getClass().toString(), "onPause");
        super.onPause();
    }

    /**
     * Invoke when Bookmarks page shift to background
     */
    @Override
    public void onStop() {
        if(DebugMode) Log.d(getClass().toString(), "onStop");
        super.onStop();
    }

    /**
     * Invoke when Bookmarks page destroy
     */
    @Override
    public void onDestroy() {
        if (DebugMode) Log.v(getClass().toString(), "onDestroy");
        super.onDestroy();
        // Dismisses a confirmation dialog still on screen so it does not outlive the fragment.
        CleanAll();
    }

    /**
     * Release dialog and references when Bookmarks page destroy
     */
    private void CleanAll() {
        if(alert != null) {
            alert.dismiss();
            alert = null;
        }
        mActivity = null;
        rootView = null;
        adapter = null;
    }

    /**
     * Initial Bookmarks fragment
     */
    private void init(){

        // The fragment must be hosted by MainActivity. Otherwise mActivity stays null and the next
        // line throws.
        if (getActivity() instanceof MainActivity) {
            mActivity = (MainActivity) getActivity();
        }

        DebugMode = mActivity.DebugMode;

        lstResult = rootView.findViewById(R.id.lstResult);

        lstResult.setLayoutManager(new LinearLayoutManager(mActivity));

        // Display list item dividers in Android RecyclerView by Default
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        lstResult.addItemDecoration(dividerDecoration);

        emptyView = rootView.findViewById(R.id.emptyElement);

        updateBookmarksList();
    }

    /**
     * Update the Bookmark List
     */
    private void updateBookmarksList() {

        Bookmarks_WordArrayList = Bookmarks.getWordArrayList(mActivity);
        Bookmarks_CodeArrayList = Bookmarks.getCodeArrayList(mActivity);
        Bookmarks_ILEArrayList = Bookmarks.getILEArrayList(mActivity);
        Bookmarks_MandarinArrayList = Bookmarks.getMandarinArrayList(mActivity);

        // A new adapter and new list instances are made on every refresh. The listeners below read
        // the fields when clicked, so positions index into the latest lists.
        adapter = new ResultAdapter(mActivity, Bookmarks_WordArrayList, Bookmarks_CodeArrayList, Bookmarks_ILEArrayList, Bookmarks_MandarinArrayList);
        lstResult.setAdapter(adapter);

        adapter.setOnItemClickListener(new ResultAdapter.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // Inside the anonymous listener, getClass() names the listener class, not the
                // fragment.
                if(DebugMode) Log.v(getClass().toString(), "You Click the item is: " +
                            Bookmarks_WordArrayList.get(position) + ", position: " + position);
                mActivity.IntentWordDetailPage(Bookmarks_WordArrayList.get(position));
            }
        });

        adapter.setOnItemLongClickListener(new ResultAdapter.OnItemLongClickListener() {
            @Override public void onItemLongClick(View view, int position) {
                if(DebugMode) Log.v(getClass().toString(), "You Long Click the item is: " + Bookmarks_WordArrayList.get(position)
                                + ", CKC Code: " + Bookmarks_CodeArrayList.get(position)
                                + ", ILE: " + Bookmarks_ILEArrayList.get(position)
                                + ", Mandarin: " + Bookmarks_MandarinArrayList.get(position));
                // Deletion is by word, not by position, so with duplicate words the first matching
                // entry is removed.
                DeleteBookmark(Bookmarks_WordArrayList.get(position));
            }
        });

        // Exactly one of the empty prompt and the list is visible.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            lstResult.setVisibility(View.GONE);
        } else {
            lstResult.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Remove a bookmark from the bookmarks list
     */
    private void removeBookmark(String bookmarkItem) {
        Bookmarks.removeBookmark(mActivity, bookmarkItem);
        updateBookmarksList();
    }

    /**
     * Remove all bookmarks from the bookmarks list
     */
    private void removeAllBookmarks() {
        Bookmarks.removeAllBookmarks(mActivity);
        updateBookmarksList();
    }

    /**
     * Setup the menu action for deleting all bookmarks
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Hidden tabs stay resumed, so only the shown Bookmarks tab adds the item.
                if (!isHidden()) menuInflater.inflate(R.menu.action_delete, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                if( id == R.id.action_delete) {
                    if(DebugMode) System.out.println("Click delete all bookmarks");
                    DeleteAllBookmarks();
                    return true;
                }

                return false;
            }
        };
        // Menu callbacks run only while the view is RESUMED.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Build the menu again when the tab is shown or hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Popup Confirmation Dialog For Delete All Conformation
     */
    private void DeleteAllBookmarks() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so only the buttons close the dialog. The negative button only closes
        // it.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_bookmarks_delete_all_msg);

        builder.setPositiveButton(R.string.dialog_bookmarks_delete_confirm, (dialog, which) -> removeAllBookmarks());
        builder.setNegativeButton(R.string.dialog_bookmarks_delete_cancel, (dialog, which) -> {
        });

        // alert keeps only the latest dialog, which is the one CleanAll dismisses.
        alert = builder.create();
        alert.show();
    }

    /**
     * Popup Confirmation Dialog For Delete Bookmark Conformation
     * @param item bookmark string
     */
    private void DeleteBookmark(String item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_bookmarks_delete_msg);

        builder.setPositiveButton(R.string.dialog_bookmarks_delete_confirm, (dialog, which) -> removeBookmark(item));
        builder.setNegativeButton(R.string.dialog_bookmarks_delete_cancel, (dialog, which) -> {
        });

        // Replaces any earlier reference, so CleanAll dismisses only the most recent dialog.
        alert = builder.create();
        alert.show();
    }

}
