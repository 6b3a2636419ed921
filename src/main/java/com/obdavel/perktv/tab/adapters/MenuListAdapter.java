/*
 * Builds navigation drawer rows from parallel title and icon arrays, with two special rows picked
 * by both position and exact title. Row 0 titled "My Account" shows a video counter read from
 * default shared preferences. Row 1 titled "Low Bandwidth Video" shows a checkbox that reads and
 * writes the LOW_BANDWIDTH preference. Every other row shows its right-hand icon, and each call
 * inflates a new row.
 */
package com.obdavel.perktv.tab.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavel.perktv.tab.R;

public class MenuListAdapter extends BaseAdapter {

    Context context;
    String[] mTitle;
    int[] mIcon;
    int[] mIconRight;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * mIcon must be at least as long as the titles, and mIconRight must cover every row outside
     * the two special ones, or getView throws ArrayIndexOutOfBoundsException.
     */
    public MenuListAdapter(Context context, String[] titles, int[] icons, int[] iconRight) {
        this.context = context;
        this.mTitle = titles;
        this.mIcon = icons;
        this.mIconRight = iconRight;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is created here and shared by every checkbox listener the adapter creates.
        editor = sharedPreferences.edit();
    }

    @Override
    public int getCount() {
        // The row count follows the title array alone.
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are never recycled, so the visibility settings below always start from the layout's
        // defaults.
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);

        // Locate the TextViews in drawer_list_item.xml
        TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
        TextView videos_counter = (TextView) itemView.findViewById(R.id.videos_counter);

        // Locate the ImageView in drawer_list_item.xml
        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
        ImageView imgIconRight = (ImageView) itemView.findViewById(R.id.icon_right);

        CheckBox low_bandwidth_check = (CheckBox) itemView.findViewById(R.id.low_bandwidth_check);

        // Capture position and set to the TextViews
        txtTitle.setText(mTitle[position]);

        // Capture position and set to the ImageViews
        imgIcon.setImageResource(mIcon[position]);

        // Both checks must pass: a "My Account" title at any other index, or index 0 with another
        // title, falls through to the default branch.
        if(position==0 && mTitle[position].equals("My Account")) {
            imgIconRight.setVisibility(View.GONE);
            low_bandwidth_check.setVisibility(View.GONE);
            videos_counter.setVisibility(View.VISIBLE);

            // Videos Count display
            if (sharedPreferences.getInt("lifetime_count", 0) == 1 || sharedPreferences.getInt("lifetime_count", 0) == 0) {
                videos_counter.setText(sharedPreferences.getInt("lifetime_count", 0) + " Video");
            } else {
                videos_counter.setText(sharedPreferences.getInt("lifetime_count", 0) + " Videos");
            }
        } else if(position==1 && mTitle[position].equals("Low Bandwidth Video")) {
            low_bandwidth_check.setVisibility(View.VISIBLE);
            imgIconRight.setVisibility(View.GONE);
            videos_counter.setVisibility(View.GONE);

            // The saved state is applied before the listener is attached, so this initial
            // setChecked writes nothing back.
            if(sharedPreferences.getBoolean("LOW_BANDWIDTH", false)) {
                low_bandwidth_check.setChecked(true);
            } else {
                low_bandwidth_check.setChecked(false);
            }

            low_bandwidth_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // commit writes synchronously, so the value is stored before the callback
                        // returns.
                        editor.putBoolean("LOW_BANDWIDTH", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("LOW_BANDWIDTH", false);
                        editor.commit();
                    }
                }
            });
        } else {
            low_bandwidth_check.setVisibility(View.GONE);
            videos_counter.setVisibility(View.GONE);
            imgIconRight.setVisibility(View.VISIBLE);
            imgIconRight.setImageResource(mIconRight[position]);
        }

        return itemView;
    }
}
