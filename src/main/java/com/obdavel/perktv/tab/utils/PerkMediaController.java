/*
 * A media controller whose show always uses a fixed three-second timeout and does nothing while
 * its Activity is finishing. It records in the application object that the controls were shown,
 * and it reports every setVisibility call to one optional listener. The context given to any
 * constructor must be an Activity whose application class is ApplicationUtils, because both casts
 * are made from it.
 */
package com.obdavel.perktv.tab.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class PerkMediaController extends MediaController {

    MyListener mListener;
    Context _contex;
    ApplicationUtils _perkTvAppGlobals;

    public PerkMediaController(Context context) {
        super(context);
        _perkTvAppGlobals=(ApplicationUtils)  context.getApplicationContext();
        _contex=context;

    }

    public PerkMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        _perkTvAppGlobals=(ApplicationUtils)  context.getApplicationContext();
        _contex=context;
    }

    public PerkMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        _perkTvAppGlobals=(ApplicationUtils)  context.getApplicationContext();
        _contex=context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show(int timeout) {

        // The timeout argument is ignored and 3000 ms is used on every call. Exceptions from the
        // superclass are printed and swallowed, and the flag is set only if show returned
        // normally.
        if ( !((Activity) _contex).isFinishing() ) {
            try{
                super.show(3000);
                _perkTvAppGlobals.setMCVisibility(true);
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Only one listener is held: a later call replaces the earlier one, and passing null stops the
     * notifications.
     */
    public void registerListener(MyListener myListener) {
        mListener = myListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(mListener != null) {
            mListener.onSetVisibilityCalled();
        }
    }

    public interface MyListener {
        public void onSetVisibilityCalled();
    }
}
