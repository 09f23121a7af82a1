/*
 * Runs a four-step search in one activity: three selection pages (S1, S2, S3) and then a result
 * page, each shown as a fragment swapped into a single container. The activity holds the chosen
 * values, the language code and the current page name. Public setters, getters, nextPage and
 * getSearchParams expose that state to the hosted pages. System back and the toolbar arrow both go
 * through onBackPressedAction, which closes the activity on the first page and otherwise steps
 * back while clearing later choices. The page, language and three values are saved across
 * recreation, so the same page is rebuilt.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SelectPinYin extends AppCompatActivity {
    /**
     * Read once from AppSetting when the activity is constructed; it controls all the lifecycle
     * and value logging below.
     */
    public Boolean DebugMode = AppSetting.getDebugMode();

    private FragmentManager manager;

    /**
     * One of "normal", "next" or "back"; showPage reads it to pick the slide direction, and
     * "normal" gives no custom animation.
     */
    private String ACTION = "normal";
    /**
     * One of "", "S1", "S2", "S3" or "RESULT"; "" means nothing has been shown yet, and showPage
     * treats it like "S1".
     */
    private String currentPage = "";
    /**
     * Only "TC" and "SC" are matched in showPage; TC uses the CS fragments and SC the MS
     * fragments.
     */
    private String LANGUAGE = "";

    // Search params of steps 1/2/3
    private String S1 = "",
                   S2 = "",
                   S3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pinyin);

        // Enabled from the start, so every system back press reaches onBackPressedAction instead
        // of finishing the activity directly.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event
                onBackPressedAction();
            }
        };

        this.getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        // initActionBar must come before init, because init calls showPage, and showPage sets the
        // title on the custom title view that initActionBar installs.
        initActionBar();
        init(savedInstanceState);
    }

    @Override
    protected void onStart() {
        if (DebugMode) Log.d(getClass().toString(), "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (DebugMode) Log.d(getClass().toString(), "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (DebugMode) Log.d(getClass().toString(), "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (DebugMode) Log.d(getClass().toString(), "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (DebugMode) Log.d(getClass().toString(), "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys here must match the ones init reads back on recreation.
        outState.putString("PAGE", currentPage);
        outState.putString("LANGUAGE", LANGUAGE);
        outState.putString("S1", S1);
        outState.putString("S2", S2);
        outState.putString("S3", S3);
        super.onSaveInstanceState(outState);
    }

    private void init(Bundle savedInstanceState) {
        // The up arrow set here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle("");

        manager = getSupportFragmentManager();

        // The language comes from the launching intent first; on recreation the saved state below
        // overrides it.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            LANGUAGE = bundle.getString("language");
        }

        if (savedInstanceState != null){
            currentPage = savedInstanceState.getString("PAGE");
            LANGUAGE = savedInstanceState.getString("LANGUAGE");
            S1 = savedInstanceState.getString("S1");
            S2 = savedInstanceState.getString("S2");
            S3 = savedInstanceState.getString("S3");
            // Reset so that the restored page appears without a slide animation.
            ACTION = "normal";

            if (DebugMode) System.out.println("savedInstanceState PAGE: " + currentPage);
            if (DebugMode) System.out.println("savedInstanceState LANGUAGE: " + LANGUAGE);
            if (DebugMode) System.out.println("savedInstanceState S1: " + S1);
            if (DebugMode) System.out.println("savedInstanceState S2: " + S2);
            if (DebugMode) System.out.println("savedInstanceState S3: " + S3);
        }

        // On a fresh start currentPage is "", so this opens the first selection page; after
        // recreation it reopens the saved page.
        showPage(LANGUAGE, currentPage);
    }

    // Important: Remember to use the getSupportActionBar() function when this is your own toolbar
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Inflated without a parent; its layout comes from the params passed to setCustomView
        // instead.
        View customNav = getLayoutInflater().inflate(R.layout.actionbar_background, null);

        @SuppressLint("InflateParams")
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView tvTitle = customNav.findViewById(R.id.actionbar_textview);
        tvTitle.setText("");

        // The custom view is centred and fills the bar's height; the built-in title is hidden so
        // that only the custom text view shows a title.
        actionBar.setCustomView(customNav, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void setActionBarTitle(String title) {
        // Looked up in the activity's views on every call, so this only works after initActionBar
        // has installed the custom view.
        TextView tvTitle = findViewById(R.id.actionbar_textview);
        tvTitle.setText(title);
    }

    /**
     * On S1 this closes the activity. On any other page it sets ACTION to "back" so showPage
     * slides in from the left, then steps back one page. For example, going back from S2 shows S1
     * and clears S2 and S3.
     */
    private void onBackPressedAction() {
        if (currentPage.equals("S1")) {
            finish();
        }
        else {
            ACTION = "back";
            popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Going back clears the value of the page being left and any later one, so earlier choices
     * survive. For example, from S3 with S1="a", S2="b", S3="c", this leaves S1="a", S2="b",
     * S3="". From RESULT it clears S3 too, since the S3 page opens with no value picked.
     */
    private void popBackStack() {
        switch (currentPage) {
            case "S1":
                currentPage = "";
                S1 = "";
                S2 = "";
                S3 = "";
                break;

            case "S2":
                currentPage = "S1";
                S2 = "";
                S3 = "";
                break;

            case "S3":
                currentPage = "S2";
                S3 = "";
                break;

            case "RESULT":
                currentPage = "S3";
                S3 = "";
                break;
        }

        // showPage sets currentPage again to the page it actually shows.
        showPage(LANGUAGE, currentPage);
    }

    /**
     * Works in two stages: the page name maps to an index, and the index picks the fragment, page
     * name and title. For example, "" or "S1" with "TC" gives index 2, so CS1Fragment is shown and
     * currentPage becomes "S1". A new fragment is created on every call, so the selected values
     * survive only because they are stored in this activity's fields.
     */
    private void showPage(String language, String page) {
        if (DebugMode) Log.d(getClass().toString(), "showPage: " + page);
        Fragment supportFragment = null;
        // -1 matches no case, so an unmatched page name picks no fragment.
        int index = -1;

        // Traditional Chinese
        if (language.equals("TC")) {
            switch (page) {
                case "": // show cs1
                case "S1":
                    index = 2;
                    break;

                case "S2":
                    index = 3;
                    break;

                case "S3":
                    index = 4;
                    break;

                case "RESULT":
                    index = 0;
                    break;
            }

            switch (index) {
                case 1:
                case 2:
                    supportFragment = new CS1Fragment();
                    currentPage = "S1";
                    setActionBarTitle(getResources().getString(R.string.select_cs1_title));
                    break;

                case 0:
                    supportFragment = new SearchResultFragment();
                    currentPage = "RESULT";
                    setActionBarTitle(getResources().getString(R.string.select_search_result_title));
                    break;

                case 3:
                    supportFragment = new CS2Fragment();
                    currentPage = "S2";
                    setActionBarTitle(getResources().getString(R.string.select_cs2_title));
                    break;

                case 4:
                    supportFragment = new CS3Fragment();
                    currentPage = "S3";
                    setActionBarTitle(getResources().getString(R.string.select_cs3_title));
                    break;
            }
        } else if (language.equals("SC")) {
            switch (page) {
                case "": // show cs1
                case "S1":
                    index = 2;
                    break;

                case "S2":
                    index = 3;
                    break;

                case "S3":
                    index = 4;
                    break;

                case "RESULT":
                    index = 0;
                    break;
            }

            switch (index) {
                case 1:
                case 2:
                    supportFragment = new MS1Fragment();
                    currentPage = "S1";
                    setActionBarTitle(getResources().getString(R.string.select_ms1_title));
                    break;

                case 0:
                    supportFragment = new SearchResultFragment();
                    currentPage = "RESULT";
                    setActionBarTitle(getResources().getString(R.string.select_search_result_title));
                    break;

                case 3:
                    supportFragment = new MS2Fragment();
                    currentPage = "S2";
                    setActionBarTitle(getResources().getString(R.string.select_ms2_title));
                    break;

                case 4:
                    supportFragment = new MS3Fragment();
                    currentPage = "S3";
                    setActionBarTitle(getResources().getString(R.string.select_ms3_title));
                    break;
            }
        }

        FragmentTransaction transaction = manager.beginTransaction();

        // Slide direction depends on the navigation direction
        if (ACTION.equals("next")) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (ACTION.equals("back")) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // The fragment replaces the old one without going on the fragment back stack, so back
        // navigation is handled only by onBackPressedAction and popBackStack.
        transaction.replace(R.id.select_pinyin_content, supportFragment);
        // This lets the swap go ahead even after the state has been saved; on recreation the page
        // is rebuilt from the saved currentPage anyway.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Moves one step forward: S1 to S2, S2 to S3, S3 to RESULT. On "" or "RESULT", currentPage is
     * unchanged and the same page is rebuilt with the forward slide.
     */
    public void nextPage() {
        switch (currentPage) {
            case "S1":
                currentPage = "S2";
                break;

            case "S2":
                currentPage = "S3";
                break;

            case "S3":
                currentPage = "RESULT";
                break;
        }

        ACTION = "next";
        showPage(LANGUAGE, currentPage);
    }

    /**
     * Stores the raw value; "" and "-" are given special meaning only by the display getter.
     */
    public void setS1Value(String newS1Value) {
        S1 = newS1Value;
        if (DebugMode) Log.v(getClass().toString(), "S1 Value is: " + S1);
    }

    /**
     * Returns display text rather than the raw value: "" gives the select_none_value string, "-"
     * gives the select_all_value string, and anything else is returned as is. For example, S1 =
     * "-" displays the "all" text, but getSearchParams still returns "-".
     */
    public String getS1Value() {
        String s1V = "";
        switch (S1) {
            case "":
                s1V = getResources().getString(R.string.select_none_value);
                break;
            case "-":
                s1V = getResources().getString(R.string.select_all_value);
                break;
            default:
                s1V = S1;
                break;
        }
        return s1V;
    }

    public void setS2Value(String newS2Value) {
        S2 = newS2Value;
        if (DebugMode) Log.v(getClass().toString(), "S2 Value is: " + S2);
    }

    /**
     * Uses the same mapping as getS1Value, applied to S2.
     */
    public String getS2Value() {
        String s2V = "";
        switch (S2) {
            case "":
                s2V = getResources().getString(R.string.select_none_value);
                break;
            case "-":
                s2V = getResources().getString(R.string.select_all_value);
                break;
            default:
                s2V = S2;
                break;
        }
        return s2V;
    }

    public void setS3Value(String newS3Value) {
        S3 = newS3Value;
        if (DebugMode) Log.v(getClass().toString(), "S3 Value is: " + S3);
    }

    /**
     * Unlike S1 and S2, only "-" is mapped here; an empty S3 is returned as "".
     */
    public String getS3Value() {
        String s3V = "";
        switch (S3) {
            case "-":
                s3V = getResources().getString(R.string.select_all_value);
                break;
            default:
                s3V = S3;
                break;
        }
        return s3V;
    }

    /**
     * Builds a new array in the fixed order [LANGUAGE, S1, S2, S3] from the raw values, with no
     * display mapping.
     */
    public String[] getSearchParams() {
        String []params = new String[4];
        params[0] = LANGUAGE;
        params[1] = S1;
        params[2] = S2;
        params[3] = S3;
        return params;
    }

    /**
     * Adds the value after the base result title, for example "<result title>: <newValue>".
     */
    public void setSearchResultActionBarTitle(String newValue) {
        String newTitle = getResources().getString(R.string.select_search_result_title);
        newTitle += ": " + newValue;
        setActionBarTitle(newTitle);
    }

    /**
     * Opens WordDetail with the word under the "selected_word" key; this activity stays open
     * underneath it.
     */
    public void IntentWordDetailPage(String selectedWord) {
        Intent intent = new Intent();
        intent.setClass(SelectPinYin.this, WordDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("selected_word", selectedWord);
        intent.putExtras(bundle);
        startActivity(intent);

        // Custom animation start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Finishes the activity whatever page is showing, without stepping back through the pages.
     */
    public void closePage() {
        finish();
    }
}
