/*
 * Shows a connecting screen inside WordDetail and fetches the details of the selected word. Half a
 * second after the view is created, it checks the network. With no network it asks the activity
 * for its "connectFail" page. Otherwise it posts the unicode value of the word's first character
 * to the word-detail URL in the background. A non-null response is passed to setDetailResult and
 * the "WordDetail" page is shown, while null (an IOException) leads to "connectFail".
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.HashMap;

public class StartConnectFragment extends Fragment {
    private WordDetail mActivity;
    /**
     * Copied from the host activity in init; the lifecycle methods read it, which works because
     * onCreateView runs before onStart.
     */
    private Boolean DebugMode;

    public StartConnectFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_start_connect, container, false);
        init();
        return mView;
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
    }

    /**
     * The host must be a WordDetail: mActivity is assigned only in that case and is used on the
     * next line.
     */
    private void init() {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof WordDetail) {
            mActivity = (WordDetail) parentActivity;
        }

        DebugMode = mActivity.DebugMode;

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main thread 500 ms later, so the connecting layout returned by
        // onCreateView appears before the check starts.
        handler.postDelayed(this::getWordDetailFromServer, 500);
    }

    private void getWordDetailFromServer() {
        if (NetworkUtils.isNetworkAvailable(mActivity.getApplication())) {
            GetWordDetailTask();
        } else {
            mActivity.showPage("connectFail");
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void GetWordDetailTask() {
        // Computed before the background task starts, from only the first character of the
        // selected word.
        String PreFixUni = PublicFunction.uniord(mActivity.getSelectedWord().charAt(0));
        Async.execute(new Async.Task<String>() {

            @Override
            public String doAsync() {
                String result = null;
                try {
                    HashMap<String, String> postDataParams = new HashMap<>();
                    postDataParams.put("unicode", PreFixUni);
                    String params = PublicFunction.hashMapToUrl(postDataParams);
                    String url = AppSetting.getWordDetailConnUrl();
                    result = Request.post(url, params);
                    if (DebugMode) Log.d(this.getClass().toString(), "Response: " + result);
                }
                catch (IOException e) {
                    if (DebugMode) Log.e(this.getClass().toString(), "ERROR: " + e);
                }
                return result;
            }

            @Override
            public void doSync(String result) {
                if (DebugMode) Log.d(this.getClass().toString(), "onPostExecute");
                gotoNextPage(result);
            }
        });
    }

    /**
     * A null result means the POST failed, so the failure page is shown; any non-null text is
     * treated as detail data.
     */
    private void gotoNextPage(String result) {
        if (result != null) {
            mActivity.setDetailResult(result);
            mActivity.showPage("WordDetail");
        } else {
            mActivity.showPage("connectFail");
        }
    }
}
