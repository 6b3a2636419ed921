// Stand-in for the IMA ad screen, a wrapper around Google's Interactive Media Ads SDK that is not
// rebuilt here: it answers RESULT_OK (the ad played) when given a non-empty "unit_id" and
// RESULT_CANCELED otherwise, then closes.
package com.obdavel.perktv.tab.googleima;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleInteractivemedia extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String unit = getIntent().getStringExtra("unit_id");
        setResult(unit != null && unit.length() > 0 ? RESULT_OK : RESULT_CANCELED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
