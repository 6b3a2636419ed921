/*
 * Shows one grid tile per popular-video playlist from the list on the ApplicationUtils application
 * object, titled with the playlist name and showing the first video's thumbnail. When the network
 * is available, tapping a tile starts PopularVideosSubList for result with the playlist's index,
 * so the hosting context must be an Activity. Both tile buttons from the shared layout are hidden.
 */
package com.obdavel.perktv.tab.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.PopularVideosSubList;
import com.obdavel.perktv.tab.models.PopularVideosModel;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.squareup.picasso.Picasso;

public class PopularVideosPlaylistAdapter extends ArrayAdapter<PopularVideosModel> {

	private Context con;
	private int layout;
	ApplicationUtils appUtils;
    PopularVideosModel movie;
    LayoutInflater inflater;

	public PopularVideosPlaylistAdapter(Context context, int resource) {
		super(context, resource);
		this.con = context;
		this.layout = resource;

        // Construction fails with ClassCastException unless the Application object is an
        // ApplicationUtils.
        appUtils = (ApplicationUtils) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// Count, item and id all read the shared playlist list; ArrayAdapter's own storage is
		// unused.
		return appUtils.getPopularVideoPlayList().size();
	}

	@Override
	public PopularVideosModel getItem(int position) {
		return appUtils.getPopularVideoPlayList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return appUtils.getPopularVideoPlayList().get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Field movie keeps only the latest bound playlist; the click listener captures position
        // instead.
        movie = appUtils.getPopularVideoPlayList().get(position);
        ViewHolder vHolder = null;
		// Only freshly inflated tiles look up children and hide the watch button; since recycled
		// tiles come from this adapter, that button stays hidden.
		if(convertView == null) {
            vHolder = new ViewHolder();
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent, false);

            vHolder.titleText = (TextView) convertView.findViewById(R.id.tv_movieTrailer_title);
            vHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.iv_movieTrailer_thumb);
            vHolder.btn_play_movieTrailers = (Button) convertView.findViewById(R.id.btn_play_movieTrailers);
            // The movie grid's Watch button has no use here: the tile itself opens.
            convertView.findViewById(R.id.btn_movieTrailer_watch).setVisibility(View.GONE);

			convertView.setTag(vHolder);
		}
		else {
			// view already defined, retrieve view holder
			vHolder = (ViewHolder) convertView.getTag();
		}


        // Hidden on every bind, not only at inflation, so each tile shows no play button.
        vHolder.btn_play_movieTrailers.setVisibility(View.GONE);
        vHolder.titleText.setText(movie.getplaylist_name());

        // An empty first-video thumbnail loads nothing, and a recycled row's pending load and old
        // image are cleared.
        if(movie.getfirst_video_thumb().length()>0) {
            Picasso.with(con).load(movie.getfirst_video_thumb()).resize(240,200).centerCrop().into(vHolder.videoThumbnail);
        } else {
            Picasso.with(con).cancelRequest(vHolder.videoThumbnail);
            vHolder.videoThumbnail.setImageDrawable(null);
        }

        // Set on every bind so a recycled tile opens the playlist it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
            if(Utils.isNetworkAvailable(con.getApplicationContext()))
            {
                Intent i = new Intent(con, PopularVideosSubList.class);
                // The index points into the shared playlist list; 300 is the request code the
                // hosting activity's result callback receives.
                i.putExtra("index", position);
                ((Activity)con).startActivityForResult(i, 300);
            }
            else
            {
                // No connection means no launch, only a short toast.
                Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
            }
            }
		});

		return convertView;
	}

	private static class ViewHolder {
		protected TextView titleText;
        protected ImageView videoThumbnail;
        protected Button btn_play_movieTrailers;
	}


}
