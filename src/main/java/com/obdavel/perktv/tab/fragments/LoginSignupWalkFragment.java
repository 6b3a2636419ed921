/*
 * One page of a four-step walkthrough: newInstance stores a step name under "msg", and
 * onCreateView shows the image that matches it. "WALK1" through "WALK4" each make exactly one of
 * the four images visible and hide the other three, while any other string leaves every image as
 * the layout declares it.
 */
package com.obdavel.perktv.tab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdavel.perktv.tab.R;

public class LoginSignupWalkFragment extends Fragment {

    View v;

    ImageView iv_ls_walk1,iv_ls_walk2,iv_ls_walk3,iv_ls_walk4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.loginsignupwalkfragment, container, false);

        iv_ls_walk1= (ImageView) v.findViewById(R.id.iv_ls_walk1);
        iv_ls_walk2= (ImageView) v.findViewById(R.id.iv_ls_walk2);
        iv_ls_walk3= (ImageView) v.findViewById(R.id.iv_ls_walk3);
        iv_ls_walk4= (ImageView) v.findViewById(R.id.iv_ls_walk4);

        // Needs arguments holding "msg", as newInstance provides; a fragment made without them has
        // no Bundle to read here.
        if(getArguments().getString("msg").equals("WALK1")){
            iv_ls_walk1.setVisibility(View.VISIBLE);
            iv_ls_walk2.setVisibility(View.GONE);
            iv_ls_walk3.setVisibility(View.GONE);
            iv_ls_walk4.setVisibility(View.GONE);

        }else if(getArguments().getString("msg").equals("WALK2")){
            iv_ls_walk1.setVisibility(View.GONE);
            iv_ls_walk2.setVisibility(View.VISIBLE);
            iv_ls_walk3.setVisibility(View.GONE);
            iv_ls_walk4.setVisibility(View.GONE);

        }else if(getArguments().getString("msg").equals("WALK3")){
            iv_ls_walk1.setVisibility(View.GONE);
            iv_ls_walk2.setVisibility(View.GONE);
            iv_ls_walk3.setVisibility(View.VISIBLE);
            iv_ls_walk4.setVisibility(View.GONE);
        }else if(getArguments().getString("msg").equals("WALK4")){
            iv_ls_walk1.setVisibility(View.GONE);
            iv_ls_walk2.setVisibility(View.GONE);
            iv_ls_walk3.setVisibility(View.GONE);
            iv_ls_walk4.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Keeps the step name in the arguments Bundle, so it is available again whenever the
     * fragment's view is rebuilt.
     */
    public static LoginSignupWalkFragment newInstance(String text) {

        LoginSignupWalkFragment f = new LoginSignupWalkFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

}
