/*
 * Checks the app's language handling under Robolectric. Picking an entry in the Options tab's
 * Language dialog must store its tag through AppContentStatus under the key locale and also apply
 * it as the AppCompat application locales. A tag stored before start must be applied when
 * MainActivity starts, and the tab titles and activity title must follow the resource qualifiers.
 * tearDown resets the application locales to the empty list so a tag applied by one test does not
 * carry into the next.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.service();
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    @Test
    public void choosingALanguageStoresItsTagAndAppliesIt() {
        MainActivity main = OptionsTest.optionsTab().get();
        // These tags follow the order of the dialog's items, because index i here is checked
        // against dialog item i clicked below. Reordering the dialog's entries would make this
        // test fail.
        String[] tags = {"zh-HK", "zh-CN", "en-US", "ja-JP", "ko-KR", "vi-VN"};
        for (int i = 0; i < tags.length; i++) {
            OptionsTest.tapOption(main, "Language");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            // Host.idle(0) runs after the click so that work it posted is done before the stored
            // value and the applied locale are read.
            Host.idle(0);
            assertEquals(tags[i], AppContentStatus.getLocaleValue(app, "locale", ""));
            // toLanguageTags joins several tags with commas, so a single chosen language yields
            // exactly its own tag.
            assertEquals(tags[i], AppCompatDelegate.getApplicationLocales().toLanguageTags());
        }
    }

    @Test
    public void aStoredLanguageIsAppliedAtStart() {
        // The tag is stored before the activity is built, so only MainActivity's own start-up code
        // can have applied it.
        AppContentStatus.setLocaleValue(app, "locale", "ko-KR");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("ko-KR", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void theTabsShowTheLanguageOfTheConfiguration() {
        // Each row is a resource qualifier, using the region form zh-rHK, followed by the three
        // tab titles in menu order. The first title is also the expected activity title, since the
        // activity opens on the Search tab.
        String[][] languages = {{"zh-rHK", "搜尋", "書籤", "選項"}, {"zh-rCN", "搜索", "书签", "选项"},
                {"ja", "検索", "ブックマーク", "オプション"}, {"ko", "검색", "북마크", "옵션"}, {"vi", "Tìm kiếm", "Dấu trang", "Tùy chọn"}};
        for (String[] language : languages) {
            // setQualifiers only affects activities built afterwards, which is why a fresh
            // MainActivity is built for each language.
            RuntimeEnvironment.setQualifiers(language[0]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
            for (int i = 0; i < 3; i++) assertEquals(language[i + 1], tabs.getItem(i).getTitle().toString());
            assertEquals(language[1], Host.title(main));
        }
    }
}
