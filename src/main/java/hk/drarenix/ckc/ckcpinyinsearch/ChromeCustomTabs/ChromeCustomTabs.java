package hk.drarenix.ckc.ckcpinyinsearch.ChromeCustomTabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens a web address in a Custom Tab. The Custom Tabs service is bound first, through
 * ServiceConnection, so the tab opens warmed up; where no such service can be bound, the address
 * is still opened (a VIEW intent).
 */
public class ChromeCustomTabs implements ServiceConnectionCallback {
    private Activity mActivity;
    private String mUrl;
    private ServiceConnection mConnection;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void init() {
        String packageName = CustomTabsClient.getPackageName(mActivity, null);
        if (packageName != null) {
            mConnection = new ServiceConnection(this);
            if (CustomTabsClient.bindCustomTabsService(mActivity, packageName, mConnection)) {
                return;
            }
            mConnection = null;
        }
        launchUrl(null);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        client.warmup(0L);
        launchUrl(client.newSession(null));
        mActivity.unbindService(mConnection);
        mConnection = null;
    }

    @Override
    public void onServiceDisconnected() {
        mConnection = null;
    }

    private void launchUrl(CustomTabsSession session) {
        CustomTabsIntent.Builder builder = session == null ? new CustomTabsIntent.Builder() : new CustomTabsIntent.Builder(session);
        builder.build().launchUrl(mActivity, Uri.parse(mUrl));
    }
}
