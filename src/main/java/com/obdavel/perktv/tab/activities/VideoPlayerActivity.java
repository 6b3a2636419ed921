/*
 * Plays a list of video trailers full screen and puts an ad waterfall and a nine-second countdown
 * screen between them. Each trailer starts in startPlayer, which walks the waterfall through
 * newFallback. A finished ad, or a waterfall with no entries left, ends in adFinish, which either
 * plays the current list entry or opens a bonus ad activity; a failed network moves _fallbackCount
 * on to the next entry. When a video completes, fails or is left with back, the view is reported
 * to the server and the countdown screen offers replay or next. After that it plays the next entry
 * or, past the last one, switches to the app trailer player. The trailer list, app list, waterfall
 * and loop flags live in the shared application object, while the ad outcome, the current index
 * and the back-key state are static fields that the async reporting tasks read.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.async.SettingsAsync;
import com.obdavel.perktv.tab.async.Waterfall;
import com.obdavel.perktv.tab.googleima.GoogleInteractivemedia;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.CustomCountdownView;
import com.obdavel.perktv.tab.utils.PerkMediaController;
import com.obdavel.perktv.tab.utils.PerkVideoView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;
import com.obdavel.perktv.tab.yume.YuMeAdView;
import com.obdavel.perktv.tab.yume.YuMeInterface;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.jalsafen.perksecurity.PerkSecurity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the animation listener for the ad-overlay fade and as the one click listener for every
 * tappable view on the countdown screen; onClick tells the views apart by comparing references.
 */
public class VideoPlayerActivity extends Activity implements Animation.AnimationListener, View.OnClickListener {

	/**
	 * Root container; the video view and the liverail ad view are added to it and removed from it
	 * at run time, so only one of each is present at a time.
	 */
	private RelativeLayout layout;
	/**
	 * Countdown screen shown between videos; onBackPressed, onPause and onResume test its
	 * visibility to decide whether a countdown is in progress.
	 */
	private RelativeLayout postVideoLayout;
	private static final String TAG = "PerkTV Video Player";
	/**
	 * Static, so a rating toast still on screen from an earlier instance can be cancelled before a
	 * new one is shown.
	 */
	private static Toast token_nativeToastView;
	/**
	 * Ad network name for the current gap, written by the ad callbacks and read by PostVideoView;
	 * it is reset to "none" as soon as a view report has been built.
	 */
	private static String post_ad_sdk = "none";
	/**
	 * 1 when the last ad in this gap played to completion, 0 otherwise; cleared together with
	 * post_ad_sdk when a view report is built.
	 */
	private static int post_ad_filled = 0;
	private ProgressBar progressBar;
	private Animation animFadeOut;
	TextView tv_countdown, tv_currency_countdown, tv_home_countdown,
			tv_tokens_text;
	/**
	 * False while the back key must be ignored: while an ad is loading or showing, and during the
	 * first tenth of a video.
	 */
	static boolean back_button_clickable = true;
	Button btn_watch_next, btn_replay;
	ImageButton ib_likeOFF, ib_likeON, ib_dislikeOFF, ib_dislikeON, ib_help;
	LinearLayout custom_toast_layout;
	TextView textToShow, token_toast_text, tv_adOverlay_movieVidePlayer;
	Toast token_toastView;
	LayoutInflater token_toast_inflater;
	View token_toast_layout;
	/**
	 * Position in the shared waterfall list; startPlayer resets it to 0 and each failed network
	 * adds one, so the next newFallback tries the following entry.
	 */
	private int _fallbackCount = 0;
	private RelativeLayout nointernet_layout;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;

	static boolean perk_protocol_call = false;
	// liverail sdk variables
	Map<String, String> parameters;
	/**
	 * Non-null only while a liverail ad view sits in the layout; onBackPressed, onPause and
	 * onResume treat adView == null as no in-layout ad running.
	 */
	private AdView adView;
	// liverail sdk variables

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	WebService webservice;

	// videos variables
	private String fromPNloop = "";
	private String thumbnail = "";
	private String video_url = "";
	private String video_id = "";
	/**
	 * Index requested by the launching intent; it is used only to start the first player.
	 */
	private static int received_video_index = 0;
	/**
	 * Index into the shared video list of the entry playing or just played; static, so its value
	 * outlives this activity instance.
	 */
	private static int current_video_index = 0;
	// videos variables

	boolean _isLoop = false;
	String odin = "", mac = "", device_id = "";

	private PerkVideoView perkVideoView;
	PerkMediaController perkMediaController;
	/**
	 * The countdown in progress; a new one replaces it each time a countdown starts, and pause,
	 * taps, back and playback errors cancel it.
	 */
	private CountDownTimer post_video_timer;
	/**
	 * True while a countdown runs; onBackPressed does nothing more after stopping playback while
	 * it is set.
	 */
	private boolean timer_active = false;
	/**
	 * Direction of the previous seek, true for the direction logged as backward.
	 */
	private boolean _viceVersaSeeking = false;
	ImageView btn_next_overlay;
	ImageView btn_replay_overlay;
	ApplicationUtils _perkTvAppGlobals;

	ImageView iv_prev_video_thumbnail, iv_next_video_thumbnail;
	RelativeLayout rlv_countdown_draw;
	CustomCountdownView _countdownView;
	/**
	 * Set just before another activity opens; the next onUserInteraction or onResume clears it
	 * without resetting the session clock, so that hand-off is not counted as user activity.
	 */
	private boolean _isSwitching = false;

	YuMeInterface yumeInterface;
	/**
	 * True while an ad activity or YuMe is running; onUserInteraction then leaves the session
	 * clock alone.
	 */
	private boolean _adRunning = false;
	/**
	 * Set by stoppedYume so that the next onResume starts YuMe again instead of resuming the
	 * video.
	 */
	private boolean _yumePaused = false;

	/**
	 * Runs the settings refresh every 30 minutes; cancelled in onDestroy.
	 */
	Timer settingTimer;

	PackageInfo pInfo = null;

