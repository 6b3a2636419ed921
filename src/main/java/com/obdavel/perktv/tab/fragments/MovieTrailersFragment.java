/*
 * Fills a grid with movie trailers fetched page by page from a web service, storing each parsed
 * item in the list held by the ApplicationUtils application object. onRefreshCall reuses items
 * already in that list or starts the first GetMovieTrailersData fetch, and onScrollEnded requests
 * the next page when the scroll view reaches its end. Each request uses the list's current size as
 * its offset, so pages follow one another as long as items are added only by this task. The static
 * isLoading flag, the progress bar visibility and the application's movie-trailer flag together
 * decide when another fetch may start.
 */
package com.obdavel.perktv.tab.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.MovieTrailersGridAdapter;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.ObservableScrollView;
import com.obdavel.perktv.tab.utils.PerkTVGridView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged trailer grid. Loaded items are kept in the list returned by appUtils.getVideoList(), so
 * they outlive this view.
 */
public class MovieTrailersFragment extends Fragment implements ObservableScrollView.ScrollViewListener {
    View v;
    PerkTVGridView gv;
    Context context;

    MovieTrailersGridAdapter movieTrailersAdapter;

    /**
     * Static, so every instance of this fragment shares the last application object assigned in
     * onCreateView.
     */
    static ApplicationUtils appUtils;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ProgressBar movieTrailer_progressBar;
    LinearLayout lnr_gridLoader_movieTrailers;

    ObservableScrollView scrollView;

    /**
     * Page size sent with each request; a page shorter than this marks the end of the list.
     */
    static int limit = 30;
    /**
     * Static, so it guards against overlapping scroll-driven fetches across all instances of this
     * fragment.
     */
    static boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.movie_trailers_layout, container, false);
        gv = (PerkTVGridView) v.findViewById(R.id.gridView_movieTrailersGrid);

        movieTrailer_progressBar = (ProgressBar) v.findViewById(R.id.movieTrailer_progressBar);

        scrollView = (ObservableScrollView) v.findViewById(R.id.sv_movieTrailers);
        scrollView.setScrollViewListener(this);

        lnr_gridLoader_movieTrailers = (LinearLayout) v.findViewById(R.id.lnr_gridLoader_movieTrailers);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        appUtils = (ApplicationUtils) getActivity().getApplicationContext();

        if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            onRefreshCall();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the background task, which cannot safely call getActivity from its worker
        // thread.
        context = activity.getApplicationContext();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            try {
                // Refetches only when nothing has been loaded yet; a list that already holds items
                // is left as it is.
                if (appUtils.getVideoList().size() == 0) {

                    if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        onRefreshCall();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRefreshCall() {
        try {
            // A visible progress bar means the first fetch is still running, so a second call does
            // nothing.
            if (movieTrailer_progressBar.getVisibility() == View.GONE) {
                if (appUtils.getVideoList() != null && appUtils.getVideoList().size() > 0) {
                    movieTrailer_progressBar.setVisibility(View.GONE);

                    // With items already stored, the grid is rebuilt from memory and no network
                    // request is made.
                    movieTrailersAdapter = new MovieTrailersGridAdapter(getActivity(), R.layout.movie_trailer_row);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gv.setAdapter(movieTrailersAdapter);
                            movieTrailersAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    movieTrailer_progressBar.setVisibility(View.VISIBLE);
                    new GetMovieTrailersData().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class GetMovieTrailersData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String apiResponse = null;
            try {
                WebService webservice = new WebService();
                StringBuilder getparams = new StringBuilder();
                // Offset equals the number of items already held; for example, with 60 items
                // stored the query reads offset=60&limit=30, asking for items 61 to 90.
                getparams.append("platform=android&offset=" + appUtils.getVideoList().size() + "&limit="
                        + limit);

                // Any exception leaves apiResponse null, which makes the JSONObject constructor in
                // onPostExecute throw and skip the rest of the parsing.
                apiResponse = webservice.getAPIResponseViaHttpget(context, AppConstants.VIDEO_TRAILERS_PLAYLIST,
                        getparams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both loaders are hidden and isLoading cleared before parsing, so a bad response
            // still lets a later scroll try again.
            movieTrailer_progressBar.setVisibility(View.GONE);
            lnr_gridLoader_movieTrailers.setVisibility(View.GONE);
            isLoading = false;
            try {
                JSONObject jObject = new JSONObject(result);

                if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")) {

                    // A failure message is only shown while the list is empty; failures on later
                    // pages pass silently.
                    if (appUtils.getVideoList().size() == 0) {
                        if (jObject.has("message")) {
                            Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {

                    // The payload is a JSON string under "data" that holds its own object, so it
                    // is parsed a second time.
                    jObject = new JSONObject(jObject.getString("data"));

                    JSONArray jPlaylists = jObject.getJSONArray("playlist");
                    for (int i = 0; i < jPlaylists.length(); i++) {
                        JSONObject objJson = jPlaylists.getJSONObject(i);
                        appUtils.getVideoList().add(
                                new MovieTrailersModel(objJson.getString("id"), objJson.getString("url"), objJson
                                        .getString("thumbnail"), objJson.getString("title"), objJson
                                        .getString("description"), objJson.getString("tags"), objJson
                                        .getString("url_low")));
                    }

                    // Marks the end of the list; for example, a page of 12 items against a limit
                    // of 30 sets the flag, and onScrollEnded stops fetching.
                    if (jPlaylists.length() < limit || jPlaylists.length() == 0) {
                        appUtils.setMovieTrailerFlag(true);
                    }
                }

                // The adapter is rebuilt after a failure as well as after success, so the grid
                // always reflects the current stored list.
                movieTrailersAdapter = new MovieTrailersGridAdapter(getActivity(), R.layout.movie_trailer_row);
                gv.setAdapter(movieTrailersAdapter);
                movieTrailersAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Fetches the next page only when no first load is running, the end of the list has not
        // been reached and no scroll fetch is already under way.
        if (movieTrailer_progressBar.getVisibility() == View.GONE && appUtils.getMovieTrailerFlag() == false
                && isLoading == false) {
            if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                // Set before the task starts so that repeated scroll-end events do not queue
                // duplicate requests for the same offset.
                isLoading = true;
                lnr_gridLoader_movieTrailers.setVisibility(View.VISIBLE);
                new GetMovieTrailersData().execute();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
