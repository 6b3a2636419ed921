/*
 * Shows one of three promotional panels, each with a button that opens a store listing.
 * newInstance stores the chosen key in the arguments under "msg", and onCreateView reads it back
 * to show one panel and hide the other two. All three buttons are wired whichever panel is
 * visible. Each button checks for a network connection, then fires an ACTION_VIEW intent on a
 * market: URI, showing a toast when no activity can handle it.
 */
package com.obdavel.perktv.tab.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.Utils;

public class GetMoreAppsFragment extends Fragment {
	View v;
	LinearLayout lnr_getmore_ppq, lnr_getmore_browser, lnr_getmore_screen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.get_more_apps_overlay_fragment, container, false);

		lnr_getmore_ppq = (LinearLayout) v.findViewById(R.id.lnr_getmore_ppq);
		lnr_getmore_browser = (LinearLayout) v.findViewById(R.id.lnr_getmore_browser);
		lnr_getmore_screen = (LinearLayout) v.findViewById(R.id.lnr_getmore_screen);

		// Only "PPQ", "Browser" and "Screen" are matched, case-sensitively; any other value leaves
		// the panels at their layout-defined visibility. Relies on the arguments set by
		// newInstance.
		if (getArguments().getString("msg").equals("PPQ")) {
			lnr_getmore_ppq.setVisibility(View.VISIBLE);
			lnr_getmore_browser.setVisibility(View.GONE);
			lnr_getmore_screen.setVisibility(View.GONE);
		} else if (getArguments().getString("msg").equals("Browser")) {
			lnr_getmore_ppq.setVisibility(View.GONE);
			lnr_getmore_browser.setVisibility(View.VISIBLE);
			lnr_getmore_screen.setVisibility(View.GONE);
		} else if (getArguments().getString("msg").equals("Screen")) {
			lnr_getmore_ppq.setVisibility(View.GONE);
			lnr_getmore_browser.setVisibility(View.GONE);
			lnr_getmore_screen.setVisibility(View.VISIBLE);
		}

		Button btn_get_more_app_ppq = (Button) v.findViewById(R.id.btn_get_more_app_get_the_app_overlay_1);
		btn_get_more_app_ppq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Without a connection the user gets a long toast and no launch is attempted.
				if (Utils.isNetworkAvailable(getActivity())) {
					Uri uri = Uri.parse("market://details?id=com.jutera.perkpopquiz.aphone");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						// ActivityNotFoundException is thrown when no installed app handles the
						// market: scheme; catching it shows a short toast instead.
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Same check-then-launch steps as the first button, differing only in the listing opened.
		Button btn_get_more_app_browser = (Button) v.findViewById(R.id.btn_get_more_app_get_the_app_overlay_2);
		btn_get_more_app_browser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getActivity())) {
					Uri uri = Uri.parse("market://details?id=com.jutera.perkmobile");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Same check-then-launch steps again, for the third panel's listing.
		Button btn_get_more_app_screen = (Button) v.findViewById(R.id.btn_get_more_app_get_the_app_overlay_3);
		btn_get_more_app_screen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getActivity())) {
					Uri uri = Uri.parse("market://details?id=com.jalsafen.screen");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_LONG).show();
				}
			}
		});
		return v;
	}

	/**
	 * Factory that stores text as the "msg" argument. Arguments are kept when the system recreates
	 * the fragment, so the panel choice is read from them rather than from a field.
	 */
	public static GetMoreAppsFragment newInstance(String text) {

		GetMoreAppsFragment f = new GetMoreAppsFragment();
		Bundle b = new Bundle();
		b.putString("msg", text);

		f.setArguments(b);

		return f;
	}
}
