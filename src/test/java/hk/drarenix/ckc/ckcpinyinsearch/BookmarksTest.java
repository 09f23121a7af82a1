/*
 * Robolectric tests of bookmarks driven through the screens: the bookmark action on a character's
 * detail page, the Bookmarks tab of MainActivity, and its delete dialogs. Pages are opened through
 * DetailTest's helpers, and Host.idle runs queued main-thread work after each action before
 * anything is asserted. Saved bookmarks are checked through Bookmarks by the character's hex code
 * point, "570B" for 國 and "4E2D" for 中.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * Application context used to query Bookmarks storage and read string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Makes sure the local PinyinService runs and its address is set before any activity reads
        // app settings.
        Host.service();
    }

    /**
     * Returns the drawable resource the bookmark menu icon was created from, which tells the
     * normal icon from the selected one.
     */
    private static int icon(WordDetail detail) {
        MenuItem item = shadowOf(detail).getOptionsMenu().findItem(R.id.action_bookmarks);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Bookmarks a character through its detail page's bookmark action. */
    private static void bookmark(String word) {
        // Waits for the loaded details so the bookmark action acts on a known character.
        WordDetail detail = DetailTest.loaded(DetailTest.open(word));
        shadowOf(detail).clickMenuItem(R.id.action_bookmarks);
        // idle(0) runs pending main-thread work without moving the clock forward.
        Host.idle(0);
    }

    /** MainActivity on the Bookmarks tab. */
    private static ActivityController<MainActivity> bookmarksTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_bookmarks);
        Host.idle(0);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.lstResult);
    }

    private static void answer(int button) {
        // Taps a button of the most recent AlertDialog, such as BUTTON_NEGATIVE, then runs the
        // looper so its handler takes effect.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Host.idle(0);
    }

    @Test
    public void theDetailBookmarkActionAddsAndRemovesTheCharacter() {
        WordDetail detail = DetailTest.loaded(DetailTest.open("國"));
        Host.idle(0);
        // Not yet bookmarked, so the normal icon; the first click saves 570B and swaps the icon,
        // the second removes both.
        assertEquals(R.drawable.ic_bookmark_normal, icon(detail));
        shadowOf(detail).clickMenuItem(R.id.action_bookmarks);
        Host.idle(0);
        assertTrue(Bookmarks.checkItemExists(app, "570B"));
        assertEquals(R.drawable.ic_bookmark_selected, icon(detail));
        shadowOf(detail).clickMenuItem(R.id.action_bookmarks);
        Host.idle(0);
        assertFalse(Bookmarks.checkItemExists(app, "570B"));
        assertEquals(R.drawable.ic_bookmark_normal, icon(detail));
    }

    @Test
    public void theBookmarksTabListsSavedCharactersAndRefreshesOnReturn() {
        ActivityController<MainActivity> main = bookmarksTab();
        assertTrue(main.get().findViewById(R.id.emptyElement).isShown());
        // Pausing and stopping before bookmarking elsewhere, then resuming, checks that the tab
        // reloads its list on return.
        main.pause().stop();
        bookmark("中");
        main.restart().start().resume();
        Host.idle(0);
        assertFalse(main.get().findViewById(R.id.emptyElement).isShown());
        // The first row lists the character, its code 5000.6, its ILE reading and its Mandarin
        // readings joined by ", ".
        assertEquals(Arrays.asList("中", "5000.6", "dzung1", "zhong1, zhong4"), Host.texts(list(main.get()).getChildAt(0)));
        assertTrue(list(main.get()).getChildAt(0).findViewById(R.id.imgPlay).isShown());
        // Tapping a row starts WordDetail with the character in the "selected_word" extra.
        list(main.get()).getChildAt(0).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WordDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("中", next.getStringExtra("selected_word"));
    }

    @Test
    public void aLongPressAsksThenRemovesOnConfirmAndKeepsOnCancel() {
        bookmark("中");
        MainActivity main = bookmarksTab().get();
        list(main).getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps the bookmark, so the count stays 1.
        assertEquals(1, list(main).getAdapter().getItemCount());
        list(main).getChildAt(0).performLongClick();
        assertEquals(app.getString(R.string.dialog_bookmarks_delete_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Bookmarks.checkItemExists(app, "4E2D"));
        assertTrue(main.findViewById(R.id.emptyElement).isShown());
    }

    @Test
    public void deleteAllOnTheBookmarksTabAsksThenEmptiesTheList() {
        bookmark("中");
        bookmark("國");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The delete action is absent on the starting tab and appears once the Bookmarks tab is
        // selected.
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_delete));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_bookmarks);
        Host.idle(0);
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_delete));
        assertEquals(2, list(main).getAdapter().getItemCount());
        shadowOf(main).clickMenuItem(R.id.action_delete);
        assertEquals(app.getString(R.string.dialog_bookmarks_delete_all_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.findViewById(R.id.emptyElement).isShown());
        assertEquals(0, Bookmarks.getWordArrayList(app).size());
    }
}
