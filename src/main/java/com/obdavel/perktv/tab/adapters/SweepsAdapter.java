/*
 * getView inflates sweeps_row when it has no recycled tile and fills it from the SweepstakesModel
 * at that position. The price line gets its currency icon on the left. The remaining line shows
 * one of two things depending on the sweepstake's type: a count of entries left, or a countdown to
 * an end time given in epoch seconds.
 */
package com.obdavel.perktv.tab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.models.SweepstakesModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The sweepstakes grids' tiles: image, title, price per entry with the currency's icon, and what
 * is left (entries, or days and hours to the end). Tiles have no listeners of their own, so the
 * grid's item clicks reach the fragment.
 */
public class SweepsAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    Context con;
    ArrayList<SweepstakesModel> sweeps;

    public SweepsAdapter(Context con, ArrayList<SweepstakesModel> sweeps) {
        this.con = con;
        this.sweeps = sweeps;
    }

    @Override
    public int getCount() {
        return sweeps.size();
    }

    @Override
    public Object getItem(int position) {
        return sweeps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as it is, and the steps below overwrite its texts and icon.
        View row = convertView != null ? convertView : LayoutInflater.from(con).inflate(R.layout.sweeps_row, parent, false);
        SweepstakesModel sweep = sweeps.get(position);
        ((TextView) row.findViewById(R.id.tv_sweepsRow_title)).setText(sweep.getSweepsTitle());
        TextView price = (TextView) row.findViewById(R.id.tv_sweepsRow_price);
        price.setText(sweep.getSweepsPrice() + " per entry");
        // A currency of "points", in any letter case, gets the rewards icon, and every other
        // currency gets the tokens icon.
        price.setCompoundDrawablesWithIntrinsicBounds(sweep.getSweepsCurrencyType().equalsIgnoreCase("points") ? R.drawable.bg_rewards_icon : R.drawable.tokens_row, 0, 0, 0);
        TextView left = (TextView) row.findViewById(R.id.tv_sweepsRow_left);
        if (sweep.getSweepsType().equals("entry")) {
            left.setText(sweep.getSweepsNoOfEntryRemain() + " entries left");
        } else {
            // The end time string is parsed as epoch seconds and compared with the current time in
            // seconds. The result is clamped at 0, so a sweepstake that has already ended shows "0
            // hours left".
            long seconds = Math.max(0, Long.parseLong(sweep.getSweepsEndtime()) - System.currentTimeMillis() / 1000);
            // Integer division rounds down. For example, 200000 s shows "2 Days left", 100000 s
            // shows "1 Day left", and 7200 s shows "2 hours left".
            left.setText(seconds >= 86400 ? (seconds / 86400) + (seconds < 172800 ? " Day left" : " Days left") : (seconds / 3600) + " hours left");
        }
        ImageView image = (ImageView) row.findViewById(R.id.iv_sweepsRow_image);
        // Picasso is asked to load only a non-null, non-empty image address.
        if (sweep.getSweepsImage() != null && sweep.getSweepsImage().length() > 0)
            Picasso.with(con).load(sweep.getSweepsImage()).into(image);
        return row;
    }
}
