/*
 * Fills a simple layout with the shared native ad's title, body and call-to-action text. The
 * call-to-action button is registered with the ad so the ad library handles taps on it. The ad
 * comes from a static field shared with the code that loads it; when that field is null, the
 * screen closes at once without showing anything. onDestroy undoes the registration on whichever
 * ad the field holds at that moment.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;

/**
 * Full-screen native ad shown when the app comes back from the background. It shows the ad loaded
 * in AppConstants.nativeAd and closes on its close button.
 */
public class FANActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fan_activity);

        NativeAd nativeAd = AppConstants.nativeAd;
        if (nativeAd == null)
        {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_fan_title)).setText(nativeAd.getAdTitle());
        ((TextView) findViewById(R.id.tv_fan_body)).setText(nativeAd.getAdBody());
        Button callToAction = (Button) findViewById(R.id.btn_fan_action);
        callToAction.setText(nativeAd.getAdCallToAction());
        // Only the call-to-action button is registered, so only taps on it go to the ad.
        nativeAd.registerViewForInteraction(callToAction);

        findViewById(R.id.btn_fan_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Reads the shared field again, since it may have been cleared or replaced after onCreate.
        if (AppConstants.nativeAd != null)
            AppConstants.nativeAd.unregisterView();
        super.onDestroy();
    }
}
