/*
 * A full-screen overlay that pages through three app promotions with a dot indicator and closes
 * when the close button is pressed or when either of two app broadcasts arrives. Both broadcast
 * receivers are registered in onCreate and unregistered in onDestroy, so they only act while this
 * activity exists.
 */
package com.obdavel.perktv.tab.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.fragments.GetMoreAppsFragment;
import com.obdavel.perktv.tab.utils.CirclePageIndicator;

public class GetMoreAppsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_more_apps_overlay);

        Button mButton = (Button) findViewById(R.id.btn_getMoreApps_close);
        // Acts on ACTION_DOWN, so the overlay closes as soon as the button is pressed rather than
        // on release; returning true consumes the press.
        mButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        ViewPager mViewPager = (ViewPager) findViewById(R.id.getMoreAppsPager);
        mViewPager.setAdapter(new GetMoreAppsAdapter(getSupportFragmentManager()));
        CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.getMoreAppsIndicator);
        // The indicator must be bound after the adapter is set, since it reads the page count from
        // the pager.
        circleIndicator.setViewPager(mViewPager);

        finishReceiver = new FinishReceiver();
        // Lets other screens close this overlay by sending this action.
        registerReceiver(finishReceiver,new IntentFilter("PERKTV.TAB.ACTION_FINISH"));

        invalidAccessReciever = new InvalidAccessReceiver();
        registerReceiver(invalidAccessReciever,new IntentFilter("PERKTV.ACTION_INVALID"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Removes both receivers registered in onCreate; an exception here is only printed.
            unregisterReceiver(finishReceiver);
            unregisterReceiver(invalidAccessReciever);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // PPQ, Browser, Screen
    private class GetMoreAppsAdapter extends FragmentPagerAdapter {

        /**
         * The pager only asks for positions 0 to 2, so the null default in getItem is not reached.
         */
        final int PAGE_COUNT = 3;

        public GetMoreAppsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment;

            // Each position maps to one promotion name passed to GetMoreAppsFragment.newInstance,
            // in the order PPQ, Browser, Screen.
            switch (position){
            case 0 :
                mFragment = GetMoreAppsFragment.newInstance("PPQ");
                break;
            case 1 :
                mFragment = GetMoreAppsFragment.newInstance("Browser");
                break;
            case 2 :
                mFragment = GetMoreAppsFragment.newInstance("Screen");
                break;
            default :
                mFragment = null;
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    private FinishReceiver finishReceiver;

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context , Intent intent){
            // The filter admits only this action; the check repeats it before finishing.
            if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")){
                finish();
            }
        }
    }

    private InvalidAccessReceiver invalidAccessReciever;

    private final class InvalidAccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context , Intent intent){
            // Closes the overlay when the app broadcasts invalid access.
            if (intent.getAction().equals("PERKTV.ACTION_INVALID")){
                finish();
            }
        }
    }
}