	/**
	 * Duration in milliseconds of the last prepared video, read by the first-tenth back rule; it
	 * stays 0 until the first onPrepared.
	 */
	long video_duration = 0;
	/**
	 * Milliseconds left on the countdown at its last tick; onResume restarts the countdown from
	 * this value after onPause cancelled the timer.
	 */
	long tempTimer = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.movie_player);
		webservice = new WebService();
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());
		editor = preferences.edit();
		// Created once and reattached to each new video view in initPerkMediaPlayer.
		perkMediaController = new PerkMediaController(this);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		tv_adOverlay_movieVidePlayer = (TextView) findViewById(R.id.tv_adOverlay_movieVidePlayer);
		layout = (RelativeLayout) findViewById(R.id.videoplayer_relativelayout);
		postVideoLayout = (RelativeLayout) findViewById(R.id.post_video_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_home_countdown = (TextView) findViewById(R.id.tv_home_countdown);
		tv_currency_countdown = (TextView) findViewById(R.id.tv_currency_countdown);
		iv_prev_video_thumbnail = (ImageView) findViewById(R.id.iv_prev_video_thumbnail);
		iv_next_video_thumbnail = (ImageView) findViewById(R.id.iv_next_video_thumbnail);
		rlv_countdown_draw = (RelativeLayout) findViewById(R.id.rlv_countdown_draw);
		btn_replay_overlay = (ImageView) findViewById(R.id.btn_replay_overlay);
		btn_next_overlay = (ImageView) findViewById(R.id.btn_next_overlay);
		btn_watch_next = (Button) findViewById(R.id.btn_watch_next);
		btn_replay = (Button) findViewById(R.id.btn_replay);
		custom_toast_layout = (LinearLayout) findViewById(R.id.custom_toast_layout);
		textToShow = (TextView) findViewById(R.id.textToShow);
		tv_tokens_text = (TextView) findViewById(R.id.tv_tokens_text);
		ib_likeON = (ImageButton) findViewById(R.id.ib_likeON);
		ib_likeOFF = (ImageButton) findViewById(R.id.ib_likeOFF);
		ib_dislikeON = (ImageButton) findViewById(R.id.ib_dislikeON);
		ib_dislikeOFF = (ImageButton) findViewById(R.id.ib_dislikeOFF);
		ib_help = (ImageButton) findViewById(R.id.ib_help);
		ib_likeOFF.setOnClickListener(this);
		ib_dislikeOFF.setOnClickListener(this);
		ib_help.setOnClickListener(this);
		btn_replay_overlay.setOnClickListener(this);
		btn_next_overlay.setOnClickListener(this);
		btn_watch_next.setOnClickListener(this);
		btn_replay.setOnClickListener(this);
		tv_home_countdown.setOnClickListener(this);
		// The countdown ring is built in code and fills rlv_countdown_draw; every countdown tick
		// sets its progress in whole seconds.
		rlv_countdown_draw.addView(createCountDownView());
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		nointernet_layout = (RelativeLayout) findViewById(R.id.nointernetlayout_vplayer);
		device_id = preferences.getString("device_id", "");
		odin = preferences.getString("odin", "");
		mac = preferences.getString("mac_address", "");
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		animFadeOut.setAnimationListener(this);

		// Reads the package info into pInfo; a failure leaves it null and is ignored.
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
		} catch (Exception ce) {

		}

		// show perk balance
		setCurrency(preferences.getString("perkBalance", "100"));

		// A set looping flag means this instance came from the loop between players, so the flag
		// is used up and the session clock keeps running. Otherwise a new session starts now and
		// idle mode is turned off.
		if (_perkTvAppGlobals.getPlayerLoopingFlag())
			_perkTvAppGlobals.setPlayerLoopingFlag(false);
		else {
			editor.putLong("loopingSessionTime", System.currentTimeMillis());
			editor.commit();
			AppConstants._idleActivated = false;
		}

		// The app trailer list is fetched only when empty; the end-of-list countdown shows its
		// entry 0 and hands off to it.
		if (_perkTvAppGlobals.getAppList().size() == 0)
			new GetAppTrailersData().execute();

		// Holds the liverail request parameters; initLiverailAd overwrites the same keys on each
		// call.
		parameters = new HashMap<String, String>();
		Intent data = getIntent();
		if (data != null) {
			// Any extra that is missing leaves its default: index 0 and empty strings.
			received_video_index = data.getIntExtra("video_index", 0);

			if (data.hasExtra("fromPN"))
				fromPNloop = data.getStringExtra("fromPN");

			if (data.hasExtra("video_url"))
				video_url = data.getStringExtra("video_url");

			if (data.hasExtra("thumbnail"))
				thumbnail = data.getStringExtra("thumbnail");

			if (data.hasExtra("video_id"))
				video_id = data.getStringExtra("video_id");
		}

		// Notification path: the ad outcome comes from the extras, the countdown comes first, and
		// a signed-in user gets a "playlist" view report for the notification's video. Otherwise
		// the progress bar covers the screen while startPlayer runs the ad waterfall for the
		// requested index.
		if (fromPNloop.equals("yes")) {
			if (data != null) {
				if (data.hasExtra("ad_filled"))
					post_ad_filled = data.getIntExtra("ad_filled", 0);

				if (data.hasExtra("ad_sdk"))
					post_ad_sdk = data.getStringExtra("ad_sdk");
			}

			_isLoop = true;
			_PNloop();
			if (preferences.getString("prefUserId", "").length() > 0)
				new PostVideoView().execute(video_id, "playlist");
		} else {
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			startPlayer(received_video_index);
		}

		// initializing broadbcast receiver
		finishReceiver = new FinishReceiver();
		// The three receivers registered here are unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter(
				"PERKTV.TAB.ACTION_FINISH"));
		registerReceiver(internetReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter(
				"PERKTV.ACTION_INVALID"));

		// The Handler is made on the main thread here, so the timer thread posts the settings task
		// back to it; AsyncTask.execute must be called from the main thread.
		final Handler handler = new Handler();
		settingTimer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							SettingsAsync settingsAsync = new SettingsAsync(
									VideoPlayerActivity.this);
							settingsAsync.execute();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// First run after 1800000 ms and then every 1800000 ms, that is every 30 minutes;
		// exceptions from the task are swallowed, so the schedule keeps running.
		settingTimer.schedule(doAsynchronousTask, 1800000, 1800000);

	}

	/**
	 * Shows the no-internet overlay when connectivity is lost and hides it when connectivity
	 * returns; showInactivityDialog and onBackPressed read this state later.
	 */
	private BroadcastReceiver internetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!Utils.isNetworkAvailable(getApplicationContext())) {
				nointernet_layout.setVisibility(View.VISIBLE);
			} else {
				if (nointernet_layout.getVisibility() == View.VISIBLE)
					nointernet_layout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Builds the countdown ring to fill its parent and keeps it in _countdownView so the tick
	 * handlers can set its progress.
	 */
	View createCountDownView() {
		_countdownView = new CustomCountdownView(this);
		RelativeLayout.LayoutParams txtCountDownParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_countdownView.setLayoutParams(txtCountDownParam);
		_countdownView.invalidate();

		return _countdownView;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receivers and cancels the settings timer so no refresh runs for the
		// finished activity; the connectivity receiver has its own try, so a failure there does
		// not skip the rest.
		super.onDestroy();
		if (internetReceiver != null)
			try {
				unregisterReceiver(internetReceiver);
			} catch (Exception e) {
			}

		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		} catch (Exception ce) {
			ce.printStackTrace();
		}
		if (settingTimer != null) {
			settingTimer.cancel();
			settingTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handled here only with a network connection, no countdown screen and no loading
		// spinner; in any other state it cancels a countdown and returns to MainActivity, brought
		// to the front.
		if (Utils.isNetworkAvailable(getApplicationContext())
				&& postVideoLayout.getVisibility() != View.VISIBLE
				&& progressBar.getVisibility() != View.VISIBLE) {
			// While a liverail ad view is in the layout, back does nothing.
			if (adView == null) {
				try {
					// Blocks back in the first tenth of the video: for a 120000 ms video, duration
					// / 10000 is 12, so back is ignored until the position reaches 12 s. With a
					// duration of 0 the limit is 0, so back is allowed.
					if (perkVideoView != null
							&& (perkVideoView.getCurrentPosition() / 1000) < (video_duration / 10000)) {
						perkVideoView.setMediaController(null);
						back_button_clickable = false;
					} else
						back_button_clickable = true;
				} catch (Exception e) {
					back_button_clickable = true;
				}
				// Once back is allowed, playback stops; if a countdown is already running, nothing
				// else happens.
				if (back_button_clickable) {
					if (perkVideoView != null)
						perkVideoView.stopPlayback();
					if (!timer_active) {
						if (adView != null)
							adView.stopAd();
						destroyPerkMediaPlayer();
						try {
							// A signed-in user gets a "trailer" view report for the entry being
							// left, and the Waterfall task is started before the countdown screen
							// is shown.
							if (preferences.getString("prefUserId", "")
									.length() > 0) {

								new PostVideoView()
										.execute(
												(_perkTvAppGlobals
														.getVideoList()
														.get(current_video_index))
														.getId(), "trailer");
							}

							new Waterfall(VideoPlayerActivity.this)
									.execute();
							// At the last entry, for example index 29 of 30, the countdown leads
							// to the app trailer player instead of a video index that does not
							// exist.
							if (current_video_index + 1 >= _perkTvAppGlobals
									.getVideoList().size()) {
								postVideoLayout.setVisibility(View.VISIBLE);
								tokenButtonsetup();

								Utils.fireEvent("Video Countdown Screen");
								_perkTvAppGlobals
										._AppEvents("android-perk-tv-tab-video-countdown");

								// The previous thumbnail is the entry just played and the next
								// thumbnail is app trailer 0; an empty app list throws inside this
								// try, which only skips the images.
								try {
									if (_perkTvAppGlobals.getVideoList()
											.get(current_video_index) != null) {
										iv_prev_video_thumbnail
												.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index)
												.getThumbnail().length() > 0) {
											Picasso.with(this)
													.load(_perkTvAppGlobals
															.getVideoList()
															.get(current_video_index)
															.getThumbnail())
													.resize(240, 92)
													.into(iv_prev_video_thumbnail);
										}
									} else
										iv_prev_video_thumbnail
												.setVisibility(View.GONE);

									iv_next_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getAppList()
											.get(0).getThumbnail().length() > 0) {
										Picasso.with(this)
												.load(_perkTvAppGlobals
														.getAppList().get(0)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_next_video_thumbnail);
									}
								} catch (Exception e) {
								}

								// Nine-second countdown with a tick each second; each tick shows
								// whole seconds (4500 ms left shows 4) and stores the remainder in
								// tempTimer for onResume.
								post_video_timer = new CountDownTimer(9000,
										1000) {
									@Override
									public void onTick(long l) {
										tv_countdown.setText("" + l / 1000);
										tempTimer = l;
										_countdownView.setProgress(l / 1000);
									}

									@Override
									public void onFinish() {
										// Sets the looping flag, which onCreate of the next
										// instance of this class reads to keep the session clock,
										// and marks _isSwitching so the hand-off does not count as
										// user activity.
										_perkTvAppGlobals
												.setPlayerLoopingFlag(true);
										_isSwitching = true;
										Intent intent = new Intent(VideoPlayerActivity.this,
												AppVideoPlayerActivity.class);
										intent.putExtra("app_index", 0);
										startActivity(intent);
										finish();
									}
								};
								post_video_timer.start();
								timer_active = true;
								showInactivityDialog();
							} else {
								destroyPerkMediaPlayer();
								postVideoLayout.setVisibility(View.VISIBLE);
								tokenButtonsetup();

								Utils.fireEvent("Video Countdown Screen");
								_perkTvAppGlobals
										._AppEvents("android-perk-tv-tab-video-countdown");

								try {
									if (_perkTvAppGlobals.getVideoList()
											.get(current_video_index) != null) {
										iv_prev_video_thumbnail
												.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index)
												.getThumbnail().length() > 0) {
											Picasso.with(this)
													.load(_perkTvAppGlobals
															.getVideoList()
															.get(current_video_index)
															.getThumbnail())
													.resize(240, 92)
													.into(iv_prev_video_thumbnail);
										}
									} else
										iv_prev_video_thumbnail
												.setVisibility(View.GONE);

									if (_perkTvAppGlobals.getVideoList()
											.get(current_video_index + 1) != null) {
										iv_next_video_thumbnail
												.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index + 1)
												.getThumbnail().length() > 0) {
											Picasso.with(this)
													.load(_perkTvAppGlobals
															.getVideoList()
															.get(current_video_index + 1)
															.getThumbnail())
													.resize(240, 92)
													.into(iv_next_video_thumbnail);
										}
									} else
										iv_next_video_thumbnail
												.setVisibility(View.GONE);
								} catch (Exception e) {
								}

								post_video_timer = new CountDownTimer(9000,
										1000) {
									@Override
									public void onTick(long l) {
										tv_countdown.setText("" + l / 1000);
										tempTimer = l;
										_countdownView.setProgress(l / 1000);
									}

									@Override
									public void onFinish() {
										timer_active = false;
										postVideoLayout
												.setVisibility(View.GONE);
										initPerkMediaPlayer();
										current_video_index = current_video_index + 1;
										startPlayer(current_video_index);
									}
								};
								post_video_timer.start();
								timer_active = true;
								showInactivityDialog();
							}
						} catch (Exception e) {
							// Any failure in this path, such as an index past the end of the list,
							// flags the back press for the shared state and returns to
							// MainActivity.
							_perkTvAppGlobals
									.setVideoPlayerBackButtonFlag(true);
							Intent trailerIntent = new Intent(
									VideoPlayerActivity.this,
									MainActivity.class);
							trailerIntent
									.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(trailerIntent);
							finish();
						}
					}
				}
			}
		} else {
			// Reached with no network, the countdown showing or the spinner visible; the countdown
			// is cancelled so its finish handler cannot start a video after leaving.
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}
			_perkTvAppGlobals.setVideoPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(VideoPlayerActivity.this,
					MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();
		}
	}

	private void initPerkMediaPlayer() {
		// Builds the video view only when none exists, so repeated calls from the countdown and ad
		// paths never stack views. The view fills the layout, is drawn above it and starts with no
		// controller; the touch listener decides later when the controller may appear.
		if (perkVideoView == null) {
			perkVideoView = new PerkVideoView(this);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(perkVideoView, adViewLayoutParams);
			perkVideoView.bringToFront();
			perkMediaController.setAnchorView(perkVideoView);
			perkMediaController.setMediaPlayer(perkVideoView);
			perkVideoView.setOnErrorListener(videoViewOnErrorListener);
			perkVideoView
					.setOnCompletionListener(videoViewOnCompletionListener);
			perkVideoView.setOnPreparedListener(videoviewOnPreparedListener);
			perkVideoView.setMediaController(null);
			perkVideoView
					.setPlayPauseListener(new PerkVideoView.PlayPauseListener() {
						@Override
						public void onPlay() {

						}

						@Override
						public void onPause() {
							Utils.fireEvent("Movie Player - Pause");
						}

						@Override
						public void onSeekTo(boolean ffwdrwd) {
							// A seek made while the shared controller flag is set logs its
							// direction once and clears the flag; a true argument is logged as
							// backward.
							if (ffwdrwd
									&& _perkTvAppGlobals.getMCVisibility()) {
								_perkTvAppGlobals.setMCVisibility(false);
								Utils.fireEvent("Movie Player - Seeking backward");
							} else if (!ffwdrwd
									&& _perkTvAppGlobals.getMCVisibility()) {
								_perkTvAppGlobals.setMCVisibility(false);
								Utils.fireEvent("Movie Player - Seeking forward");
							}
							// seek direction changed since the last seek
							else if (_viceVersaSeeking != ffwdrwd)
								if (ffwdrwd)
									Utils.fireEvent("Movie Player - Seeking backward");
								else
									Utils.fireEvent("Movie Player - Seeking forward");
							// Stored after every seek so that the direction-change rule above
							// compares against the latest direction.
							_viceVersaSeeking = ffwdrwd;
						}
					});
			perkVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// In the first tenth of the video the controller stays detached and back is
					// blocked; after that the controller is detached and attached again. Any
					// exception attaches the controller and allows back.
					try {
						if ((perkVideoView.getCurrentPosition() / 1000) < (video_duration / 10000)) {
							perkVideoView.setMediaController(null);
							back_button_clickable = false;
						} else {
							back_button_clickable = true;
							perkVideoView.setMediaController(null);
							perkVideoView
									.setMediaController(perkMediaController);
						}
					} catch (Exception e) {
						e.printStackTrace();
						back_button_clickable = true;
						perkVideoView.setMediaController(null);
						perkVideoView.setMediaController(perkMediaController);
					}
					// Returning false lets the touch go on to the view's own handling.
					return false;
				}
			});
		}
	}

	private void destroyPerkMediaPlayer() {
		// Clears every listener before removing the view, so no late callback from the old view
		// reaches this activity, then sets the field to null so initPerkMediaPlayer builds a new
		// one.
		if (perkVideoView != null) {
			if (perkVideoView.isPlaying())
				perkVideoView.stopPlayback();
			perkVideoView.setMediaController(null);
			perkVideoView.setOnErrorListener(null);
			perkVideoView.setOnCompletionListener(null);
			perkVideoView.setOnPreparedListener(null);
			perkVideoView.setPlayPauseListener(null);
			perkVideoView.setOnTouchListener(null);
			layout.removeView(perkVideoView);
			perkVideoView = null;
		}
	}

	private void startPlayer(int index) {
		// Does not load the video itself: it records the index, resets the waterfall position and
		// runs newFallback, and the video starts in adFinish or after the bonus ad result. When
		// the index is second to last, for example 28 of 30, with the no-more flag clear and a
		// network connection, the next page of trailers is requested.
		_fallbackCount = 0;
		current_video_index = index;
		// A new trailer starts at its beginning: the saved position is for resuming the one paused.
		AppConstants.videoResumePos = 0;
		// platform Analytics: Requesting inventory at the start of playing
		// video.
		Utils.perkalyticsInventoryEvent("between_videos");
		newFallback();
		// platform Analytics code ends here

		// fetching more movie list code begin here
		if (index == _perkTvAppGlobals.getVideoList().size() - 2)
			if (!_perkTvAppGlobals.getMovieTrailerFlag()
					&& Utils.isNetworkAvailable(getApplicationContext()))
				new GetMoreMovieTrailersData().execute();
		// fetching more movie list code ends here
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the countdown showing, its timer is cancelled and tempTimer keeps the remaining
		// time for onResume. Otherwise, with no liverail ad in the layout, the position is saved
		// to AppConstants.videoResumePos and playback is paused.
		if (postVideoLayout.getVisibility() == View.VISIBLE) {
			if (post_video_timer != null)
				post_video_timer.cancel();
		} else {
			if (adView == null && perkVideoView != null) {
				AppConstants.videoResumePos = perkVideoView
						.getCurrentPosition();
				perkVideoView.pause();
				perkMediaController.hide();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_isSwitching)
			_isSwitching = false;
		// A set sweepstakes flag closes the player at once; after that come three cases: the
		// notification path, a countdown to rebuild, or playback to resume.
		if (_perkTvAppGlobals.getSweepstakesFlag())
			finish();
		else if (fromPNloop.equals("yes")) {
			// The first resume after onCreate only clears _isLoop. Later resumes with the
			// countdown showing rebuild it from tempTimer: 4200 ms left restarts a 4200 ms
			// countdown, first shown as 4, that ends by playing entry 0.
			if (!_isLoop) {
				if (postVideoLayout.getVisibility() == View.VISIBLE) {
					if (preferences.getString("prefUserId", "").length() > 0) {
						try {
							if (thumbnail != null) {
								iv_prev_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (thumbnail.length() > 0) {
									Picasso.with(this).load(thumbnail)
											.resize(240, 92)
											.into(iv_prev_video_thumbnail);
								}
								iv_prev_video_thumbnail
										.setVisibility(View.VISIBLE);
							} else
								iv_prev_video_thumbnail
										.setVisibility(View.GONE);

							if (_perkTvAppGlobals.getVideoList().get(
									current_video_index) != null) {
								iv_next_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getVideoList()
										.get(current_video_index).getThumbnail()
										.length() > 0) {
									Picasso.with(this)
											.load(_perkTvAppGlobals
													.getVideoList()
													.get(current_video_index)
													.getThumbnail())
											.resize(240, 92)
											.into(iv_next_video_thumbnail);
								}
							} else
								iv_next_video_thumbnail
										.setVisibility(View.GONE);
						} catch (Exception e) {
						}
						try {
							post_video_timer = new CountDownTimer(tempTimer,
									1000) {
								@Override
								public void onTick(long l) {
									tv_countdown.setText("" + l / 1000);
									tempTimer = l;
									_countdownView.setProgress(l / 1000);
								}

								@Override
								public void onFinish() {
									fromPNloop = "";
									thumbnail = "";
									video_url = "";
									timer_active = false;
									postVideoLayout.setVisibility(View.GONE);
									initPerkMediaPlayer();
									startPlayer(current_video_index);
								}
							};
							post_video_timer.start();
							timer_active = true;
							showInactivityDialog();
						} catch (Exception e) {
						}
					} else {
						// A signed-out user is sent to MainActivity with the caller extra set, and
						// the player closes.
						Intent intent = new Intent(
								VideoPlayerActivity.this,
								MainActivity.class);
						intent.putExtra("caller", "movie_trailer_player");
						startActivity(intent);
						finish();
					}
				}
			} else
				_isLoop = false;
		} else {
			// Outside the notification path, a visible countdown is rebuilt with the same
			// end-of-list rule as onNextVideo, but from tempTimer instead of 9000 ms.
			if (postVideoLayout.getVisibility() == View.VISIBLE) {
				try {
					if (current_video_index + 1 >= _perkTvAppGlobals
							.getVideoList().size()) {
						try {
							if (_perkTvAppGlobals.getVideoList().get(
									current_video_index) != null) {
								iv_prev_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getVideoList()
										.get(current_video_index).getThumbnail()
										.length() > 0) {
									Picasso.with(this)
											.load(_perkTvAppGlobals
													.getVideoList()
													.get(current_video_index)
													.getThumbnail())
											.resize(240, 92)
											.into(iv_prev_video_thumbnail);
								}
							} else
								iv_prev_video_thumbnail
										.setVisibility(View.GONE);

							iv_next_video_thumbnail
									.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getAppList().get(0)
									.getThumbnail().length() > 0) {
								Picasso.with(this)
										.load(_perkTvAppGlobals.getAppList()
												.get(0).getThumbnail())
										.resize(240, 92)
										.into(iv_next_video_thumbnail);
							}
						} catch (Exception e) {
						}
						post_video_timer = new CountDownTimer(tempTimer, 1000) {
							@Override
							public void onTick(long l) {
								tv_countdown.setText("" + l / 1000);
								tempTimer = l;
								_countdownView.setProgress(l / 1000);
							}

							@Override
							public void onFinish() {
								_isSwitching = true;
								_perkTvAppGlobals.setPlayerLoopingFlag(true);
								Intent intent = new Intent(VideoPlayerActivity.this,
										AppVideoPlayerActivity.class);
								intent.putExtra("app_index", 0);
								startActivity(intent);
								finish();
							}
						};
						post_video_timer.start();
						timer_active = true;
						showInactivityDialog();
					} else {
						try {
							if (_perkTvAppGlobals.getVideoList().get(
									current_video_index) != null) {
								iv_prev_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getVideoList()
										.get(current_video_index).getThumbnail()
										.length() > 0) {
									Picasso.with(this)
											.load(_perkTvAppGlobals
													.getVideoList()
													.get(current_video_index)
													.getThumbnail())
											.resize(240, 92)
											.into(iv_prev_video_thumbnail);
								}
							} else
								iv_prev_video_thumbnail
										.setVisibility(View.GONE);

							if (_perkTvAppGlobals.getVideoList().get(
									current_video_index + 1) != null) {
								iv_next_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getVideoList()
										.get(current_video_index + 1)
										.getThumbnail().length() > 0) {
									Picasso.with(this)
											.load(_perkTvAppGlobals
													.getVideoList()
													.get(current_video_index + 1)
													.getThumbnail())
											.resize(240, 92)
											.into(iv_next_video_thumbnail);
								}
							} else
								iv_next_video_thumbnail
										.setVisibility(View.GONE);
						} catch (Exception e) {
						}
						post_video_timer = new CountDownTimer(tempTimer, 1000) {
							@Override
							public void onTick(long l) {
								tv_countdown.setText("" + l / 1000);
								tempTimer = l;
								_countdownView.setProgress(l / 1000);
							}

							@Override
							public void onFinish() {
								timer_active = false;
								postVideoLayout.setVisibility(View.GONE);
								initPerkMediaPlayer();
								current_video_index = current_video_index + 1;
								startPlayer(current_video_index);
							}
						};
						post_video_timer.start();
						timer_active = true;
						showInactivityDialog();
					}
				} catch (Exception e) {
				}
			} else {
				// Playback resume, with no liverail ad in the layout: a YuMe run that was stopped
				// starts again. Otherwise the video seeks once to the shared resume position,
				// clearing it, or else to the position saved in onPause, and then plays.
				if (adView == null) {
					if (_yumePaused) {
						_yumePaused = false;
						initYuMe();
					} else {
						if (perkVideoView != null) {
							if (_perkTvAppGlobals.getResumePos() > 0) {
								perkVideoView
										.seekTo(_perkTvAppGlobals.getResumePos());
								_perkTvAppGlobals.setResumePos(0);
							} else
								perkVideoView
										.seekTo(AppConstants.videoResumePos);
							perkVideoView.start();
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Next: cancels the countdown and builds a fresh video view before startPlayer runs the
		// waterfall for the chosen index; if that throws, it tries again with the index moved on
		// by one.
		if (v == btn_next_overlay || v == btn_watch_next
				|| v == iv_next_video_thumbnail) {
			if (v == btn_next_overlay) {
				Utils.fireEvent("Video Countdown Screen - Next video button click");
			} else {
				Utils.fireEvent("Video Countdown Screen - Play button click");
			}
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}
			try {
				timer_active = false;
				postVideoLayout.setVisibility(View.GONE);
				initPerkMediaPlayer();
				// From a notification the countdown announced entry 0: it plays, and the
				// notification state is cleared as when the countdown ends.
				if (fromPNloop.equals("yes")) {
					fromPNloop = "";
					thumbnail = "";
					video_url = "";
				} else
					current_video_index = current_video_index + 1;
				startPlayer(current_video_index);
			} catch (Exception e) {
				timer_active = false;
				postVideoLayout.setVisibility(View.GONE);
				initPerkMediaPlayer();
				current_video_index = current_video_index + 1;
				startPlayer(current_video_index);
			}
		} else if (v == btn_replay_overlay || v == btn_replay
				|| v == iv_prev_video_thumbnail) {
			// Replay: on the notification path the notification's own video URL and thumbnail open
			// in SingleVideoActivity and this player closes; otherwise the same index runs through
			// the waterfall again.
			if (v == btn_replay_overlay) {
				Utils.fireEvent("Video Countdown Screen - Previous video button click");
			} else {
				Utils.fireEvent("Video Countdown Screen - Replay button click");
			}
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}

			if (fromPNloop.equals("yes")) {
				Intent intent = new Intent(getApplicationContext(),
						SingleVideoActivity.class);
				intent.putExtra("app_download_link", "");
				intent.putExtra("thumbnail", thumbnail);
				intent.putExtra("video_type", "video_trailer");
				intent.putExtra("video_url", video_url);
				startActivity(intent);
				finish();
			} else {
				try {
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();
					startPlayer(current_video_index);
				} catch (Exception e) {
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();
					current_video_index = current_video_index + 1;
					startPlayer(current_video_index);
				}
			}
		} else if (v == tv_home_countdown) {
			// Home on the countdown screen cancels the countdown and returns to MainActivity, the
			// same as back with no network.
			Utils.fireEvent("Video Countdown Screen - Back button click");
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}
			_perkTvAppGlobals.setVideoPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(VideoPlayerActivity.this,
					MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();
		} else if (v == ib_likeOFF) {
			// Only signed-in users can rate. Both rating buttons become unclickable after one
			// vote, so each countdown sends at most one rating, with thumb "1"; tokenButtonsetup
			// makes them clickable again at the next countdown.
			if (preferences.getString("prefUserId", "").length() > 0) {
				ib_likeOFF.setVisibility(View.GONE);
				ib_likeON.setVisibility(View.VISIBLE);
				ib_dislikeOFF.setClickable(false);
				ib_likeOFF.setClickable(false);
				try {
					// The rated video is the notification's video_id on the notification path,
					// otherwise the current list entry; an index past the end throws and only
					// skips the request.
					new PostTokenData()
							.execute(preferences.getString("prefAccess_token",
									""),
									fromPNloop.equals("yes") ? video_id
											: (_perkTvAppGlobals.getVideoList()
													.get(current_video_index)).getId(),
									"1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.fireEvent("rateVideo_thumbsUp");
				_perkTvAppGlobals
						._AppEvents("rateVideo_thumbsUp");
			}
		} else if (v == ib_dislikeOFF) {
			// Same rules as the like button, with thumb "0".
			if (preferences.getString("prefUserId", "").length() > 0) {
				ib_dislikeOFF.setVisibility(View.GONE);
				ib_dislikeON.setVisibility(View.VISIBLE);
				ib_dislikeOFF.setClickable(false);
				ib_likeOFF.setClickable(false);
				try {
					new PostTokenData()
							.execute(preferences.getString("prefAccess_token",
									""),
									fromPNloop.equals("yes") ? video_id
											: (_perkTvAppGlobals.getVideoList()
													.get(current_video_index)).getId(),
									"0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.fireEvent("rateVideo_thumbsDown");
				_perkTvAppGlobals
						._AppEvents("rateVideo_thumbsDown");
			}
		} else if (v == ib_help) {
			// Opens the token help screen on top with a fade and leaves the countdown running
			// underneath.
			Intent intent = new Intent(this, TokenHelp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}

	private void tokenButtonsetup() {
		// Resets the rating buttons to unvoted and clickable; each path that shows a countdown
		// screen calls this.
		ib_likeOFF.setVisibility(View.VISIBLE);
		ib_likeON.setVisibility(View.GONE);
		ib_dislikeOFF.setVisibility(View.VISIBLE);
		ib_dislikeON.setVisibility(View.GONE);
		ib_dislikeOFF.setClickable(true);
		ib_likeOFF.setClickable(true);
	}

	private void setCurrency(String points) {
		// Balances over 9999 use 17sp text, others 21sp. Balances over 999999 are shown in
		// thousands, rounded down: 1234567 becomes "1234k". A non-numeric string throws in
		// parseInt and leaves the text unchanged.
		try {
			int actual_points = Integer.parseInt(points);
			if (actual_points > 9999)
				tv_currency_countdown.setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 17f);
			else
				tv_currency_countdown.setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 21f);
			if (actual_points > 999999) {
				int final_points = 0;
				final_points = actual_points / 1000;
				tv_currency_countdown.setText(final_points + "k");
			} else
				tv_currency_countdown.setText(points);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// get all appTrailers for loop in the end of all movieTrailers
	class GetAppTrailersData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				getparams.append("platform=android&offset=")
						.append(0)
						.append("&limit=").append(30);
				apiResponse = webservice.getAPIResponseViaHttpget(
						getApplicationContext(),
						AppConstants.APP_TRAILERS_PLAYLIST,
						getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jObject;
				jObject = new JSONObject(result);
				// A response is accepted unless its status is "fail", so a body with no status
				// field counts as success.
				if (!jObject.has("status")
						|| !jObject.getString("status")
								.equalsIgnoreCase("fail")) {
					JSONObject jObjData = new JSONObject(
							jObject.getString("data"));
					JSONArray jPlaylists = jObjData
							.getJSONArray("playlist");

					// A page shorter than 30 items is the last one, so the no-more flag is set; a
					// full page of 30 leaves it clear.
					if (jPlaylists.length() < 30
							|| jPlaylists.length() == 0)
						_perkTvAppGlobals.setAppTrailerFlag(true);

					// Each playlist item needs all seven string fields; a missing field throws,
					// and the items before it stay in the list.
					for (int i = 0; i < jPlaylists.length(); i++) {
						JSONObject objJson = jPlaylists.getJSONObject(i);
						_perkTvAppGlobals.getAppList().add(
								new MovieTrailersModel(objJson
										.getString("id"), objJson
										.getString("url"), objJson
										.getString("thumbnail"), objJson
										.getString("title"), objJson
										.getString("description"), objJson
										.getString("tags"), objJson
										.getString("url_low")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GetMoreMovieTrailersData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				getparams.append("platform=android&offset=")
						.append(_perkTvAppGlobals.getVideoList().size())
						.append("&limit=").append(30);
				apiResponse = webservice.getAPIResponseViaHttpget(
						getApplicationContext(),
						AppConstants.VIDEO_TRAILERS_PLAYLIST,
						getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jObject;
				jObject = new JSONObject(result);
				if (!jObject.has("status")
						|| !jObject.getString("status")
								.equalsIgnoreCase("fail")) {
					JSONObject jObjData = new JSONObject(
							jObject.getString("data"));
					JSONArray jPlaylists = jObjData
							.getJSONArray("playlist");

					for (int i = 0; i < jPlaylists.length(); i++) {
						JSONObject objJson = jPlaylists.getJSONObject(i);
						_perkTvAppGlobals
								.getVideoList()
								.add(new MovieTrailersModel(objJson
										.getString("id"), objJson
										.getString("url"), objJson
										.getString("thumbnail"), objJson
										.getString("title"), objJson
										.getString("description"), objJson
										.getString("tags"), objJson
										.getString("url_low")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PostTokenData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				getparams.append("access_token=").append(params[0])
						.append("&video_id=").append(params[1])
						.append("&view_type=trailer")
						.append("&bundle_id=")
						.append(getApplicationContext().getPackageName())
						.append("&device_identifier=")
						.append(preferences.getString("device_id", ""))
						.append("&product_identifier=")
						.append(AppConstants.DEVICE_TYPE).append("&thumb=")
						.append(params[2]).append("&session_id=")
						.append(preferences.getString("session_key", ""));

				apiResponse = webservice.getAPIResponse(
						getApplicationContext(), AppConstants.TOKEN_DATA_URL,
						getparams.toString(), true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result from a failed request is ignored. An "error" status shows the
				// server's message; otherwise a toast_message in data is shown and the earn event
				// is fired.
				if (result != null) {
					JSONObject jsonobject = new JSONObject(result);
					if (jsonobject.has("status")
							&& jsonobject.getString("status")
									.equalsIgnoreCase("error")) {
						if (jsonobject.has("message"))
							Toast.makeText(getApplicationContext(),
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
					} else {
						JSONObject dataobject = jsonobject
								.getJSONObject("data");
						if (dataobject.has("toast_message")) {
							// For one device maker and for Android 4.0.4 a plain system toast is
							// used; every other device gets the custom token_toast layout. Either
							// way, the toast already showing is cancelled first, so messages do
							// not queue.
							if (Build.MANUFACTURER.equalsIgnoreCase("Kyocera")
									|| Build.VERSION.RELEASE.equals("4.0.4")) {
								if (token_nativeToastView != null)
									token_nativeToastView.cancel();
								token_nativeToastView = Toast.makeText(
										getApplicationContext(),
										dataobject.getString("toast_message"),
										Toast.LENGTH_SHORT);
								token_nativeToastView.show();
							} else {
								if (token_toastView != null)
									token_toastView.cancel();
								token_toast_inflater = getLayoutInflater();
								token_toast_layout = token_toast_inflater
										.inflate(
												R.layout.token_toast,
												(ViewGroup) findViewById(R.id.token_toast));
								token_toast_text = (TextView) token_toast_layout
										.findViewById(R.id.token_text);
								token_toast_text.setText(dataobject
										.getString("toast_message"));
								token_toastView = new Toast(
										getApplicationContext());
								token_toastView.setDuration(Toast.LENGTH_SHORT);
								token_toastView.setView(token_toast_layout);
								token_toastView.show();
							}
							Utils.fireEvent("earnToken_ratevideo");
							_perkTvAppGlobals
									._AppEvents("earnToken_ratevideo");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PostVideoView extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				int temp_bonus = 0;
				int temp_adFilled = 0;

				// Filled and bonus flags from the two ad outcomes: 1 and 1 give bonus 1, filled 1;
				// only one of them 1 gives bonus 0, filled 1; both 0 leave both 0.
				if (post_ad_filled == 1 && AppConstants.bonusAdFilled == 1) {
					temp_bonus = 1;
					temp_adFilled = 1;
				} else if (post_ad_filled == 0 && AppConstants.bonusAdFilled == 1) {
					temp_bonus = 0;
					temp_adFilled = 1;
				} else if (post_ad_filled == 1 && AppConstants.bonusAdFilled == 0) {
					temp_bonus = 0;
					temp_adFilled = 1;
				}

				StringBuffer getparams = new StringBuffer();
				getparams
						.append("ad_sdk=")
						.append(post_ad_sdk)
						.append("&video_id=")
						.append(params[0])
						.append("&filled=")
						.append(temp_adFilled)
						.append("&access_token=")
						.append(preferences.getString("prefAccess_token", ""))
						.append("&view_type=").append(params[1])
						.append("&bundle_id=")
						.append(getApplicationContext().getPackageName())
						.append("&device_identifier=")
						.append(preferences.getString("device_id", ""))
						.append("&product_identifier=")
						.append(AppConstants.DEVICE_TYPE).append("&session_id=")
						.append(preferences.getString("session_key", ""))
						.append("&bonus=").append(temp_bonus)
						.append("&is_longform=").append(0).append("&isrt=")
						.append(Utils.findBinary("su"));

				// The shared ad state is cleared after the query is built and before the request
				// is sent, so the next gap starts from "none" and 0 even if this request fails.
				post_ad_filled = 0;
				post_ad_sdk = "none";

				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";

				return webservice.getAPIResponse(getApplicationContext(),
						AppConstants.VIDEO_VIEW_URL, getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A "fail" status shows the server's message. Otherwise points_awarded true shows the
			// message overlay and updates the balance, and anything else fires the not-earned
			// event.
			if (result != null)
				try {
					JSONObject jsonobject = new JSONObject(result);

					if (jsonobject.has("status")
							&& jsonobject.getString("status")
									.equalsIgnoreCase("fail")) {

						if (jsonobject.has("message"))
							Toast.makeText(getApplicationContext(),
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
					} else {
						JSONObject dataobject = jsonobject
								.getJSONObject("data");
						if (dataobject.has("points_awarded")
								&& dataobject.getBoolean("points_awarded")) {
							if (dataobject.has("toast_message")) {

								custom_toast_layout.setVisibility(View.VISIBLE);
								custom_toast_layout.bringToFront();
								textToShow.setText(dataobject
										.getString("toast_message"));
								// onPostExecute runs on the main thread, so this Handler hides the
								// overlay there after 3000 ms and empties its text.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										custom_toast_layout
												.setVisibility(View.INVISIBLE);
										textToShow.setText("");
									}
								}, 3000);
							}
							if (dataobject.has("user_point_balance"))
								setCurrency(dataobject
										.getString("user_point_balance"));
							Utils.fireEvent("Point Earned");

						} else
							Utils.fireEvent("Point Not Earned");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdLoaded");
			postVideoLayout.setVisibility(View.GONE);
			adView.bringToFront();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView.startAd();
			back_button_clickable = false;
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			post_ad_sdk = "liverail";
			post_ad_filled = 1;
			Log.d(TAG, "VPAID Event AdStopped");
			layout.removeView(adView);
			adView = null;
			adFinish();
		}
	};

	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdError");
			layout.removeView(adView);
			adView = null;
			Utils.fireEvent("LiveRail Ad Error");
			// Checks whether the ad host is blocked. If so, this activity and every other activity
			// listening for the finish action close and AdBlockerActivity opens with the host.
			// Otherwise the gap is recorded as unfilled, back is allowed again and the next
			// waterfall entry is tried.
			PerkSecurity.detectAdBlock(
					VideoPlayerActivity.this, "ad4.liverail.com",
					new PerkSecurity.PerkSecurityCallback() {
						@Override
						public void completionHandler(boolean isAdblockerEnabled) {
							if (isAdblockerEnabled) {
								finish();
								sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
								startActivity(new Intent(VideoPlayerActivity.this,
												AdBlockerActivity.class)
										.putExtra("url", "ad4.liverail.com"));
							} else {
								_fallbackCount++;
								post_ad_filled = 0;
								post_ad_sdk = "none";
								back_button_clickable = true;
								newFallback();
							}
						}
					});
		}
	};

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdImpression");
			postVideoLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			back_button_clickable = false;
			tv_adOverlay_movieVidePlayer.setVisibility(View.VISIBLE);
			tv_adOverlay_movieVidePlayer.bringToFront();
			new CountDownTimer(5000, 1000) {
				@Override
				public void onTick(long val) {

				}

				@Override
				public void onFinish() {
					tv_adOverlay_movieVidePlayer
							.startAnimation(animFadeOut);
				}
			}.start();
		}
	};

	private final MediaPlayer.OnPreparedListener videoviewOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "MediaPlayer.onPrepared()");
			postVideoLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			video_duration = perkVideoView.getDuration();
		}
	};

	private final MediaPlayer.OnErrorListener videoViewOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "MediaPlayer.onError()");
			// Cancels any countdown so that onNextVideo starts one fresh timer.
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.INVISIBLE);

			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}
			// A false argument moves on to the countdown without sending a view report for the
			// failed video.
			onNextVideo(false);
			// Returning true marks the error as handled, so the MediaPlayer does not also call the
			// completion listener and onNextVideo runs only once.
			return true;
		}
	};

	private final MediaPlayer.OnCompletionListener videoViewOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "MediaPlayer.onCompletion()");
			// A completed video is reported as a view before the countdown.
			onNextVideo(true);
		}
	};

	void onNextVideo(boolean postVideoCall) {
		// Ends a video and shows the countdown; signed-out users are sent to MainActivity. Past
		// the last list entry the countdown hands off to app trailer 0; otherwise it advances one
		// index. Any exception is logged and leaves the screen as it is.
		if (perkVideoView != null)
			perkVideoView.stopPlayback();
		if (preferences.getString("prefUserId", "").length() > 0) {
			try {
				if (postVideoCall)
					new PostVideoView().execute(
							(_perkTvAppGlobals.getVideoList()
									.get(current_video_index)).getId(),
							"trailer");

				new Waterfall(VideoPlayerActivity.this).execute();
				// Same end-of-list test as in onBackPressed: index 29 of a 30-entry list leads to
				// the app trailer player.
				if (current_video_index + 1 >= _perkTvAppGlobals
						.getVideoList().size()) {
					destroyPerkMediaPlayer();
					postVideoLayout.setVisibility(View.VISIBLE);
					tokenButtonsetup();

					Utils.fireEvent("Video Countdown Screen");
					_perkTvAppGlobals
							._AppEvents("android-perk-tv-tab-video-countdown");

					try {
						if (_perkTvAppGlobals.getVideoList().get(
								current_video_index) != null) {
							iv_prev_video_thumbnail
									.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getVideoList()
									.get(current_video_index).getThumbnail()
									.length() > 0) {
								Picasso.with(this)
										.load(_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_prev_video_thumbnail);
							}
						} else
							iv_prev_video_thumbnail.setVisibility(View.GONE);

						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						// An empty app list throws here, and the catch only skips the next
						// thumbnail.
						if (_perkTvAppGlobals.getAppList().get(0)
								.getThumbnail().length() > 0) {
							Picasso.with(this)
									.load(_perkTvAppGlobals.getAppList()
											.get(0).getThumbnail())
									.resize(240, 92)
									.into(iv_next_video_thumbnail);
						}
					} catch (Exception e) {
					}

					post_video_timer = new CountDownTimer(9000, 1000) {
						@Override
						public void onTick(long l) {
							tv_countdown.setText("" + l / 1000);
							tempTimer = l;
							_countdownView.setProgress(l / 1000);
						}

						@Override
						public void onFinish() {
							// Sets the looping flag for the next instance's onCreate and
							// _isSwitching so the hand-off is not counted as activity, then closes
							// this player.
							_perkTvAppGlobals.setPlayerLoopingFlag(true);
							_isSwitching = true;
							Intent intent = new Intent(VideoPlayerActivity.this,
									AppVideoPlayerActivity.class);
							intent.putExtra("app_index", 0);
							startActivity(intent);
							finish();
						}
					};
					post_video_timer.start();
					timer_active = true;
					showInactivityDialog();
				} else {
					destroyPerkMediaPlayer();
					postVideoLayout.setVisibility(View.VISIBLE);
					tokenButtonsetup();

					Utils.fireEvent("Video Countdown Screen");
					_perkTvAppGlobals
							._AppEvents("android-perk-tv-tab-video-countdown");

					try {
						if (_perkTvAppGlobals.getVideoList().get(
								current_video_index) != null) {
							iv_prev_video_thumbnail
									.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getVideoList()
									.get(current_video_index).getThumbnail()
									.length() > 0) {
								Picasso.with(this)
										.load(_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_prev_video_thumbnail);
							}
						} else
							iv_prev_video_thumbnail.setVisibility(View.GONE);

						if (_perkTvAppGlobals.getVideoList().get(
								current_video_index + 1) != null) {
							iv_next_video_thumbnail
									.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getVideoList()
									.get(current_video_index + 1)
									.getThumbnail().length() > 0) {
								Picasso.with(this)
										.load(_perkTvAppGlobals
												.getVideoList()
												.get(current_video_index + 1)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_next_video_thumbnail);
							}
						} else
							iv_next_video_thumbnail.setVisibility(View.GONE);
					} catch (Exception e) {
					}

					post_video_timer = new CountDownTimer(9000, 1000) {
						@Override
						public void onTick(long l) {
							tv_countdown.setText("" + l / 1000);
							tempTimer = l;
							_countdownView.setProgress(l / 1000);
						}

						@Override
						public void onFinish() {
							// Hides the countdown, rebuilds the video view and starts the
							// waterfall for the next index; startPlayer itself resets the
							// waterfall position.
							timer_active = false;
							postVideoLayout.setVisibility(View.GONE);
							initPerkMediaPlayer();
							current_video_index = current_video_index + 1;
							startPlayer(current_video_index);
						}
					};
					post_video_timer.start();
					timer_active = true;
					showInactivityDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(
					VideoPlayerActivity.this, MainActivity.class);
			intent.putExtra("caller", "movie_trailer_player");
			startActivity(intent);
			finish();
		}
	}

	private void _PNloop() {
		// Countdown for a notification launch: the index is set to 0, the notification's thumbnail
		// is shown as the previous video and list entry 0 as the next. An empty list throws inside
		// the inner try, which only skips the next image. Signed-out users go to MainActivity.
		if (perkVideoView != null)
			perkVideoView.stopPlayback();

		back_button_clickable = true;
		current_video_index = 0;
		if (preferences.getString("prefUserId", "").length() > 0) {
			try {
				destroyPerkMediaPlayer();
				postVideoLayout.setVisibility(View.VISIBLE);
				tokenButtonsetup();

				Utils.fireEvent("Video Countdown Screen");
				_perkTvAppGlobals
						._AppEvents("android-perk-tv-tab-video-countdown");

				try {
					if (thumbnail != null) {
						iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
						if (thumbnail.length() > 0) {
							Picasso.with(this).load(thumbnail).resize(240, 92)
									.into(iv_prev_video_thumbnail);
						}
					} else
						iv_prev_video_thumbnail.setVisibility(View.GONE);

					if (_perkTvAppGlobals.getVideoList().get(
							current_video_index) != null) {
						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						if (_perkTvAppGlobals.getVideoList()
								.get(current_video_index).getThumbnail()
								.length() > 0) {
							Picasso.with(this)
									.load(_perkTvAppGlobals.getVideoList()
											.get(current_video_index)
											.getThumbnail())
									.resize(240, 92)
									.into(iv_next_video_thumbnail);
						}
					} else
						iv_next_video_thumbnail.setVisibility(View.GONE);
				} catch (Exception e) {
				}

				post_video_timer = new CountDownTimer(9000, 1000) {
					@Override
					public void onTick(long l) {
						tv_countdown.setText("" + l / 1000);
						tempTimer = l;
						_countdownView.setProgress(l / 1000);
					}

					@Override
					public void onFinish() {
						// Clears the notification state so later resumes and taps take the list
						// path, then plays entry 0 through the waterfall.
						fromPNloop = "";
						thumbnail = "";
						video_url = "";
						timer_active = false;
						postVideoLayout.setVisibility(View.GONE);
						initPerkMediaPlayer();
						startPlayer(current_video_index);
					}
				};
				post_video_timer.start();
				timer_active = true;
				showInactivityDialog();
			} catch (Exception e) {
			}
		} else {
			Intent intent = new Intent(
					VideoPlayerActivity.this, MainActivity.class);
			intent.putExtra("caller", "movie_trailer_player");
			startActivity(intent);
			finish();
		}
	}

	// after animation complete
	@Override
	public void onAnimationEnd(Animation animation) {
		tv_adOverlay_movieVidePlayer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private void showInactivityDialog() {
		// Runs each time a countdown starts. It updates idle mode, may open the inactivity dialog,
		// and opens it again when the no-internet overlay is showing; any parse failure is logged
		// and ignored.
		try {
			if (AppConstants.bonusAds == 1) {
				if (AppConstants.active_duration.length() > 0
						&& !AppConstants.active_duration
								.equalsIgnoreCase("null")) {
					// Example: active_duration "600" with the session clock set 700000 ms ago
					// gives 700000 > 600000, so idle is on and adFinish then skips the bonus ad.
					if ((System.currentTimeMillis() - preferences.getLong(
							"loopingSessionTime", 0)) > (Long
							.parseLong(AppConstants.active_duration) * 1000))
						AppConstants._idleActivated = true;
					else
						AppConstants._idleActivated = false;
				} else
					AppConstants._idleActivated = false;
			}
			// An empty value, "null" or "0" turns the timeout off; otherwise a session older than
			// the timeout in seconds trims the cache and opens the inactivity dialog on top.
			if (AppConstants.video_session_timeout.length() > 0
					&& !AppConstants.video_session_timeout
							.equalsIgnoreCase("null")
					&& !AppConstants.video_session_timeout.equals("0")) {
				if ((System.currentTimeMillis() - preferences.getLong(
						"loopingSessionTime", 0)) > (Long
						.parseLong(AppConstants.video_session_timeout) * 1000)) {
					try {
						Utils.trimCache(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(VideoPlayerActivity.this,
							InactivityDialog.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}
			// With the no-internet overlay visible, the dialog opens in its no-internet mode;
			// _isSwitching stops that hand-off from resetting the session clock.
			if (nointernet_layout.getVisibility() == View.VISIBLE) {
				AppConstants._noInternetDialog = true;
				_isSwitching = true;
				Intent intent = new Intent(
						VideoPlayerActivity.this, InactivityDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUserInteraction() {
		// Each touch or key press restarts the session clock and clears idle mode and the looping
		// flag. It does not while an ad activity runs, and the first interaction after
		// _isSwitching is set is used only to clear that flag.
		if (!_adRunning) {
			if (_isSwitching)
				_isSwitching = false;
			else {
				_perkTvAppGlobals.setPlayerLoopingFlag(false);
				editor.putLong("loopingSessionTime", System.currentTimeMillis());
				editor.commit();
				AppConstants._idleActivated = false;
			}
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Closes the player when any component broadcasts the finish action, including this
			// activity's own ad-block handling.
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH"))
				finish();
		}
	}

	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Closes the player when the invalid-access action is broadcast.
			if (intent.getAction().equals("PERKTV.ACTION_INVALID"))
				finish();
		}
	}

	private void adFinish() {
		// Reports the gap's outcome for "between_videos" with the network name, then allows
		// touches to count as activity again.
		if (post_ad_filled == 1)
			Utils.perkalyticsEvent(post_ad_sdk, true, "between_videos");
		else
			Utils.perkalyticsEvent(post_ad_sdk, false, "between_videos");

		_adRunning = false;

		// In idle mode, or when bonus ads are off, the current entry plays at once. With bonusAds
		// at 1 and idle off, BonusAdPlayer opens, and its result code 111 resumes the video in
		// onActivityResult.
		if (AppConstants._idleActivated
				|| AppConstants.bonusAds != 1) {
			initPerkMediaPlayer();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			try {
				if (_perkTvAppGlobals.getVideoList().get(current_video_index) != null) {
					// LOW_BANDWIDTH picks url_low, otherwise url. An index past the end of the
					// list throws, and the catch hands off to app trailer 0 as at the end of the
					// list.
					perkVideoView.setVideoURI(Uri
							.parse(preferences.getBoolean("LOW_BANDWIDTH",
									false) ? _perkTvAppGlobals.getVideoList()
									.get(current_video_index).getUrl_low()
									: _perkTvAppGlobals.getVideoList()
											.get(current_video_index).getUrl()));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals
							._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent intent = new Intent(
						VideoPlayerActivity.this, AppVideoPlayerActivity.class);
				intent.putExtra("app_index", 0);
				startActivity(intent);
				finish();
			}
		} else {
			_isSwitching = true;
			Intent i = new Intent(VideoPlayerActivity.this,
					BonusAdPlayer.class);
			startActivityForResult(i, 111);
		}
	}

	private void initLiverailAd(String unit_id) {
		// Builds the ad view only if none exists, shows the spinner and registers the four event
		// listeners before initAd, so the first event is never missed.
		if (adView == null) {
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView = new AdView(this);
			adView.setDebug(false);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(adView, adViewLayoutParams);
			adView.addEventListener("AdLoaded", onAdLoaded);
			adView.addEventListener("AdImpression", onAdImpression);
			adView.addEventListener("AdStopped", onAdStopped);
			adView.addEventListener("AdError", onAdError);
			parameters.put("LR_PUBLISHER_ID", unit_id);
			parameters.put("LR_LAYOUT_SKIN_MESSAGE",
					"Perk TV Ads | {COUNTDOWN} seconds.");
			parameters.put("LR_VERTICALS", "");
			// Tags are joined with commas: "u21" when that preference is set, then a numeric tag
			// for a device-maker match and another when findBinary finds "su", and "livetv" always
			// last. With only u21 set the result is "u21,livetv"; with none set it is "livetv".
			StringBuilder lrTags = new StringBuilder("");
			if (preferences.getBoolean("u21", false))
				lrTags.append("u21");
			if (Build.MANUFACTURER.equalsIgnoreCase("Kyocera"))
				if (lrTags.length() == 0)
					lrTags.append("8675309");
				else
					lrTags.append(",8675309");
			if (Utils.findBinary("su"))
				if (lrTags.length() == 0)
					lrTags.append("8675307");
				else
					lrTags.append(",8675307");
			if (lrTags.length() == 0)
				lrTags.append("livetv");
			else
				lrTags.append(",livetv");

			parameters.put("LR_TAGS", lrTags.toString());
			parameters.put("LR_DURATION", AppConstants.lr_duration);
			adView.initAd(parameters);
		}
	}

	private void initAerservAd(String unit_id) {
		// Hands the ad to a separate activity; _adRunning keeps touches in it from resetting the
		// session clock, and request code 99 routes the result back.
		_adRunning = true;
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(VideoPlayerActivity.this,
				AerservAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 99);
	}

	private void initBrightRoll(String unit_id) {
		// Same as the aerserv path, with request code 100.
		_adRunning = true;
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(VideoPlayerActivity.this,
				BrightrollAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 100);
	}

	/**
	 * Context accessors for callers outside this class, such as the YuMe interface that
	 * setHomeView gives this activity.
	 */
	public Context getAppContext() {
		return getApplicationContext();
	}

	public Context getActivityContext() {
		return this;
	}

	public void startYuMeAdsActivity() {
		// Hides the spinner and opens the YuMe ad screen on top of the player.
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(VideoPlayerActivity.this, YuMeAdView.class);
		startActivity(intent);
	}

	private void initYuMe() {
		// Marks an ad as running and hands this activity to the YuMe interface, which reports back
		// through completedYume, failedYume, stoppedYume or notReadyYume; a failed SDK start goes
		// to failedYume at once.
		_adRunning = true;
		progressBar.setVisibility(View.VISIBLE);
		yumeInterface = YuMeInterface.getYuMeInterface();
		yumeInterface.setHomeView(this);
		boolean bInitSuccess = yumeInterface.initYuMeSDK();
		if (!bInitSuccess) {
			Log.e(TAG, "Error Initializing YuMe SDK.");
			failedYume();
		}
	}

	public void completedYume() {
		// Releases the SDK before recording a filled "yume" gap and going on to adFinish.
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		post_ad_filled = 1;
		post_ad_sdk = "yume";
		adFinish();
	}

	public void failedYume() {
		// Releases the SDK, then checks whether the YuMe host is blocked; if it is, the app closes
		// its listening activities and opens AdBlockerActivity, otherwise the next waterfall entry
		// is tried.
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		PerkSecurity.detectAdBlock(
				VideoPlayerActivity.this,
				"yumenetworks.com",
				new PerkSecurity.PerkSecurityCallback() {
					@Override
					public void completionHandler(boolean isAdblockerEnabled) {
						if (isAdblockerEnabled) {
							finish();
							sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
							startActivity(new Intent(VideoPlayerActivity.this,
									AdBlockerActivity.class).putExtra("url",
									"yumenetworks.com"));
						} else {
							_fallbackCount++;
							post_ad_filled = 0;
							post_ad_sdk = "none";
							newFallback();
						}
					}
				});
	}

	public void stoppedYume() {
		// Releases the SDK and records an unfilled gap without moving on; _yumePaused makes the
		// next onResume start YuMe again.
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		post_ad_filled = 0;
		post_ad_sdk = "none";
		_yumePaused = true;
	}

	public void notReadyYume() {
		// Treated as a failure: release, ad-block check, then the next waterfall entry.
		failedYume();
	}

	private void initIMA(String unit_id) {
		// Opens the IMA ad activity with the unit id; request code 101 routes the result.
		_adRunning = true;
		Intent intent = new Intent(VideoPlayerActivity.this,
				GoogleInteractivemedia.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 101);
	}

	private void initTremor(String unit_id) {
		// Opens the Tremor ad activity with the unit id; request code 103 routes the result.
		_adRunning = true;
		Intent intent = new Intent(VideoPlayerActivity.this,
				TremorAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 103);
	}

	private void initRhythm(String unit_id) {
		// Opens the Rhythm ad activity with the unit id; request code 104 routes the result.
		_adRunning = true;
		Intent intent = new Intent(VideoPlayerActivity.this,
				RhythmAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 104);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This branch keys on the result code 111 from the bonus ad, while the others key on the
		// request code. It plays the current entry the same way adFinish does, and past the end of
		// the list it hands off to the app trailer player.
		if (resultCode == 111) {
			if (_isSwitching)
				_isSwitching = false;
			initPerkMediaPlayer();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			try {
				if (_perkTvAppGlobals.getVideoList().get(current_video_index) != null) {
					perkVideoView.setVideoURI(Uri
							.parse(preferences.getBoolean("LOW_BANDWIDTH",
									false) ? _perkTvAppGlobals.getVideoList()
									.get(current_video_index).getUrl_low()
									: _perkTvAppGlobals.getVideoList()
											.get(current_video_index).getUrl()));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals
							._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent intent = new Intent(
						VideoPlayerActivity.this, AppVideoPlayerActivity.class);
				intent.putExtra("app_index", 0);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == 99) {
			// For each ad activity, RESULT_OK records a filled gap under that network's name; any
			// other result, including a cancel, moves on through the waterfall.
			if (resultCode == Activity.RESULT_OK)
				_adCompleted("aerserv");
			else
				_adFailed();
		} else if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK)
				_adCompleted("brightroll");
			else
				_adFailed();
		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK)
				_adCompleted("ima");
			else
				_adFailed();
		} else if (requestCode == 103) {
			if (resultCode == Activity.RESULT_OK)
				_adCompleted("tremor");
			else
				_adFailed();
		} else if (requestCode == 104) {
			if (resultCode == Activity.RESULT_OK)
				_adCompleted("rhythms");
			else
				_adFailed();
		}
	}

	private void _adCompleted(String network) {
		// Records the filled network for the view report and analytics, then plays the video or
		// the bonus ad through adFinish.
		post_ad_filled = 1;
		post_ad_sdk = network;
		adFinish();
	}

	private void _adFailed() {
		// Moves one step down the waterfall with the gap recorded as unfilled.
		_fallbackCount++;
		post_ad_filled = 0;
		post_ad_sdk = "none";
		newFallback();
	}

	private void newFallback() {
		// Each waterfall entry is a map whose first key names the network and whose value is the
		// unit id. For example, with [{aerserv}, {liverail}] a failed aerserv raises the count to
		// 1 and liverail is tried; at count 2 the list is used up and adFinish plays the video.
		if (_perkTvAppGlobals.getWaterfallList().size() > _fallbackCount) {
			Iterator<String> keyIterator = _perkTvAppGlobals.getWaterfallList()
					.get(_fallbackCount).keySet().iterator();
			// An entry with no keys skips ads for this gap. Liverail and unknown keys run inside
			// this layout, so _adRunning stays false; an unknown key is passed to liverail with
			// its value as the unit id.
			if (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (key.equalsIgnoreCase("liverail")) {
					initLiverailAd(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
					_adRunning = false;
				} else if (key.equalsIgnoreCase("aerserv"))
					initAerservAd(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
				else if (key.equalsIgnoreCase("yume"))
					initYuMe();
				else if (key.equalsIgnoreCase("brightroll"))
					initBrightRoll(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
				else if (key.equalsIgnoreCase("ima"))
					initIMA(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
				else if (key.equalsIgnoreCase("tremor"))
					initTremor(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
				else if (key.equalsIgnoreCase("rhythms"))
					initRhythm(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
				else {
					initLiverailAd(_perkTvAppGlobals.getWaterfallList()
							.get(_fallbackCount).get(key));
					_adRunning = false;
				}
			} else
				adFinish();
		} else
			adFinish();
	}
}
