// Stand-in for Facebook Audience Network's banner, an ad SDK that is not rebuilt here. It fills
// when it has a placement id (a plain banner of its size's height) and shows nothing otherwise.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private final String placementId;
    private final AdSize size;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void loadAd() {
        if (placementId == null || placementId.isEmpty())
            return;
        setMinimumHeight((int) ((size == AdSize.BANNER_HEIGHT_90 ? 90 : 50) * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        requestLayout();
    }

    public void destroy() {
    }
}
