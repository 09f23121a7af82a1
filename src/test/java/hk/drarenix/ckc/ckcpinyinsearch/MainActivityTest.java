/*
 * Checks MainActivity's navigation under Robolectric. The activity opens on the Search tab with
 * its TC and SC buttons. The bottom navigation switches between exactly three tabs, and the
 * selected tab is kept across recreation. Back must be pressed twice within two seconds to exit.
 * Each test builds its own activity, and the expected texts are the default English resources
 * because no qualifier is set.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.github.nikartm.button.FitButton;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.service();
    }

    @Test
    public void startsOnTheSearchTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Search", Host.title(activity));
        assertEquals("Cantonese (TC)", ((FitButton) activity.findViewById(R.id.btnTC)).getText());
        assertTrue(activity.findViewById(R.id.btnSC).isShown());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The bottom menu holds exactly three items: search, bookmarks and options.
        assertEquals(3, navigation.getMenu().size());
    }

    @Test
    public void eachNavigationItemShowsItsTabAndTheTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_bookmarks);
        Host.idle(0);
        assertEquals("Bookmarks", Host.title(controller.get()));
        // The empty view is visible because no bookmark has been stored in this test's fresh
        // state.
        assertTrue(controller.get().findViewById(R.id.emptyElement).isShown());
        navigation.setSelectedItemId(R.id.navigation_option);
        Host.idle(0);
        assertEquals("Options", Host.title(controller.get()));
        // btnTC belongs to the Search tab, so its being hidden shows the Search view is not
        // displayed under Options.
        assertFalse(controller.get().findViewById(R.id.btnTC).isShown());
        // recreate destroys and rebuilds the activity. The title staying Options proves the
        // selected tab is restored rather than reset to Search.
        controller.recreate();
        assertEquals("Options", Host.title(controller.get()));
        assertFalse(controller.get().findViewById(R.id.btnTC).isShown());
        // After recreation the old navigation view belongs to the destroyed activity, so it is
        // looked up again before selecting Search.
        navigation = controller.get().findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_search);
        Host.idle(0);
        assertEquals("Search", Host.title(controller.get()));
        assertTrue(controller.get().findViewById(R.id.btnTC).isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advancing 2100 ms moves past the two-second window. The next press therefore counts as a
        // new first press and must not finish the activity.
        Host.idle(2100);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
