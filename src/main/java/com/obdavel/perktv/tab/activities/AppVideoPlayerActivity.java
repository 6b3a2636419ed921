/*
 * Plays a queue of app trailers from the shared app list, running one ad from a configurable
 * waterfall before each trailer and a nine-second countdown screen between trailers. startPlayer
 * resets the waterfall position and calls newFallback, which launches the ad for the current
 * entry. A finished ad, or a waterfall with no entries left, reaches adFinish, which opens a
 * bonus-ad screen or loads the trailer into a new video view. Completion or error goes to
 * onNextVideo, which reports the view and runs the countdown. The countdown then advances
 * current_app_index or hands the movie trailer list to VideoPlayerActivity.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.jalsafen.perksecurity.PerkSecurity.PerkSecurityCallback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the listener for the overlay fade-out animation and for every clickable view on
 * the countdown screen. Static fields and AppConstants flags carry ad results and positions
 * between the ad screens, the network tasks and later instances of this activity.
 */
public class AppVideoPlayerActivity extends Activity implements
		AnimationListener, OnClickListener {

	private static final String TAG = "PerkTV Video Player";

	CustomCountdownView _countdownView;

	/**
	 * Set in onCreate on the notification path so the first onResume, which follows onCreate
	 * directly, does not start a second countdown on top of the one _PNloop started; that onResume
	 * clears it again.
	 */
	boolean _isLoop = false;
	/**
	 * Holds the "fromPN" intent extra; "yes" means the activity was opened from a notification
	 * carrying one video, and the countdown, replay and rating logic then use thumbnail, video_url
	 * and video_id instead of the app list.
	 */
	private String fromPNloop = "";
	private String thumbnail = "";
	private String video_url = "";
	private String video_id = "";
	/**
	 * True while a countdown is running; onBackPressed does nothing further while it is set, and
	 * every countdown's onFinish or a countdown button clears it.
	 */
	private boolean timer_active = false;
	/**
	 * Direction of the previous seek event, true meaning the event logged as backward; compared in
	 * onSeekTo so consecutive seeks in one direction log one event.
	 */
	private boolean _viceVersaSeeking = false;

	/**
	 * Set just before starting another activity so the user interaction that the switch itself
	 * produces is not counted as activity in onUserInteraction; the first interaction or onResume
	 * clears it.
	 */
	private boolean _isSwitching = false;
	/**
	 * Set when onCreate finds the app list empty, so GetMoreAppTrailersData starts the first
	 * trailer once its fetch ends, whatever its result.
	 */
	private boolean _noData = false;
	/**
	 * Static, so its value outlives this instance; it is true only once a trailer has played for
	 * at least a tenth of its length.
	 */
	private static boolean back_button_clickable = false;
	/**
	 * Network name and fill result of the last ad; static so values passed through the
	 * notification intent survive until PostVideoView sends them and resets them to "none" and 0.
	 */
	private static String post_ad_sdk = "none";
	private static int post_ad_filled = 0;
	/**
	 * True while an ad screen started for a result is in front; onUserInteraction then leaves the
	 * session timestamp alone.
	 */
	private boolean _adRunning = false;
	/**
	 * Set by stoppedYume so the next onResume starts the YuMe ad again instead of resuming the
	 * trailer.
	 */
	private boolean _yumePaused = false;

	ApplicationUtils _perkTvAppGlobals;

	private CountDownTimer post_video_timer;

	PerkMediaController perkMediaController;
	/**
	 * Index passed in by the caller; kept so a delayed start after the app list loads can still
	 * use it.
	 */
	private static int received_app_index = 0;
	/**
	 * Index into the app list of the trailer being played or just finished; static, so it is
	 * shared with any later instance.
	 */
	private static int current_app_index = 0;

	private PerkVideoView perkVideoView;

	private AdView adView;
	private ProgressBar progressBar;
	private RelativeLayout layout, postVideoLayout, nointernet_layout;
	LinearLayout custom_toast_layout;
	YuMeInterface yumeInterface;

	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	private Animation animFadeOut;
	RelativeLayout rlv_countdown_draw;
	TextView tv_adOverlay_movieVidePlayer, tv_home_countdown, tv_countdown,
			tv_currency_countdown;
	ImageView iv_prev_video_thumbnail, iv_next_video_thumbnail;
	ImageView btn_replay_overlay, btn_next_overlay;

	Button btn_watch_next, btn_replay;

	TextView tv_tokens_text, textToShow;
	ImageButton ib_likeON, ib_likeOFF, ib_dislikeON, ib_dislikeOFF, ib_help;
	WebService webservice;
	PackageInfo pInfo = null;
	/**
	 * Trailer length in milliseconds, taken in onPrepared; the back button and the media
	 * controller stay disabled until one tenth of it has played.
	 */
	long video_duration = 0;
	/**
	 * Milliseconds left on the running countdown, refreshed on each tick; onResume restarts the
	 * countdown from this value after onPause cancelled it.
	 */
	long tempTimer = 0;
	LayoutInflater token_toast_inflater;
	View token_toast_layout;
	TextView token_toast_text;
	Toast token_toastView = null;
	/**
	 * Runs a settings refresh every 30 minutes while the activity exists; cancelled in onDestroy.
	 */
	Timer settingTimer;
	/**
	 * Index into the waterfall list of the ad network being tried; each failed ad moves it up by
	 * one and startPlayer sets it back to 0.
	 */
	private int _fallbackCount = 0;

	/**
	 * Static so a rating toast from an earlier instance can still be cancelled before a new one is
	 * shown.
	 */
	private static Toast token_nativeToastView;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Parameter map for the inline ad view; initLiverailAd overwrites the same keys on each use.
	 */
	Map<String, String> parameters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on during playback and the countdown, since neither involves touching
		// the screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.movie_player);
		webservice = new WebService();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		// A single controller is reused for every video view that initPerkMediaPlayer builds; it
		// is re-anchored each time a new view is made.
		perkMediaController = new PerkMediaController(this);
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		animFadeOut.setAnimationListener(this);

		layout = (RelativeLayout) findViewById(R.id.videoplayer_relativelayout);
		postVideoLayout = (RelativeLayout) findViewById(R.id.post_video_layout);
		custom_toast_layout = (LinearLayout) findViewById(R.id.custom_toast_layout);
		textToShow = (TextView) findViewById(R.id.textToShow);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_adOverlay_movieVidePlayer = (TextView) findViewById(R.id.tv_adOverlay_movieVidePlayer);
		tv_home_countdown = (TextView) findViewById(R.id.tv_home_countdown);
		tv_currency_countdown = (TextView) findViewById(R.id.tv_currency_countdown);
		iv_prev_video_thumbnail = (ImageView) findViewById(R.id.iv_prev_video_thumbnail);
		iv_next_video_thumbnail = (ImageView) findViewById(R.id.iv_next_video_thumbnail);
		rlv_countdown_draw = (RelativeLayout) findViewById(R.id.rlv_countdown_draw);
		btn_replay_overlay = (ImageView) findViewById(R.id.btn_replay_overlay);
		btn_next_overlay = (ImageView) findViewById(R.id.btn_next_overlay);
		btn_watch_next = (Button) findViewById(R.id.btn_watch_next);
		btn_replay = (Button) findViewById(R.id.btn_replay);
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

		// The countdown ring is added to its container before tv_countdown is looked up, and the
		// container keeps it for the life of the activity.
		rlv_countdown_draw.addView(createCountDownView());
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		nointernet_layout = (RelativeLayout) findViewById(R.id.nointernetlayout_vplayer);
		// A missing balance shows as "100"; setCurrency shortens large values.
		setCurrency(preferences.getString("perkBalance", "100"));
		// If the package lookup fails, pInfo stays null and nothing else here depends on it.
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
		} catch (Exception e) {

		}
		// The handoffs to VideoPlayerActivity in this class set the looping flag, so an arrival
		// through such a loop keeps the session start time; any other arrival restarts the session
		// clock that showInactivityDialog measures against.
		if (_perkTvAppGlobals.getPlayerLoopingFlag()) {
			_perkTvAppGlobals.setPlayerLoopingFlag(false);
		} else {
			editor.putLong("loopingSessionTime",
					System.currentTimeMillis());
			editor.commit();
			AppConstants._idleActivated = false;
		}
		// The movie list supplies the "next" thumbnail after the last app trailer and is what gets
		// handed to VideoPlayerActivity, so it is fetched when empty.
		if (_perkTvAppGlobals.getVideoList().size() == 0) {
			new GetMovieTrailersData().execute();
		}
		parameters = new HashMap<String, String>();

		Intent data = getIntent();
		if (data != null) {
			// Without the extra, playback starts at index 0.
			received_app_index = data.getIntExtra("app_index", 0);
			if (data.hasExtra("fromPN")) {
				fromPNloop = data.getStringExtra("fromPN");
			}
			if (data.hasExtra("video_url")) {
				video_url = data.getStringExtra("video_url");
			}
			if (data.hasExtra("thumbnail")) {
				thumbnail = data.getStringExtra("thumbnail");
			}
			if (data.hasExtra("video_id")) {
				video_id = data.getStringExtra("video_id");
			}

		}
		// On the notification path the video from the intent was already watched elsewhere; its
		// view is reported here with the ad result from the intent, and _PNloop shows the
		// countdown toward app trailer 0.
		if (fromPNloop.equals("yes")) {
			if (data != null) {

				if (data.hasExtra("ad_filled")) {
					post_ad_filled = data.getIntExtra("ad_filled", 0);
				}

				if (data.hasExtra("ad_sdk")) {
					post_ad_sdk = data.getStringExtra("ad_sdk");
				}
				// Views are reported only for a signed-in user, that is, when prefUserId is not
				// empty.
				if (preferences.getString("prefUserId", "").length() > 0) {
					new PostVideoView().execute(video_id);
				}
			}

			_isLoop = true;
			_PNloop();

		} else {

			// With no app trailers yet, playback waits for GetMoreAppTrailersData, which calls
			// startPlayer when _noData is set.
			if (_perkTvAppGlobals.getAppList().size() == 0) {
				_noData = true;
				new GetMoreAppTrailersData().execute();
			} else {
				startPlayer(received_app_index);
			}
		}
		finishReceiver = new FinishReceiver();
		// Any component broadcasting this action closes the player; failedYume and the ad error
		// handler send it themselves when an ad blocker is found.
		registerReceiver(finishReceiver, new IntentFilter(
				"PERKTV.TAB.ACTION_FINISH"));
        registerReceiver(internetReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        invalidAccessReceiver = new InvalidAccessReceiver();
        registerReceiver(invalidAccessReceiver, new IntentFilter(
                "PERKTV.ACTION_INVALID"));

		// The Handler is created on the main thread, so the timer thread posts the settings task
		// there, where AsyncTask.execute has to be called.
		final Handler handler = new Handler();

		settingTimer = new Timer();

		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							SettingsAsync settingsAsync = new SettingsAsync(
									AppVideoPlayerActivity.this);
							settingsAsync.execute();

						} catch (Exception e) {

						}
					}
				});
			}
		};
		// The first refresh runs 1,800,000 ms after creation, not at once.
		settingTimer.schedule(doAsynchronousTask, 30 * 60 * 1000, 30 * 60 * 1000); // execute
																			// in
																			// every
																			// 30mins
	}

	/**
	 * Builds the custom countdown ring, sized to fill its container; the countdown ticks set its
	 * progress in whole seconds.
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
		// Receivers registered in onCreate are removed here so they cannot fire on a destroyed
		// activity.
		super.onDestroy();


        if (internetReceiver != null) {
            try {
                unregisterReceiver(internetReceiver);
            } catch (Exception e) {
            }
        }

		try {
			unregisterReceiver(finishReceiver);
            unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cancelling the timer stops further settings refreshes; null marks it as gone.
		if (settingTimer != null) {
			settingTimer.cancel();
			settingTimer = null;
		}

	}

	/**
	 * Back only does work when the network is up, no countdown is shown and no trailer is loading;
	 * in all other cases it cancels any countdown and returns to MainActivity with the back-button
	 * flag set.
	 */
	@Override
	public void onBackPressed() {

		if (Utils.isNetworkAvailable(getApplicationContext())
				&& postVideoLayout.getVisibility() != View.VISIBLE
				&& progressBar.getVisibility() != View.VISIBLE) {

				if (adView == null) {

					// Position in seconds is compared with a tenth of the length in seconds: a
					// 60000 ms trailer gives 6, so back is ignored for the first 6 seconds and
					// works from then on.
					if ((perkVideoView != null)
							&& (perkVideoView.getCurrentPosition() / 1000 < (video_duration / 10000))) {
						perkVideoView.setMediaController(null);
						back_button_clickable = false;
					} else {
						back_button_clickable = true;
					}

					if (back_button_clickable) {

						if (perkVideoView != null)
							perkVideoView.stopPlayback();

						// While a countdown is running a second back press does nothing, so a
						// second countdown cannot be started over the first.
						if (!timer_active) {

							if (adView != null) {
								adView.stopAd();
							}

							destroyPerkMediaPlayer();
							// Any exception in this block, such as an empty movie list at get(0),
							// falls to the catch, which returns to MainActivity.
							try {

								if (preferences.getString("prefUserId", "")
										.length() > 0) {
									new PostVideoView()
											.execute(_perkTvAppGlobals
													.getAppList()
													.get(current_app_index)
													.getId());
								}

								// A Waterfall task is started after each trailer, here as in
								// onNextVideo.
								new Waterfall(AppVideoPlayerActivity.this)
										.execute();

								// After the last app trailer, the countdown leads to
								// VideoPlayerActivity with the movie list starting at index 0;
								// otherwise it leads to the next app trailer.
								if ((current_app_index + 1) >= _perkTvAppGlobals
										.getAppList().size()) {

									postVideoLayout.setVisibility(View.VISIBLE);
									tokenButtonsetup();
									Utils.fireEvent("Video Countdown Screen");
									_perkTvAppGlobals
											._AppEvents("android-perk-tv-tab-video-countdown");

									if (_perkTvAppGlobals.getAppList().get(
											current_app_index) != null) {

										iv_prev_video_thumbnail
												.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals.getAppList()
												.get(current_app_index)
												.getThumbnail().length() > 0) {
											Picasso.with(
													AppVideoPlayerActivity.this)
													.load(_perkTvAppGlobals
															.getAppList()
															.get(current_app_index)
															.getThumbnail())
													.resize(240, 92)
													.into(iv_prev_video_thumbnail);
										}
									} else {
										iv_prev_video_thumbnail
												.setVisibility(View.GONE);
									}
									iv_next_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getVideoList().get(0)
											.getThumbnail().length() > 0) {
										Picasso.with(AppVideoPlayerActivity.this)
												.load(_perkTvAppGlobals
														.getVideoList().get(0)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_next_video_thumbnail);

									}

									// 9000 ms in 1000 ms steps gives about nine ticks before
									// onFinish.
									post_video_timer = new CountDownTimer(9000,
											1000) {
										public void onTick(
												long millisUntilFinished) {
											// Integer division shows whole seconds left, rounded
											// down, so 8999 ms left shows 8.
											tv_countdown
													.setText(""
															+ millisUntilFinished
															/ 1000);
											// Saved so onResume can rebuild the countdown with the
											// time left after onPause cancelled it.
											tempTimer = millisUntilFinished;
											_countdownView
													.setProgress(millisUntilFinished / 1000);
										}

										public void onFinish() {
											// The looping flag tells the next player's onCreate to
											// keep the current session start time; _isSwitching
											// keeps the switch from counting as user activity.
											_perkTvAppGlobals
													.setPlayerLoopingFlag(true);
											_isSwitching = true;
											Intent i = new Intent(
													AppVideoPlayerActivity.this,
													VideoPlayerActivity.class);
											i.putExtra(
													"videos_list",
													(Serializable) _perkTvAppGlobals
															.getVideoList());
											i.putExtra("video_index", 0);
											startActivity(i);
											finish();
										}
									};
									post_video_timer.start();
									timer_active = true;
									// Each countdown start is where the idle and session-timeout
									// checks run.
									showInactivityDialog();

								} else {
									destroyPerkMediaPlayer();

									postVideoLayout.setVisibility(View.VISIBLE);
									tokenButtonsetup();
									Utils.fireEvent("Video Countdown Screen");
									_perkTvAppGlobals
											._AppEvents("android-perk-tv-tab-video-countdown");

									try {
										if (_perkTvAppGlobals.getAppList().get(
												current_app_index) != null) {

											iv_prev_video_thumbnail
													.setVisibility(View.VISIBLE);
											if (_perkTvAppGlobals.getAppList()
													.get(current_app_index)
													.getThumbnail().length() > 0) {
												Picasso.with(
														AppVideoPlayerActivity.this)
														.load(_perkTvAppGlobals
																.getAppList()
																.get(current_app_index)
																.getThumbnail())
														.resize(240, 92)
														.into(iv_prev_video_thumbnail);

											}
										} else {
											iv_prev_video_thumbnail
													.setVisibility(View.GONE);
										}

										// current_app_index + 1 is a valid index here because this
										// branch is reached only when it is below the list size.
										if (_perkTvAppGlobals.getAppList().get(
												current_app_index + 1) != null) {

											iv_next_video_thumbnail
													.setVisibility(View.VISIBLE);
											if (_perkTvAppGlobals.getAppList()
													.get(current_app_index + 1)
													.getThumbnail().length() > 0) {
												Picasso.with(
														AppVideoPlayerActivity.this)
														.load(_perkTvAppGlobals
																.getAppList()
																.get(current_app_index + 1)
																.getThumbnail())
														.resize(240, 92)
														.into(iv_next_video_thumbnail);
											}
										} else {
											iv_next_video_thumbnail
													.setVisibility(View.GONE);
										}
									} catch (Exception e) {

									}

									post_video_timer = new CountDownTimer(9000,
											1000) {
										public void onTick(
												long millisUntilFinished) {
											tv_countdown
													.setText(""
															+ millisUntilFinished
															/ 1000);
											tempTimer = millisUntilFinished;
											_countdownView
													.setProgress(millisUntilFinished / 1000);
										}

										public void onFinish() {
											timer_active = false;
											// The index is advanced only when the countdown ends,
											// so replay during the countdown still replays the
											// trailer just watched.
											current_app_index++;
											startPlayer(current_app_index);

										}
									};
									post_video_timer.start();

									timer_active = true;
									showInactivityDialog();

								}
							} catch (Exception e) {

								// The flag is read elsewhere in the app to tell that the user left
								// the app trailer player with back.
								_perkTvAppGlobals.setAppsPlayerBackButtonFlag(true);
								Intent trailerIntent = new Intent(AppVideoPlayerActivity.this, MainActivity.class);
								trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(trailerIntent);
								finish();
							}
						}
					} 
				} 

		} else {
			// Covers no network, an open countdown screen or a trailer still loading.
			try {
				if (post_video_timer != null) {
					post_video_timer.cancel();
				}

			} catch (Exception e) {
			}
			_perkTvAppGlobals.setAppsPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(AppVideoPlayerActivity.this, MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();
		}
	}

	/**
	 * Builds the video view only when none exists, so repeated calls are harmless. The view fills
	 * the player layout and sits above other children; it starts with no media controller, and its
	 * listeners route prepare, error and completion into this activity.
	 */
	private void initPerkMediaPlayer() {
		if (perkVideoView == null) {
			perkVideoView = new PerkVideoView(this);
			LayoutParams adViewLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layout.addView(perkVideoView, adViewLayoutParams);

			perkVideoView.bringToFront();
			perkMediaController.setAnchorView(perkVideoView);
			perkMediaController.setMediaPlayer(perkVideoView);
			perkVideoView.setOnErrorListener(videoViewOnErrorListener);
			perkVideoView.setOnCompletionListener(videoViewOnCompletionListener);
			perkVideoView.setOnPreparedListener(videoviewOnPreparedListener);
			// The controller stays detached until a tenth of the trailer has played; the touch
			// listener attaches it after that.
			perkVideoView.setMediaController(null);

			perkVideoView
					.setPlayPauseListener(new PerkVideoView.PlayPauseListener() {

						@Override
						public void onPlay() {
							
						}

						// ffwdrwd true is logged as backward and false as forward. While the
						// controller is marked visible the first seek logs once and clears that
						// mark; after that a seek logs only when its direction differs from the
						// previous one.
						@Override
						public void onSeekTo(boolean ffwdrwd) {
							if (ffwdrwd
									&& (_perkTvAppGlobals.getMCVisibility() == true)) {
								_perkTvAppGlobals.setMCVisibility(false);
								Utils.fireEvent("Movie Player - Seeking backward");
							} else if (!ffwdrwd
									&& (_perkTvAppGlobals.getMCVisibility() == true)) {
								_perkTvAppGlobals.setMCVisibility(false);
								Utils.fireEvent("Movie Player - Seeking forward");
							} else {
								if (_viceVersaSeeking != ffwdrwd) {
									if (ffwdrwd) {
										Utils.fireEvent("Movie Player - Seeking backward");

									} else {
										Utils.fireEvent("Movie Player - Seeking forward");
									}
								}
							}
							// Stored on every call, logged or not, so the next call compares
							// against the latest direction.
							_viceVersaSeeking = ffwdrwd;
						}

						@Override
						public void onPause() {
							Utils.fireEvent("Movie Player - Pause");
							
						}
					});

			perkVideoView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {

						// Same tenth-of-length rule as onBackPressed: before it, a touch keeps the
						// controller off and back disabled; after it, the controller is detached
						// and reattached so it can show.
						if (perkVideoView.getCurrentPosition() / 1000 < (video_duration / 10000)) {
							perkVideoView.setMediaController(null);
							back_button_clickable = false;

						} else {
							back_button_clickable = true;
							perkVideoView.setMediaController(null);
							perkVideoView.setMediaController(perkMediaController);
						}
					} catch (Exception e) {
					}
					// Returning false lets the touch go on to the view's own handling.
					return false;
				}
			});
		}
	}

	/**
	 * Stops playback, removes every listener so late callbacks from the old player cannot reach
	 * this activity, and drops the view from the layout; null lets initPerkMediaPlayer build a
	 * fresh one next time.
	 */
	private void destroyPerkMediaPlayer() {
		if (perkVideoView != null) {
			if (perkVideoView.isPlaying()) {
				perkVideoView.stopPlayback();
			}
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

	/**
	 * Runs when the trailer is ready: the countdown screen and spinner are hidden, and the length
	 * is recorded for the tenth-of-length rule.
	 */
	private final OnPreparedListener videoviewOnPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {

			postVideoLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			video_duration = perkVideoView.getDuration();

		}
	};

	/**
	 * Begins work on one app trailer: the waterfall starts again from its first network, and
	 * newFallback runs the ad that leads into the trailer.
	 */
	private void startPlayer(int index) {
		_fallbackCount = 0;
		current_app_index = index;
		// A new item starts at its beginning: the saved position is for resuming the one paused.
		AppConstants.videoResumePos = 0;
		Utils.perkalyticsInventoryEvent("between_videos");

		newFallback();
		// When the second-to-last trailer starts and more may exist, the next page is fetched:
		// with 30 items, index 28 triggers a fetch at offset 30. The flag is set once a page comes
		// back short.
		if ((index == _perkTvAppGlobals.getAppList().size() - 2)
				&& (_perkTvAppGlobals.getAppTrailerFlag() == false)) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				new GetMoreAppTrailersData().execute();
			}
		}

	}

	/**
	 * A playback error moves on as if the trailer ended, but passes false so no view is reported
	 * for it.
	 */
	private final OnErrorListener videoViewOnErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "MediaPlayer.onError()" + "what " + what + " extra "
					+ extra);
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.INVISIBLE);
			}

			try {
				if (post_video_timer != null) {
					post_video_timer.cancel();
				}

			} catch (Exception e) {
			}

			onNextVideo(false);
			// Returning true marks the error as handled, so the player does not also call the
			// completion listener.
			return true;
		}
	};
	private final OnCompletionListener videoViewOnCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "MediaPlayer.onCompletion()");
			onNextVideo(true);
		}
	};

	/**
	 * On the countdown screen the timer is cancelled and tempTimer keeps the time left; during a
	 * trailer the position is saved and playback paused. With the inline ad view present nothing
	 * is done.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (postVideoLayout.getVisibility() == View.VISIBLE) {
			if (post_video_timer != null) {
				post_video_timer.cancel();
			}
		} else {
			if (adView != null) {

			} else {
				if (perkVideoView != null) {
					// Saved here and read back by onResume as the seek position.
					AppConstants.videoResumePos = perkVideoView
							.getCurrentPosition();
					perkVideoView.pause();
					perkMediaController.hide();
				}
			}
		}

	}

	/**
	 * Undoes what onPause did: on the countdown screen a new countdown is built from tempTimer,
	 * otherwise the trailer or a paused ad resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (_isSwitching) {
			_isSwitching = false;
		}
		// The sweepstakes flag closes the player on return.
		if (_perkTvAppGlobals.getSweepstakesFlag()) {
			finish();
		} else {

			if (fromPNloop.equals("yes")) {
				// The first onResume after onCreate on the notification path only clears _isLoop,
				// because _PNloop has already started a countdown.
				if (!_isLoop) {
					if (postVideoLayout.getVisibility() == View.VISIBLE) {

						// A user who signed out meanwhile is sent to MainActivity instead of
						// getting a countdown.
						if (preferences.getString("prefUserId", "")
								.length() > 0) {
							try {

								if (thumbnail != null) {
									iv_prev_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (thumbnail.length() > 0) {
										Picasso.with(AppVideoPlayerActivity.this)
												.load(thumbnail)
												.resize(240, 92)
												.into(iv_prev_video_thumbnail);
									}
								} else {
									iv_prev_video_thumbnail
											.setVisibility(View.GONE);
								}

								if (_perkTvAppGlobals.getAppList().get(
										current_app_index) != null) {

									iv_next_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getAppList()
											.get(current_app_index)
											.getThumbnail().length() > 0) {
										Picasso.with(AppVideoPlayerActivity.this)
												.load(_perkTvAppGlobals
														.getAppList()
														.get(current_app_index)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_next_video_thumbnail);
									}
								} else {
									iv_next_video_thumbnail
											.setVisibility(View.GONE);
								}

							} catch (Exception e) {

							}

							try {
								// Restarts with the time left; if tempTimer is 0 the new timer
								// finishes almost at once and plays the next trailer.
								post_video_timer = new CountDownTimer(
										tempTimer, 1000) {
									public void onTick(long millisUntilFinished) {
										tv_countdown.setText(""
												+ millisUntilFinished / 1000);
										tempTimer = millisUntilFinished;
										_countdownView
												.setProgress(millisUntilFinished / 1000);
									}

									// When the notification countdown ends the notification fields
									// are cleared, so later screens behave as the normal app list
									// path and play current_app_index, which _PNloop set to 0.
									public void onFinish() {
										fromPNloop = "";
										thumbnail = "";
										video_url = "";
										timer_active = false;
										postVideoLayout
												.setVisibility(View.GONE);
										initPerkMediaPlayer();
										startPlayer(current_app_index);

									}
								};
								post_video_timer.start();

								timer_active = true;
								showInactivityDialog();
							} catch (Exception e) {

							}

						} else {

							Intent intent = new Intent(
									AppVideoPlayerActivity.this,
									MainActivity.class);
							intent.putExtra("caller", "app_trailer_player");
							startActivity(intent);
							finish();
						}
					}
				} else {
					_isLoop = false;
				}

			} else {
				if (postVideoLayout.getVisibility() == View.VISIBLE) {

					try {
						// Same split as onNextVideo: the last app trailer leads to
						// VideoPlayerActivity, any other to the next app trailer, each resumed
						// from tempTimer.
						if ((current_app_index + 1) >= _perkTvAppGlobals
								.getAppList().size()) {
							try {
								if (_perkTvAppGlobals.getAppList().get(
										current_app_index) != null) {

									iv_prev_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getAppList()
											.get(current_app_index)
											.getThumbnail().length() > 0) {
										Picasso.with(
												AppVideoPlayerActivity.this)
												.load(_perkTvAppGlobals
														.getAppList()
														.get(current_app_index)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_prev_video_thumbnail);
									}
								} else {
									iv_prev_video_thumbnail
											.setVisibility(View.GONE);
								}
								iv_next_video_thumbnail
										.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getVideoList().get(0)
										.getThumbnail().length() > 0) {
									Picasso.with(AppVideoPlayerActivity.this)
											.load(_perkTvAppGlobals
													.getVideoList().get(0)
													.getThumbnail())
											.resize(240, 92)
											.into(iv_next_video_thumbnail);

								}
							} catch (Exception e) {

							}
							post_video_timer = new CountDownTimer(tempTimer,
									1000) {
								public void onTick(long millisUntilFinished) {
									tv_countdown.setText(""
											+ millisUntilFinished / 1000);
									tempTimer = millisUntilFinished;
									_countdownView
											.setProgress(millisUntilFinished / 1000);
								}

								public void onFinish() {
									_perkTvAppGlobals
											.setPlayerLoopingFlag(true);
									_isSwitching = true;
									Intent i = new Intent(
											AppVideoPlayerActivity.this,
											VideoPlayerActivity.class);
									i.putExtra(
											"videos_list",
											(Serializable) _perkTvAppGlobals
													.getVideoList());
									i.putExtra("video_index", 0);
									startActivity(i);
									finish();
								}
							};
							post_video_timer.start();

							timer_active = true;
							showInactivityDialog();
						} else {

							try {
								if (_perkTvAppGlobals.getAppList().get(
										current_app_index) != null) {

									iv_prev_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getAppList()
											.get(current_app_index)
											.getThumbnail().length() > 0) {
										Picasso.with(AppVideoPlayerActivity.this)
												.load(_perkTvAppGlobals
														.getAppList()
														.get(current_app_index)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_prev_video_thumbnail);

									}
								} else {
									iv_prev_video_thumbnail
											.setVisibility(View.GONE);
								}

								if (_perkTvAppGlobals.getAppList().get(
										current_app_index + 1) != null) {

									iv_next_video_thumbnail
											.setVisibility(View.VISIBLE);
									if (_perkTvAppGlobals.getAppList()
											.get(current_app_index + 1)
											.getThumbnail().length() > 0) {
										Picasso.with(AppVideoPlayerActivity.this)
												.load(_perkTvAppGlobals
														.getAppList()
														.get(current_app_index + 1)
														.getThumbnail())
												.resize(240, 92)
												.into(iv_next_video_thumbnail);
									}
								} else {
									iv_next_video_thumbnail
											.setVisibility(View.GONE);
								}
							} catch (Exception e) {

							}

							post_video_timer = new CountDownTimer(tempTimer,
									1000) {
								public void onTick(long millisUntilFinished) {
									tv_countdown.setText(""
											+ millisUntilFinished / 1000);
									tempTimer = millisUntilFinished;
									_countdownView
											.setProgress(millisUntilFinished / 1000);
								}

								public void onFinish() {
									timer_active = false;
									postVideoLayout.setVisibility(View.GONE);
									initPerkMediaPlayer();
									current_app_index++;
									startPlayer(current_app_index);

								}
							};
							post_video_timer.start();

							timer_active = true;
							showInactivityDialog();
						}
					} catch (Exception e) {

					}

				} else {
					// While the inline ad view exists, resuming is left to it.
					if (adView != null) {

					} else {

						// A paused YuMe ad is started again from the beginning of its setup.
						if (_yumePaused) {// yume ad to be continued.
							_yumePaused = false;
							initYuMe();
						} else {
							// no ad running. start the video.
							if (perkVideoView != null) {
								// A resume position stored in the shared globals takes precedence
								// and is consumed once; otherwise the position saved in onPause is
								// used, which startPlayer sets to 0 for a new trailer.
								if (_perkTvAppGlobals.getResumePos() > 0) {
									perkVideoView
											.seekTo(_perkTvAppGlobals
													.getResumePos());
									_perkTvAppGlobals.setResumePos(0);
								} else {
									perkVideoView
											.seekTo(AppConstants.videoResumePos);
								}
								perkVideoView.start();

							}
						}

					}

				}

			}
		}
	}

	/**
	 * Ends a trailer: reports the view when postVideoCall is true, starts a Waterfall task, tears
	 * down the video view and shows the countdown. A signed-out user is sent to MainActivity
	 * instead.
	 */
	void onNextVideo(boolean postVideoCall) {

		if (perkVideoView != null)
			perkVideoView.stopPlayback();
		if (preferences.getString("prefUserId", "").length() > 0) {
			try {
				if (postVideoCall) {
				 new
				 PostVideoView().execute(_perkTvAppGlobals.getAppList().get(current_app_index).getId());
				}

				new Waterfall(AppVideoPlayerActivity.this).execute();

				// Last app trailer: the countdown hands the movie list to VideoPlayerActivity;
				// otherwise it leads to the next app trailer.
				if ((current_app_index + 1) >= _perkTvAppGlobals.getAppList().size()) {
					// The video view is torn down before the countdown shows, so the next trailer
					// gets a new view and the old player's listeners stay detached.
					destroyPerkMediaPlayer();

					postVideoLayout.setVisibility(View.VISIBLE);
					tokenButtonsetup();
					Utils.fireEvent("Video Countdown Screen");
					_perkTvAppGlobals
							._AppEvents("android-perk-tv-tab-video-countdown");

					try {
						if (_perkTvAppGlobals.getAppList().get(
								current_app_index) != null) {
							iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getAppList()
									.get(current_app_index).getThumbnail()
									.length() > 0) {
								Picasso.with(AppVideoPlayerActivity.this)
										.load(_perkTvAppGlobals.getAppList()
												.get(current_app_index)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_prev_video_thumbnail);
							}
						} else {
							iv_prev_video_thumbnail.setVisibility(View.GONE);
						}
						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						// get(0) on an empty movie list throws; the inner catch swallows it and
						// the countdown still starts.
						if (_perkTvAppGlobals.getVideoList().get(0)
								.getThumbnail().length() > 0) {
							Picasso.with(AppVideoPlayerActivity.this)
									.load(_perkTvAppGlobals.getVideoList()
											.get(0).getThumbnail())
									.resize(240, 92)
									.into(iv_next_video_thumbnail);

						}
					} catch (Exception e) {

					}
					post_video_timer = new CountDownTimer(9000, 1000) {
						public void onTick(long millisUntilFinished) {
							tv_countdown.setText("" + millisUntilFinished
									/ 1000);
							tempTimer = millisUntilFinished;
							_countdownView.setProgress(millisUntilFinished
									/ 1000);
						}

						public void onFinish() {
							_perkTvAppGlobals.setPlayerLoopingFlag(true);
							_isSwitching = true;
							Intent i = new Intent(AppVideoPlayerActivity.this,
									VideoPlayerActivity.class);
							i.putExtra(
									"videos_list",
									(Serializable) _perkTvAppGlobals
											.getVideoList());
							i.putExtra("video_index", 0);
							startActivity(i);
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
						if (_perkTvAppGlobals.getAppList().get(
								current_app_index) != null) {
							iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getAppList()
									.get(current_app_index).getThumbnail()
									.length() > 0) {
								Picasso.with(AppVideoPlayerActivity.this)
										.load(_perkTvAppGlobals.getAppList()
												.get(current_app_index)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_prev_video_thumbnail);

							}
						} else {
							iv_prev_video_thumbnail.setVisibility(View.GONE);
						}

						if (_perkTvAppGlobals.getAppList().get(
								current_app_index + 1) != null) {

							iv_next_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getAppList()
									.get(current_app_index + 1).getThumbnail()
									.length() > 0) {
								Picasso.with(AppVideoPlayerActivity.this)
										.load(_perkTvAppGlobals.getAppList()
												.get(current_app_index + 1)
												.getThumbnail())
										.resize(240, 92)
										.into(iv_next_video_thumbnail);
							}
						} else {
							iv_next_video_thumbnail.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}
					post_video_timer = new CountDownTimer(9000, 1000) {
						public void onTick(long millisUntilFinished) {
							tv_countdown.setText("" + millisUntilFinished
									/ 1000);
							tempTimer = millisUntilFinished;
							_countdownView.setProgress(millisUntilFinished
									/ 1000);
						}

						// Hides the countdown, builds a new video view and moves to the next
						// index; startPlayer runs the next ad first.
						public void onFinish() {
							timer_active = false;
							postVideoLayout.setVisibility(View.GONE);
							initPerkMediaPlayer();
							current_app_index++;
							startPlayer(current_app_index);

						}
					};
					post_video_timer.start();

					timer_active = true;
					showInactivityDialog();
				}
			} catch (Exception e) {
				// An exception here leaves whatever part of the countdown screen was already
				// shown.
				e.printStackTrace();
			}

		} else {
			Intent intent = new Intent(AppVideoPlayerActivity.this,
					MainActivity.class);
			intent.putExtra("caller", "app_trailer_player");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds the countdown shown after a notification video. The previous thumbnail is the one
	 * from the intent, the next one is app trailer 0, and the countdown's end plays that trailer.
	 */
	private void _PNloop() {
		current_app_index = 0;
		if (perkVideoView != null)
			perkVideoView.stopPlayback();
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
							Picasso.with(AppVideoPlayerActivity.this)
									.load(thumbnail).resize(240, 92)
									.into(iv_prev_video_thumbnail);
						}
					} else {
						iv_prev_video_thumbnail.setVisibility(View.GONE);
					}

					// Unlike the other branches, this load has no empty-thumbnail check; any
					// failure is swallowed by the catch below.
					if (_perkTvAppGlobals.getAppList()
							.get(current_app_index) != null) {

						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						Picasso.with(AppVideoPlayerActivity.this)
								.load(_perkTvAppGlobals.getAppList()
										.get(current_app_index).getThumbnail())
								.resize(240, 92)
								.into(iv_next_video_thumbnail);
					} else {
						iv_next_video_thumbnail.setVisibility(View.GONE);
					}

				} catch (Exception e) {

				}
				post_video_timer = new CountDownTimer(9000, 1000) {
					public void onTick(long millisUntilFinished) {
						tv_countdown.setText("" + millisUntilFinished / 1000);
						tempTimer = millisUntilFinished;
						_countdownView.setProgress(millisUntilFinished / 1000);
					}

					public void onFinish() {
						fromPNloop = "";
						thumbnail = "";
						video_url = "";
						timer_active = false;
						postVideoLayout.setVisibility(View.GONE);
						initPerkMediaPlayer();
						startPlayer(current_app_index);

					}
				};
				post_video_timer.start();

				timer_active = true;
				showInactivityDialog();
			} catch (Exception e) {

			}

		} else {
			Intent intent = new Intent(AppVideoPlayerActivity.this,
					MainActivity.class);
			intent.putExtra("caller", "app_trailer_player");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The ad overlay text is hidden once its fade-out ends, so it does not reappear at full
	 * opacity.
	 */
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

	@Override
	public void onClick(View v) {
		// Next and watch-next share one path and differ only in the analytics event fired.
		if (((v == btn_next_overlay)) || (v == btn_watch_next)
				|| (v == iv_next_video_thumbnail)) {
			if (v == btn_next_overlay) {
				Utils.fireEvent("Video Countdown Screen - Next video button click");
			} else {
				Utils.fireEvent("Video Countdown Screen - Play button click");
			}
			try {
				if (post_video_timer != null) {
					post_video_timer.cancel();
				}

			} catch (Exception e) {
			}
			// Next from the last app item goes straight to VideoPlayerActivity, without waiting
			// for the countdown. From a notification the countdown announced index 0, which plays.
			if (!fromPNloop.equals("yes")
					&& (current_app_index + 1) >= _perkTvAppGlobals.getAppList().size()) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent i = new Intent(AppVideoPlayerActivity.this,VideoPlayerActivity.class);
				i.putExtra("videos_list", (Serializable) _perkTvAppGlobals.getVideoList());
				i.putExtra("video_index", 0);
				startActivity(i);
				finish();

			} else {

				try {
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();
					// The notification fields are cleared as when the countdown ends.
					if (fromPNloop.equals("yes")) {
						fromPNloop = "";
						thumbnail = "";
						video_url = "";
					} else
						current_app_index++;
					startPlayer(current_app_index);

				} catch (Exception e) {
					// If the normal path throws, the same steps are retried with a plain index
					// increment.
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();
					current_app_index++;
					startPlayer(current_app_index);
				}
			}
		} else if (((v == btn_replay_overlay)) || (v == btn_replay)
				|| (v == iv_prev_video_thumbnail)) {
			if (v == btn_replay_overlay) {
				Utils.fireEvent("Video Countdown Screen - Previous video button click");
			} else {
				Utils.fireEvent("Video Countdown Screen - Replay button click");
			}
			try {
				if (post_video_timer != null) {
					post_video_timer.cancel();
				}

			} catch (Exception e) {
			}

			// A notification video is not in the app list, so replay opens SingleVideoActivity
			// with its thumbnail and URL.
			if (fromPNloop.equals("yes")) {

				Intent intent = new Intent(getApplicationContext(),
						SingleVideoActivity.class);
				intent.putExtra("thumbnail", thumbnail);
				intent.putExtra("video_type", "app_trailer");
				intent.putExtra("video_url", video_url);
				startActivity(intent);
				finish();

			} else {

				try {
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();

					startPlayer(current_app_index);

				} catch (Exception e) {
					timer_active = false;
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer();
					startPlayer(current_app_index);
				}
			}

		} else if (v == tv_home_countdown) {
			Utils.fireEvent("Video Countdown Screen - Back button click");

			try {
				if (post_video_timer != null) {
					post_video_timer.cancel();
				}

			} catch (Exception e) {
			}
			
			_perkTvAppGlobals.setAppsPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(AppVideoPlayerActivity.this, MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();
			
		} else if (v == ib_likeOFF) {
			// Ratings are sent only for signed-in users. Both "off" buttons are made unclickable,
			// so each countdown accepts one rating until tokenButtonsetup resets them.
			if (preferences.getString("prefUserId", "").length() > 0) {
				ib_likeOFF.setVisibility(View.GONE);
				ib_likeON.setVisibility(View.VISIBLE);
				ib_dislikeOFF.setClickable(false);
				ib_likeOFF.setClickable(false);
				try {
					// Parameters are access token, video id and rating, where "1" is thumbs up and
					// "0" is thumbs down. A notification video uses its own id instead of the app
					// list entry.
					new PostTokenData()
							.execute(
									preferences.getString(
											"prefAccess_token", ""),
									fromPNloop.equals("yes") ? video_id
											: _perkTvAppGlobals.getAppList()
													.get(current_app_index).getId(),
									"1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.fireEvent("rateVideo_thumbsUp");
				_perkTvAppGlobals._AppEvents("rateVideo_thumbsUp");

			}
		} else if (v == ib_dislikeOFF) {
			if (preferences.getString("prefUserId", "").length() > 0) {
				ib_dislikeOFF.setVisibility(View.GONE);
				ib_dislikeON.setVisibility(View.VISIBLE);
				ib_dislikeOFF.setClickable(false);
				ib_likeOFF.setClickable(false);
				try {
					new PostTokenData()
							.execute(
									preferences.getString(
											"prefAccess_token", ""),
									fromPNloop.equals("yes") ? video_id
											: _perkTvAppGlobals.getAppList()
													.get(current_app_index).getId(),
									"0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.fireEvent("rateVideo_thumbsDown");
				_perkTvAppGlobals._AppEvents("rateVideo_thumbsDown");

			}
		} else if (v == ib_help) {
			Intent intent = new Intent(AppVideoPlayerActivity.this,
					TokenHelp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}

	}

	/**
	 * Puts both rating buttons back in their unrated, clickable state; each countdown screen calls
	 * this when it is first shown.
	 */
	private void tokenButtonsetup() {
		ib_likeOFF.setVisibility(View.VISIBLE);
		ib_likeON.setVisibility(View.GONE);
		ib_dislikeOFF.setVisibility(View.VISIBLE);
		ib_dislikeON.setVisibility(View.GONE);
		ib_dislikeOFF.setClickable(true);
		ib_likeOFF.setClickable(true);
	}
	
	/**
	 * Values above 9999 use the smaller text size, and values above 999999 are shown in thousands
	 * with integer division: 1234567 shows "1234k", 12345 shows "12345". Text that is not a number
	 * throws and leaves the view unchanged.
	 */
	private void setCurrency(String points) {
    	try {
    		int actual_points = Integer.parseInt(points);
    		
        	if (actual_points > 9999) {
        		tv_currency_countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        	} else {
        		tv_currency_countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        	}
        	
        	if (actual_points > 999999) {
        		int final_points = actual_points / 1000;
        		tv_currency_countdown.setText(final_points + "k");
        	} else {
        		tv_currency_countdown.setText(points);
        	}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first 30 movie trailers (offset 0) and appends them to the shared video list,
	 * which supplies the "next" thumbnail after the last app trailer and the list passed to
	 * VideoPlayerActivity.
	 */
	class GetMovieTrailersData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				getparams.append("platform=").append("android").append("&offset=").append(0)
						.append("&limit=").append(30);

				result = webservice
						.getAPIResponseViaHttpget(
								getApplicationContext(),
								AppConstants.VIDEO_TRAILERS_PLAYLIST,getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result from a failed request makes this constructor throw, which the
				// catch logs, leaving the list unchanged.
				JSONObject jObject = new JSONObject(result);
				// Only an explicit "fail" status skips parsing; a reply without any status is
				// parsed.
				if (!(jObject.has("status")&&jObject.getString("status").equalsIgnoreCase("fail"))) {

					JSONObject jObjData = new JSONObject(
							jObject.getString("data"));
					JSONArray jPlaylists = jObjData.getJSONArray("playlist");

					for (int i = 0; i < jPlaylists.length(); i++) {
						JSONObject objJson = jPlaylists.getJSONObject(i);
						_perkTvAppGlobals.getVideoList().add(
								new MovieTrailersModel(objJson.getString("id"),
										objJson.getString("url"), objJson
												.getString("thumbnail"),
										objJson.getString("title"), objJson
												.getString("description"),
										objJson.getString("tags"), objJson
												.getString("url_low")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports a watched video with the ad network and fill result and shows any points awarded.
	 * The ad state is read and reset in the background step.
	 */
	private class PostVideoView extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				int temp_bonus = 0;
				int temp_adFilled = 0;
				// Combines the between-video ad with the bonus ad. Both filled gives bonus 1 and
				// filled 1; either one alone gives bonus 0 and filled 1; neither leaves both 0.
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
						.append(preferences.getString(
								"prefAccess_token", ""))
						.append("&view_type=app&bundle_id=")
						.append(getApplicationContext().getPackageName())
						.append("&device_identifier=")
						.append(preferences.getString("device_id", ""))
						.append("&product_identifier=")
						.append(AppConstants.DEVICE_TYPE).append("&session_id=")
						.append(preferences.getString("session_key", ""))
						.append("&bonus=").append(temp_bonus)
						.append("&is_longform=").append(0).append("&isrt=")
						.append(Utils.findBinary("su"));
				// The static ad results are reset before the request, so a later report does not
				// resend them even if this one fails.
				post_ad_filled = 0;
				post_ad_sdk = "none";
				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";
				String result = webservice
						.getAPIResponse(getApplicationContext(),
								AppConstants.VIDEO_VIEW_URL,
								getparams.toString(), true);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// A "fail" status shows its message as a toast; otherwise a points award shows the
			// server's toast text and updates the balance.
			if (result != null) {
				try {
					JSONObject jsonobject = new JSONObject(result);
					if (jsonobject.has("status")
							&& jsonobject.getString("status").equalsIgnoreCase(
									"fail")) {
						if (jsonobject.has("message")) {
							Toast.makeText(getApplicationContext(),
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} else {

						JSONObject dataobject = jsonobject
								.getJSONObject("data");

						if (dataobject.has("points_awarded")
								&& dataobject.getBoolean("points_awarded")) {
								if (dataobject.has("toast_message")) {
									custom_toast_layout.setVisibility(View.VISIBLE);
									custom_toast_layout.bringToFront();
									textToShow.setText(dataobject.getString("toast_message"));
									
									// The in-layout message stays up for 3000 ms, then is hidden
									// and cleared.
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											custom_toast_layout.setVisibility(View.INVISIBLE);
											textToShow.setText("");
										}
									}, 3000);
								}
								if (dataobject.has("user_point_balance")) {
									setCurrency(dataobject.getString("user_point_balance"));
								}
								Utils.fireEvent("Point Earned");
						} else {

								Utils.fireEvent("Point Not Earned");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Sends a thumbs rating for one video; parameters are token, video id and "1" or "0", and a
	 * returned toast message confirms the reward.
	 */
	private class PostTokenData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {

				StringBuffer getparams = new StringBuffer();
				getparams
						.append("access_token=")
						.append(params[0])
						.append("&video_id=")
						.append(params[1])
						.append("&view_type=app&bundle_id=")
						.append(getApplicationContext().getPackageName())
						.append("&device_identifier=")
						.append(preferences.getString("device_id", ""))
						.append("&product_identifier=")
						.append(AppConstants.DEVICE_TYPE).append("&thumb=")
						.append(params[2]).append("&session_id=")
						.append(preferences.getString("session_key", ""));

				String result = webservice.getAPIResponse(
						getApplicationContext(), AppConstants.TOKEN_DATA_URL,
						getparams.toString(), true);

				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {

					JSONObject jsonobject = new JSONObject(result);
					// This endpoint signals failure with status "error", unlike the "fail" checked
					// by the view report.
					if (jsonobject.has("status")
							&& jsonobject.getString("status").equalsIgnoreCase(
									"error")) {
						if (jsonobject.has("message")) {
							Toast.makeText(getApplicationContext(),
									jsonobject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} else {

						JSONObject dataobject = jsonobject
								.getJSONObject("data");

						if (dataobject.has("toast_message")) {

							// For the manufacturer and OS release named in the check a plain text
							// toast is used; on other devices a custom toast layout is inflated.
							// In both cases the previous toast is cancelled first so toasts do not
							// queue.
							if ((Build.MANUFACTURER.equalsIgnoreCase("Kyocera"))
									|| (Build.VERSION.RELEASE.equals("4.0.4"))) {
								if (token_nativeToastView != null) {
									token_nativeToastView.cancel();
								}
								token_nativeToastView = Toast.makeText(
										getApplicationContext(),
										dataobject.getString("toast_message"),
										Toast.LENGTH_SHORT);
								token_nativeToastView.show();
							} else {
								if (token_toastView != null) {
									token_toastView.cancel();
								}
								token_toast_inflater = getLayoutInflater();
								token_toast_layout = token_toast_inflater
										.inflate(R.layout.token_toast,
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
							_perkTvAppGlobals._AppEvents("earnToken_ratevideo");
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Runs each time a countdown starts. It updates the idle flag that decides bonus ads, opens
     * InactivityDialog when the session has run past its timeout, and opens it again in
     * no-internet mode when the offline banner is showing.
     */
    private void showInactivityDialog() {
        try {
        	
        	// With bonus ads on, the idle flag is set once the time since the last interaction
        	// exceeds active_duration seconds: with "600", more than 600000 ms. An empty or "null"
        	// value clears the flag.
        	if (AppConstants.bonusAds == 1) {
            	if (AppConstants.active_duration.length() > 0 && !AppConstants.active_duration.equalsIgnoreCase("null")) {
                	if ((System.currentTimeMillis() - preferences.getLong("loopingSessionTime", 0)) > (Long.parseLong(AppConstants.active_duration) * 1000)) {
                		AppConstants._idleActivated = true;
                	} else {
                		AppConstants._idleActivated = false;
                	}
            	} else {
            		AppConstants._idleActivated = false;
            	}
        	}
        	
        	// An empty, "null" or "0" timeout turns the check off; otherwise the dialog opens once
        	// the session time passes that many seconds, after trimming the cache.
        	if (AppConstants.video_session_timeout.length() > 0 && !AppConstants.video_session_timeout.equalsIgnoreCase("null") && !AppConstants.video_session_timeout.equals("0")) {
            	if ((System.currentTimeMillis() - preferences.getLong("loopingSessionTime", 0)) > (Long.parseLong(AppConstants.video_session_timeout) * 1000)) {
    				try {
    					Utils.trimCache(AppVideoPlayerActivity.this);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				Intent intent = new Intent(AppVideoPlayerActivity.this, InactivityDialog.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    				startActivity(intent);
    				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            	}
        	}
        	
        	
        	
        	// The no-internet flag tells the dialog which case it is showing; _isSwitching keeps
        	// the launch from counting as user activity.
        	if (nointernet_layout.getVisibility() == View.VISIBLE) {
        		AppConstants._noInternetDialog = true;
        		_isSwitching = true;
    			Intent intent = new Intent(AppVideoPlayerActivity.this, InactivityDialog.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			startActivity(intent);
    			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    		}
        	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Every touch outside ad screens restarts the session clock and clears the idle flag, except
     * the first one after an activity switch, which only clears _isSwitching.
     */
    @Override
   	public void onUserInteraction() {
       	if (!_adRunning) {
       		if (_isSwitching) {
       			_isSwitching = false;
            } else {
               	_perkTvAppGlobals.setPlayerLoopingFlag(false);
        		editor.putLong("loopingSessionTime", System.currentTimeMillis());
        		editor.commit();
        		AppConstants._idleActivated = false;
           	}
        }
	}
	
	
	
	/**
	 * Runs after any ad ends or when no ad can be found. It reports the fill result, then either
	 * opens the bonus-ad player (request 111) or loads the current trailer at once. The
	 * low-bandwidth preference picks url_low over url.
	 */
	private void adFinish() {
		
		if (post_ad_filled == 1) {	
			//perkalytics start
			Utils.perkalyticsEvent(post_ad_sdk, true, "between_videos");
			//perkalytics end
		} else {
			//perkalytics start
			Utils.perkalyticsEvent(post_ad_sdk, false, "between_videos");
			//perkalytics end
		}
		_adRunning = false;


		// Bonus ads are offered only while the user is not idle; the bonus screen returns with
		// result code 111, and onActivityResult then starts the trailer the same way as the branch
		// below.
		if (!AppConstants._idleActivated && AppConstants.bonusAds == 1) {
			_isSwitching = true;
			Intent i = new Intent(AppVideoPlayerActivity.this,
					BonusAdPlayer.class);
			startActivityForResult(i, 111);
		} else {
			initPerkMediaPlayer();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			try {
				if (_perkTvAppGlobals.getAppList().get(current_app_index) != null) {
					String uri = null;
					if (preferences.getBoolean("LOW_BANDWIDTH", false)) {
						uri = _perkTvAppGlobals.getAppList().get(current_app_index).getUrl_low();
					} else {
						uri = _perkTvAppGlobals.getAppList().get(current_app_index).getUrl();
					}
					perkVideoView.setVideoURI(Uri.parse(uri));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				// If the trailer cannot be loaded, for example because the index is past the end
				// of the list, the player moves to the movie list in VideoPlayerActivity.
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent i = new Intent(AppVideoPlayerActivity.this,
						VideoPlayerActivity.class);
				i.putExtra("videos_list",
						(Serializable) _perkTvAppGlobals.getVideoList());
				i.putExtra("video_index", 0);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Shows the inline ad view inside this activity, only if none exists. Its four listeners take
	 * over: loaded starts the ad, impression shows the overlay, stopped counts a fill and error
	 * moves on to the next network.
	 */
	private void initLiverailAd(String unit_id) {
		if (adView == null) {
			/**The Main Adview */
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);

			adView = new AdView(this);
			adView.setDebug(false);
			LayoutParams adViewLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			layout.addView(adView, adViewLayoutParams);

			adView.addEventListener("AdLoaded", onAdLoaded);
			adView.addEventListener("AdImpression", onAdImpression);
			adView.addEventListener("AdStopped", onAdStopped);
			adView.addEventListener("AdError", onAdError);

			parameters.put("LR_PUBLISHER_ID", unit_id);
			parameters.put("LR_LAYOUT_SKIN_MESSAGE",
					"Perk TV Ads | {COUNTDOWN} seconds.");
			parameters.put("LR_VERTICALS", "");
			// Builds a comma-separated tag list from the under-21 preference, the manufacturer
			// check and root detection, always ending with "livetv". With only u21 set the result
			// is "u21,livetv"; with nothing set it is "livetv".
			StringBuilder lrTags = new StringBuilder("");
            if (preferences.getBoolean("u21", false)) {
                lrTags.append("u21");

            }
            if (Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
                if (lrTags.length() == 0) {
                    lrTags.append("8675309");
                } else {
                    lrTags.append(",").append(
                            "8675309");
                }
            }
            if (Utils.findBinary("su")) {
                 //rooted user
                 if (lrTags.length() == 0) {
                     lrTags.append("8675307");
                 } else {
                     lrTags.append(",").append(
                             "8675307");
                 }
            }
            if (lrTags.length() == 0) {
                 lrTags.append("livetv");
             } else {
                lrTags.append(",").append("livetv");
            }
            parameters.put("LR_TAGS", lrTags.toString());
			// The ad duration comes from AppConstants, filled elsewhere in the app.
			parameters.put("LR_DURATION", AppConstants.lr_duration);
			adView.initAd(parameters);

		}
	}

	/**
	 * This ad and the ones below run in their own activities. Each sets _adRunning, passes the
	 * unit id and waits for its own request code in onActivityResult, where RESULT_OK counts as a
	 * fill.
	 */
	private void initAerservAd(String unit_id) {
		_adRunning = true;
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(AppVideoPlayerActivity.this,
				AerservAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 99);
	}

	private void initBrightRoll(String unit_id) {
		_adRunning = true;
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(AppVideoPlayerActivity.this,
				BrightrollAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 100);
	}

	/**
	 * Public accessors for code outside this class that needs this activity's application or
	 * activity context.
	 */
	public Context getAppContext() {

		return getApplicationContext();
	}

	public Context getActivityContext() {

		return this;
	}

	/**
	 * Public entry point that opens the YuMe ad screen and hides the spinner.
	 */
	public void startYuMeAdsActivity() {
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, YuMeAdView.class);
		startActivity(intent);

	}

	/**
	 * Starts the YuMe SDK with this activity as its home view; if setup fails, failedYume moves on
	 * at once.
	 */
	private void initYuMe() {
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

	/**
	 * Called from outside this class when a YuMe ad finishes. The SDK is released and the ad
	 * counts as filled under "yume".
	 */
	public void completedYume() {
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		post_ad_filled = 1;
		post_ad_sdk = "yume";
		adFinish();

	}

	/**
	 * Releases the SDK, then checks whether the ad host is blocked. If it is, this player closes,
	 * the finish broadcast closes any listening screen, and AdBlockerActivity opens; otherwise the
	 * next waterfall entry is tried.
	 */
	public void failedYume() {
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}

		PerkSecurity.detectAdBlock(this, "yumenetworks.com", new PerkSecurityCallback() {

			@Override
			public void completionHandler(boolean isAdblockerEnabled) {
				if (isAdblockerEnabled) {
					finish();
					sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
					startActivity(new Intent(AppVideoPlayerActivity.this, AdBlockerActivity.class).putExtra("url", "yumenetworks.com"));
			    } else {
					_fallbackCount++;
					post_ad_filled = 0;
					post_ad_sdk = "none";
					newFallback();
			    }
			}
		});	

	}

	/**
	 * A stopped YuMe ad counts as not filled, and _yumePaused makes the next onResume start YuMe
	 * again.
	 */
	public void stoppedYume() {
		if (yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		post_ad_filled = 0;
		post_ad_sdk = "none";
		_yumePaused = true;

	}

	/**
	 * Not-ready is handled the same way as a failure.
	 */
	public void notReadyYume() {
		failedYume();
	}


	/**
	 * Records a filled ad under the given network name before adFinish reports it.
	 */
	private void _adCompleted(String network) {
		post_ad_filled = 1;
		post_ad_sdk = network;
		adFinish();
	}

	/**
	 * Advances the waterfall and clears the ad result, so newFallback tries the next entry or ends
	 * in adFinish.
	 */
	private void _adFailed() {
		_fallbackCount++;
		post_ad_filled = 0;
		post_ad_sdk = "none";
		newFallback();
	}

	private void initIMA(String unit_id) {
		_adRunning = true;
		Intent intent = new Intent(AppVideoPlayerActivity.this,
				GoogleInteractivemedia.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 101);
	}

	private void initTremor(String unit_id) {
		_adRunning = true;
		Intent intent = new Intent(AppVideoPlayerActivity.this,
				TremorAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 103);
	}
	
	private void initRhythm(String unit_id) {
		_adRunning = true;
		Intent intent = new Intent(AppVideoPlayerActivity.this,
				RhythmAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 104);
	}

	/**
	 * The bonus-ad result is matched by result code 111, checked before any request code; the ad
	 * screens are told apart by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Starts the current trailer after the bonus ad, with the same steps and fallback as
		// adFinish.
		if (resultCode == 111) {
			if (_isSwitching) {
				_isSwitching = false;
			}
			initPerkMediaPlayer();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			try {
				if (_perkTvAppGlobals.getAppList().get(current_app_index) != null) {
					String uri = null;
					if (preferences.getBoolean("LOW_BANDWIDTH", false)) {
						uri = _perkTvAppGlobals.getAppList().get(current_app_index).getUrl_low();
					} else {
						uri = _perkTvAppGlobals.getAppList().get(current_app_index).getUrl();
					}
					perkVideoView.setVideoURI(Uri.parse(uri));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent i = new Intent(AppVideoPlayerActivity.this, VideoPlayerActivity.class);
				i.putExtra("videos_list", (Serializable) _perkTvAppGlobals.getVideoList());
				i.putExtra("video_index", 0);
				startActivity(i);
				finish();
			}

		} else if (requestCode == 99) {
			if (resultCode == Activity.RESULT_OK) {
				_adCompleted("aerserv");
			} else {
				_adFailed();
			}
		} else if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				_adCompleted("brightroll");
			} else {
				_adFailed();
			}

		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				_adCompleted("ima");
			} else {
				_adFailed();
			}

		} else if (requestCode == 103) {
			if (resultCode == Activity.RESULT_OK) {
				_adCompleted("tremor");
			} else {
				_adFailed();
			}

		} else if (requestCode == 104) {
			if (resultCode == Activity.RESULT_OK) {
				_adCompleted("rhythms");
			} else {
				_adFailed();
			}

		}
	}

	/**
	 * Each waterfall entry is a map whose first key names a network and whose value is the unit
	 * id. The entry at _fallbackCount is launched; a missing or empty entry ends the ad phase.
	 */
	private void newFallback() {
		if (_perkTvAppGlobals.getWaterfallList().size() > _fallbackCount) {
			// Only the first key of each map is used; any further keys are ignored.
			Iterator<String> keyIterator = _perkTvAppGlobals.getWaterfallList().get(_fallbackCount).keySet().iterator();
			if (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (key.equalsIgnoreCase("liverail")) {
					initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
					// The inline ad view runs inside this activity, so _adRunning stays false and
					// touches during it still count as user activity.
					_adRunning = false;
				} else if (key.equalsIgnoreCase("aerserv")) {
					initAerservAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else if (key.equalsIgnoreCase("yume")) {
					initYuMe();
				} else if (key.equalsIgnoreCase("brightroll")) {
					initBrightRoll(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else if (key.equalsIgnoreCase("ima")) {
					initIMA(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else if (key.equalsIgnoreCase("tremor")) {
					initTremor(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else if (key.equalsIgnoreCase("rhythms")) {
					initRhythm(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else {
					initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
					_adRunning = false;
				}

			} else {
				adFinish();
			}
		} else {
			adFinish();
		}

	}

	/**
	 * Once loaded, the ad is shown above the trailer layout, started, and the back button
	 * disabled.
	 */
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {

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

	/**
	 * When the ad is first shown the spinner goes away and the overlay text appears for 5000 ms,
	 * then fades; onAnimationEnd hides it.
	 */
	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdImpression");
			progressBar.setVisibility(View.INVISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			tv_adOverlay_movieVidePlayer.setVisibility(View.VISIBLE);
			tv_adOverlay_movieVidePlayer.bringToFront();

			new CountDownTimer(5000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					tv_adOverlay_movieVidePlayer
							.startAnimation(animFadeOut);
				}
			}.start();
		}
	};

	/**
	 * A stopped inline ad counts as filled; the view is removed and cleared so the next
	 * initLiverailAd can build a new one.
	 */
	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		public void onEvent(VPAIDEvent event) {
			post_ad_sdk = "liverail";
			post_ad_filled = 1;
			Log.d(TAG, "VPAID Event AdStopped");
			layout.removeView(adView);
			adView = null;

			adFinish();
		}
	};

	/**
	 * The failed view is removed first, then the ad host is checked for blocking, with the same
	 * outcome as failedYume.
	 */
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		public void onEvent(VPAIDEvent event) {
			Utils.fireEvent("LiveRail Ad Error");
			Log.d(TAG, "VPAID Event AdError");


			layout.removeView(adView);
			adView = null;

			PerkSecurity.detectAdBlock(AppVideoPlayerActivity.this, "ad4.liverail.com", new PerkSecurityCallback() {
				
				@Override
				public void completionHandler(boolean isAdblockerEnabled) {
					if (isAdblockerEnabled) {
						finish();
						sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
						startActivity(new Intent(AppVideoPlayerActivity.this, AdBlockerActivity.class).putExtra("url", "ad4.liverail.com"));
				    } else {
						_fallbackCount++;
						post_ad_filled = 0;
						post_ad_sdk = "none";
						newFallback();
				    }
				}
			});	

		}
	};

	/**
	 * Fetches the next page of up to 30 app trailers, starting at the current list size, and
	 * appends it to the shared app list. A page shorter than 30 marks the list as complete so
	 * startPlayer stops prefetching.
	 */
	class GetMoreAppTrailersData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				// The current list size is used as the offset, so pages append without repeats:
				// with 30 items loaded, the next request asks for offset 30.
				getparams.append("platform=").append("android").append("&offset=").append(_perkTvAppGlobals.getAppList().size())
						.append("&limit=").append(30);
				result = webservice.getAPIResponseViaHttpget(getApplicationContext(), AppConstants.APP_TRAILERS_PLAYLIST, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jObject = new JSONObject(result);
				if (!(jObject.has("status")&&jObject.getString("status").equalsIgnoreCase("fail"))) {

					JSONObject jObjData = new JSONObject(jObject.getString("data"));
					JSONArray jPlaylists = jObjData.getJSONArray("playlist");

					// A short or empty page means there is nothing further to fetch.
					if (jPlaylists.length() < 30 || jPlaylists.length() == 0) {
						_perkTvAppGlobals.setAppTrailerFlag(true);
					}
					for (int i = 0; i < jPlaylists.length(); i++) {
						JSONObject objJson = jPlaylists.getJSONObject(i);

						_perkTvAppGlobals.getAppList().add(
								new MovieTrailersModel(objJson.getString("id"),objJson.getString("url"),
										objJson.getString("thumbnail"), objJson.getString("title"),
										objJson.getString("description"), objJson.getString("tags"),
										objJson.getString("url_low")));
					}
				}
				// Playback starts here only when onCreate found the app list empty. It also starts
				// when the fetch failed with a "fail" status, and below when it failed otherwise.
				if (_noData) {
					_noData = false;
					startPlayer(received_app_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (_noData) {
					_noData = false;
					startPlayer(received_app_index);
				}
			}
		}
	}

	/**
	 * Closes this player when any component broadcasts the finish action.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("PERKTV.TAB.ACTION_FINISH")) {
				finish();
			}
		}
	}
	
	/**
	 * Closes this player when any component broadcasts the invalid-access action.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("PERKTV.ACTION_INVALID")) {
				finish();
			}
		}
	}
	
	/* ==========================================================================================
		Net Connectivity Listener
	   ==========================================================================================*/

		  private BroadcastReceiver internetReceiver = new BroadcastReceiver() {

		    // Each connectivity change toggles the offline banner; showInactivityDialog reads it
		    // to open the no-internet dialog at the next countdown.
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        if (Utils.isNetworkAvailable(getApplicationContext())) {
		            if (nointernet_layout.getVisibility() == View.VISIBLE) {
		                nointernet_layout.setVisibility(View.GONE);
		            }
		        } else {
		            nointernet_layout.setVisibility(View.VISIBLE);
		        }
		    }

		  };
}
