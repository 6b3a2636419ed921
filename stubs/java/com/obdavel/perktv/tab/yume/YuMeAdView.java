// Stand-in for the YuMe ad screen, around an ad SDK that is not rebuilt here: it closes at once
// and reports the ad completed to the home screen of YuMeInterface.
package com.obdavel.perktv.tab.yume;

import android.app.Activity;
import android.os.Bundle;

public class YuMeAdView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        YuMeInterface.getYuMeInterface().callHome("completedYume");
    }
}
