// Stand-in for Facebook Audience Network's banner, an ad SDK that is not rebuilt here: an empty
// view; loadAd shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
