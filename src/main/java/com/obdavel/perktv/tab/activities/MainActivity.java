package com.obdavel.perktv.tab.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalsafen.rewardsredemption.SpendPoints;
import com.jalsafen.rewardsredemption.SpendTokens;
import com.obdavel.perktv.tab.BuildConfig;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.MenuListAdapter;
import com.obdavel.perktv.tab.async.CurrencyNotifications;
import com.obdavel.perktv.tab.async.SettingsAsync;
import com.obdavel.perktv.tab.async.Waterfall;
import com.obdavel.perktv.tab.fragments.AppTrailersFragment;
import com.obdavel.perktv.tab.fragments.InviteFriendsFragment;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;
import com.obdavel.perktv.tab.fragments.MyAccountFragment;
import com.obdavel.perktv.tab.fragments.PopularVideosFragment;
import com.obdavel.perktv.tab.fragments.SearchFragment;
import com.obdavel.perktv.tab.fragments.SweepstakesFragment;
import com.obdavel.perktv.tab.fragments.SettingsFragment;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import java.util.Arrays;

/**
 * The launcher and the hub: a drawer menu over a content frame in which each section is a
 * fragment, added once and switched with show and hide.
 */
public class MainActivity extends FragmentActivity
{
    String[] menuTitles = {"My Account", "Low Bandwidth Video", "Movie Trailers", "App Trailers", "Popular Videos", "Search",
            "Sweepstakes", "Spend Points", "Spend Tokens", "Invite Friends", "Get More Apps", "Settings"};
    int[] menuIcons = {R.drawable.ic_menu_account, R.drawable.ic_menu_bandwidth, R.drawable.ic_menu_movies, R.drawable.ic_menu_apps,
            R.drawable.ic_menu_popular, R.drawable.ic_menu_search, R.drawable.ic_menu_sweeps, R.drawable.ic_menu_points,
            R.drawable.ic_menu_tokens, R.drawable.ic_menu_invite, R.drawable.ic_menu_getapps, R.drawable.ic_menu_settings};
    int[] menuIconsRight = {0, 0, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow,
            R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow,
            R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow};

    Fragment currentFragment;
    MovieTrailersFragment movieTrailersFragment;
    AppTrailersFragment appTrailersFragment;
    PopularVideosFragment popularVideosFragment;
    SearchFragment searchFragment;
    SweepstakesFragment sweepstakesFragment;
    static final int WATCH_EARN = 100;
    MyAccountFragment myAccountFragment;
    InviteFriendsFragment inviteFriendsFragment;
    SettingsFragment settingsFragment;

