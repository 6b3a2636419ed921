/*
 * Fills a grid of movie trailer cells from the video list held on the ApplicationUtils application
 * object, showing each title and a Picasso thumbnail. The adapter never uses ArrayAdapter's own
 * storage: count, item and id all read that shared list on each call. Each bind reuses the cell's
 * ViewHolder from its tag and replaces its click listeners. A tap on the cell, its watch button or
 * its play button checks the network, clears the looping flag and starts VideoPlayerActivity with
 * the position.
 */
package com.obdavel.perktv.tab.adapters;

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
import com.obdavel.perktv.tab.activities.VideoPlayerActivity;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.squareup.picasso.Picasso;

public class MovieTrailersGridAdapter extends ArrayAdapter<MovieTrailersModel> {

	private Context con;
	private int layout;
	ApplicationUtils appUtils;
	MovieTrailersModel movie;
    LayoutInflater inflater;

	public MovieTrailersGridAdapter(Context context, int resource) {
		super(context, resource);
		this.con = context;
		this.layout = resource;

        // Throws ClassCastException unless the app's Application class is ApplicationUtils.
        appUtils = (ApplicationUtils) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return appUtils.getVideoList().size();
	}

	@Override
	public MovieTrailersModel getItem(int position) {
		return appUtils.getVideoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// hashCode stands in as the id; items with equal hashes share an id.
		return appUtils.getVideoList().get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Field movie holds only the item of the latest call; the listeners capture the final
        // position instead.
        movie = appUtils.getVideoList().get(position);
        ViewHolder vHolder = null;
		// A new cell looks up its four child views once and stores them in the tag; recycled cells
		// read them back.
		if(convertView == null) {
            vHolder = new ViewHolder();
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent, false);

            vHolder.titleText = (TextView) convertView.findViewById(R.id.tv_movieTrailer_title);
            vHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.iv_movieTrailer_thumb);
            vHolder.btn_movieTrailer_watch = (Button) convertView.findViewById(R.id.btn_movieTrailer_watch);
            vHolder.btn_play_movieTrailers = (Button) convertView.findViewById(R.id.btn_play_movieTrailers);

			convertView.setTag(vHolder);
		}
		else {
			// view already defined, retrieve view holder
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.titleText.setText(movie.getTitle());

        // An empty thumbnail URL loads nothing, and a recycled cell's pending load and old image
        // are cleared. Otherwise the image is resized to 240x200 and center-cropped.
        if(movie.getThumbnail().length()>0) {
            Picasso.with(con).load(movie.getThumbnail()).resize(240,200).centerCrop().into(vHolder.videoThumbnail);
        } else {
            Picasso.with(con).cancelRequest(vHolder.videoThumbnail);
            vHolder.videoThumbnail.setImageDrawable(null);
        }

        // Rebinding listeners on each call keeps a recycled cell pointing at its current position.
        vHolder.btn_movieTrailer_watch.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if(Utils.isNetworkAvailable(con.getApplicationContext()))
                {
                    // The application-wide looping flag is set false before every launch from this
                    // grid.
                    appUtils.setPlayerLoopingFlag(false);
                    Intent i = new Intent(con, VideoPlayerActivity.class);
                    // Only the index is sent as "video_index"; the model object is not placed in
                    // the intent.
                    i.putExtra("video_index",position);
                    con.startActivity(i);
                }
                else
                {
                    // With no connection the player is not started and a short toast is shown
                    // instead.
                    Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // The whole cell behaves exactly like the two buttons.
        convertView.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if(Utils.isNetworkAvailable(con.getApplicationContext()))
                {
                    appUtils.setPlayerLoopingFlag(false);
                    Intent i = new Intent(con, VideoPlayerActivity.class);
                    i.putExtra("video_index",position);
                    con.startActivity(i);
                }
                else
                {
                    Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        vHolder.btn_play_movieTrailers.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if(Utils.isNetworkAvailable(con.getApplicationContext()))
                {
                    appUtils.setPlayerLoopingFlag(false);
                    Intent i = new Intent(con, VideoPlayerActivity.class);
                    i.putExtra("video_index",position);
                    con.startActivity(i);
                }
                else
                {
                    Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                }
            }

        });

		return convertView;
	}

	/**
	 * Child views of one inflated cell, kept as the cell's tag so recycling skips the lookups.
	 */
	private static class ViewHolder {
		protected TextView titleText;
        protected ImageView videoThumbnail;
        protected Button btn_movieTrailer_watch;
        protected Button btn_play_movieTrailers;
	}
    
    
}
