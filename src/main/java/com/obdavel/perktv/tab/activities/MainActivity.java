package com.obdavel.perktv.tab.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.MenuListAdapter;
import com.obdavel.perktv.tab.fragments.InviteFriendsFragment;
import com.obdavel.perktv.tab.fragments.MyAccountFragment;
import com.obdavel.perktv.tab.utils.Utils;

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
    MyAccountFragment myAccountFragment;
    InviteFriendsFragment inviteFriendsFragment;

    /** A 401 from the server ends the session; the other screens close themselves on it. */
    private final BroadcastReceiver invalidAccessReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            _logoutCall();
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
        registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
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
        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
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
    }

    /** The Facebook share of the Invite Friends section reports to this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (inviteFriendsFragment != null)
            inviteFriendsFragment.onActivityResult(requestCode, resultCode, data);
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
        if (isFinishing())
        {
            editor.putBoolean("_isMainFinished", true);
            editor.commit();
        }
        super.onDestroy();
    }
}
