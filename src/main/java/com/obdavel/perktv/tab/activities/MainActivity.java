package com.obdavel.perktv.tab.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.MenuListAdapter;
import com.obdavel.perktv.tab.utils.Utils;

/**
 * The launcher and the hub: a drawer menu over a content frame in which each section is a
 * fragment, added once and switched with show and hide.
 */
public class MainActivity extends FragmentActivity
{
    String[] menuTitles = {"My Account", "Low Bandwidth Video"};
    int[] menuIcons = {R.drawable.ic_menu_account, R.drawable.ic_menu_bandwidth};
    int[] menuIconsRight = {0, 0};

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
    }

    /** Opens the section of a drawer row and closes the drawer. */
    void selectItem(int position)
    {
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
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
        if (isFinishing())
        {
            editor.putBoolean("_isMainFinished", true);
            editor.commit();
        }
        super.onDestroy();
    }
}
