/*
 * Runs a live video search: each change to the text in atv_search cancels the previous getJson
 * task and starts a new one with the current text, and the keyboard search action does the same
 * after hiding the keyboard. getJson requests up to 15 videos from SEARCH_VIDEOS_URL with the
 * app's User-Agent and Device-Info headers, stores the "videos" array in arrItems and posts the
 * grid update to the UI thread itself, while onPostExecute only hides the spinner. The connection
 * field holds the newest task, and an isCancelled check in the posted runnable keeps a superseded
 * search from changing the grid. The clear button and an emptied text field reset the grid and the
 * no-results message.
 */
package com.obdavel.perktv.tab.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.SearchListAdapter;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.ObservableScrollView;
import com.obdavel.perktv.tab.utils.PerkTVGridView;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class SearchFragment extends Fragment {
    View v;
    SearchListAdapter slAdapter;
    ImageButton ib_cleartext_search;
    AutoCompleteTextView atv_search;
    PerkTVGridView gridView_search;
    ObservableScrollView sv_gridView_search;
    ProgressBar pbar_search;
    LinearLayout lnr_search_noresults;
    TextView tv_search_noresults;
    /**
     * Shared by the background task and its posted runnable; set to null when a search starts and
     * assigned only after a parsed response, so null means the request or parsing failed.
     */
    JSONArray arrItems;
    /**
     * The newest search task; every path that starts a search cancels this one first.
     */
    getJson connection;
    ApplicationUtils appUtils;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().setTitle(" Search");
        v = inflater.inflate(R.layout.search, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        appUtils = (ApplicationUtils) getActivity().getApplicationContext();

        ib_cleartext_search = (ImageButton) v.findViewById(R.id.ib_cleartext_search);
        gridView_search = (PerkTVGridView) v.findViewById(R.id.gridView_search);
        sv_gridView_search = (ObservableScrollView) v.findViewById(R.id.sv_gridView_search);
        atv_search = (AutoCompleteTextView) v.findViewById(R.id.atv_search);
        atv_search.addTextChangedListener(mTextWatcher);
        atv_search.requestFocus();
        pbar_search = (ProgressBar) v.findViewById(R.id.pbar_search);
        // The spinner starts hidden and is shown by each task's onPreExecute.
        pbar_search.setVisibility(ProgressBar.INVISIBLE);
        lnr_search_noresults = (LinearLayout) v.findViewById(R.id.lnr_search_noresults);
        tv_search_noresults = (TextView) v.findViewById(R.id.tv_search_noresults);
        atv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the text is empty, in which case nothing
                // runs; any other action returns false and gets default handling.
                boolean b = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (atv_search.getText().toString().length() != 0) {
                            InputMethodManager in2 = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in2.hideSoftInputFromWindow(atv_search.getWindowToken(), 0);
                            try {
                                if (connection != null) {
                                    // The spinner is hidden at the cancel site because a cancelled
                                    // AsyncTask never runs onPostExecute; the new task's
                                    // onPreExecute shows it again.
                                    connection.cancel(true);
                                    pbar_search.setVisibility(ProgressBar.INVISIBLE);
                                }

                                connection = new getJson();
                                connection.execute(atv_search.getText().toString());
                            } catch (Exception exc) {

                            }
                        }
                        b = true;
                        break;

                    default:
                        break;
                }
                return b;
            }
        });

        // Acts on ACTION_DOWN and consumes it; clearing the text also fires mTextWatcher with
        // empty text, which clears the grid and hides this button.
        ib_cleartext_search.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    b = true;
                    if (connection != null) {
                        connection.cancel(true);
                        pbar_search.setVisibility(ProgressBar.INVISIBLE);
                    }
                    atv_search.setText("");
                    atv_search.clearListSelection();
                    gridView_search.setAdapter(null);
                    lnr_search_noresults.setVisibility(View.GONE);
                    tv_search_noresults.setText("");
                }

                return b;
            }
        });

        atv_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager in2 = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in2.hideSoftInputFromWindow(atv_search.getWindowToken(), 0);
                }
            }
        });

        atv_search.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(atv_search, 0);
            }
        }, 50);

        sv_gridView_search.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from intercepting the gesture and hides the keyboard on any
                // touch; returning false lets the scroll view still handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                InputMethodManager in2 = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in2.hideSoftInputFromWindow(atv_search.getWindowToken(), 0);
                return false;
            }
        });
        return v;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hides the keyboard; showing the fragment again neither reopens it nor reruns the
        // search.
        if (hidden) {
            try {
                InputMethodManager in2 = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in2.hideSoftInputFromWindow(atv_search.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text only clears the grid here; cancelling the task and hiding the clear
            // button happen in afterTextChanged.
            if (s.toString().length() == 0) {
                gridView_search.setAdapter(null);
            } else {
                try {
                    // One request per keystroke: typing "cat" starts three tasks, and the results
                    // for "c" and "ca" are dropped if their runnables run after their cancel.
                    if (connection != null) {
                        connection.cancel(true);
                        pbar_search.setVisibility(ProgressBar.INVISIBLE);
                    }

                    connection = new getJson();
                    connection.execute(s.toString());
                    ib_cleartext_search.setVisibility(View.VISIBLE);
                } catch (Exception exc) {

                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (atv_search.getText().toString().length() == 0) {
                // Spinner and no-results message are reset only when a task exists, while the grid
                // is cleared and the button hidden in every case.
                if (connection != null) {
                    connection.cancel(true);
                    pbar_search.setVisibility(ProgressBar.INVISIBLE);
                    lnr_search_noresults.setVisibility(View.GONE);
                    tv_search_noresults.setText("");
                }
                gridView_search.setAdapter(null);
                ib_cleartext_search.setVisibility(View.GONE);
            } else {

                ib_cleartext_search.setVisibility(View.VISIBLE);
            }

        }
    };

    class getJson extends AsyncTask<String, String, String> {
        /**
         * Not called for cancelled tasks, so this only covers a search that ran to its end.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbar_search.setVisibility(ProgressBar.INVISIBLE);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            pbar_search.setVisibility(ProgressBar.VISIBLE);
        }

        protected String doInBackground(final String... key) {
            // An empty key does no request and leaves arrItems unchanged.
            if (key[0].length() > 0) {
                arrItems = null;
                try {
                    HttpClient hClient = new DefaultHttpClient();
                    // the query is URL-encoded, spaces kept as %20
                    HttpGet hGet = new HttpGet(AppConstants.SEARCH_VIDEOS_URL + "limit=15&q=" + URLEncoder.encode(key[0], "UTF-8").replace("+", "%20"));
                    hGet.setHeader("User-Agent", appUtils.getUserAgent());
                    hGet.setHeader("Device-Info", appUtils.getDeviceInfo());

                    ResponseHandler<String> rHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or more, leaving arrItems null.
                    String result = hClient.execute(hGet, rHandler);
                    hClient.getConnectionManager().shutdown();

                    JSONObject jObj = new JSONObject(result);
                    // The data field is read as a string and parsed again before the videos array
                    // is taken from it.
                    JSONObject jData = new JSONObject(jObj.getString("data"));
                    arrItems = jData.getJSONArray("videos");

                } catch (Exception e) {
                    Log.w("Error", e.getMessage());
                }
                // Results are applied from the background task through runOnUiThread;
                // onPostExecute only hides the progress bar. A screen left meanwhile (the fragment
                // detached) has no activity, and nothing is shown.
                Activity activity = getActivity();
                if (activity == null)
                    return null;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A search superseded by a newer one shows nothing.
                        if (isCancelled())
                            return;

                        // Text emptied while the request ran clears the grid instead of showing
                        // results for the old query.
                        if (atv_search.getText().toString().length() == 0) {
                            gridView_search.setAdapter(null);
                            lnr_search_noresults.setVisibility(View.GONE);
                            tv_search_noresults.setText("");
                        } else {
                            // On a failed request arrItems is null here; the no-results message is
                            // then hidden, since it needs a non-null empty array.
                            slAdapter = new SearchListAdapter(getActivity(), arrItems, key[0]);
                            gridView_search.setAdapter(slAdapter);
                            slAdapter.notifyDataSetChanged();
                            if (arrItems != null && arrItems.length() == 0) {
                                lnr_search_noresults.setVisibility(View.VISIBLE);
                                // For the query cat the message reads "No results found for" with
                                // "cat" in quotes on the next line.
                                tv_search_noresults.setText("No results found for\n\"" + key[0] + "\"");
                            } else {
                                lnr_search_noresults.setVisibility(View.GONE);
                                tv_search_noresults.setText("");
                            }
                        }

                    }
                });
            }
            // The task always yields null; the grid was already updated through runOnUiThread
            // above.
            return null;
        }
    }
}
