/*
 * Runs the search flow end to end against the service reached through Host. It covers the first
 * start, which fetches the app version and the radical table and shows the update dialog and the
 * volume notice. It then runs the SelectPinYin wizard for Cantonese (TC) and Mandarin (SC), paging
 * of large result sets, failure without network or JSON, and the column count on narrow screens.
 * openWizard starts the wizard from the intent MainActivity records, pick taps a label and then
 * Next for each step, and results waits until the result list has an adapter.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nikartm.button.FitButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.service();
    }

    /** From the Search tab, the TC or SC button opens the wizard. */
    private SelectPinYin openWizard(int languageButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(languageButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The button must start SelectPinYin. Its recorded intent is then used to build the
        // wizard, because Robolectric does not launch it.
        assertEquals(SelectPinYin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SelectPinYin.class, next).setup().get();
    }

    /** Picks a value on each step, each followed by Next. */
    private static void pick(SelectPinYin wizard, String... labels) {
        for (String label : labels) {
            Host.tap(wizard, label);
            Host.tap(wizard, "Next");
        }
    }

    private static RecyclerView.Adapter<?> results(SelectPinYin wizard) {
        // The adapter is set only once the search answer arrives, so a null adapter means the
        // results are not in yet.
        Host.waitFor(() -> ((RecyclerView) wizard.findViewById(R.id.lstResult)).getAdapter() != null);
        return ((RecyclerView) wizard.findViewById(R.id.lstResult)).getAdapter();
    }

    @Test
    public void firstStartFetchesVersionAndRadicalsThenShowsTheVolumeNoticeUntilItsButtonIsPressed() throws Exception {
        // Host.newProcess() is called before the build so the start counts as a first run, which
        // the final assertFalse(AppSetting.isFirstTimeRun()) checks against.
        Host.newProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_body_mediavolume), shadowOf(notice).getMessage().toString());
        Host.waitFor(() -> AppUpdateStatus.getNewAppVision(app).equals("1.0.0"));
        // The radical entry must match its expected joined form, showing that the fetched table
        // replaced the stored one.
        Host.waitFor(() -> PublicFunction.RADICAL("2").equals("丨||002.png"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // Pressing the notice's positive button clears the first-time-notice setting. This is why
        // the next process start shows no dialog at all.
        assertFalse(AppContentStatus.getContentSetting(app, "first-time-notice"));

        Host.newProcess();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(AppSetting.isFirstTimeRun());
    }

    @Test
    public void firstStartWithANewerStoredVersionShowsTheUpdateDialog() throws Exception {
        // Three-part, two-part and four-part stored versions all count as newer than 1.0.0.
        for (String stored : new String[]{"1.2.0", "1.1", "1.0.0.20261217"}) {
            Host.newProcess();
            AppUpdateStatus.setNewAppVision(app, stored);
            Robolectric.buildActivity(MainActivity.class).setup();
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Version " + stored + " is out", shadowOf(update).getTitle().toString());
            // Declining the update must not end the start-up sequence, because the volume notice
            // is shown next.
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.idle(0);
            assertEquals(app.getString(R.string.msg_body_mediavolume),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Pending start-up work is settled before the next pass begins a new process.
            Host.settle();
        }
    }

    @Test
    public void firstStartKeepsTheRadicalsWhenTheAnswerHoldsNoJson() throws Exception {
        // The radical is read before the start, so it can be compared after an answer that holds
        // no JSON. The table must be left as it was.
        String radical = PublicFunction.RADICAL("2");
        Host.newProcess();
        Host.serviceAnswers("", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            Host.settle();
        });
        assertEquals(radical, PublicFunction.RADICAL("2"));
    }

    @Test
    public void tcSearchShowsTheMatchingCharactersWithTheirCount() {
        SelectPinYin wizard = openWizard(R.id.btnTC);
        assertEquals("Cantonese: initial", Host.title(wizard));
        pick(wizard, "s");
        assertEquals("Cantonese: final", Host.title(wizard));
        assertEquals("s", ((FitButton) wizard.findViewById(R.id.S1)).getText());
        pick(wizard, "ɐp");
        assertEquals("Cantonese: tone", Host.title(wizard));
        // For this initial and final, the tone step enables 7, 9 and All, and leaves 1 and 6
        // disabled.
        assertFalse(Host.button(wizard, "1").isEnabled());
        assertFalse(Host.button(wizard, "6").isEnabled());
        assertTrue(Host.button(wizard, "7").isEnabled());
        assertTrue(Host.button(wizard, "9").isEnabled());
        assertTrue(Host.button(wizard, "All").isEnabled());
        pick(wizard, "9");
        assertEquals(1, results(wizard).getItemCount());
        assertEquals("Results: 1", Host.title(wizard));
        // The list gets one more idle pass so that its first cell is laid out before its text is
        // read.
        Host.idle(0);
        assertEquals("十", ((FitButton) wizard.findViewById(R.id.txtResult)).getText());
    }

    @Test
    public void scSearchShowsTheMatchingCharactersWithTheirCount() {
        SelectPinYin wizard = openWizard(R.id.btnSC);
        assertEquals("Mandarin: initial", Host.title(wizard));
        pick(wizard, "y", "ue");
        assertEquals("Mandarin: tone", Host.title(wizard));
        assertEquals("ue", ((FitButton) wizard.findViewById(R.id.S2)).getText());
        pick(wizard, "4");
        assertEquals(4, results(wizard).getItemCount());
        assertEquals("Results: 4", Host.title(wizard));
    }

    @Test
    public void wizardBackClearsTheStepLeftAndCloseEndsThePage() {
        SelectPinYin wizard = openWizard(R.id.btnTC);
        pick(wizard, "dz", "ung");
        Host.tap(wizard, "1");
        assertEquals("1", wizard.getSearchParams()[3]);
        // Back leaves the tone step, clears its stored tone and keeps the final. Next stays
        // disabled until a tone is chosen again.
        wizard.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(0);
        assertEquals("Cantonese: final", Host.title(wizard));
        assertEquals("", wizard.getSearchParams()[3]);
        assertEquals("ung", wizard.getSearchParams()[2]);
        assertFalse(wizard.findViewById(R.id.btnNext).isEnabled());
        // The close control is the action view of the options menu item with id 1.
        TextView close = (TextView) shadowOf(wizard).getOptionsMenu().findItem(1).getActionView();
        close.performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void overAHundredResultsShowAHundredAndScrollingToTheEndLoadsTheRest() {
        SelectPinYin wizard = openWizard(R.id.btnTC);
        pick(wizard, "All", "All", "All");
        RecyclerView.Adapter<?> adapter = results(wizard);
        assertEquals("Results: 178", Host.title(wizard));
        // Choosing All on every step finds 178 characters, but only the first 100 are put in the
        // list.
        assertEquals(100, adapter.getItemCount());
        RecyclerView list = wizard.findViewById(R.id.lstResult);
        list.scrollToPosition(99);
        Host.idle(0);
        // Scrolling to the last loaded row adds one item at once, and the remaining results arrive
        // later, bringing the count to 178.
        assertEquals(101, adapter.getItemCount());
        Host.waitFor(() -> adapter.getItemCount() == 178);
    }

    @Test
    public void withoutNetworkTheResultPageShowsTheConnectionToastAndAnAnswerWithoutJsonNoResults() {
        SelectPinYin wizard = openWizard(R.id.btnSC);
        // The network is cut after the wizard opens, so only the result request fails. It shows
        // the connection toast and hides the progress bar.
        Host.network(false);
        pick(wizard, "All", "All", "All");
        Host.idle(600);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(wizard.findViewById(R.id.progressBar).isShown());

        Host.network(true);
        SelectPinYin other = openWizard(R.id.btnSC);
        // With the network back, an answer that holds no JSON gives zero results and shows the
        // empty view.
        Host.serviceAnswers("Service unavailable", () -> {
            pick(other, "All", "All", "All");
            results(other);
        });
        assertEquals("Results: 0", Host.title(other));
        assertTrue(other.findViewById(R.id.emptyElement).isShown());
    }

    @Test
    public void aScreenTooNarrowForTwoCellsShowsTheResultsInOneColumn() {
        // Both widths are too narrow for two result cells, so the grid must fall back to a span
        // count of one.
        for (String width : new String[]{"w100dp", "w60dp"}) {
            RuntimeEnvironment.setQualifiers(width);
            SelectPinYin wizard = openWizard(R.id.btnSC);
            pick(wizard, "y", "ue", "4");
            assertEquals(4, results(wizard).getItemCount());
            RecyclerView list = wizard.findViewById(R.id.lstResult);
            assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        }
    }
}
