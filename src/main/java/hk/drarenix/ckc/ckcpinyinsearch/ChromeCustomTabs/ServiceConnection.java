/*
 * Forwards Custom Tabs service connection events to a ServiceConnectionCallback. The library
 * invokes the two overrides, and each one looks up the callback and passes on either the connected
 * client or the disconnect. Because the callback is held weakly, events that arrive after it has
 * been garbage collected are dropped.
 */
package hk.drarenix.ckc.ckcpinyinsearch.ChromeCustomTabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

// Notifies the given callback when the CustomTabsClient is connected or disconnected.
public class ServiceConnection extends CustomTabsServiceConnection {

    // A weak reference to the ServiceConnectionCallback to avoid any leakage.
    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    //---------------------------------------------------------------------------------------------
    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        // Holding only a weak reference means this connection does not keep the callback's owner
        // alive.
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        // A null result means the callback was already collected, so nothing is notified.
        if (connectionCallback != null) connectionCallback.onServiceConnected(client);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) connectionCallback.onServiceDisconnected();
    }
}
