// Stand-in for ReactiveNetwork (rx2): a working replacement that answers from the device's
// connectivity (ConnectivityManager) at each interval and never probes the host it is given.
package com.github.pwittchen.reactivenetwork.library.rx2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.Observable;

public class ReactiveNetwork {
    private ReactiveNetwork() {
    }

    /**
     * Emits whether the device has a connected network, first at once and then every intervalMs,
     * only when the answer changes; a tick while no application runs (as between two tests) gives no
     * answer. host, port and timeoutMs are not used: no connection is made.
     */
    public static Observable<Boolean> observeInternetConnectivity(int intervalMs, String host, int port, int timeoutMs) {
        return Observable.interval(0, intervalMs, TimeUnit.MILLISECONDS)
                .flatMapMaybe(tick -> {
                    Context context = currentApplication();
                    return context == null ? Maybe.<Boolean>empty() : Maybe.just(isConnected(context));
                })
                .distinctUntilChanged();
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The running application, read from the framework since the call takes no Context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
