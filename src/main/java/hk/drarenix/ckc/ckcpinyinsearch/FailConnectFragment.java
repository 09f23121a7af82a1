/*
 * Shows a connection-failure page inside a WordDetail activity, with a single Reconnect button.
 * init, called from onCreateView, reads the host activity and its debug flag and then wires the
 * button. On click the button checks the network through NetworkUtils. It then either asks the
 * activity to show the "startConnect" page, or shows a short connection-error toast and leaves
 * this page in place.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class FailConnectFragment extends Fragment {
    private WordDetail mActivity;
    private View rootView;
    /**
     * Copied from the activity in init; the lifecycle callbacks log only when it is true.
     */
    private Boolean DebugMode;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fail_connect, container, false);
    
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onStart");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onResume");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onPause");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DebugMode) {
            Log.d(getClass().toString(), "onStop");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (DebugMode) {
            Log.v(getClass().toString(), "onDestroy");
        }
        super.onDestroy();
    }
    
    private void init() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WordDetail) {
            mActivity = (WordDetail) activity;
        }
        DebugMode = mActivity.DebugMode;
        
        /* Init Function
        1. Set On Click Listener
        2. If network is available, Show connect start page
         */
        Button btnReconnect = rootView.findViewById(R.id.btnReconnect);
        btnReconnect.setOnClickListener(view -> {
            if (DebugMode) {
                Log.d("Button Click", "You Click A Reconnect Button");
            }
            // The check runs on every click, so the user can retry as often as needed; a failed
            // check changes nothing but the toast.
            if (NetworkUtils.isNetworkAvailable(mActivity.getApplication())) {
                mActivity.showPage("startConnect");
            } else {
                Toast.makeText(mActivity, R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
