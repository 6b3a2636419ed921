/*
 * Shows the videos of one selected playlist in a grid and loads them from a server page by page as
 * the user scrolls to the end. onCreate empties the sub-playlist list held by the application
 * object, clears its end-of-list flag, reads the chosen playlist index from the intent and starts
 * the first fetch. After that, onScrollEnded starts each later fetch. Each GetPopularVideosData
 * task asks for the items that follow those already loaded, appends the parsed items to the shared
 * list, marks the end when a page comes back short, and rebinds the grid. Two broadcast receivers
 * close the screen on the app's finish or invalid-access actions.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.PopularVideosSublistAdapter;
import com.obdavel.perktv.tab.models.PopularVideosSubModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.ObservableScrollView;
import com.obdavel.perktv.tab.utils.PerkTVGridView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularVideosSubList extends Activity implements ObservableScrollView.ScrollViewListener {
    /**
     * Application object that holds the playlist lists and the end-of-list flag shared with other
     * screens; the sub-playlist list here is both the paging offset and the adapter's data.
     */
    ApplicationUtils _perkTvAppGlobals;
    /**
     * Full-screen spinner for the first page; onScrollEnded requests nothing more while it is not
     * GONE.
     */
    ProgressBar proBar;

    PerkTVGridView gv;

    PopularVideosSublistAdapter popularTrailersAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Scroll view that reports when its end is reached, used to load more
     * items
     */
    ObservableScrollView scrollView;

    /**
     * Will hold the index to be received from previous activity, which tells
     * about the playlist which has been selected by user
     */
    int received_index = 0;

    /**
     * Will hold how many items to request in one go
     */
    int limit = 30;
    /**
     * Footer loader shown only while a later page is loading.
     */
    LinearLayout lnr_gridLoader_popularTrailers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_trailers_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();


        // The cast holds only if the manifest's application class is ApplicationUtils; otherwise
        // it throws ClassCastException.
        _perkTvAppGlobals = (ApplicationUtils) getApplicationContext();

        gv = (PerkTVGridView) findViewById(R.id.gridView_movieTrailersGrid);
        proBar = (ProgressBar) findViewById(R.id.movieTrailer_progressBar);

        scrollView = (ObservableScrollView) findViewById(R.id.sv_movieTrailers);
        scrollView.setScrollViewListener(this);

        lnr_gridLoader_popularTrailers = (LinearLayout) findViewById(R.id.lnr_gridLoader_movieTrailers);

        /**
         * Clears the previous cached data for this activity
         */
        _perkTvAppGlobals.getPopularVideoSubPlayList().clear();

        // Zeroes every margin the layout gave the scroll view; setMargins on the next lines also
        // covers the bottomMargin assignment.
        RelativeLayout.LayoutParams prm = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        prm.bottomMargin = 0;
        prm.setMargins(0, 0, 0, 0);
        scrollView.setLayoutParams(prm);

        /**
         * Sets the Sub Trailer Flag to false, indicating that the trailers have
         * not ended i.e. more trailers are there to show
         */
        _perkTvAppGlobals.setPopularSubTrailerFlag(false);

        // Without an intent no title is set and nothing is fetched, but the receivers below are
        // still registered.
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {

            /**
             * Will receive this index from the activity which calls this
             * activity
             */
            received_index = receivedIntent.getIntExtra("index", 0);

            /**
             * Sets the playlist name to the action bar
             */
            getActionBar()
                    .setTitle(" "
                            + _perkTvAppGlobals.getPopularVideoPlayList()
                            .get(received_index).getplaylist_name());

            // Without a network only a toast is shown and no request is made.
            if (Utils.isNetworkAvailable(getApplicationContext())) {
                proBar.setVisibility(View.VISIBLE);
                new GetPopularVideosData().execute();
            } else {
                Toast.makeText(getApplicationContext(),
                        "You don't have active data connection!",
                        Toast.LENGTH_SHORT).show();
            }

        }

        // Both receivers stay registered for the activity's lifetime and are removed in onDestroy.
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(
                "PERKTV.TAB.ACTION_FINISH"));

        invalidAccessReceiver = new InvalidAccessReceiver();
        registerReceiver(invalidAccessReceiver, new IntentFilter(
                "PERKTV.ACTION_INVALID"));
    }

    private FinishReceiver finishReceiver;

    /**
     * Closes this screen when the finish action is broadcast; the action check repeats what the
     * filter already matches.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            final String baction = pIntent.getAction();
            if (baction.equals("PERKTV.TAB.ACTION_FINISH")) {
                finish();
            }
        }
    }

    private InvalidAccessReceiver invalidAccessReceiver;

    /**
     * Closes this screen on the invalid-access action, which ReferralBonusOverlay's GetUserInfo
     * sends after an authorization failure.
     */
    private final class InvalidAccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            final String baction = pIntent.getAction();
            if (baction.equals("PERKTV.ACTION_INVALID")) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(finishReceiver);
            unregisterReceiver(invalidAccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            // The action-bar home button only closes the screen.
            case android.R.id.home:
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(pItem);
        }

    }

    /**
     * Flag to store whether currently loading or not
     */
    boolean isLoading = false;

    /**
     * If current position of scroll view is at the bottom, then is loads more
     * data
     *
     * @param scrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y,
                              int oldx, int oldy) {
        // Three guards stop a second request from starting during a load: the first-page spinner
        // must be hidden, the end flag unset, and isLoading false. isLoading is set before
        // execute, so repeated scroll-end events during a load are ignored.
        if (proBar.getVisibility() == View.GONE) {
            if (!_perkTvAppGlobals.getPopularSubTrailerFlag() && !isLoading) {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    isLoading = true;
                    lnr_gridLoader_popularTrailers
                            .setVisibility(View.VISIBLE);
                    new GetPopularVideosData().execute();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "You don't have active data connection!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    class GetPopularVideosData
            extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {

                WebService webservice = new WebService();
                StringBuilder getparams = new StringBuilder();
                // The offset is the number of items already loaded, so pages follow on. For
                // example, after two full pages the list holds 60 items and the next request sends
                // offset=60&limit=30.
                getparams.append("platform=android&offset="
                        + _perkTvAppGlobals.getPopularVideoSubPlayList()
                        .size() + "&limit=" + limit);

                // The endpoint is the base URL, then the selected playlist's id, then ".json?";
                // the query string is passed to the call separately.
                String apiURL = AppConstants.POPULAR_SUB_PLAYLIST_URL + _perkTvAppGlobals.getPopularVideoPlayList().get(received_index).getId() + ".json?";
                response = webservice.getAPIResponseViaHttpget(getApplicationContext(), apiURL, getparams.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the UI thread. It hides both loaders and clears isLoading before parsing, so a
         * failed response still lets a later scroll-end try again.
         */
        protected void onPostExecute(String _strResponse) {

            /**
             * Hides the progress indicators
             */
            proBar.setVisibility(View.GONE);
            lnr_gridLoader_popularTrailers.setVisibility(View.GONE);
            isLoading = false;

            JSONObject jObject;

            try {
                jObject = new JSONObject(_strResponse);

                /**
                 * Checks whether the response status is fail.
                 */
                if (jObject.has("status")
                        && jObject.getString("status")
                        .equalsIgnoreCase("fail")) {

                    /**
                     * Check whether currently the list is empty i.e. sub
                     * trailer list is empty
                     */
                    if (_perkTvAppGlobals.getPopularVideoSubPlayList()
                            .size() == 0)
                        if (jObject.has("message")) {
                            // The server's message is shown only when nothing has been loaded yet;
                            // a fail on a later page is silent.
                            Toast.makeText(getApplicationContext(),
                                    jObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }

                } else {
                    // "data" is read as a string and parsed again into its own object.
                    JSONObject jData = new JSONObject(jObject.getString("data"));

                    JSONArray jPlaylists = jData.getJSONArray("playlist");

                    // Each entry must have all six fields. A missing field throws and stops the
                    // loop, keeping the items already added but skipping the end-flag check and
                    // the adapter update.
                    for (int s = 0; s < jPlaylists.length(); s++) {
                        JSONObject objJson = jPlaylists.getJSONObject(s);
                        PopularVideosSubModel objMovieTrailerModel = new PopularVideosSubModel(
                                objJson.getString("id"), objJson.getString(
                                "title"), objJson.getString("url"),
                                objJson.getString("url_low"), objJson
                                .getString("thumbnail"), objJson
                                .getString("tags"));

                        _perkTvAppGlobals.getPopularVideoSubPlayList().add(
                                objMovieTrailerModel);
                    }

                    /**
                     * In case fewer items than the limit or no items were
                     * returned, there are no more items left, hence sets the
                     * flag so that no more server calls are performed
                     */
                    if (jPlaylists.length() < limit || jPlaylists.length() == 0) {
                        // With limit 30, a page of 30 leaves the flag unset and a page of 12 sets
                        // it. The zero case is already covered by the first test.
                        _perkTvAppGlobals.setPopularSubTrailerFlag(true);
                    }

                    // A new adapter is built over the same shared list after every page and
                    // replaces the previous one on the grid.
                    popularTrailersAdapter = new PopularVideosSublistAdapter(
                            PopularVideosSubList.this,
                            R.layout.movie_trailer_row,
                            _perkTvAppGlobals.getPopularVideoSubPlayList());
                    gv.setAdapter(popularTrailersAdapter);
                    popularTrailersAdapter.notifyDataSetChanged();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
