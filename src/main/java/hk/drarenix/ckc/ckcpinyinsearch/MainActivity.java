/*
 * Hosts the app's three main screens (search, bookmarks and options) as fragments inside one
 * activity, switching between them from a bottom navigation bar and keeping the action bar title
 * in step. All three fragments are added once and then shown or hidden, so each keeps its state
 * while another is on screen. The name of the visible one is saved and restored when the activity
 * is recreated. Other screens call the public helpers to start email, sharing, rating, about,
 * pinyin selection and word detail screens. A double back press within two seconds closes the app.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import hk.drarenix.ckc.ckcpinyinsearch.ChromeCustomTabs.ChromeCustomTabs;

public class MainActivity extends AppCompatActivity {
    /**
     * Read once when the activity is built, and used only to gate the lifecycle log lines.
     */
    public Boolean DebugMode = AppSetting.getDebugMode();

    /**
     * The three fragment fields are either created fresh in initApp or found again there by tag
     * after recreation.
     */
    private SearchFragment fg_search;
    private BookmarksFragment fg_bookmarks;
    private OptionFragment fg_option;
    /**
     * The fragment now on screen; showFragment hides it before showing another, and
     * onSaveInstanceState stores its class name.
     */
    private Fragment currentFragment;
    /**
     * Stays true only for the two seconds after a first back press, so a second press inside that
     * window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // set the play store app url for the rate intend
        AppSetting.setPlayStoreAppUrl(AppSetting.getPlayStoreUrl() + "?id=" + getPackageName() + "&hl=en");

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {

                // A second press while the flag is still set closes this activity and every
                // activity below it in the task.
                if (doubleBackToExitPressedOnce) {
                    finishAffinity();
                    return;
                }

                doubleBackToExitPressedOnce = true;
                Toast.makeText(getBaseContext(),R.string.exit_app_Msg, Toast.LENGTH_SHORT).show();

                // Clears the flag after 2000 ms: a press at 0 s and another at 1.5 s exits, while
                // a second press at 2.5 s only shows the toast again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // The action bar must be set up first, because initApp sets the title through the text
        // view that initActionBar inflates.
        initActionBar();
        initBottomNavigationView();
        initApp(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Reads the saved locale before super is called, so the language is applied to the context
        // this activity attaches; an empty value keeps the device default.
        String appLocale = AppContentStatus.getLocaleValue(context, "locale","");

        if (!appLocale.isEmpty()) {
            PublicFunction.setLocale(context, appLocale);
        }

        super.attachBaseContext(context);
    }

    @Override
    protected void onStart() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onStart");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onResume");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onPause");
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onStop");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The class name is matched in initApp against the restored fragments' class names to
        // decide which one to show.
        outState.putString("STATE_FRAGMENT_SHOW", currentFragment.getClass().getName());
        super.onSaveInstanceState(outState);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // The layout is inflated with no parent because the action bar owns it as a custom view,
        // centred with the given params.
        @SuppressLint("InflateParams")
        View actionBarLayout = getLayoutInflater().inflate(R.layout.actionbar_background, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        TextView txtHeader = actionBarLayout.findViewById(R.id.actionbar_textview);
        // Starts blank; setActionBarTitle fills it in once the first fragment is chosen.
        txtHeader.setText("");
        actionBar.setCustomView(actionBarLayout, params);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void setActionBarTitle(String title) {
        // Finds the header inside the activity's views, so it works only after initActionBar has
        // installed the custom view.
        TextView txtHeader = findViewById(R.id.actionbar_textview);
        txtHeader.setText(title);
    }

    private void initBottomNavigationView() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnItemSelectedListener(mOnItemSelectedListener);
    }

    private final NavigationBarView.OnItemSelectedListener mOnItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Any item that is neither search nor bookmarks falls through to the options screen.
            if (item.getItemId()== R.id.navigation_search) {

                showFragment(fg_search);
                setActionBarTitle(getResources().getString(R.string.navigation_search_text));

            } else if (item.getItemId()==R.id.navigation_bookmarks) {

                showFragment(fg_bookmarks);
                setActionBarTitle(getResources().getString(R.string.navigation_bookmarks_text));

            } else {

                showFragment(fg_option);
                setActionBarTitle(getResources().getString(R.string.navigation_option_text));

            }

            // Returning true marks the tapped item as selected in the bar.
            return true;
        }
    };

    private void initApp(Bundle savedInstanceState) {
        FragmentManager fragManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by the class-name tags given at first creation instead of being created again.
        if (savedInstanceState!=null) {

            String FragmentShow = savedInstanceState.getString("STATE_FRAGMENT_SHOW");

            fg_search = (SearchFragment) fragManager.findFragmentByTag(SearchFragment.class.getName());
            fg_bookmarks = (BookmarksFragment) fragManager.findFragmentByTag(BookmarksFragment.class.getName());
            fg_option = (OptionFragment) fragManager.findFragmentByTag(OptionFragment.class.getName());

            // With no saved name, the search screen is shown as the default.
            if (TextUtils.isEmpty(FragmentShow)) {

                // commitAllowingStateLoss lets the commit go ahead even if state has already been
                // saved, at the cost that the change may be lost.
                fragManager.beginTransaction().
                        show(fg_search).
                        hide(fg_bookmarks).
                        hide(fg_option).
                        commitAllowingStateLoss();
                currentFragment = fg_search;

                setActionBarTitle(getResources().getString(R.string.navigation_search_text));

            } else if (FragmentShow.equals(fg_search.getClass().getName())) {

                fragManager.beginTransaction().
                        show(fg_search).
                        hide(fg_bookmarks).
                        hide(fg_option).
                        commitAllowingStateLoss();
                currentFragment = fg_search;

                setActionBarTitle(getResources().getString(R.string.navigation_search_text));

            } else if (FragmentShow.equals(fg_bookmarks.getClass().getName())) {

                fragManager.beginTransaction().
                        show(fg_bookmarks).
                        hide(fg_search).
                        hide(fg_option).
                        commitAllowingStateLoss();
                currentFragment = fg_bookmarks;

                setActionBarTitle(getResources().getString(R.string.navigation_bookmarks_text));

            } else if (FragmentShow.equals(fg_option.getClass().getName())){

                fragManager.beginTransaction().
                        show(fg_option).
                        hide(fg_search).
                        hide(fg_bookmarks).
                        commitAllowingStateLoss();
                currentFragment = fg_option;

                setActionBarTitle(getResources().getString(R.string.navigation_option_text));

            }


        } else {

            // First launch: all three fragments are added to the same container, each tagged with
            // its class name so it can be found after recreation, and only search is left visible.
            fg_search =  new SearchFragment();
            fg_bookmarks = new BookmarksFragment();
            fg_option = new OptionFragment();

            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.add(R.id.mContent, fg_search, fg_search.getClass().getName()).
                    add(R.id.mContent, fg_bookmarks, fg_bookmarks.getClass().getName()).
                    add(R.id.mContent, fg_option, fg_option.getClass().getName()).
                    show(fg_search).
                    hide(fg_bookmarks).
                    hide(fg_option).
                    commitAllowingStateLoss();
            currentFragment = fg_search;

            setActionBarTitle(getResources().getString(R.string.navigation_search_text));
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Hide-then-show keeps each fragment alive; picking the fragment already on screen hides
        // it and shows it again in the same commit, so it stays visible.
        transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void composeEmail(String addresses, String subject) {

        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, while the address
        // and subject travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.intent_chooser_title)));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown when no activity can take the chooser intent.
            Toast.makeText(this, R.string.no_email_app_installed, Toast.LENGTH_SHORT).show();
        }
    }

    public void showWebview(String strAddress) {
        // A new helper is set up with this activity and the address on each call, and init is
        // called last, after both are set.
        ChromeCustomTabs chromeCustomTabs = new ChromeCustomTabs();
        chromeCustomTabs.setActivity(this);
        chromeCustomTabs.setUrl(strAddress);
        chromeCustomTabs.init();
    }

    public void rateApp() {
        // Tries the market-scheme link first; if no app handles it, builds the same link on the
        // store web URL instead.
        Intent rateIntent = rateIntentForUrl(AppSetting.getMarketUrl());
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            rateIntent = rateIntentForUrl(AppSetting.getPlayStoreUrl());
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        // Appends this package as the id, e.g. url "X" gives
        // "X?id=hk.drarenix.ckc.ckcpinyinsearch".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
        // open it as its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    public void shareToFD() {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        // Fills the %android% and %ios% placeholders in the share message with the two link
        // strings before sending it as plain text.
        sendIntent.putExtra(Intent.EXTRA_TEXT
                , getString(R.string.share_msg).
                        replace("%android%",getResources().getString(R.string.share_android_link)).
                        replace("%ios%",getResources().getString(R.string.share_ios_link)));
        sendIntent.setType("text/plain");

        this.startActivity(Intent.createChooser(sendIntent, ""));
    }

    public void showAboutUs() {
        Intent aboutUsIntent = new Intent();
        aboutUsIntent.setClass(this, AboutUs.class);
        startActivity(aboutUsIntent);

        // From API 34, overrideActivityTransition sets the open animation; older versions use
        // overridePendingTransition right after startActivity. Both slide the new screen in from
        // the right.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    public void IntentSelectPinYinPage(String strLanguage) {
        Intent intent = new Intent();
        intent.setClass(this, SelectPinYin.class);
        Bundle bundle = new Bundle();
        // The target screen receives the chosen language under the "language" key.
        bundle.putString("language",strLanguage);
        intent.putExtras(bundle);
        startActivity(intent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }



    public void IntentWordDetailPage(String strlSelected) {
        // Puts a literal backslash and "u" in front of the selected text before
        // PublicFunction.getVariant looks it up; HTML is then stripped from the result before it
        // is passed on as "selected_word".
        String cchar = "\\u" + strlSelected;
        String selected_word= PublicFunction.stripHtml(PublicFunction.getVariant(cchar));

        Intent intent = new Intent();
        intent.setClass(this, WordDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("selected_word", selected_word);
        intent.putExtras(bundle);
        startActivity(intent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    public void setAppLocale(String strLocale) {
        // Only hands the locale to PublicFunction.setLocale; attachBaseContext applies the stored
        // locale when an activity is created.
        PublicFunction.setLocale(this,strLocale);
    }

}
