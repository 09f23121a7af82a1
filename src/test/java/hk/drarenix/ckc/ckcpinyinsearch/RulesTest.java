/*
 * Checks the helper rules that the screens build on. It covers PublicFunction's HTML-entity and
 * URL-encoding helpers and Request.post run through Async. It also covers the values the
 * SelectPinYin wizard stores and shows, WordDetail's handling of null, empty and non-JSON answers,
 * SoundButton's audio path, and Bookmarks' four parallel lists. The helpers detailOf and soundPath
 * set up one WordDetail or SoundButton per call, so each assertion starts from its own page or
 * button.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.nikartm.button.FitButton;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        Host.service();
    }

    @Test
    public void getVariantTurnsEachCodePointIntoAnHtmlEntity() {
        assertEquals("&#20013;", PublicFunction.getVariant("\\u4E2D"));
        assertEquals("&#22269; &#22283;", PublicFunction.getVariant("U+56FD U+570B"));
        // stripHtml turns the entities back into characters, so the two helpers round-trip.
        assertEquals("国 國", PublicFunction.stripHtml(PublicFunction.getVariant("U+56FD U+570B")));
    }

    @Test
    public void hashMapToUrlEncodesEachPairInUtf8() throws Exception {
        // An empty map gives an empty string, with no stray separator.
        assertEquals("", PublicFunction.hashMapToUrl(new HashMap<>()));
        // A LinkedHashMap keeps insertion order, so the expected string is fixed. An empty value
        // still appears as "s1=".
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("s2", "ɐp");
        params.put("s1", "");
        // ɐ is U+0250, which UTF-8 encodes as the two bytes C9 90. That gives %C9%90, while the
        // ASCII p passes through unchanged.
        assertEquals("s2=%C9%90p&s1=", PublicFunction.hashMapToUrl(params));
    }

    /** Request.post run as the app runs it, through Async. */
    private static String post(String url, String payload) {
        // A one-element array holds the result because the anonymous task can only write to an
        // effectively final variable.
        String[] answer = new String[1];
        Async.execute(new Async.Task<String>() {
            @Override
            public String doAsync() {
                return Request.post(url, payload);
            }

            @Override
            public void doSync(String result) {
                answer[0] = result;
            }
        });
        // Host.settle lets the background call and its doSync callback finish. Without it,
        // answer[0] could still be null when read.
        Host.settle();
        return answer[0];
    }

    @Test
    public void requestPostAnswersTheBodyOrNullOnAnyOtherStatusOrNoServer() {
        String url = Host.service().url();
        // A successful call returns the response body, which is the version text 1.0.0.
        assertEquals("1.0.0", post(url + "/apps/app_versions/getappversions.php?app=pinyinsearch&device=android", ""));
        assertNull(post(url + "/apps/missing.php", ""));
        // Port 1 on the loopback address is expected to have no server, so the connection fails
        // and post returns null.
        assertNull(post("http://127.0.0.1:1/apps/radical.php", "output=web"));
    }

    @Test
    public void selectPinYinStoresAllAsDashAndNoneAsEmptyAndShowsThemByLabel() {
        // getSearchParams holds the language at index 0 and the choices of the three steps at
        // indexes 1 to 3.
        Intent intent = new Intent().putExtra("language", "TC");
        SelectPinYin wizard = Robolectric.buildActivity(SelectPinYin.class, intent).setup().get();
        Host.tap(wizard, "None");
        assertEquals("", wizard.getSearchParams()[1]);
        // Choosing None stores an empty string but shows the label None.
        assertEquals("None", wizard.getS1Value());
        Host.tap(wizard, "All");
        assertEquals("-", wizard.getSearchParams()[1]);
        Host.tap(wizard, "Next");
        // After Next, the first step's button in the header shows the chosen label, All, rather
        // than the stored dash.
        assertEquals("All", ((FitButton) wizard.findViewById(R.id.S1)).getText());
        Host.tap(wizard, "All");
        Host.tap(wizard, "Next");
        assertEquals("TC", wizard.getSearchParams()[0]);
        assertEquals("-", wizard.getSearchParams()[2]);
        assertEquals("", wizard.getSearchParams()[3]);
        // A step that has no choice yet stores "" and shows "", unlike a step where None was
        // chosen.
        assertEquals("", wizard.getS3Value());
        Host.tap(wizard, "All");
        assertEquals("-", wizard.getSearchParams()[3]);
        // All on the third step is shown as the select_all_value string, while the stored value is
        // still the dash.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_all_value), wizard.getS3Value());
    }

    /** The detail page filled from the given answer, as StartConnectFragment hands it on. */
    private static WordDetail detailOf(String answer) {
        // The network is cut so the page's own request cannot fill it. After 600 ms the given
        // answer is set and the page is shown, the same way the connect fragment hands the answer
        // on.
        Host.network(false);
        WordDetail detail = DetailTest.open("中");
        Host.idle(600);
        detail.setDetailResult(answer);
        detail.showPage("WordDetail");
        Host.idle(0);
        return detail;
    }

    @Test
    public void detailShowsDashesForNullFieldsAndHidesEmptyRows() {
        // Null fields show a dash in the text rows and the box-drawing dash on the stroke and
        // radical buttons, which are also disabled. kLSHK and kZhuYin are empty here yet still
        // show a dash. The empty kHindi and null kUrdu hide their rows, and the missing vocabulary
        // part hides the card.
        WordDetail detail = detailOf("{\"kUnicode\":\"4E2D\",\"kCKC\":null,\"kSimplifiedVariant\":null,\"kTraditionalVariant\":null,"
                + "\"kILE\":null,\"kLSHK\":\"\",\"kMandarin\":null,\"kZhuYin\":\"\",\"kTotalStrokes\":null,\"kStrokes\":null,"
                + "\"kRadical\":null,\"kDefinition\":null,\"kHindi\":\"\",\"kUrdu\":null}");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.infoContent).getVisibility());
        assertEquals("中", DetailTest.texts(detail, R.id.txtkWord).get(0));
        assertEquals(Collections.emptyList(), DetailTest.texts(detail, R.id.flkCode));
        for (int id : new int[]{R.id.flSimplifiedVariant, R.id.flTraditionalVariant, R.id.flILE, R.id.flLSHK,
                R.id.flMandarin, R.id.flZhuYin, R.id.flDefinition}) {
            assertEquals(Collections.singletonList("-"), DetailTest.texts(detail, id));
        }
        assertEquals("─", ((FitButton) detail.findViewById(R.id.txtTotalStrokes)).getText());
        assertFalse(detail.findViewById(R.id.txtTotalStrokes).isEnabled());
        assertEquals("─", ((FitButton) detail.findViewById(R.id.txtRadical)).getText());
        assertFalse(detail.findViewById(R.id.imgRadical).isShown());
        assertEquals("─", DetailTest.texts(detail, R.id.txtStrokes).get(0));
        assertFalse(detail.findViewById(R.id.info_Hindi).isShown());
        assertFalse(detail.findViewById(R.id.info_Urdu).isShown());
        assertFalse(detail.findViewById(R.id.word_card_view).isShown());
    }

    @Test
    public void vocabularyFollowsTheSplitMarkerAndSkipsEmptyWordsAndParts() {
        // An answer is the character JSON, then the marker [[split]], then the vocabulary part.
        String info = "{\"kUnicode\":\"4E00\",\"kCKC\":\"1000.0\",\"kSimplifiedVariant\":null,\"kTraditionalVariant\":null,"
                + "\"kILE\":\"j\u0250t7\",\"kLSHK\":\"jat1\",\"kMandarin\":\"yi1\",\"kZhuYin\":\"yi1|\u3127\",\"kTotalStrokes\":\"1\","
                + "\"kStrokes\":\"0\",\"kRadical\":\"1\",\"kDefinition\":\"one\",\"kHindi\":null,\"kUrdu\":null}";
        // A vocabulary part of null, or one whose only entry has an empty kWord, leaves the card
        // hidden.
        assertFalse(detailOf(info + "[[split]]null").findViewById(R.id.word_card_view).isShown());
        assertFalse(detailOf(info + "[[split]]{\"1\":{\"kWord\":\"\",\"kCantonese\":\"x\",\"kMandarin\":\"x\",\"kMeaning\":\"x\"}}")
                .findViewById(R.id.word_card_view).isShown());
        WordDetail detail = detailOf(info + "[[split]]{\"1\":{\"kWord\":\"一月\",\"kCantonese\":\"J\u0250t7 Jyt9\","
                + "\"kMandarin\":\"\",\"kMeaning\":\"January\"}}");
        assertTrue(detail.findViewById(R.id.word_card_view).isShown());
        // The Cantonese reading is shown lower-cased, and the empty kMandarin adds no text.
        assertEquals(Arrays.asList("Vocabulary", "一月", "jɐt7 jyt9", "January"), DetailTest.texts(detail, R.id.vocabularylayout));
        // An empty array as the vocabulary part still shows the character itself.
        assertEquals("一", DetailTest.texts(detailOf(info + "[[split]][]"), R.id.txtkWord).get(0));
        // A body that is not JSON still leaves the information section visible.
        assertEquals(View.VISIBLE, detailOf("Service unavailable").findViewById(R.id.infoContent).getVisibility());
    }

    private static String soundPath(String name, String mode, String lang) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SoundButton button = new SoundButton(app, app);
        button.setButtonText(name);
        button.setSoundName(name);
        button.setMode(mode);
        button.setLang(lang);
        button.init();
        // The path is held in a private field SoundPath with no getter, so it is read by
        // reflection. Renaming that field breaks this helper.
        Field path = SoundButton.class.getDeclaredField("SoundPath");
        path.setAccessible(true);
        return (String) path.get(button);
    }

    @Test
    public void soundButtonPathFollowsModeAndLanguage() throws Exception {
        String media = Host.service().url() + "/media/";
        // In character mode only the text before the first space names the file, so "jat7 (x)"
        // becomes jat7.mp3, and the language "cant" maps to the can folder. Word mode keeps the
        // whole name, spaces included. Character mode with an empty language, or an unknown mode,
        // gives an empty path.
        assertEquals(media + "audio/can/mp3/jat7.mp3", soundPath("jat7 (x)", "character", "cant"));
        assertEquals(media + "audio/mand/mp3/yi1.mp3", soundPath("yi1", "character", "mand"));
        assertEquals(media + "audio/can/words/jat7 jyt9.mp3", soundPath("jat7 jyt9", "word", "cant"));
        assertEquals(media + "audio/mand/words/yi1 yue4.mp3", soundPath("yi1 yue4", "word", "mand"));
        assertEquals("", soundPath("yi1", "character", ""));
        assertEquals(media + "audio/eng/words/4E00_1.mp3", soundPath("4E00_1", "meaning", ""));
        assertEquals(media + "audio/lshk/jat1 (x).mp3", soundPath("jat1 (x)", "lshk", ""));
        assertEquals(media + "audio/eng/4E00.mp3", soundPath("4E00", "definition", ""));
        assertEquals("", soundPath("4E00", "other", ""));
    }

    @Test
    public void bookmarksKeepTheirFourListsAlignedAndIgnoreUnknownWords() {
        Context app = RuntimeEnvironment.getApplication();
        // Each bookmark adds one entry to four lists: the code point, the CKC code, the ILE
        // reading and the Mandarin reading.
        Bookmarks.addToBookmarks(app, "4E2D", "5000.6", "dzung1", "zhong1 zhong4");
        Bookmarks.addToBookmarks(app, "570B", "6015.3", "gw\u0254k8", "guo2");
        // Removing a code point that was never added returns false and leaves the lists unchanged.
        assertFalse(Bookmarks.removeBookmark(app, "4E00"));
        assertEquals(Arrays.asList("4E2D", "570B"), Bookmarks.getWordArrayList(app));
        // Removing by code point drops the same index from all four lists, so the remaining
        // entries stay aligned.
        assertTrue(Bookmarks.removeBookmark(app, "4E2D"));
        assertEquals(Collections.singletonList("570B"), Bookmarks.getWordArrayList(app));
        assertEquals(Collections.singletonList("6015.3"), Bookmarks.getCodeArrayList(app));
        assertEquals(Collections.singletonList("gwɔk8"), Bookmarks.getILEArrayList(app));
        assertEquals(Collections.singletonList("guo2"), Bookmarks.getMandarinArrayList(app));
    }
}
