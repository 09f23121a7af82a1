/*
 * Shows the settings screen from an XML preference resource and connects each entry to an action
 * on the hosting MainActivity: feedback mail, web pages, rating, sharing, about, help, language
 * choice and two display switches. init runs from onCreatePreferences, so the activity reference
 * and debug flag are set before any lifecycle logging or click handler reads them. An update check
 * shows a spinner, waits on a main-looper post, checks the network and installed version, sends a
 * POST through Async.execute and Request.post, then hands the reply to checkAppVersion, which
 * picks the dialog to show. The alert and progressdialog fields hold the latest dialogs so
 * onDestroy can close them and drop pending posts.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.Objects;

public class OptionFragment extends PreferenceFragmentCompat {

    /**
     * Host activity, set in init; the click handlers and dialog builders all go through it.
     */
    private MainActivity mActivity;
    /**
     * Copied once from the activity in init, which runs from onCreatePreferences, so the lifecycle
     * logs below read it only after it is set.
     */
    private Boolean DebugMode;

    /**
     * Latest ordinary dialog: the language list, the update offer or a message. Each show replaces
     * the reference, so onDestroy dismisses only the one shown last.
     */
    private AlertDialog alert = null;
    /**
     * Spinner for the update check; hideProgressDialog dismisses it but keeps the reference, and
     * onDestroy dismisses and clears it.
     */
    private AlertDialog progressdialog = null;
    /**
     * Tied to the main looper so posted work runs on the UI thread, where dialogs may be shown.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Wiring needs the preferences inflated, so it must follow setPreferencesFromResource.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Paints the list's root view white, with the colour resolved from the container's
        // context.
        v.setBackgroundColor(ContextCompat.getColor(container.getContext(), android.R.color.white));
        return v;
    }

    @Override
    public void onStart() {
        // Each lifecycle override logs its name only in debug mode and otherwise just defers to
        // the superclass.
        if( DebugMode ) Log.d(this.getClass().toString(), "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if( DebugMode ) Log.d(this.getClass().toString(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        if( DebugMode ) Log.d(this.getClass().toString(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        if( DebugMode ) Log.d(this.getClass().toString(), "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if( DebugMode ) Log.d(this.getClass().toString(), "onDestroy");
        super.onDestroy();

        // Dialogs still on screen are closed along with the fragment so no window outlives it, and
        // the fields are cleared.
        if(alert!=null) { alert.dismiss(); alert = null; }
        if(progressdialog!=null) { progressdialog.dismiss(); progressdialog = null; }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void init() {
        FragmentActivity activity = getActivity();
        // Only a MainActivity host is cast and kept.
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
        DebugMode = mActivity.DebugMode;

        //Feedback
        Preference feedback_preference = findPreference("feedback_preference");
        // Every click listener in init returns true, marking the click as handled.
        feedback_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("feedback_preference", "Click");
                    // Recipient and subject come from string resources and are handed to the
                    // activity to compose the mail.
                    mActivity.composeEmail(
                            getResources().getString(R.string.email_address),
                            getResources().getString(R.string.email_subject)
                    );
                    return true;
                });

        //Website
        Preference website_preference = findPreference("website_preference");
        website_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("website_preference", "Click");
                    // The website, CKCStrokes and help entries differ only in which string
                    // resource they pass to showWebview.
                    mActivity.showWebview( getResources().getString(R.string.app_website) );
                    return true;
                });

        //CKCStrokes App
        Preference ckcstrokes_preference = findPreference("ckcstrokes_preference");
        ckcstrokes_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("ckcstrokes_preference", "Click");
                    mActivity.showWebview( getResources().getString(R.string.ckcstrokes_website) );
                    return true;
                });

        //Marks
        Preference marks_preference = findPreference("marks_preference");
        marks_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("marks_preference_title", "Click");
                    mActivity.rateApp();
                    return true;
                });

        //Share
        Preference share_preference = findPreference("share_preference");
        share_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("share_preference", "Click");
                    mActivity.shareToFD();
                    return true;
                });

        //About
        Preference aboutus_preference = findPreference("aboutus_preference");
        aboutus_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("aboutus_preference", "Click");
                    mActivity.showAboutUs();
                    return true;
                });

        //Help
        Preference help_preference = findPreference("help_preference");
        help_preference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("help_preference", "Click");
                    mActivity.showWebview( getResources().getString(R.string.app_help_link) );
                    return true;
                });

        // Check Update
        Preference updateCheck = findPreference("checkupdate_preference");
        updateCheck
                .setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("checkupdate_preference", "Click");
                    showProgressDialog();
                        // The check runs on the main looper, and every path through
                        // CheckVersionUpdate and checkAppVersion ends in hideProgressDialog.
                        // onDestroy removes a check not yet started.
                        mHandler.postDelayed(this::CheckVersionUpdate, 1000L); //delay 1 s to show progress dialog
                    return true;
                });

        // Show LSHK
        SwitchPreference pref = findPreference("showlshk");
        // newValue is ignored: the listener flips the stored setting based on the switch's current
        // state and then sets the switch itself. E.g. when it is on, showLSHK is stored as false
        // and the switch is unchecked. Since the listener returns false, the framework changes
        // neither the switch nor its own stored value, and AppContentStatus holds the only copy.
        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = pref.isChecked();

            if(isChecked) {
                AppContentStatus.setContentSetting(mActivity, "showLSHK", false);
                pref.setChecked(false);
            }else {
                AppContentStatus.setContentSetting(mActivity, "showLSHK", true);
                pref.setChecked(true);
            }
            if ( DebugMode ) Log.d("showlshk: ", AppContentStatus.getContentSetting(mActivity, "showLSHK").toString());

            //Always return false to avoid update pref
            return false;
        });
        // The starting state is read from AppContentStatus, not from the preference's own stored
        // value, so the switch shows the setting the listener writes.
        pref.setChecked(AppContentStatus.getContentSetting(mActivity, "showLSHK"));
        if ( DebugMode ) Log.d("showlshk default: ", AppContentStatus.getContentSetting(mActivity, "showLSHK").toString());


        // Show ZhuYin
        SwitchPreference zhuyin_pref = findPreference("showzhuyin");
        // Same flip as the showlshk switch, kept under the showZhuYin setting.
        zhuyin_pref.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = zhuyin_pref.isChecked();

            if(isChecked) {
                AppContentStatus.setContentSetting(mActivity, "showZhuYin", false);
                zhuyin_pref.setChecked(false);
            }else {
                AppContentStatus.setContentSetting(mActivity, "showZhuYin", true);
                zhuyin_pref.setChecked(true);
            }
            if ( DebugMode ) Log.d("showzhuyin: ", AppContentStatus.getContentSetting(mActivity, "showZhuYin").toString());

            //Always return false to avoid update pref
            return false;
        });
        zhuyin_pref.setChecked(AppContentStatus.getContentSetting(mActivity, "showZhuYin"));
        if ( DebugMode ) Log.d("showzhuyin default: ", AppContentStatus.getContentSetting(mActivity, "showZhuYin").toString());


        // Language selection
        Preference langPreference = findPreference("lang_preference");
        langPreference.
                setOnPreferenceClickListener(preference -> {
                    if ( DebugMode ) Log.d("lang_preference", "Click");
                    showLanguageSelect();
                    return true;
                });
    }

    private void showLanguageSelect() {
        // Labels come from the lang_value array; their order must match the row-to-tag switch
        // below.
        String[] languageList = getResources().getStringArray(R.array.lang_value);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        TextView titleView = new TextView(mActivity);
        titleView.setText(getResources().getString(R.string.language_preference_title));
        titleView.setPadding(50,50,0,0);
        titleView.setTextColor(Color.BLACK);
        // A plain TextView with padding and black text serves as the title in place of the
        // builder's default title.
        builder.setCustomTitle(titleView)
                .setItems(languageList, (dialog, which) -> {
                    String language = "";
                    // which is the tapped row. Rows 0 to 5 map to tags; any other row passes an
                    // empty string to setAppLocale.
                    switch(which){
                        case 0: language = "zh-HK"; break;
                        case 1: language = "zh-CN"; break;
                        case 2: language = "en-US"; break;
                        case 3: language = "ja-JP"; break;
                        case 4: language = "ko-KR"; break;
                        case 5: language = "vi-VN"; break;
                    }

                    if ( DebugMode ) Log.d("SELECTEDLANGUAGE", language);
                    mActivity.setAppLocale(language);
                });
        // This button only closes the dialog; tapping a row closes it and applies the locale.
        builder.setPositiveButton(R.string.msg_btn_update_no, (dialog, which) -> { });
        // Kept in alert so onDestroy can dismiss it.
        alert = builder.create();
        alert.show();
    }

    private void CheckVersionUpdate() {

        // Offline, it reports failure at once without contacting the server.
        if ( NetworkUtils.isNetworkAvailable(mActivity.getApplication()) ) {
            try {
                // The installed package's versionName is the value later compared with the server
                // reply.
                PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

                final String connUrl = AppSetting.getAppVersionConnUrl();

                String currentVersion = pInfo.versionName;

                // Returns immediately; the spinner stays up while the request runs.
                VersionUpdateTask(connUrl, currentVersion);
            }
            catch (PackageManager.NameNotFoundException e) {
                // This path closes the spinner and shows no message.
                if ( DebugMode ) Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
                hideProgressDialog();
            }
        }else{
            hideProgressDialog();
            showMsg(mActivity.getResources().getString(R.string.checkupdate_preference_title), mActivity.getResources().getString(R.string.msg_body_checkfailed));
        }
    }


    //---- START - Check Update Task ----
    private void VersionUpdateTask(String connUrl, String currentVersion) {
        // The POST runs in doAsync with an empty body, and its text, or null on failure, is passed
        // to doSync.
        Async.execute(new Async.Task<String>() {
            @Override
            public String doAsync() {
                String result = Request.post(connUrl, "" );
                if ( DebugMode ) Log.d(this.getClass().toString(), "Newest version: " + result);
                return result;
            }

            @Override
            public void doSync(String resultSync) {
                if ( DebugMode ) Log.d(this.getClass().toString(), "onPostExecute");
                // An answer that arrives after the screen has gone shows nothing.
                if (isAdded()) checkAppVersion(currentVersion, resultSync);
            }
        });
    }

    private void checkAppVersion(String currentVersion, String latestVersion) {

        // The spinner is closed before branching, so every outcome below starts with it gone.
        hideProgressDialog();

        // null is what Request.post returns on any error or non-200 status; an empty reply is
        // treated the same.
        if ( latestVersion == null || latestVersion.isEmpty()) {
            showMsg(mActivity.getResources().getString(R.string.checkupdate_preference_title), mActivity.getResources().getString(R.string.msg_body_checkfailed));
        }else {
            // Versions are compared part by part, so "1.10.0" is newer than "1.9.3".
            if (PublicFunction.isOlderVersion(currentVersion, latestVersion)) {
                // E.g. current "2.0" and reply "2.0.1" give the update offer, while "2.0" against
                // "2.0.0" counts as equal and gives the up-to-date message.
                showGoToUpdate(latestVersion);
            } else {
                showMsg(mActivity.getResources().getString(R.string.checkupdate_preference_title), mActivity.getResources().getString(R.string.msg_body_latestversion));
            }
        }
        // Logged even when DebugMode is off.
        Log.d("CheckVersionUpdate","Current version: " + currentVersion + ", Playstore version: " + latestVersion);
    }

    private void showGoToUpdate(String newVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The %version% placeholder in both title and message is replaced with the reply text.
        builder.setTitle(getString(R.string.msg_title_update).replace("%version%", newVersion))
                .setMessage(getString(R.string.msg_body_update).replace("%version%", newVersion))
                .setCancelable(false)
                .setPositiveButton(R.string.msg_btn_update_yes,
                        (dialog, id) -> mActivity.rateApp())
                .setNegativeButton(R.string.msg_btn_update_no, (dialog, id) -> {});
        alert = builder.create();
        alert.show();
    }

    private void showMsg(String title, String msgbody) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title)
                .setMessage(msgbody)
                .setCancelable(false)
                .setPositiveButton(R.string.msg_btn_update_confirm,
                        (dialog, id) -> {});
        // Replaces any earlier alert reference; onDestroy dismisses this one.
        alert = builder.create();
        alert.show();
    }
    //---- END - Check Update Task ----

    private void showProgressDialog() {
        // Built from the dialog_progressbar layout with ProgressDialogTheme; not cancelable, so
        // only hideProgressDialog or onDestroy closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.ProgressDialogTheme);
        builder.setView(R.layout.dialog_progressbar).setCancelable(false);
        progressdialog = builder.create();
        progressdialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing if no spinner was made or it is already closed, so each failure and result
        // path can call it.
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
    }

}
