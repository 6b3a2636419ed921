/*
 * Plays a rotated copy of the popular-video playlist full screen, with an ad waterfall before each
 * video and a 9-second countdown screen between videos. startPlayer resets the waterfall position
 * and calls newFallback, which picks the ad network for the current entry. Every ad outcome either
 * calls newFallback again after a failure or reaches adFinish, which plays the video, or a bonus
 * ad first. Completion or a playback error leads to onNextVideo, whose countdown starts the next
 * entry or, after the last one, AppVideoPlayerActivity. The static post_ad_filled and post_ad_sdk
 * carry each ad outcome to PostVideoView, which reports and resets them.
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
 * Plays the popular videos playlist and shows ads from the configured ad networks between videos.
 *
 * If an ad fails, the next network of the waterfall list is tried.
 */
public class PopularVideoPlayer extends Activity implements AnimationListener, OnClickListener {
	private static final String TAG = "PerkTV Video Player";
	private RelativeLayout layout, postVideoLayout, nointernet_layout;
	CustomCountdownView _countdownView;
	private PerkVideoView perkVideoView;
	ImageView iv_next_video_thumbnail, iv_prev_video_thumbnail, btn_replay_overlay, btn_next_overlay;
	Button btn_watch_next, btn_replay;
	String odin = "", mac = "", device_id = "";
	TextView tv_countdown, tv_tokens_text, tv_currency_countdown, tv_adOverlay_movieVidePlayer;
	/**
	 * LiveRail request parameters. initLiverailAd writes the same keys again on every call, so
	 * nothing from an earlier ad request is left over.
	 */
	Map<String, String> parameters;
	PerkMediaController perkMediaController;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	private ProgressBar progressBar;
	/**
	 * Set when onCreate starts the notification countdown. The onResume that follows right after
	 * onCreate then skips building a second countdown timer, and clears this flag.
	 */
	boolean _isLoop = false;
	/**
	 * Static, so every instance shares it. It is set false while the first tenth of a video or a
	 * LiveRail ad is playing, but onBackPressed recomputes it before relying on it.
	 */
	static boolean back_button_clickable = true;
	WebService webservice;
	RelativeLayout rlv_countdown_draw;
	ImageButton ib_likeOFF, ib_dislikeOFF, ib_likeON, ib_dislikeON, ib_help;
	/**
	 * Static, so the next rating response can cancel the native toast still showing before it
	 * shows its own.
	 */
	private static Toast token_nativeToastView;
	Toast token_toastView = null;
	static boolean perk_protocol_call = false;
	LayoutInflater token_toast_inflater;
	View token_toast_layout;
	LinearLayout custom_toast_layout;
	TextView token_toast_text, textToShow, tv_home_countdown;
	private AdView adView;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	/**
	 * timer_active is true while a countdown runs. _isSwitching makes the next onUserInteraction
	 * skip one session reset after another screen is launched. _adRunning blocks session resets
	 * while an activity-based ad is up. _yumePaused tells onResume to start YuMe again after
	 * stoppedYume.
	 */
	private boolean timer_active = false, _viceVersaSeeking = false, _isSwitching = false, _adRunning = false, _yumePaused = false;
	private String thumbnail = "", video_url = "", video_id = "";
	/**
	 * The single live countdown. It is cancelled on pause, on navigation and on a playback error,
	 * and it is rebuilt from tempTimer on resume.
	 */
	private CountDownTimer post_video_timer;
	/**
	 * Milliseconds left at the countdown's last tick. For example, pausing 4.8 s into the 9 s
	 * countdown leaves about 4200, which becomes the length of the timer that onResume creates.
	 */
	long tempTimer = 0;
	Timer settingTimer;
	/**
	 * received_video_index indexes the source playlist from the launching intent.
	 * current_video_index indexes the rotated temp playlist that every other method reads.
	 */
	private static int received_video_index = 0, current_video_index = 0;
	private Animation animFadeOut;
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * post_ad_sdk names the network that served the ad before the current video, and
	 * post_ad_filled is 1 if it filled or 0 if not. Each ad outcome writes them, adFinish reports
	 * them, and PostVideoView sends and then resets them.
	 */
	private static String post_ad_sdk = "none";
	private static int post_ad_filled = 0;
	/**
	 * Position in the waterfall list. Each failed network increments it, and startPlayer sets it
	 * back to 0 so every video starts with the first network.
	 */
	private int _fallbackCount = 0;