    /** A 401 from the server ends the session; the other screens close themselves on it. */
    private final BroadcastReceiver invalidAccessReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            _logoutCall();
        }
    };

    /** The ad-blocker screen's Close (and a player that meets an ad blocker) closes every screen, this one too. */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    MenuListAdapter menuListAdapter;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        editor.putBoolean("_isMainFinished", false);
        editor.putString("session_key", Utils.generateRandomString(getApplicationContext()));
        editor.commit();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.listview_drawer);
        menuListAdapter = new MenuListAdapter(this, menuTitles, menuIcons, menuIconsRight);
        mDrawerList.setAdapter(menuListAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });
        // The rows show the stored video count, which a sign-in on another screen may have changed.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState)
            {
                menuListAdapter.notifyDataSetChanged();
            }
        });
        registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
        registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));

        // Preloads the lists: the popular and app sections load their first page when added,
        // hidden behind the movie trailers shown at start; then the waterfall and the settings.
        selectItem(4);
        selectItem(3);
        selectItem(2);
        // Adds them now, so that a link or push naming one of them shows it rather than adding it twice.
        getSupportFragmentManager().executePendingTransactions();
        new Waterfall(this).execute();
        new SettingsAsync(this).execute();

        // First run with no session: the walkthrough with login and signup.
        if (!sharedPreferences.getBoolean("walkthrough", false) && sharedPreferences.getString("prefUserId", "").length() == 0)
            login_signup_prompt();

        // Counts the launches (the menu coach mark waits for the third); past the first run's
        // walkthrough, each launch opens the Watch & Earn menu, whose choice comes back as a result.
        editor.putInt("_appLaunchCount", sharedPreferences.getInt("_appLaunchCount", 0) + 1).commit();
        if (sharedPreferences.getBoolean("walkthrough", false))
            startActivityForResult(new Intent(this, WatchEarnOverlay.class), WATCH_EARN);
        openLinkOrNotification(getIntent());
    }

    /** A link or a notification tapped while this screen is open comes back here (singleTop). */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        openLinkOrNotification(intent);
    }

    /**
     * Opens the section that an app link ("caller", from WebActivity) or a push ("notificationType",
     * "notification" holding the push text with its prefix) names, and reports a GCM push's id as
     * WebActivity and SingleVideoActivity do. Push types: 1 movie trailers and 2 popular videos (no
     * video id), 4 app trailers, 5 sweepstakes ("5:<sweeps id>"), 6 rewards; 3 opens WebActivity.
     * A link to the app alone or to rankings, which has no section, shows the main screen as it is.
     */
    void openLinkOrNotification(Intent intent)
    {
        String caller = intent.getStringExtra("caller"), type = intent.getStringExtra("notificationType");
        if (intent.hasExtra("notification_id") && intent.hasExtra("device_id"))
        {
            String uid = sharedPreferences.getString("prefUserId", "");
            new SendNotificationID().execute((uid.length() > 0 ? "uid=" + uid + "&" : "") + "notification_id="
                    + intent.getStringExtra("notification_id") + "&device_id=" + intent.getStringExtra("device_id"));
        }
        if ("5".equals(type))
            openSweepstakes(intent.getStringExtra("notification").replace("5:", ""));
        else if ("sweepstakes".equals(caller))
            openSweepstakes(intent.getStringExtra("sweepstakes_id"));
        // A guest's trailer ended in a player: signing in is what earns its points.
        if ("movie_trailer_player".equals(caller) || "app_trailer_player".equals(caller))
            login_signup_prompt();
        int i = Arrays.asList("1", "2", "4", "6", "invite", "rewards", "settings", "myaccounts")
                .indexOf(type != null ? type : caller);
        if (i >= 0)
            selectItem(new int[]{2, 4, 3, 7, 9, 7, 11, 0}[i]);
    }

    /** Reports an opened push notification to the server; the reply is not read. */
    class SendNotificationID extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return new WebService().getAPIResponseViaHttpget(getApplicationContext(), AppConstants.PN_NOTIFICATIONID_SEND + params[0], "");
        }
    }

    /** Opens the section of a drawer row and closes the drawer. */
    void selectItem(int position)
    {
        switch (position)
        {
            case 1:
                // The row's checkbox holds the setting.
                CheckBox lowBandwidth = (CheckBox) mDrawerList.getChildAt(position - mDrawerList.getFirstVisiblePosition()).findViewById(R.id.low_bandwidth_check);
                lowBandwidth.toggle();
                return;
            case 0:
                if (myAccountFragment == null)
                    myAccountFragment = new MyAccountFragment();
                showFragment(myAccountFragment, "  My Account");
                break;
            case 9:
                if (inviteFriendsFragment == null)
                    inviteFriendsFragment = new InviteFriendsFragment();
                showFragment(inviteFriendsFragment, " Invite Friends");
                break;
            case 11:
                if (settingsFragment == null)
                    settingsFragment = new SettingsFragment();
                showFragment(settingsFragment, "  Settings");
                break;
            case 2:
                if (movieTrailersFragment == null)
                    movieTrailersFragment = new MovieTrailersFragment();
                showFragment(movieTrailersFragment, " Movie Trailers");
                break;
            case 3:
                if (appTrailersFragment == null)
                    appTrailersFragment = new AppTrailersFragment();
                showFragment(appTrailersFragment, " App Trailers");
                break;
            case 4:
                if (popularVideosFragment == null)
                    popularVideosFragment = new PopularVideosFragment();
                showFragment(popularVideosFragment, " Popular Videos");
                break;
            case 5:
                if (searchFragment == null)
                    searchFragment = new SearchFragment();
                showFragment(searchFragment, " Search");
                break;
            case 6:
                if (sweepstakesFragment == null)
                    sweepstakesFragment = new SweepstakesFragment();
                showFragment(sweepstakesFragment, " Sweepstakes");
                break;
            case 10:
                startActivity(new Intent(this, GetMoreAppsActivity.class));
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
            case 7:
            case 8:
                openRewards(position == 8);
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /** Opens the sweepstakes section; a sweepstake's id there opens its details once the list is in. */
    void openSweepstakes(String sweepsId)
    {
        AppConstants._pnSweepsID = sweepsId;
        boolean added = sweepstakesFragment != null && sweepstakesFragment.isAdded();
        selectItem(6);
        // A new section looks for the id when it loads; one already there must look again.
        if (added)
            sweepstakesFragment.onRefreshCall();
    }

    /** Opens the rewards hub, points or tokens, with the session and the headers the app sends. */
    void openRewards(boolean tokens)
    {
        ApplicationUtils appUtils = (ApplicationUtils) getApplicationContext();
        String webViewAgent = WebSettings.getDefaultUserAgent(this) + AppConstants.USER_AGENT_INTERNAL + BuildConfig.VERSION_NAME;
        String accessToken = sharedPreferences.getString("prefAccess_token", "");
        String deviceId = sharedPreferences.getString("device_id", "");
        if (tokens)
            SpendTokens.init(this, accessToken, appUtils.getDeviceInfo(), appUtils.getUserAgent(), deviceId, AppConstants.DEVICE_TYPE, webViewAgent);
        else
            SpendPoints.init(this, accessToken, appUtils.getDeviceInfo(), appUtils.getUserAgent(), deviceId, AppConstants.DEVICE_TYPE, webViewAgent);
    }

    /** Shows a section's fragment, adding it the first time, hides the one shown before and sets the title. */
    void showFragment(Fragment fragment, String title)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment != fragment)
            transaction.hide(currentFragment);
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(R.id.content_frame, fragment);
        transaction.commit();
        currentFragment = fragment;
        getActionBar().setTitle(title);
        AppConstants._currentSelected = fragment == appTrailersFragment ? "app" : "movie";
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        showPlayerSection();
        currencyCall();
        // After a signup (login and a returning Facebook account mark it shown): the referral code overlay.
        if (sharedPreferences.getString("prefUserId", "").length() > 0 && !sharedPreferences.getBoolean("referral_shown", false))
            startActivity(new Intent(this, ReferralBonusOverlay.class));
    }

    /** Fetches a signed-in user's currency notifications, unless the screen that just closed asked to skip this once. */
    void currencyCall()
    {
        if (AppConstants._NoCurrencyCall)
            AppConstants._NoCurrencyCall = false;
        else if (sharedPreferences.getString("prefAccess_token", "").length() > 0)
            new CurrencyNotifications(this, (ListView) findViewById(R.id.lv_currencyNotifications), mDrawerLayout).execute();
    }

    /**
     * A player's Home or Back comes back here with its flag set: shows the section it played. Token help's
     * "Spend Tokens" closed the player with the sweepstakes flag: tokens are spent in the sweepstakes.
     */
    void showPlayerSection()
    {
        ApplicationUtils app = (ApplicationUtils) getApplicationContext();
        int section = app.getSweepstakesFlag() ? 6 : app.getVideoPlayerBackButtonFlag() ? 2 : app.getAppsPlayerBackButtonFlag() ? 3
                : app.getPopularPlayerBackButtonFlag() ? 4 : 0;
        app.setSweepstakesFlag(false);
        app.setVideoPlayerBackButtonFlag(false);
        app.setAppsPlayerBackButtonFlag(false);
        app.setPopularPlayerBackButtonFlag(false);
        if (section > 0)
            selectItem(section);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A popular playlist's videos (request 300) return to the popular section.
        if (requestCode == 300)
            selectItem(4);
        else if (requestCode == WATCH_EARN)
            watchEarnChoice(resultCode);
        // The Facebook share of the Invite Friends section reports to this activity.
        if (inviteFriendsFragment != null)
            inviteFriendsFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Watch & Earn menu's choice, as the drawer row it opens: 499 popular, 500 rewards (points),
     * 501 apps, 502 movies, 503 invite friends, 504 EZ points (the Get More Apps overlay), 505
     * sweepstakes. Closed without a choice, it returns RESULT_CANCELED and nothing opens.
     */
    void watchEarnChoice(int resultCode)
    {
        int[] rows = {4, 7, 3, 2, 9, 10, 6};
        if (resultCode >= 499 && resultCode <= 505)
            selectItem(rows[resultCode - 499]);
    }

    /** Ends the session: forgets the account's session and user info and shows the menu as a guest's. */
    public void _logoutCall()
    {
        for (String key : new String[]{"prefUserId", "prefAccess_token", "prefRefreshAccess_token", "prefEmailId", "loginCheck",
                "prefExpires_in", "prefSystemMills", "fbConnected", "perkBalance", "perkAvailableCurrency", "perkPendingCurrency",
                "perkavailabletokens", "referralCode", "prefFirstName", "prefLastName", "u21", "lifetime_count"})
            editor.remove(key);
        editor.commit();
        menuListAdapter.notifyDataSetChanged();
        if (settingsFragment != null)
            settingsFragment.onHiddenChanged(settingsFragment.isHidden());
    }

    /** Opens the login and signup screen; its email login sends this device's id. */
    public void login_signup_prompt()
    {
        LoginSignupWalkActivity.uuid = sharedPreferences.getString("device_id", "");
        startActivity(new Intent(this, LoginSignupWalkActivity.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawer(GravityCompat.START);
            else
                mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(invalidAccessReceiver);
        unregisterReceiver(finishReceiver);
        if (isFinishing())
        {
            editor.putBoolean("_isMainFinished", true);
            editor.commit();
        }
        super.onDestroy();
    }
}
