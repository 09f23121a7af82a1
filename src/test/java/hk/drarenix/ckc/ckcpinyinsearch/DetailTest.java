/*
 * Robolectric tests of the WordDetail page against the local PinyinService: reaching a character
 * from a search, the fail page and reconnect, sound buttons, variants, search buttons and stroke
 * links. The static helpers open, start, page and loaded are also used by BookmarksTest. open
 * starts WordDetail with a "selected_word" extra, start sets up Picasso first, and loaded waits
 * until WordDetailFragment shows its info content. The page shows StartConnectFragment while
 * loading, then WordDetailFragment, or FailConnectFragment when the network or service is missing.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nikartm.button.FitButton;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.service();
    }

    /**
     * Builds the intent from the application context, so no calling activity is needed.
     */
    static WordDetail open(String word) {
        return start(new Intent(RuntimeEnvironment.getApplication(), WordDetail.class).putExtra("selected_word", word));
    }

    /** WordDetail started; the host starts Picasso, which the page's radical image uses. */
    static WordDetail start(Intent intent) {
        Host.picasso();
        return Robolectric.buildActivity(WordDetail.class, intent).setup().get();
    }

    static Fragment page(WordDetail detail) {
        // The fragment now in word_detail_content tells which phase the page is in.
        return detail.getSupportFragmentManager().findFragmentById(R.id.word_detail_content);
    }

    static WordDetail loaded(WordDetail detail) {
        // waitFor advances the main looper in 100 ms steps until this holds, failing after 20
        // seconds.
        Host.waitFor(() -> page(detail) instanceof WordDetailFragment && detail.findViewById(R.id.infoContent) != null
                && detail.findViewById(R.id.infoContent).getVisibility() == View.VISIBLE);
        return detail;
    }

    static List<String> texts(Activity activity, int id) {
        return Host.texts(activity.findViewById(id));
    }

    @Test
    public void tappingASearchResultOpensItsDetail() throws Exception {
        // Resets AppSetting's first-run flag so MainActivity starts as in a fresh process.
        Host.newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until radical data is loaded, checked by radical "31" giving "囗||031.png".
        Host.waitFor(() -> PublicFunction.RADICAL("31").equals("囗||031.png"));
        Host.tap(main, "Cantonese (TC)");
        SelectPinYin wizard = Robolectric.buildActivity(SelectPinYin.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Picks S1 "gw", S2 "ɔk" and S3 "8", pressing Next after each.
        for (String label : new String[]{"gw", "ɔk", "8"}) {
            Host.tap(wizard, label);
            Host.tap(wizard, "Next");
        }
        Host.waitFor(() -> ((RecyclerView) wizard.findViewById(R.id.lstResult)).getChildCount() == 2);
        Host.tap(wizard, "國");
        WordDetail detail = start(shadowOf(wizard).getNextStartedActivity());
        // Right after start the page shows StartConnectFragment while the data loads.
        assertTrue(page(detail) instanceof StartConnectFragment);
        loaded(detail);
        assertEquals("國", texts(detail, R.id.txtkWord).get(0));
        assertEquals(Arrays.asList("6015.3"), texts(detail, R.id.flkCode));
        assertEquals(Arrays.asList("Stroke order", "Practice"), texts(detail, R.id.flStrokesLink));
        assertEquals(Arrays.asList("国"), texts(detail, R.id.flSimplifiedVariant));
        assertEquals(Arrays.asList("-"), texts(detail, R.id.flTraditionalVariant));
        assertEquals(Arrays.asList("gwɔk8"), texts(detail, R.id.flILE));
        assertEquals(Arrays.asList("gwok3"), texts(detail, R.id.flLSHK));
        assertEquals(Arrays.asList("guo2"), texts(detail, R.id.flMandarin));
        assertEquals(Arrays.asList("ㄍㄨㄛˊ"), texts(detail, R.id.flZhuYin));
        assertEquals(Arrays.asList("11"), texts(detail, R.id.txtTotalStrokes));
        assertEquals(Arrays.asList("8"), texts(detail, R.id.txtStrokes));
        assertEquals(Arrays.asList("囗"), texts(detail, R.id.txtRadical));
        ImageView radical = detail.findViewById(R.id.imgRadical);
        assertTrue(radical.isShown());
        Host.waitFor(() -> radical.getDrawable() != null);
        assertEquals(Arrays.asList("nation, country, nation-state"), texts(detail, R.id.flDefinition));
        assertEquals("देश", texts(detail, R.id.txtHindi).get(0));
        assertEquals("ملک", texts(detail, R.id.txtUrdu).get(0));
        assertTrue(detail.findViewById(R.id.word_card_view).isShown());
        // Texts in view order: the heading, then each entry's word, ILE reading, Mandarin reading
        // and English meaning.
        assertEquals(Arrays.asList("Vocabulary", "中國", "dzung1 gwɔk8", "zhong1 guo2", "China",
                "國家", "gwɔk8 ga1", "guo2 jia1", "country"), texts(detail, R.id.vocabularylayout));

        // For a character the service has no entry for, the page still reaches WordDetailFragment,
        // but the info stays INVISIBLE and the word empty.
        WordDetail unknown = open("㐀");
        Host.waitFor(() -> page(unknown) instanceof WordDetailFragment);
        Host.idle(0);
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.infoContent).getVisibility());
        assertEquals("", texts(unknown, R.id.txtkWord).get(0));
    }

    @Test
    public void withoutNetworkOrServiceTheFailPageShowsAndReconnectLoadsOnceTheNetworkIsBack() {
        // With no network, idle(600) lets the page go from loading to the fail page.
        Host.network(false);
        WordDetail detail = open("中");
        Host.idle(600);
        assertTrue(page(detail) instanceof FailConnectFragment);
        detail.findViewById(R.id.btnReconnect).performClick();
        // While the network is still off, reconnect only shows the connection_error toast and
        // stays on the fail page.
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(page(detail) instanceof FailConnectFragment);
        Host.network(true);
        // Once the network is back, reconnect returns to StartConnectFragment and the character
        // loads.
        detail.findViewById(R.id.btnReconnect).performClick();
        Host.idle(0);
        assertTrue(page(detail) instanceof StartConnectFragment);
        assertEquals("中", texts(loaded(detail), R.id.txtkWord).get(0));

        // With the network on but the service stopped, the page also ends on the fail page;
        // serviceDown restarts the service on the same port afterwards.
        Host.serviceDown(() -> {
            WordDetail down = open("中");
            Host.waitFor(() -> page(down) instanceof FailConnectFragment);
        });
    }

    @Test
    public void aReadingWithAudioGetsAnEnabledButtonThatPlaysIt() throws Exception {
        String sound = Host.service().url() + "/media/audio/can/mp3/dzung1.mp3";
        // Registers a 400 ms clip with no preparation delay so ShadowMediaPlayer can play this
        // address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(400, 0));
        WordDetail detail = loaded(open("中"));
        FitButton cantonese = Host.button(detail, "dzung1");
        Host.waitFor(cantonese::isEnabled);
        Host.waitFor(() -> Host.button(detail, "zhong1").isEnabled());
        Host.waitFor(() -> Host.button(detail, "central; center, middle; in the midst of; hit (target); attain").isEnabled());
        // zhong4 is expected to stay disabled, while the readings above become enabled.
        assertFalse(Host.button(detail, "zhong4").isEnabled());
        cantonese.performClick();
        // Reads SoundButton's private mMediaPlayer from the button's parent to see what the tap
        // started.
        Field player = SoundButton.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) player.get(cantonese.getParent());
        Host.idle(0);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(sound), shadowOf(mediaPlayer).getDataSource());
        // After 500 ms, past the 400 ms clip, the player field is expected to be cleared.
        Host.idle(500);
        assertEquals(null, player.get(cantonese.getParent()));
    }

    @Test
    public void tappingAVariantLoadsThatCharacter() {
        WordDetail detail = loaded(open("國"));
        ((ViewGroup) detail.findViewById(R.id.flSimplifiedVariant)).getChildAt(0).performClick();
        Host.idle(0);
        assertTrue(page(detail) instanceof StartConnectFragment);
        loaded(detail);
        assertEquals("国", texts(detail, R.id.txtkWord).get(0));
        assertEquals(Arrays.asList("國"), texts(detail, R.id.flTraditionalVariant));
    }

    @Test
    public void radicalZhuYinStrokesAndCodeButtonsOpenTheirSearch() {
        WordDetail detail = loaded(open("國"));
        // Each row holds the label to tap, the expected AdvancedSearch title and the expected
        // result count.
        String[][] searches = {{"囗", "Radical 囗", "3"}, {"ㄍㄨㄛˊ", "ZhuYin ㄍㄨㄛˊ", "2"},
                {"11", "Total strokes 11", "6"}, {"6015.3", "CKC code 6015.3", "1"}};
        for (String[] search : searches) {
            Host.tap(detail, search[0]);
            // Starts AdvancedSearch from the intent the tap fired, then checks that a result opens
            // 國's details again.
            AdvancedSearch advanced = Robolectric.buildActivity(AdvancedSearch.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            Host.waitFor(() -> ((RecyclerView) advanced.findViewById(R.id.lstResult)).getChildCount() > 0);
            assertEquals(search[1], Host.title(advanced));
            assertEquals(Integer.parseInt(search[2]), ((RecyclerView) advanced.findViewById(R.id.lstResult)).getAdapter().getItemCount());
            Host.tap(advanced, "國");
            Intent next = shadowOf(advanced).getNextStartedActivity();
            assertEquals(WordDetail.class.getName(), next.getComponent().getClassName());
            assertEquals("國", next.getStringExtra("selected_word"));
        }
    }

    @Test
    public void strokeOrderAndPracticeOpenTheirAddresses() {
        WordDetail detail = loaded(open("國"));
        Host.tap(detail, "Stroke order");
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The stroke-order address ends with "&sCode=570B", the code point; Practice appends 國
        // percent-encoded as UTF-8, "%E5%9C%8B".
        assertEquals(app.getString(R.string.info_strokeslink_url) + "&sCode=570B", view.getDataString());
        Host.tap(detail, "Practice");
        assertEquals(app.getString(R.string.info_ckcstrokeslink_url) + "%E5%9C%8B", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
