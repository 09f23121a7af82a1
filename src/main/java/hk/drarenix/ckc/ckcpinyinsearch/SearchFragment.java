/*
 * Home fragment with two buttons that open pinyin selection for "TC" or "SC". On first run with a
 * network connection it starts background requests for the newest app version and the radical
 * table. It then checks whether an update is due. Every branch of that check ends in the
 * media-volume notice: directly, or through either button of the update dialog. The notice clears
 * the first-run flag. The alert field keeps the last dialog shown so onDestroy can dismiss it.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.nikartm.button.FitButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * Copied from the activity in init, which runs in onCreateView. The lifecycle logs unbox it,
     * so they rely on that order.
     */
    private Boolean DebugMode;
    private MainActivity mActivity;
    private View rootView;
    /**
     * The dialog shown last, either the update prompt or the volume notice.
     */
    private AlertDialog alert = null;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        if (DebugMode) Log.d(this.getClass().toString(), "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DebugMode) Log.d(this.getClass().toString(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DebugMode) Log.d(this.getClass().toString(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DebugMode) Log.d(this.getClass().toString(), "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugMode) Log.v(this.getClass().toString(), "onDestroy");
        super.onDestroy();
        // A dialog still open when the fragment is destroyed is dismissed here, so it is not left
        // attached to the window.
        if (alert != null) {
            alert.dismiss();
            alert = null;
        }
    }

    private void init() {
        FragmentActivity currentAct = getActivity();
        // If the host is not a MainActivity, mActivity stays null and the next line throws; the
        // fragment needs a MainActivity host.
        if (currentAct instanceof MainActivity) {
            mActivity = (MainActivity) currentAct;
        }

        DebugMode = mActivity.DebugMode;

        FitButton btnTC = rootView.findViewById(R.id.btnTC);
        btnTC.setOnClickListener(v -> mActivity.IntentSelectPinYinPage("TC"));

        FitButton btnSC = rootView.findViewById(R.id.btnSC);
        btnSC.setOnClickListener(v -> mActivity.IntentSelectPinYinPage("SC"));

        // The flag stays set until showVolumeNotice runs. When the update dialog is showing, that
        // happens only after one of its buttons is pressed.
        if (AppSetting.isFirstTimeRun()) {
            if (NetworkUtils.isNetworkAvailable(mActivity.getApplication())) {
                GetVersionTask();   //Get newest version from server
                GetRadicalTask();   //Get newest radical code from server
            }
            // Runs right away and reads the version already stored. GetVersionTask saves its
            // fetched version only when that task completes.
            CheckVersionUpdate();
        }
    }

    private void CheckVersionUpdate() {
        if (NetworkUtils.isNetworkAvailable(mActivity.getApplication())) {
            try {
                // The installed versionName is compared with the stored newest version; a lookup
                // failure falls through to the notice.
                String currentVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
                String newVersion = AppUpdateStatus.getNewAppVision(mActivity);
                // An empty stored version means none is known yet, so no update prompt is shown.
                if (!newVersion.isEmpty()) {
                    // Versions are compared part by part, e.g. "1.2.3" is older than "1.2.4"
                    // and "1.10.0" is newer than "1.9.3".
                    if (PublicFunction.isOlderVersion(currentVersion, newVersion)) {
                        showGoToUpdate(newVersion);
                    } else {
                        showVolumeNotice();
                    }
                } else {
                    showVolumeNotice();
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (DebugMode)
                    Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
                showVolumeNotice();
            }
        } else {
            showVolumeNotice();
        }
    }

    private void showGoToUpdate(String newVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // "%version%" is replaced in both the title and the message. With setCancelable(false),
        // the dialog closes only through its two buttons, and both go on to the volume notice.
        builder.setTitle(getString(R.string.msg_title_update).replace("%version%",newVersion))
                .setMessage(getString(R.string.msg_body_update).replace("%version%",newVersion))
                .setCancelable(false)
                .setPositiveButton(R.string.msg_btn_update_yes,(dialog, id) -> {
                    mActivity.rateApp();
                    showVolumeNotice();
                })
                .setNegativeButton(R.string.msg_btn_update_no,(dialog, id) -> {
                    showVolumeNotice();
                });
        alert = builder.create();
        alert.show();
    }

    private void showVolumeNotice() {
        // Cleared before the notice is shown, so the first-run checks do not repeat even if the
        // notice is never acknowledged.
        AppSetting.disableFirstTimeRun();
        // The notice keeps appearing while the "first-time-notice" setting is true. Its button
        // sets the setting to false.
        if (AppContentStatus.getContentSetting(mActivity,"first-time-notice")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.msg_title_notice).setMessage(R.string.msg_body_mediavolume)
                    .setCancelable(false)
                    .setPositiveButton(R.string.msg_btn_mediavolume,(dialog, id) -> {
                        AppContentStatus.setContentSetting(mActivity,"first-time-notice", false);
                    });
            alert = builder.create();
            alert.show();
        }
    }

    private void setAppVersion(String appVersion) {
        // A null or empty response, or a missing activity, leaves the stored version unchanged.
        if (appVersion != null) {
            if (!appVersion.isEmpty() && mActivity != null) {
                AppUpdateStatus.setNewAppVision(mActivity, appVersion);
            }
        }
    }

    /**
     * The version URL is posted with an empty body. The response is passed through doSync to
     * setAppVersion, which drops null or empty results.
     */
    private void GetVersionTask() {
        Async.execute(new Async.Task<String>(){
            @Override
            public String doAsync() {
                String strNewVisionResponse = Request.post(AppSetting.getAppVersionConnUrl(),"");
                if (DebugMode) Log.d(this.getClass().toString(), "Newest version: " + strNewVisionResponse);
                return strNewVisionResponse;
            }

            @Override
            public void doSync(String response) {
                if (DebugMode) Log.d(this.getClass().toString(), "onPostExecute");
                setAppVersion(response);
            }
        });
    }

    /**
     * Posts output=web to the radical URL. An IOException leaves the response null, and doSync
     * skips null, so the stored table stays as it was.
     */
    private void GetRadicalTask() {
        Async.execute(new Async.Task<String>(){
            @Override
            public String doAsync() {
                String strResponse = null;
                try {
                    HashMap<String, String> radicalParams = new HashMap<>();
                    radicalParams.put("output", "web");
                    String strParams = PublicFunction.hashMapToUrl(radicalParams);
                    strResponse = Request.post(AppSetting.getRadicalConnUrl(),strParams);
                    if (DebugMode) System.out.println("Updated Radical: " + strResponse);
                } catch (IOException e) {
                    if (DebugMode) Log.e(this.getClass().toString(), "ERROR: " + e);
                }
                return strResponse;
            }

            @Override
            public void doSync(String response) {
                if (DebugMode) Log.d(this.getClass().toString(), "onPostExecute");
                if (response != null) {
                    setRadical(response);
                }
            }
        });
    }

    private void setRadical(String radical) {
        // Keeps the text from the first "{" to the last "}". A response without them leaves the
        // table as it is, as a failed request does.
        String jsonString = PublicFunction.jsonObjectText(radical);
        if (jsonString.isEmpty()) return;
        ArrayList<String> strQueryResult = new ArrayList<>();
        // Slot 0 holds an empty string, so the JSON values start at index 1. {"a":"x","b":"y"}
        // gives ["", "x", "y"], in the order names() returns.
        strQueryResult.add("");
        try {
            JSONObject jObj = new JSONObject(jsonString);
            JSONArray jArray = jObj.names();
            int strLength = 0;
            if (jArray != null) strLength = jArray.length();
            for (int i = 0; i < strLength; i++) {
                strQueryResult.add(jObj.getString(jArray.getString(i)));
            }
        } catch (JSONException e) {
            if (DebugMode) Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
        }
        PublicFunction.setStrRadical(strQueryResult);
    }

}
