// Stand-in for the maker's security library, which no registry serves: an ad host counts as
// blocked when it resolves to a loopback or unspecified address (what an ad-blocking hosts file
// does). adUnblock cannot change a device's hosts file and only calls back. Answers reach the
// callbacks on the main thread.
package com.jalsafen.perksecurity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

public class PerkSecurity {
    public interface PerkSecurityCallback {
        void completionHandler(boolean isAdblockerEnabled);
    }

    public interface PerkSecurityUnblockCallback {
        void completionHandler();
    }

    public static void adUnblock(Context context, final PerkSecurityUnblockCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.completionHandler();
            }
        });
    }

    public static void detectAdBlock(Context context, final String host, final PerkSecurityCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean blocked = false;
                try {
                    for (InetAddress address : InetAddress.getAllByName(host))
                        blocked |= address.isLoopbackAddress() || address.isAnyLocalAddress();
                } catch (Exception e) {
                    blocked = false;
                }
                final boolean result = blocked;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.completionHandler(result);
                    }
                });
            }
        }).start();
    }
}