	YuMeInterface yumeInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.movie_player);
		webservice = new WebService();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		perkMediaController = new PerkMediaController(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The Application object holds the playlists, the waterfall list, the resume position and
		// the flags shared with the other players.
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

		// The countdown ring fills its container and gets the whole seconds left on every tick.
		rlv_countdown_draw.addView(createCountDownView());

		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		nointernet_layout = (RelativeLayout) findViewById(R.id.nointernetlayout_vplayer);

		device_id = preferences.getString("device_id", "");
		odin = preferences.getString("odin", "");
		mac = preferences.getString("mac_address", "");

		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		animFadeOut.setAnimationListener(this);

		//Get the app version information
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (Exception e1) {
		}

		//set the available currency on the main page
		setCurrency(preferences.getString("perkBalance", "100"));

		// A true looping flag means another player handed over mid-session, so the flag is
		// consumed and the stored session start is kept. Otherwise a new session starts now, and
		// showInactivityDialog measures elapsed time from this value.
		if (_perkTvAppGlobals.getPlayerLoopingFlag())
			_perkTvAppGlobals.setPlayerLoopingFlag(false);
		else {
			editor.putLong("loopingSessionTime", System.currentTimeMillis());	
			editor.commit();
			AppConstants._idleActivated = false;
		}

		//get app trailers if it doesnt exists, so that this can be shown as next video option
		if (_perkTvAppGlobals.getAppList().size() == 0)
			new GetAppTrailersData().execute();

		//Parameters sent to the LiveRail ad SDK
		parameters = new HashMap<String, String>();

		// Get the video index to load.
		Intent data = getIntent();
		// Missing extras leave index 0 and empty strings. fromPN fills fromPNloop, and the value
		// "yes" selects the notification flow below.
		if (data != null) {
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

		// Notification flow: the previous player's ad outcome arrives as extras, the countdown is
		// shown before anything plays, and the notified video's view is posted for logged-in
		// users.
		if (fromPNloop.equals("yes")) {
			if (data != null) {
				if (data.hasExtra("ad_filled"))
					post_ad_filled = data.getIntExtra("ad_filled", 0);
				if (data.hasExtra("ad_sdk"))
					post_ad_sdk = data.getStringExtra("ad_sdk");
			}
			_isLoop = true;
			_PNloop();

			//Send the view count data to the back-end
			if (preferences.getString("prefUserId", "").length() > 0) {
				new PostVideoView().execute(video_id);
			}
		} else {
			// Progress loader
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			// The temp list is rebuilt as a rotation that starts at the chosen video and wraps
			// around. With 5 entries and index 2 it becomes 2, 3, 4, 0, 1, so startPlayer(0) plays
			// the chosen video first.
			_perkTvAppGlobals.getPopularVideoTempSubPlayList().clear();

			for (int i = received_video_index; i < _perkTvAppGlobals.getPopularVideoSubPlayList().size(); i++)
				_perkTvAppGlobals.getPopularVideoTempSubPlayList().add(_perkTvAppGlobals.getPopularVideoSubPlayList().get(i));

			for (int i = 0; i < received_video_index; i++)
				_perkTvAppGlobals.getPopularVideoTempSubPlayList().add(_perkTvAppGlobals.getPopularVideoSubPlayList().get(i));

			// Play the Video.
			startPlayer(0);
		}

		// Register Broadcast Receivers.
		finishReceiver = new FinishReceiver();
		// A broadcast with this action finishes this player; both ad-block handlers below send it
		// themselves before opening AdBlockerActivity.
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
		// Connectivity changes toggle the no-internet layout, which showInactivityDialog checks
		// whenever a countdown starts.
		registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));

		// Start the auto refresh timer that runs SettingsAsync every 30 minutes.
		final Handler handler = new Handler();
		settingTimer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							SettingsAsync settingsAsync = new SettingsAsync(PopularVideoPlayer.this);
							settingsAsync.execute();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// Schedule the timer, after the first 30 minutes the TimerTask will run
		// every 30 minutes
		settingTimer.schedule(doAsynchronousTask, 1800000, 1800000); // 30Minutes
	}

	/**
	 * Creation of CountDown View for video countdown before playing the next video
	 *
	 * @return Returns the countdown view.
	 */
	View createCountDownView() {
		// Create Countdown view
		_countdownView = new CustomCountdownView(this);
		RelativeLayout.LayoutParams txtCountDownParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_countdownView.setLayoutParams(txtCountDownParam);
		_countdownView.invalidate();
		return _countdownView;

	}

	/**
	 * Unregisters the receivers and cancels the settings timer
	 */
	@Override
	protected void onDestroy() {
		// internetReceiver is unregistered in its own try, so a failure there cannot skip the
		// other two receivers. The settings timer is cancelled so it stops posting refreshes for a
		// finished activity.
		super.onDestroy();

		// Unregister Broadcast Receivers.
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

		if (settingTimer != null) {
			settingTimer.cancel();
			settingTimer = null;
		}
	}

	PackageInfo pInfo = null;

	@Override
	public void onBackPressed() {
		// Back is handled inside the player only while online, outside the countdown and with no
		// loading spinner. Otherwise any countdown is cancelled and the main screen is brought
		// forward.
		if (Utils.isNetworkAvailable(getApplicationContext()) && postVideoLayout.getVisibility() != View.VISIBLE
				&& progressBar.getVisibility() != View.VISIBLE) {
			//Lock the back button until the first 10% of the video has been played
			if (adView == null) {
				// While a LiveRail ad view exists, back presses are ignored. The lock compares
				// whole seconds played with a tenth of the duration in seconds: for 120000 ms the
				// limit is 12, so at 5000 ms, 5 < 12 keeps back locked and removes the controller.
				// Before onPrepared the duration is 0, so the check does not lock.
				try {
					if (perkVideoView != null && perkVideoView.getCurrentPosition() / 1000 < (video_duration / 10000))
					{
						perkVideoView.setMediaController(null);
						back_button_clickable = false;
					} else
						back_button_clickable = true;
				} catch (Exception e1) {
					back_button_clickable = true;
				}
				if (back_button_clickable) {

					// An allowed back press ends the current video early. It posts the view for
					// logged-in users and shows the same countdown screen that playback completion
					// would show.
					if (perkVideoView != null) {
						perkVideoView.stopPlayback();
					}
					if (!timer_active) {
						//If Ad is present in the screen, stop it.
						if (adView != null) {
							adView.stopAd();
						}

						destroyPerkMediaPlayer();

						try {
							//Post the View count only based on log-in
							if (preferences.getString("prefUserId", "").length() > 0) {
								new PostVideoView().execute(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getId());
							}

							//Background task for waterfall data.
							Waterfall waterfall = new Waterfall(PopularVideoPlayer.this);
							waterfall.execute();

							// After the last entry of the temp list, the countdown leads to the
							// first app trailer instead of another popular video.
							if (current_video_index + 1 >= _perkTvAppGlobals.getPopularVideoTempSubPlayList().size()) {

								// Set the Post Video view layout visible
								postVideoLayout.setVisibility(View.VISIBLE);
								tokenButtonsetup();

								Utils.fireEvent("Video Countdown Screen");
								_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-countdown");

								try {
									//Load the previous watched video thumbnail.
									if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
										iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
											Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
											.resize(240, 92).into(iv_prev_video_thumbnail);
									} else
										iv_prev_video_thumbnail.setVisibility(View.GONE);

									iv_next_video_thumbnail.setVisibility(View.VISIBLE);
									//The next video is the first app trailer.
									if (_perkTvAppGlobals.getAppList().get(0).getThumbnail().length() > 0)
										Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getAppList().get(0).getThumbnail())
										.resize(240, 92).into(iv_next_video_thumbnail);
								} catch (Exception e) {
								}

								// 9 s countdown that ticks every second. tempTimer keeps the
								// remaining milliseconds so onResume can restart it from there,
								// and onFinish sets the looping flag so the trailer player keeps
								// the session start.
								post_video_timer = new CountDownTimer(9000, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										tv_countdown.setText("" + millisUntilFinished / 1000);
										tempTimer = millisUntilFinished;
										_countdownView.setProgress(millisUntilFinished / 1000);
									}

									@Override
									public void onFinish() {
										_perkTvAppGlobals.setPlayerLoopingFlag(true);
										_isSwitching = true;
										Intent intent = new Intent(PopularVideoPlayer.this, AppVideoPlayerActivity.class);
										intent.putExtra("app_index", 0);
										startActivity(intent);
										finish();
									}
								}.start();
								timer_active = true;

								// Runs each time a countdown starts and may open InactivityDialog
								// over it.
								showInactivityDialog();

							} else {
								destroyPerkMediaPlayer();
								// Set the Post Video view layout visible
								postVideoLayout.setVisibility(View.VISIBLE);
								tokenButtonsetup();

								Utils.fireEvent("Video Countdown Screen");
								_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-countdown");

								try {
									if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
										iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
											Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
											.resize(240, 92).into(iv_prev_video_thumbnail);
									} else
										iv_prev_video_thumbnail.setVisibility(View.GONE);

									// Index + 1 is in range here because this branch runs only
									// when current_video_index + 1 is inside the temp list.
									if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1) != null) {
										iv_next_video_thumbnail.setVisibility(View.VISIBLE);
										if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail().length() > 0)
											Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail())
											.resize(240, 92).into(iv_next_video_thumbnail);
									} else
										iv_next_video_thumbnail.setVisibility(View.GONE);

								} catch (Exception e) {
								}
								//Play the next available video
								//after 9 seconds of count down
								post_video_timer = new CountDownTimer(9000, 1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										tv_countdown.setText("" + millisUntilFinished / 1000);
										tempTimer = millisUntilFinished;
										_countdownView.setProgress(millisUntilFinished / 1000);
									}

									@Override
									public void onFinish() {
										timer_active = false;
										postVideoLayout.setVisibility(View.GONE);
										// Initializes the movie player
										initPerkMediaPlayer();
										// The index moves forward only when the countdown ends, so
										// startPlayer gets the next rotated entry.
										current_video_index++;
										startPlayer(current_video_index);
									}
								}.start();

								timer_active = true;

								showInactivityDialog();

							}
						} catch (Exception e) {
							// Any failure while building the countdown screen sends the user back
							// to the main screen with the back flag set.
							_perkTvAppGlobals.setPopularPlayerBackButtonFlag(true);
							Intent intent = new Intent(this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish();
						}
					}
				}
			}
		} else {
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}

			_perkTvAppGlobals.setPopularPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(this, MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();
		}
	}

	/**
	 * Does nothing if a view already exists, so callers can call it before every play.
	 * destroyPerkMediaPlayer nulls the field, so the next call builds a fresh view with fresh
	 * listeners.
	 */
	private void initPerkMediaPlayer() {
		if (perkVideoView == null) {
			//Initialize the player again and add it as a child of the player layout.
			perkVideoView = new PerkVideoView(this);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(perkVideoView, adViewLayoutParams);
			perkVideoView.bringToFront();

			// The controller is bound here but attached only by the touch listener once a tenth of
			// the video has played, so seeking is unavailable before that.
			perkMediaController.setAnchorView(perkVideoView);
			perkMediaController.setMediaPlayer(perkVideoView);

			perkVideoView.setOnErrorListener(videoViewOnErrorListener);
			perkVideoView.setOnCompletionListener(videoViewOnCompletionListener);
			perkVideoView.setOnPreparedListener(videoviewOnPreparedListener);
			perkVideoView.setMediaController(null);
			perkVideoView.setPlayPauseListener(new PerkVideoView.PlayPauseListener() {
				@Override
				public void onPlay() {
				}

				@Override
				public void onPause() {
					Utils.fireEvent("Movie Player - Pause");
				}

				@Override
				public void onSeekTo(boolean ffwdrwd) {
					// ffwdrwd true is logged as seeking backward. The first seek after the
					// controller is shown is logged in either direction and clears the visibility
					// flag. Later seeks are logged only when the direction differs from the last
					// one stored in _viceVersaSeeking.
					if (ffwdrwd && _perkTvAppGlobals.getMCVisibility()) {
						_perkTvAppGlobals.setMCVisibility(false);
						Utils.fireEvent("Movie Player - Seeking backward");
					} else if (!ffwdrwd && _perkTvAppGlobals.getMCVisibility()) {
						_perkTvAppGlobals.setMCVisibility(false);
						Utils.fireEvent("Movie Player - Seeking forward");
					} else if (_viceVersaSeeking != ffwdrwd) {
						if (ffwdrwd)
							Utils.fireEvent("Movie Player - Seeking backward");
						else
							Utils.fireEvent("Movie Player - Seeking forward");
					}

					_viceVersaSeeking = ffwdrwd;
				}
			});
			// Returns false so the touch still reaches the video view. Each touch re-applies the
			// 10% rule, detaching the controller early on and reattaching it afterwards so it is
			// shown only when allowed.
			perkVideoView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent arg1) {

					try {
						if (perkVideoView.getCurrentPosition() / 1000 < (video_duration / 10000))
						{
							perkVideoView.setMediaController(null);
							back_button_clickable = false;
						} else
						{
							back_button_clickable = true;
							perkVideoView.setMediaController(null);
							perkVideoView.setMediaController(perkMediaController);
						}
					} catch (Exception e) {
						e.printStackTrace();
						back_button_clickable = true;
						perkVideoView.setMediaController(null);
						perkVideoView.setMediaController(perkMediaController);
					}
					return false;
				}
			});
		}
	}

	/**
	 * Detaches every listener before removing the view, so a late callback from the discarded
	 * player cannot run these handlers. It then nulls the field so initPerkMediaPlayer rebuilds
	 * the view.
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
	 * Start the ad waterfall for the video at the received index,
	 * or finish if the index is out of the playlist.
	 *
	 * @param index the index of the video list.
	 */
	private void startPlayer(int index) {
		//Resetting all the variables whenever called.
		_fallbackCount = 0;
		current_video_index = index;
		// A new video starts at its beginning: the saved position is for resuming the one paused.
		AppConstants.videoResumePos = 0;

		// An empty list or an index past its end (for example 5 in a 5-entry list) finishes the
		// activity. Otherwise the inventory event is counted and the waterfall starts with its
		// first network.
		if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().size() > 0 && _perkTvAppGlobals.getPopularVideoTempSubPlayList().size() > index) {
			Utils.perkalyticsInventoryEvent("between_videos");
			newFallback();
		} else {
			finish();
		}
	}

	/**
	 * On the Pause of this view cancel the countdown or pause the video
	 */
	@Override
	protected void onPause() {
		super.onPause();

		//Stop the countdown when it is shown, otherwise pause the video
		//and keep its resume position
		if (postVideoLayout.getVisibility() == View.VISIBLE) {
			// The countdown is cancelled here and rebuilt in onResume from tempTimer, because a
			// CountDownTimer cannot be paused.
			if (post_video_timer != null)
				post_video_timer.cancel();
		} else {
			// A LiveRail ad in the view is left alone. Only the video's position is saved to
			// AppConstants.videoResumePos for onResume.
			if (adView == null) {
				if (perkVideoView != null) {
					AppConstants.videoResumePos = perkVideoView.getCurrentPosition();
					perkVideoView.pause();
					perkMediaController.hide();
				}
			}
		}
	}

	/**
	 * "yes" while the player is in the notification flow. The countdown's end and the next-video
	 * click clear it, after which the playlist rules apply.
	 */
	private String fromPNloop = "";

	/**
	 * On the Resuming of this view restart the countdown or resume the video
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Returning here clears the switch marker, so the next user interaction resets the session
		// again.
		if (_isSwitching)
			_isSwitching = false;

		//If its Sweepstakes landing page even before resuming this page, finish it
		if (_perkTvAppGlobals.getSweepstakesFlag()) {
			// A set sweepstakes flag closes this player as soon as it comes back to the front.
			finish();
			return;
		}

		if (fromPNloop.equals("yes")) {
			//The flow is on resuming, check the log in status
			if (!_isLoop) {
				// On later resumes, a notification countdown stopped by onPause restarts with the
				// time left. In this flow the previous thumbnail is the notified video, and the
				// next one is entry 0 of the temp list.
				if (postVideoLayout.getVisibility() == View.VISIBLE) {
					if (preferences.getString("prefUserId", "").length() > 0) {
						try {
							if (thumbnail != null) {
								iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
								if (thumbnail.length() > 0)
									Picasso.with(this).load(thumbnail).resize(240, 92).into(iv_prev_video_thumbnail);
								iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
							} else
								iv_prev_video_thumbnail.setVisibility(View.GONE);

							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
								iv_next_video_thumbnail.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
									Picasso.with(this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail()).resize(240, 92).into(iv_next_video_thumbnail);
							} else
								iv_next_video_thumbnail.setVisibility(View.GONE);
						} catch (Exception e) {
						}

						try {
							// tempTimer holds the milliseconds left at the last tick before
							// onPause, so the countdown continues instead of restarting at 9 s.
							post_video_timer = new CountDownTimer(tempTimer, 1000) {
								@Override
								public void onTick(long millisUntilFinished) {
									tv_countdown.setText("" + millisUntilFinished / 1000);
									tempTimer = millisUntilFinished;
									_countdownView.setProgress(millisUntilFinished / 1000);
								}

								@Override
								public void onFinish() {
									fromPNloop = "";
									thumbnail = "";
									video_url = "";
									timer_active = false;
									postVideoLayout.setVisibility(View.GONE);
									// Initializes the movie player
									initPerkMediaPlayer();
									startPlayer(current_video_index);
								}
							}.start();
							timer_active = true;

							showInactivityDialog();

						} catch (Exception e) {

						}
					} else {
						// Logged-out users go to the main screen with the caller extra instead of
						// a countdown.
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("caller", "movie_trailer_player");
						startActivity(intent);
						finish();
					}
				}
			} else {
				// Clears the marker set by onCreate, so later resumes restart the countdown.
				_isLoop = false;
			}

		} else {
			if (postVideoLayout.getVisibility() == View.VISIBLE) {
				try {
					// Same split as in onNextVideo: the last entry leads to the first app trailer
					// and any other entry to the next one, both resumed from tempTimer.
					if (current_video_index + 1 >= _perkTvAppGlobals.getPopularVideoTempSubPlayList().size()) {

						try {
							//Get the previous watched video and the next video thumbnail
							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
								iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
									Picasso.with(this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
									.resize(240, 92).into(iv_prev_video_thumbnail);
							} else
								iv_prev_video_thumbnail.setVisibility(View.GONE);

							iv_next_video_thumbnail.setVisibility(View.VISIBLE);
							//The next video is the first app trailer
							if (_perkTvAppGlobals.getAppList().get(0).getThumbnail().length() > 0)
								Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getAppList().get(0).getThumbnail())
								.resize(240, 92).into(iv_next_video_thumbnail);
						} catch (Exception e) {
						}

						post_video_timer = new CountDownTimer(tempTimer, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								tv_countdown.setText("" + millisUntilFinished / 1000);
								tempTimer = millisUntilFinished;
								_countdownView.setProgress(millisUntilFinished / 1000);
							}

							@Override
							public void onFinish() {
								_isSwitching = true;
								_perkTvAppGlobals.setPlayerLoopingFlag(true);
								Intent intent = new Intent(PopularVideoPlayer.this, AppVideoPlayerActivity.class);
								intent.putExtra("app_index", 0);
								startActivity(intent);
								finish();
							}
						}.start();
						timer_active = true;

						showInactivityDialog();

					} else {
						try {
							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
								iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
									Picasso.with(this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail()).resize(240, 92).into(iv_prev_video_thumbnail);
							} else
								iv_prev_video_thumbnail.setVisibility(View.GONE);

							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1) != null) {
								iv_next_video_thumbnail.setVisibility(View.VISIBLE);
								if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail().length() > 0)
									Picasso.with(this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail()).resize(240, 92).into(iv_next_video_thumbnail);
							} else
								iv_next_video_thumbnail.setVisibility(View.GONE);

						} catch (Exception e) {
						}

						post_video_timer = new CountDownTimer(tempTimer, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								tv_countdown.setText("" + millisUntilFinished / 1000);
								tempTimer = millisUntilFinished;
								_countdownView.setProgress(millisUntilFinished / 1000);
							}

							@Override
							public void onFinish() {
								timer_active = false;
								postVideoLayout.setVisibility(View.GONE);
								// Initializes the movie player
								initPerkMediaPlayer();
								current_video_index++;
								startPlayer(current_video_index);
							}
						}.start();
						timer_active = true;

						showInactivityDialog();

					}
				} catch (Exception e) {

				}

			} else {

				// With no LiveRail ad in the view, either YuMe starts again after stoppedYume or
				// the video continues. A resume position stored in the application globals wins
				// over the one saved by onPause, and it is set back to 0 once used.
				if (adView == null) {
					if (_yumePaused) {
						_yumePaused = false;
						initYuMe();

					} else {
						if (perkVideoView != null) {
							if (_perkTvAppGlobals.getResumePos() > 0) {
								perkVideoView.seekTo(_perkTvAppGlobals.getResumePos());
								_perkTvAppGlobals.setResumePos(0);
							} else
								perkVideoView.seekTo(AppConstants.videoResumePos);
							perkVideoView.start();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the countdown screen before the next video
	 */

	void onNextVideo(boolean postVideoCall) {
		// postVideoCall is true on completion, so a view is posted, and false after a playback
		// error. The Waterfall task starts before every countdown, and logged-out users leave for
		// the main screen instead.
		if (perkVideoView != null) {
			perkVideoView.stopPlayback();
		}
		//Only for logged in users
		if (preferences.getString("prefUserId", "").length() > 0) {
			try {
				if (postVideoCall)
					new PostVideoView().execute(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getId());
				//Background task for handling waterfall service.
				Waterfall waterfall = new Waterfall(PopularVideoPlayer.this);
				waterfall.execute();
				if (current_video_index + 1 >= _perkTvAppGlobals.getPopularVideoTempSubPlayList().size()) {

					// Set the Post Video view layout visible
					destroyPerkMediaPlayer();
					postVideoLayout.setVisibility(View.VISIBLE);
					tokenButtonsetup();

					Utils.fireEvent("Video Countdown Screen");
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-countdown");
					try {
						//Load the last watched thumbnail
						if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
							iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
								Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
								.resize(240, 92).into(iv_prev_video_thumbnail);
						} else
							iv_prev_video_thumbnail.setVisibility(View.GONE);
						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						//The next video is the first app trailer
						if (_perkTvAppGlobals.getAppList().get(0).getThumbnail().length() > 0)
							Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getAppList().get(0).getThumbnail())
							.resize(240, 92).into(iv_next_video_thumbnail);
					} catch (Exception e) {
					}

					post_video_timer = new CountDownTimer(9000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							tv_countdown.setText("" + millisUntilFinished / 1000);
							tempTimer = millisUntilFinished;
							_countdownView.setProgress(millisUntilFinished / 1000);
						}

						@Override
						public void onFinish() {
							_perkTvAppGlobals.setPlayerLoopingFlag(true);
							_isSwitching = true;
							Intent intent = new Intent(PopularVideoPlayer.this, AppVideoPlayerActivity.class);
							intent.putExtra("app_index", 0);
							startActivity(intent);
							finish();
						}
					}.start();
					timer_active = true;

					showInactivityDialog();

				} else {
					destroyPerkMediaPlayer();
					// Set the Post Video view layout visible
					postVideoLayout.setVisibility(View.VISIBLE);
					tokenButtonsetup();

					Utils.fireEvent("Video Countdown Screen");
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-countdown");

					try {
						if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
							iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
								Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
								.resize(240, 92).into(iv_prev_video_thumbnail);
						} else
							iv_prev_video_thumbnail.setVisibility(View.GONE);

						if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1) != null) {
							iv_next_video_thumbnail.setVisibility(View.VISIBLE);
							if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail().length() > 0)
								Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index + 1).getThumbnail())
								.resize(240, 92).into(iv_next_video_thumbnail);
						} else
							iv_next_video_thumbnail.setVisibility(View.GONE);
					} catch (Exception e) {
					}

					post_video_timer = new CountDownTimer(9000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							tv_countdown.setText("" + millisUntilFinished / 1000);
							tempTimer = millisUntilFinished;
							_countdownView.setProgress(millisUntilFinished / 1000);
						}

						@Override
						public void onFinish() {
							timer_active = false;
							postVideoLayout.setVisibility(View.GONE);
							// Initializes the movie player
							initPerkMediaPlayer();
							current_video_index++;
							startPlayer(current_video_index);
						}
					}.start();
					timer_active = true;

					showInactivityDialog();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("caller", "movie_trailer_player");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Shows the countdown screen when the player is opened from a push notification
	 */
	private void _PNloop() {
		if (perkVideoView != null) {
			perkVideoView.stopPlayback();
		}
		// Back is unlocked and the index is set to 0 of the temp list as it is in the application
		// globals, which is what plays when this countdown ends. The notified video itself is
		// shown as the previous thumbnail.
		back_button_clickable = true;
		current_video_index = 0;
		//Only for logged in users
		if (preferences.getString("prefUserId", "").length() > 0) {
			try {
				destroyPerkMediaPlayer();
				// Set the Post Video view layout visible
				postVideoLayout.setVisibility(View.VISIBLE);
				tokenButtonsetup();

				Utils.fireEvent("Video Countdown Screen");
				_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-countdown");

				try {
					if (thumbnail != null) {
						iv_prev_video_thumbnail.setVisibility(View.VISIBLE);
						if (thumbnail.length() > 0)
							Picasso.with(PopularVideoPlayer.this).load(thumbnail).resize(240, 92).into(iv_prev_video_thumbnail);
					} else
						iv_prev_video_thumbnail.setVisibility(View.GONE);

					if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
						iv_next_video_thumbnail.setVisibility(View.VISIBLE);
						if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail().length() > 0)
							Picasso.with(PopularVideoPlayer.this).load(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getThumbnail())
							.resize(240, 92).into(iv_next_video_thumbnail);
					} else
						iv_next_video_thumbnail.setVisibility(View.GONE);
				} catch (Exception e) {
				}

				post_video_timer = new CountDownTimer(9000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						tv_countdown.setText("" + millisUntilFinished / 1000);
						tempTimer = millisUntilFinished;
						_countdownView.setProgress(millisUntilFinished / 1000);
					}

					@Override
					public void onFinish() {
						// Clearing the notification fields ends that flow. startPlayer then keeps
						// index 0 rather than moving past it.
						fromPNloop = "";
						thumbnail = "";
						video_url = "";
						timer_active = false;
						postVideoLayout.setVisibility(View.GONE);
						// Initializes the movie player
						initPerkMediaPlayer();
						startPlayer(current_video_index);
					}
				}.start();
				timer_active = true;

				showInactivityDialog();

			} catch (Exception e) {

			}
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("caller", "movie_trailer_player");
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the ad overlay label when animFadeOut ends; the fade starts 5 s after a LiveRail
		// impression.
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
		// Next, Watch-next and the next thumbnail all cancel the countdown and start at once what
		// the countdown would have started at its end.
		if (v == btn_next_overlay || v == btn_watch_next || v == iv_next_video_thumbnail) {
			if (v == btn_next_overlay)
				Utils.fireEvent("Video Countdown Screen - Next video button click");
			else
				Utils.fireEvent("Video Countdown Screen - Play button click");
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}
			// After the last video the countdown announced the first app trailer, as its end does.
			// From a notification it announced entry 0, which plays.
			if (!fromPNloop.equals("yes")
					&& current_video_index + 1 >= _perkTvAppGlobals.getPopularVideoTempSubPlayList().size()) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent intent = new Intent(PopularVideoPlayer.this, AppVideoPlayerActivity.class);
				intent.putExtra("app_index", 0);
				startActivity(intent);
				finish();
				return;
			}
			try {
				timer_active = false;
				// This call is to hide the countdown layout
				postVideoLayout.setVisibility(View.GONE);
				initPerkMediaPlayer(); // Initializes the movie player

				// The notification fields are cleared as when the countdown ends.
				if (fromPNloop.equals("yes")) {
					fromPNloop = "";
					thumbnail = "";
					video_url = "";
				} else
					current_video_index++;
				startPlayer(current_video_index);
			} catch (Exception e) {
				// If starting fails, the fallback moves on one more entry and calls startPlayer,
				// which finishes the activity when the index runs past the list.
				timer_active = false;
				// This call is to hide the countdown layout
				postVideoLayout.setVisibility(View.GONE);
				initPerkMediaPlayer(); // Initializes the movie player

				current_video_index++;
				startPlayer(current_video_index);
			}
		} else if (v == btn_replay_overlay || v == btn_replay || v == iv_prev_video_thumbnail) {
			if (v == btn_replay_overlay)
				Utils.fireEvent("Video Countdown Screen - Previous video button click");
			else
				Utils.fireEvent("Video Countdown Screen - Replay button click");
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}

			// A notification replay hands the notified URL and thumbnail to SingleVideoActivity. A
			// playlist replay starts the same index again, ads included, because startPlayer
			// restarts the waterfall.
			if (fromPNloop.equals("yes")) {
				Intent intent = new Intent(getApplicationContext(), SingleVideoActivity.class);
				intent.putExtra("app_download_link", "");
				intent.putExtra("thumbnail", thumbnail);
				intent.putExtra("video_type", "video_trailer");
				intent.putExtra("video_url", video_url);
				startActivity(intent);
				finish();
			} else {
				try {
					timer_active = false;
					// This call is to hide the countdown layout
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer(); // Initializes the movie player

					startPlayer(current_video_index);
				} catch (Exception e) {
					timer_active = false;
					// This call is to hide the countdown layout
					postVideoLayout.setVisibility(View.GONE);
					initPerkMediaPlayer(); // Initializes the movie player

					current_video_index++;
					startPlayer(current_video_index);
				}
			}

		} else if (v == tv_home_countdown) {
			Utils.fireEvent("Video Countdown Screen - Back button click");
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}

			_perkTvAppGlobals.setPopularPlayerBackButtonFlag(true);
			Intent trailerIntent = new Intent(this, MainActivity.class);
			trailerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(trailerIntent);
			finish();

		} else if (v == ib_likeOFF) {
			// Rating needs a logged-in user. Both buttons become unclickable, so one rating is
			// sent per countdown until tokenButtonsetup enables them again. The third argument is
			// "1" for thumbs up and "0" for thumbs down.
			if (preferences.getString("prefUserId", "").length() > 0) {
				ib_likeOFF.setVisibility(View.GONE);
				ib_likeON.setVisibility(View.VISIBLE);
				ib_dislikeOFF.setClickable(false);
				ib_likeOFF.setClickable(false);
				try {
					// Arguments: access token, video id, thumb

					new PostTokenData().execute(preferences.getString("prefAccess_token", ""), 
							fromPNloop.equals("yes") ? video_id : _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getId(), "1");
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
					new PostTokenData().execute(preferences.getString("prefAccess_token", ""), 
							fromPNloop.equals("yes") ? video_id : _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getId(), "0");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Utils.fireEvent("rateVideo_thumbsDown");
				_perkTvAppGlobals._AppEvents("rateVideo_thumbsDown");
			}
		} else if (v == ib_help) {
			Intent intent = new Intent(this, TokenHelp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	}

	/*
	 * Common set up for buttons after completion of the video
	 */
	private void tokenButtonsetup() {
		// Resets the rating buttons to unrated and clickable each time a countdown screen appears.
		ib_likeOFF.setVisibility(View.VISIBLE);
		ib_likeON.setVisibility(View.GONE);
		ib_dislikeOFF.setVisibility(View.VISIBLE);
		ib_dislikeON.setVisibility(View.GONE);
		ib_dislikeOFF.setClickable(true);
		ib_likeOFF.setClickable(true);
	}

	/**
	 * This helper method is for setting up the currency value to be displayed on each video.
	 *
	 * @param points the point balance to display
	 */
	private void setCurrency(String points) {
		try {
			// Balances above 9999 use 17sp text and others 21sp. Above 999999 the value is shown
			// in thousands with integer division, so 1234567 shows as 1234k. A non-numeric string
			// throws before anything changes and is only logged.
			int actual_points = Integer.parseInt(points);
			if (actual_points > 9999)
				tv_currency_countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			else
				tv_currency_countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

			if (actual_points > 999999) {
				actual_points = actual_points / 1000;
				tv_currency_countdown.setText(actual_points + "k");
			} else
				tv_currency_countdown.setText(points);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if the video/app session has expired and shows the inactivity dialog.
	 * The same dialog is shown when there is no data connectivity.
	 */
	private void showInactivityDialog() {
		try {
			//Inactivity comes here for user related session
			if (AppConstants.bonusAds == 1) {
				if (AppConstants.active_duration.length() > 0 && !AppConstants.active_duration.equalsIgnoreCase("null")) {
					if (System.currentTimeMillis() - preferences.getLong("loopingSessionTime", 0) > Long.parseLong(AppConstants.active_duration) * 1000) {
						AppConstants._idleActivated = true;
					} else {
						AppConstants._idleActivated = false;
					}
				} else {
					AppConstants._idleActivated = false;
				}
			}
			// A timeout that is empty, "null" or "0" disables this check. Otherwise, once the
			// session is older than that many seconds, the cache is trimmed and InactivityDialog
			// opens.
			if (AppConstants.video_session_timeout.length() > 0 && !AppConstants.video_session_timeout.equalsIgnoreCase("null") && !AppConstants.video_session_timeout.equals("0")) {
				if (System.currentTimeMillis() - preferences.getLong("loopingSessionTime", 0) > Long.parseLong(AppConstants.video_session_timeout) * 1000) {
					try {
						Utils.trimCache(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(this, InactivityDialog.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			}
			//No internet connection
			if(nointernet_layout.getVisibility()==View.VISIBLE){
				// Being offline while a countdown starts opens the same dialog in its no-internet
				// mode. _isSwitching keeps the interaction that follows from resetting the
				// session.
				AppConstants._noInternetDialog=true;
				_isSwitching=true;
				Intent intent = new Intent(this, InactivityDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		// Reset the looping session on user interaction
		if (!_adRunning)
			if (_isSwitching)
				_isSwitching = false;
			else {
				// A touch or key press reaches this point only when no activity-based ad is
				// running and no screen switch has just happened; it then starts the session clock
				// again. A pending switch marker is cleared instead.
				_perkTvAppGlobals.setPlayerLoopingFlag(false);
				editor.putLong("loopingSessionTime", System.currentTimeMillis());
				editor.commit();
				AppConstants._idleActivated = false;
			}
	}

	//region Non-intent based calls to Ad SDKs
	/*
	 * After the ad, start the bonus ad player or play the current video
	 */
	private void adFinish() {
		// Reports to the perkalytics inventory whether the network in post_ad_sdk filled the
		// between-videos slot, before anything plays.
		if (post_ad_filled == 1)
			Utils.perkalyticsEvent(post_ad_sdk, true, "between_videos");
		else
			Utils.perkalyticsEvent(post_ad_sdk, false, "between_videos");


		_adRunning = false;

		// The bonus player gets the current video's tags and returns with result code 111, which
		// onActivityResult answers by playing the video. When idle or with bonus ads off, the
		// video plays right away.
		if (!AppConstants._idleActivated && AppConstants.bonusAds == 1) {
			//Ad will be initiated from here upto this point, so the inactivity timer has to be put aside
			_isSwitching = true;
			Intent i = new Intent(PopularVideoPlayer.this, BonusAdPlayer.class);
			i.putExtra("tag", _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getTags());
			startActivityForResult(i, 111);
		} else {
			initPerkMediaPlayer();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			postVideoLayout.setVisibility(View.GONE);
			back_button_clickable = false;
			try {
				if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
					String uri;
					// LOW_BANDWIDTH selects the entry's low-quality URL instead of the normal one.
					if (preferences.getBoolean("LOW_BANDWIDTH", false))
						uri = _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getLowUrl();
					else
						uri = _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getUrl();
					perkVideoView.setVideoURI(Uri.parse(uri));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				// If the entry is missing or playback cannot start, the flow jumps to the first
				// app trailer instead of stalling.
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent intent = new Intent(this, AppVideoPlayerActivity.class);
				intent.putExtra("app_index", 0);
				startActivity(intent);
				finish();
			}
		}
	}

	/*
	 * Initialize the LiveRail ad player
	 */
	private void initLiverailAd(String unit_id) {
		// Only one LiveRail view exists at a time: the stop and error handlers null adView so the
		// next call can build a new one. The spinner stays up until the impression event.
		if (adView == null) {
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView = new AdView(this);
			adView.setDebug(false);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(adView, adViewLayoutParams);
			adView.addEventListener("AdLoaded", onAdLoaded);
			adView.addEventListener("AdImpression", onAdImpression);
			adView.addEventListener("AdStopped", onAdStopped);
			adView.addEventListener("AdError", onAdError);
			parameters.put("LR_PUBLISHER_ID", unit_id);
			parameters.put("LR_LAYOUT_SKIN_MESSAGE", "Perk TV Ads | {COUNTDOWN} seconds.");
			parameters.put("LR_VERTICALS", "");
			//The available tag parameters are used here
			StringBuilder lrTags = new StringBuilder("");
			// LR_TAGS is a comma list built in a fixed order: optional flag tags first, then
			// "livetv", then the video's own tags. With no flag tags and video tags "news" it is
			// "livetv,news".
			if (preferences.getBoolean("u21", false)) {
				lrTags.append("u21");
			}
			if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
				if (lrTags.length() == 0) {
					lrTags.append("8675309");
				} else {
					lrTags.append(",8675309");
				}
			}
			if (Utils.findBinary("su")) {
				if (lrTags.length() == 0) {
					lrTags.append("8675307");
				} else {
					lrTags.append(",8675307");
				}
			}
			if (lrTags.length() == 0) {
				lrTags.append("livetv");
			} else {
				lrTags.append(",livetv");
			}
			if (lrTags.length() == 0) {
				lrTags.append(_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getTags());
			} else {
				lrTags.append("," + _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getTags());
			}
			parameters.put("LR_TAGS", lrTags.toString());
			parameters.put("LR_DURATION", AppConstants.lr_duration);
			adView.initAd(parameters);
		}
	}

	//region Liverail Events
	/*
	 * When the LiveRail ad has stopped.
	 */
	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent arg0) {
			// A stopped ad counts as filled. The view is removed and nulled before adFinish, so
			// later back presses and resumes see no ad.
			post_ad_filled = 1;
			post_ad_sdk = "liverail";
			Log.d(TAG, "VPAID Event AdStopped");
			layout.removeView(adView);
			adView = null;
			adFinish();
		}
	};

	/*
	 * When the LiveRail ad encountered an error
	 */
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent arg0) {
			Log.d(TAG, "VPAID Event AdError");
			// The failed view is dropped, then an ad-block check decides what happens. If blocking
			// is found, this player finishes, the finish broadcast is sent and AdBlockerActivity
			// opens; otherwise the next waterfall entry is tried.
			layout.removeView(adView);
			adView = null;
			Utils.fireEvent("LiveRail Ad Error");
			PerkSecurity.detectAdBlock(PopularVideoPlayer.this, "ad4.liverail.com", new PerkSecurity.PerkSecurityCallback()
			{
				@Override
				public void completionHandler(boolean isAdblockerEnabled) {
					if(isAdblockerEnabled){
						finish();
						sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
						startActivity(new Intent(PopularVideoPlayer.this, AdBlockerActivity.class).putExtra("url", "ad4.liverail.com"));
					}else{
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

	/*
	 * When the LiveRail ad is loaded.
	 */
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent arg0) {
			Log.d(TAG, "VPAID Event AdLoaded");
			// Brings the ad above the video and starts it; back stays locked while it plays.
			postVideoLayout.setVisibility(View.GONE);
			adView.bringToFront();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView.startAd();
			back_button_clickable = false;
		}
	};

	/*
	 * When the LiveRail ad impression is counted.
	 */
	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent arg0) {
			Log.d(TAG, "VPAID Event AdImpression");
			// Once the impression counts, the spinner hides and the ad overlay label shows for 5
			// s, then fades out through animFadeOut.
			postVideoLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
			back_button_clickable = false;
			tv_adOverlay_movieVidePlayer.setVisibility(View.VISIBLE);
			tv_adOverlay_movieVidePlayer.bringToFront();
			new CountDownTimer(5000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					tv_adOverlay_movieVidePlayer.startAnimation(animFadeOut);
				}
			}.start();
		}
	};

	//endregion
	//endregion

	//region Intent based Ad SDK calls
	/*
	 * Initialize the Global ad player for Post video play
	 */
	private void initAerservAd(String unit_id) {
		// Activity-based ads set _adRunning so touches during the ad do not restart the session.
		// Each network uses its own request code, which onActivityResult maps back to the
		// network's name.
		_adRunning = true;

		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, AerservAdActivity.class);
		intent.putExtra("tags", _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getTags());
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 99);
	}

	/*
	 * Initialize the Global ad player for Post video play
	 */
	private void initBrightRoll(String unit_id) {
		_adRunning = true;

		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, BrightrollAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 100);
	}

	private void initIMA(String unit_id) {
		_adRunning = true;

		Intent intent = new Intent(this, GoogleInteractivemedia.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 101);
	}

	private void initTremor(String unit_id) {
		_adRunning = true;

		Intent intent = new Intent(this, TremorAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 103);
	}

	private void initRhythm(String unit_id) {
		_adRunning = true;

		Intent intent = new Intent(this, RhythmAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 104);
	}
	//endregion

	//region Unique definitions for Yume Interface calls
	public Context getAppContext() {
		return getApplicationContext();
	}

	public Context getActivityContext() {
		return this;
	}

	/*
	 * Start the YuMe ad activity
	 */
	public void startYuMeAdsActivity()
	{
		// Started without a request code, so onActivityResult receives nothing from this screen.
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, YuMeAdView.class);
		startActivity(intent);
	}

	/*
	 * Initializing YuMe on its own
	 **/
	private void initYuMe() {
		_adRunning = true;

		progressBar.setVisibility(View.VISIBLE);
		yumeInterface = YuMeInterface.getYuMeInterface();
		yumeInterface.setHomeView(this);

		// A failed SDK start counts as a YuMe failure and moves the waterfall on.
		boolean bInitSuccess = yumeInterface.initYuMeSDK();

		if (bInitSuccess == false) {
			Log.e(TAG, "Error Initializing YuMe SDK.");
			failedYume();
		}
	}

	/**
	 * Complete Yume
	 */
	public void completedYume() {
		// The SDK is shut down and the interface dropped before a filled YuMe slot is recorded and
		// playback continues.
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
	 * Failed YuMe
	 */
	public void failedYume()
	{
		if (yumeInterface != null)
		{
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		PerkSecurity.detectAdBlock(PopularVideoPlayer.this, "yumenetworks.com", new PerkSecurity.PerkSecurityCallback()
		{
			@Override
			public void completionHandler(boolean isAdblockerEnabled) {
				if(isAdblockerEnabled){
					finish();
					sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
					startActivity(new Intent(PopularVideoPlayer.this, AdBlockerActivity.class).putExtra("url", "yumenetworks.com"));
				}else{
					_fallbackCount++;
					post_ad_filled = 0;
					post_ad_sdk = "none";
					newFallback();
				}
			}
		});
	}

	/**
	 * Stopped YuMe
	 */
	public void stoppedYume() {
		// A stopped YuMe ad is recorded as unfilled and only sets _yumePaused. Nothing plays until
		// onResume sees the flag and starts YuMe again.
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
		// Handled exactly as a failure.
		failedYume();
	}
	//endregion

	/**
	 * Handle the result of the bonus ad player and the ad activities
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The bonus player's return is matched on result code 111 and handled first; it repeats
		// the play step of adFinish. Other returns are matched on request code: RESULT_OK records
		// that network as filled, and any other result, RESULT_CANCELED included, moves the
		// waterfall on.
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
				if (_perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index) != null) {
					String uri;
					if (preferences.getBoolean("LOW_BANDWIDTH", false))
						uri = _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getLowUrl();
					else
						uri = _perkTvAppGlobals.getPopularVideoTempSubPlayList().get(current_video_index).getUrl();
					perkVideoView.setVideoURI(Uri.parse(uri));
					perkVideoView.requestFocus();
					perkVideoView.start();
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-play-started");
				}
			} catch (Exception e) {
				_perkTvAppGlobals.setPlayerLoopingFlag(true);
				_isSwitching = true;
				Intent intent = new Intent(this, AppVideoPlayerActivity.class);
				intent.putExtra("app_index", 0);
				startActivity(intent);
				finish();
			}
			return;
		}

		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				_adCompleted("aerserv");
			} else {
				_adFailed();
			}
		} else if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				_adCompleted("brightroll");
			} else {
				_adFailed();
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				_adCompleted("ima");
			} else {
				_adFailed();
			}
		} else if (requestCode == 103) {
			if (resultCode == RESULT_OK) {
				_adCompleted("tremor");
			} else {
				_adFailed();
			}
		} else if (requestCode == 104) {
			if (resultCode == RESULT_OK) {
				_adCompleted("rhythms");
			} else {
				_adFailed();
			}
		}
	}

	/**
	 * Handle when ad is completed
	 *
	 * @param network
	 */
	private void _adCompleted(String network) {
		post_ad_filled = 1;
		post_ad_sdk = network;

		adFinish();
	}

	/**
	 * Handle when ad is failed
	 */
	private void _adFailed() {
		// Counting the failure makes newFallback read the next entry of the waterfall list.
		_fallbackCount++;
		post_ad_filled = 0;
		post_ad_sdk = "none";

		newFallback();
	}

	/*
	 * waterfall mechanism to call the corresponding SDK as defined in the feed
	 */
	private void newFallback() {
		// Each waterfall entry is a map whose first key names the network and whose value is its
		// unit id. When the list is used up or an entry is empty, the video plays with no ad: with
		// 3 entries, _fallbackCount 3 goes straight to adFinish.
		if (_perkTvAppGlobals.getWaterfallList().size() > _fallbackCount) {
			Iterator<String> keyIterator = _perkTvAppGlobals.getWaterfallList().get(_fallbackCount).keySet().iterator();
			if (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (key.equalsIgnoreCase("liverail")) {
					initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
					// LiveRail plays inside this activity, so _adRunning is cleared and touches
					// keep resetting the session.
					_adRunning = false;
				} else if (key.equalsIgnoreCase("aerserv")) {
					initAerservAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				} else if (key.equalsIgnoreCase("yume")) {
					// YuMe does not use the entry's unit id.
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
					// Any unrecognised key falls back to LiveRail with that entry's value as the
					// publisher id.
					initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
					_adRunning = false;
				}
			} else
				adFinish();
		} else
			adFinish();
	}

	//When the video is prepared for the player to play the content
	private final OnPreparedListener videoviewOnPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "MediaPlayer.onPrepared()");
			// Hides the countdown and the spinner once the video can play, and records its
			// duration for the 10% back and seek lock.
			postVideoLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);

			video_duration = perkVideoView.getDuration();
		}
	};

	/**
	 * Milliseconds; 0 until the first onPrepared.
	 */
	long video_duration = 0;

	//On a playback error, move on to the countdown screen
	private final OnErrorListener videoViewOnErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "MediaPlayer.onError()");
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.INVISIBLE);
			try {
				if (post_video_timer != null)
					post_video_timer.cancel();
			} catch (Exception e) {
			}

			// Any running countdown is cancelled before onNextVideo builds a new one, and false
			// skips the view post. Returning true marks the error as handled, so MediaPlayer does
			// not also call the completion listener.
			onNextVideo(false);
			return true;
		}
	};

	//If completed.
	private final OnCompletionListener videoViewOnCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "MediaPlayer.onCompletion()");
			// true posts the view of the finished video before the countdown.
			onNextVideo(true);
		}
	};

	//Shows or hides the no internet layout based on network availability
	private BroadcastReceiver internetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CONNECTIVITY_ACTION is a sticky broadcast, so this also runs once at registration
			// and sets the layout to the current state.
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				if (nointernet_layout.getVisibility() == View.VISIBLE)
					nointernet_layout.setVisibility(View.GONE);
			} else
				nointernet_layout.setVisibility(View.VISIBLE);
		}
	};

	/*
	 Retrieving the first 30 app trailers
	 */
	class GetAppTrailersData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			String apiResponseViaHttpget = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				// Requests offset 0 and limit 30 of the app trailer playlist. The countdown after
				// the last popular video uses the first entry of the list filled here.
				getparams.append("platform=android&offset=").append(0).append("&limit=").append(30);
				apiResponseViaHttpget = webservice.getAPIResponseViaHttpget(getApplicationContext(), AppConstants.APP_TRAILERS_PLAYLIST, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponseViaHttpget;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result from a failed request makes the JSONObject constructor throw; that
				// is caught and leaves the list unchanged.
				JSONObject jObject = new JSONObject(result);

				if (jObject.has("status")) {
					if (jObject.getString("status").equalsIgnoreCase("fail"))
						return;
				}

				JSONObject dataObject = new JSONObject(jObject.getString("data"));
				JSONArray jPlaylists = dataObject.getJSONArray("playlist");

				// A short page sets the app trailer flag. Entries are appended in order, and a
				// missing field throws and stops the rest from being added.
				if (jPlaylists.length() < 30 || jPlaylists.length() == 0)
					_perkTvAppGlobals.setAppTrailerFlag(true);

				for (int i = 0; i < jPlaylists.length(); i++) {

					JSONObject objJson = jPlaylists.getJSONObject(i);
					_perkTvAppGlobals.getAppList().add(new MovieTrailersModel(objJson.getString("id"), objJson.getString("url"), objJson.getString("thumbnail"),
							objJson.getString("title"), objJson.getString("description"), objJson.getString("tags"), objJson.getString("url_low")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	   Posts the video view to the back-end
	 */
	private class PostVideoView extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				int temp_bonus = 0;
				int temp_adFilled = 0;

				// filled is 1 when either the slot ad or the bonus ad filled, and bonus is 1 only
				// when both did. With neither, both stay 0.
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
				getparams.append("ad_sdk=").append(post_ad_sdk).append("&video_id=").append(args[0]).append("&filled=").append(temp_adFilled).append("&access_token=")
				.append(preferences.getString("prefAccess_token", "")).append("&view_type=playlist&bundle_id=")
				.append(getApplicationContext().getPackageName())
				.append("&device_identifier=").append(preferences.getString("device_id", "")).append("&product_identifier=").append(AppConstants.DEVICE_TYPE)
				.append("&session_id=").append(preferences.getString("session_key", "")).append("&bonus=").append(temp_bonus).append("&is_longform=").append(0)
				.append("&isrt=").append(Utils.findBinary("su"));

				//reset it
				post_ad_filled = 0;
				// Resetting right after building the request means each ad outcome is reported
				// once, even though the request itself may still fail.
				post_ad_sdk = "none";
				//reseting bonus ad flags
				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";

				return webservice.getAPIResponse(getApplicationContext(), AppConstants.VIDEO_VIEW_URL, getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonobject = new JSONObject(result);

					// A "fail" status shows the server's message, if there is one, and stops. A
					// success with points_awarded shows toast_message in the in-layout panel for 3
					// s and updates the balance display.
					if (jsonobject.has("status"))
						if (jsonobject.getString("status").equalsIgnoreCase("fail")) {
							if (jsonobject.has("message"))
								Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							return;
						}

					JSONObject dataobject = jsonobject.getJSONObject("data");

					if (dataobject.has("points_awarded") && dataobject.getBoolean("points_awarded")) {
						if (dataobject.has("toast_message")) {

							custom_toast_layout.setVisibility(View.VISIBLE);
							custom_toast_layout.bringToFront();
							textToShow.setText(dataobject.getString("toast_message"));
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									custom_toast_layout.setVisibility(View.INVISIBLE);
									textToShow.setText("");
								}
							}, 3000);
						}
						if (dataobject.has("user_point_balance"))
							setCurrency(dataobject.getString("user_point_balance"));

						Utils.fireEvent("Point Earned");
					} else
						Utils.fireEvent("Point Not Earned");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	   Posts the video rating to the back-end
	 */
	private class PostTokenData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				StringBuffer getparams = new StringBuffer();
				// args are the access token, the video id and the thumb value, in the order
				// onClick passes them.
				getparams.append("access_token=").append(args[0]).append("&video_id=").append(args[1]).append("&view_type=playlist&bundle_id=")
				.append(getApplicationContext().getPackageName())
				.append("&device_identifier=").append(preferences.getString("device_id", "")).append("&product_identifier=").append(AppConstants.DEVICE_TYPE)
				.append("&thumb=").append(args[2]).append("&session_id=").append(preferences.getString("session_key", ""));
				return webservice.getAPIResponse(getApplicationContext(), AppConstants.TOKEN_DATA_URL, getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject jsonobject = new JSONObject(result);

					// Here the failure status is "error", unlike the "fail" checked by
					// PostVideoView.
					if (jsonobject.has("status"))
						if (jsonobject.getString("status").equalsIgnoreCase("error")) {
							if (jsonobject.has("message"))
								Toast.makeText(getApplicationContext(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							return;
						}

					JSONObject dataobject = jsonobject.getJSONObject("data");

					if(dataobject.has("toast_message")) {
						// On one device maker and one OS release a plain toast is used; elsewhere
						// the token_toast layout is inflated into a custom toast. Either way the
						// previous toast is cancelled first so messages do not queue.
						if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Kyocera") || android.os.Build.VERSION.RELEASE.equals("4.0.4")){
							if (token_nativeToastView != null) {
							    token_nativeToastView.cancel();
							}
							token_nativeToastView = Toast.makeText(PopularVideoPlayer.this.getApplicationContext(), dataobject.getString("toast_message"), Toast.LENGTH_SHORT);
							token_nativeToastView.show();
						}else{
							if (token_toastView != null) {
								token_toastView.cancel();
							}
							token_toast_inflater = getLayoutInflater();
							token_toast_layout = token_toast_inflater.inflate(R.layout.token_toast, (ViewGroup) findViewById(R.id.token_toast));
							token_toast_text = (TextView) token_toast_layout.findViewById(R.id.token_text);
							token_toast_text.setText(dataobject.getString("toast_message"));

							token_toastView = new Toast(PopularVideoPlayer.this.getApplicationContext());
							token_toastView.setDuration(Toast.LENGTH_SHORT);
							token_toastView.setView(token_toast_layout);
							token_toastView.show();
						}

						Utils.fireEvent("earnToken_ratevideo");
						_perkTvAppGlobals._AppEvents("earnToken_ratevideo");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is a Broadcast receiver for getting the finish broadcast
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			// Closes this player on the finish action, which the ad-block handlers in this class
			// also send.
			if (i.getAction().equals("PERKTV.TAB.ACTION_FINISH"))
				finish();
		}
	}

	/**
	 * This is a Broadcast receiver for getting the invalid access broadcast
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			// Closes this player when the invalid-access action is broadcast.
			if (i.getAction().equals("PERKTV.ACTION_INVALID"))
				finish();
		}
	}
}
