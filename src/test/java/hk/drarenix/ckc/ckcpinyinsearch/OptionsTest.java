/*
 * Drives the Options tab of MainActivity and checks what each row does. It covers the intents
 * started for feedback, the links, rating and sharing, the About screen, the dialogs of the update
 * check, and the LSHK and ZhuYin switches. optionsTab and tapOption are package-static so other
 * tests, such as LanguageTest, reuse them. tapOption finds rows by their visible English label.
 * Started activities are only recorded by Robolectric and read back from MainActivity's shadow, so
 * About is built by hand from its captured intent.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.service();
    }

    /** MainActivity on the Options tab. */
    static ActivityController<MainActivity> optionsTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_option);
        Host.idle(0);
        return main;
    }

    /** Taps the row of the Options list with this title, scrolling to it. */
    static void tapOption(MainActivity main, String title) {
        // The fragment is looked up by its class name as tag. If it was added under another tag,
        // options is null and the next line throws.
        OptionFragment options = (OptionFragment) main.getSupportFragmentManager().findFragmentByTag(OptionFragment.class.getName());
        RecyclerView list = options.getListView();
        // A RecyclerView only has child views for rows on screen. Each position is therefore
        // scrolled into view and the current children are searched, stopping at the first row
        // whose texts contain the title. If no row ever matches, an AssertionError names the
        // missing option.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Host.idle(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (Host.texts(row).contains(title)) {
                    row.performClick();
                    Host.idle(0);
                    return;
                }
            }
        }
        throw new AssertionError("no option " + title);
    }

    /**
     * Reads the next started activity, asserts it is an ACTION_CHOOSER intent, and returns the
     * intent it wraps under EXTRA_INTENT. getNextStartedActivity removes what it returns, so each
     * call consumes one started intent.
     */
    private static Intent chosen(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackOffersAnEmailChooser() {
        MainActivity main = optionsTab().get();
        tapOption(main, "Feedback");
        Intent email = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The data holds only the mailto scheme. The recipient travels in EXTRA_EMAIL as a
        // one-element array, and the subject travels in EXTRA_SUBJECT.
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{app.getString(R.string.email_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void websiteStrokesAppAndHelpOpenTheirAddresses() {
        MainActivity main = optionsTab().get();
        String[][] links = {{"Website", app.getString(R.string.app_website)},
                {"CKC strokes app", app.getString(R.string.ckcstrokes_website)}, {"Help", app.getString(R.string.app_help_link)}};
        for (String[] link : links) {
            tapOption(main, link[0]);
            // Each tap's intent is consumed here, so every loop pass checks the intent started by
            // its own tap.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    @Test
    public void rateOpensTheMarketOrElseTheStoreWebPage() {
        MainActivity main = optionsTab().get();
        tapOption(main, "Rate this app");
        // By default Robolectric records any started intent, so the market details intent is
        // accepted even though nothing resolves it.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves fails. The
        // market intent can no longer start, and only the web store page has a registered
        // resolver, so the second tap must start that page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // The package and class names only need to be set so that the ResolveInfo is a usable
        // match.
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        tapOption(main, "Rate this app");
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheMessageWithBothStoreLinks() {
        MainActivity main = optionsTab().get();
        tapOption(main, "Share");
        Intent send = chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the fixed message followed by the Android link and then the iOS link,
        // separated by single spaces.
        assertEquals("Look up Chinese characters by pinyin. Android: " + app.getString(R.string.share_android_link)
                + " iOS: " + app.getString(R.string.share_ios_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutUsShowsNameAndVersionAndItsBackArrowClosesIt() {
        MainActivity main = optionsTab().get();
        tapOption(main, "About us");
        Intent next = shadowOf(main).getNextStartedActivity();
        // The captured intent is not run by Robolectric, so the About activity is built from it
        // directly.
        AboutUs about = Robolectric.buildActivity(AboutUs.class, next).setup().get();
        assertTrue(Host.texts(about.getWindow().getDecorView()).contains("Pinyin Search"));
        assertTrue(Host.texts(about.getWindow().getDecorView()).contains("Version 1.0.0"));
        // android.R.id.home is the action bar's up arrow, which must finish the About screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /** Taps Check for update: the progress dialog shows, then the answer, whose message (or title) is returned. */
    private static String checkUpdate(MainActivity main) {
        tapOption(main, "Check for update");
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // Host.waitFor polls until a different dialog becomes the latest, meaning the answer has
        // replaced the progress dialog. The returned string is "title: message", so the asserts
        // below check both parts at once.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertFalse(progress.isShowing());
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(answer).getTitle() + ": " + shadowOf(answer).getMessage();
    }

    @Test
    public void checkUpdateTellsLatestNewerOrFailed() {
        MainActivity main = optionsTab().get();
        // The service reports 1.0.0, the same as the app's version, so the answer says the app is
        // up to date.
        assertEquals("Check for update: You have the latest version.", checkUpdate(main));
        // The version is changed on the shared service object and reset in finally, so later
        // checks see 1.0.0 even if an assertion here fails.
        Host.service().version = "1.1.0";
        try {
            assertEquals("Version 1.1.0 is out: Version 1.1.0 is available. Update now?", checkUpdate(main));
            // A two-part version, 1.1, must also count as newer than 1.0.0 and be named as-is in
            // the title and message.
            Host.service().version = "1.1";
            assertEquals("Version 1.1 is out: Version 1.1 is available. Update now?", checkUpdate(main));
        } finally {
            Host.service().version = "1.0.0";
        }
        // A service that is down and a missing network both lead to the same failure message.
        Host.serviceDown(() -> assertEquals("Check for update: The update check failed. Please try again later.", checkUpdate(main)));
        Host.network(false);
        assertEquals("Check for update: The update check failed. Please try again later.", checkUpdate(main));
    }

    @Test
    public void leavingTheOptionsDuringTheUpdateCheckShowsNoAnswer() {
        // The activity is left right after the tap and again after one second, so both an early
        // and a later departure are covered.
        for (long before : new long[]{0, 1000}) {
            ActivityController<MainActivity> main = optionsTab();
            tapOption(main.get(), "Check for update");
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            Host.idle(before);
            // The activity is destroyed while the check is still running. After more time passes
            // and Host.settle runs, the latest dialog must still be the progress dialog, meaning
            // no answer dialog was created for the destroyed activity.
            main.pause().stop().destroy();
            Host.idle(1000);
            Host.settle();
            assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void lshkAndZhuYinSwitchesAreStoredRestoredAndShowOrHideTheirRows() {
        // Each row holds the option title, the preference key, the key read through
        // AppContentStatus, and the id of the row on the detail page.
        Object[][] switches = {{"Show LSHK", "showlshk", "showLSHK", R.id.layoutLSHK}, {"Show ZhuYin", "showzhuyin", "showZhuYin", R.id.layoutZhuYin}};
        for (Object[] s : switches) {
            ActivityController<MainActivity> main = optionsTab();
            tapOption(main.get(), (String) s[0]);
            // The first tap turns the setting off, so both switches start switched on.
            assertFalse(AppContentStatus.getContentSetting(app, (String) s[2]));
            // Recreating checks that the switch state is restored from storage rather than from
            // the old views.
            main.recreate();
            OptionFragment options = (OptionFragment) main.get().getSupportFragmentManager().findFragmentByTag(OptionFragment.class.getName());
            assertFalse(((SwitchPreference) options.findPreference((String) s[1])).isChecked());
            // A detail page opened through DetailTest for the same character must hide the row
            // once the switch is off, and show it again once it is on.
            assertFalse(DetailTest.loaded(DetailTest.open("中")).findViewById((Integer) s[3]).isShown());

            tapOption(main.get(), (String) s[0]);
            assertTrue(AppContentStatus.getContentSetting(app, (String) s[2]));
            assertTrue(((SwitchPreference) options.findPreference((String) s[1])).isChecked());
            assertTrue(DetailTest.loaded(DetailTest.open("中")).findViewById((Integer) s[3]).isShown());
        }
    }
}
