/*
 * Shows a list of notification entries, each a map with the keys text, state and currency_type.
 * Every row is inflated fresh, tinted when the state is "new", and given a token icon when the
 * currency type is tokens.
 */
package com.obdavel.perktv.tab.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavel.perktv.tab.R;

import java.util.ArrayList;
import java.util.NavigableMap;

public class CurrencyNotificationAdapter extends BaseAdapter {
    Context con;
    /**
     * The constructor replaces this initial list with the caller's list, which is kept by
     * reference.
     */
    public ArrayList<NavigableMap<String, String>> notificationData = new ArrayList<NavigableMap<String, String>>();

    public CurrencyNotificationAdapter(Context con, ArrayList<NavigableMap<String, String>> notificationData) {
        super();
        this.notificationData = notificationData;
        this.con = con;
    }

    @Override
    public int getCount() {
        return notificationData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's text; a map without a text key makes this throw
        // NullPointerException.
        return notificationData.get(position).get("text").toString();
    }

    @Override
    public long getItemId(int position) {
        return notificationData.get(position).get("text").hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No convertView reuse: each call inflates a new row with no parent.
        View vi = inflater.inflate(R.layout.currency_notification_list, null);
        LinearLayout lnr_currencyNotificationLayout = (LinearLayout) vi.findViewById(R.id.lnr_currencyNotificationLayout);
        // Any state other than exactly "new" gets a white background; a missing state key throws
        // here.
        if (notificationData.get(position).get("state").equals("new")) {
            lnr_currencyNotificationLayout.setBackgroundColor(Color.parseColor("#EFF5FD"));
        } else {
            lnr_currencyNotificationLayout.setBackgroundColor(Color.WHITE);
        }

        TextView tv_notificationText = (TextView) vi.findViewById(R.id.tv_notificationText);
        tv_notificationText.setText(notificationData.get(position).get("text"));

        // The match ignores case, so "Tokens" also gets the icon; other types get no icon set.
        if (notificationData.get(position).get("currency_type").equalsIgnoreCase("tokens")) {
            tv_notificationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tokens_row, 0, 0, 0);
        }
        return vi;
    }
}
