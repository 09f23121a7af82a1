package hk.drarenix.ckc.ckcpinyinsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.github.nikartm.button.FitButton;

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
        assertEquals("国 國", PublicFunction.stripHtml(PublicFunction.getVariant("U+56FD U+570B")));
    }

    @Test
    public void hashMapToUrlEncodesEachPairInUtf8() throws Exception {
        assertEquals("", PublicFunction.hashMapToUrl(new HashMap<>()));
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("s2", "ɐp");
        params.put("s1", "");
        assertEquals("s2=%C9%90p&s1=", PublicFunction.hashMapToUrl(params));
    }

    @Test
    public void requestPostAnswersTheBodyOrNullOnAnyOtherStatusOrNoServer() {
        String url = Host.service().url();
        assertEquals("1.0.0", Request.post(url + "/apps/app_versions/getappversions.php?app=pinyinsearch&device=android", ""));
        assertNull(Request.post(url + "/apps/missing.php", ""));
        assertNull(Request.post("http://127.0.0.1:1/apps/radical.php", "output=web"));
    }

    @Test
    public void selectPinYinStoresAllAsDashAndNoneAsEmptyAndShowsThemByLabel() {
        Intent intent = new Intent().putExtra("language", "TC");
        SelectPinYin wizard = Robolectric.buildActivity(SelectPinYin.class, intent).setup().get();
        Host.tap(wizard, "None");
        assertEquals("", wizard.getSearchParams()[1]);
        assertEquals("None", wizard.getS1Value());
        Host.tap(wizard, "All");
        assertEquals("-", wizard.getSearchParams()[1]);
        Host.tap(wizard, "Next");
        assertEquals("All", ((FitButton) wizard.findViewById(R.id.S1)).getText());
        Host.tap(wizard, "All");
        Host.tap(wizard, "Next");
        assertEquals("TC", wizard.getSearchParams()[0]);
        assertEquals("-", wizard.getSearchParams()[2]);
        assertEquals("", wizard.getSearchParams()[3]);
        assertEquals("", wizard.getS3Value());
        Host.tap(wizard, "All");
        assertEquals("-", wizard.getSearchParams()[3]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_all_value), wizard.getS3Value());
    }
}
