/*
 * Shows the details of one selected word by swapping fragments into word_detail_content. The word
 * comes from the launching intent or, after recreation, from saved state, and every load starts on
 * the start-connect page. The hosted fragments call back into this activity to read the word,
 * store and read a detail result, switch to another word, open stroke pages in a Custom Tab, load
 * a radical image, or launch the advanced search. The detail result is shared state that survives
 * only a switch to the detail page, because the start and fail pages clear it.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import hk.drarenix.ckc.ckcpinyinsearch.ChromeCustomTabs.ChromeCustomTabs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public class WordDetail extends AppCompatActivity {
    /**
     * These are the keys that showPage accepts, and each one maps to one fragment type.
     */
    private static final String STARTCONNECT = "startConnect";
    private static final String CONNECTFAIL = "connectFail";
    private static final String WORDDETAIL = "WordDetail";

    /**
     * This is read once when the activity object is created, so a later change to the setting
     * applies only to new instances.
     */
    public Boolean DebugMode = AppSetting.getDebugMode();

    private FragmentManager manager;
    private String SELECTED_WORD = "";
    private String DETAIL_RESULT ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        init(savedInstanceState);
    }

    @Override
    protected void onStart() {
        if(DebugMode) Log.d(getClass().toString(), "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        if(DebugMode) Log.d(getClass().toString(), "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(DebugMode) Log.d(getClass().toString(), "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(DebugMode) Log.d(getClass().toString(), "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(DebugMode) Log.d(getClass().toString(), "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the word is saved and the detail result is not, so a recreated activity fetches the
        // result again from the start-connect page.
        savedInstanceState.putString("SELECTED_WORD", SELECTED_WORD);
        super.onSaveInstanceState(savedInstanceState);
    }

    //---------------------------------------------------------
    private void init(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle("");

        manager = getSupportFragmentManager();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString gives null when the key is absent, so the word can be null if the
            // launcher did not pass it.
            SELECTED_WORD = extras.getString("selected_word");
        }

        // This runs after the extras check, so on recreation a saved word overrides the word from
        // the intent.
        if (savedInstanceState != null) {
            SELECTED_WORD = savedInstanceState.getString("SELECTED_WORD");
            if (DebugMode) System.out.println("savedInstanceState SELECTED_WORD: " + SELECTED_WORD);
        }

        showPage(STARTCONNECT);
    }

    //---------------------------------------------------------
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    //---------------------------------------------------------
    public void showPage(String page) {
        if(DebugMode) Log.d(getClass().toString(), "showPage: " + page);

        Fragment fragment = null;
        // The start and fail pages reset the stored result while the detail page keeps it, so a
        // result must be stored before switching to the detail page.
        switch (page) {
            case STARTCONNECT:
                fragment = new StartConnectFragment();
                DETAIL_RESULT = "";
                break;
            case CONNECTFAIL:
                fragment = new FailConnectFragment();
                DETAIL_RESULT = "";
                break;
            case WORDDETAIL:
                fragment = new WordDetailFragment();
                break;
        }
        if(DebugMode) Log.d(getClass().toString(), "fragment: " + R.id.word_detail_content);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.word_detail_content, fragment);
        // This allows the swap even after state has been saved, when a plain commit would throw;
        // the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    //---------------------------------------------------------
    public String getSelectedWord() {
        return this.SELECTED_WORD;
    }
    public void setDetailResult(String trueDetailResult) {
        this.DETAIL_RESULT = trueDetailResult;
    }
    public String getDetailResult() {
        return this.DETAIL_RESULT;
    }


    //---------------------------------------------------------
    public void showStroke(String sCode) {
        // sCode is appended without encoding as an extra query parameter on the configured link.
        String callURL = this.getResources().getString(R.string.info_strokeslink_url) + "&sCode=" + sCode;
        if(DebugMode) System.out.println("Call url: " + callURL);

        ChromeCustomTabs chromeCustomTabs = new ChromeCustomTabs();
        chromeCustomTabs.setActivity(this);
        chromeCustomTabs.setUrl(callURL);
        chromeCustomTabs.init();
    }

    //---------------------------------------------------------
    public void showCkcstrokes(String character) {
        String callURL = null;
        try {
            // The character is percent-encoded as UTF-8 and appended directly to the end of the
            // base link.
            callURL = this.getResources().getString(R.string.info_ckcstrokeslink_url) + URLEncoder.encode(character, "utf-8");
        } catch (UnsupportedEncodingException exception) {
            Log.e("Exception Message", Objects.requireNonNull(exception.getMessage()));
        }
        if(DebugMode) System.out.println("Call url: " + callURL);

        ChromeCustomTabs chromeCustomTabs = new ChromeCustomTabs();
        chromeCustomTabs.setActivity(this);
        chromeCustomTabs.setUrl(callURL);
        chromeCustomTabs.init();
    }

    //---------------------------------------------------------
    public void switchVariant(String wordStr) {
        // This replaces the current word and reloads from the start-connect page, which also
        // clears the previous detail result.
        this.SELECTED_WORD = wordStr;
        showPage(STARTCONNECT);
    }


    //---------------------------------------------------------
    public void setRadicalImage(ImageView radicalImg, String imagefileName) {
        // The image url is the configured radical base followed by the file name, and the target
        // height is a dimension resource in pixels, truncated to an int by the cast.
        Picasso.get()
                .load(AppSetting.getRadicalImageUrl() + imagefileName)
                .resize(0, (int) getResources().getDimension(R.dimen.info_imgRadical_Height)) // zero means to maintain the aspect ratio
                .into(radicalImg);
    }


    public void IntentAdvancedSearchPage(String search_mode, String search_value, String search_name) {
        Intent intent = new Intent();
        intent.setClass(this, AdvancedSearch.class);
        Bundle bundle = new Bundle();
        // The three values travel as string extras under these keys in the new intent.
        bundle.putString("search_mode", search_mode);
        bundle.putString("search_value", search_value);
        bundle.putString("search_name", search_name);
        intent.putExtras(bundle);
        this.startActivity(intent);

        // API 34 and above use overrideActivityTransition; older versions fall back to
        // overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }


}
