/*
 * Independent static helpers: analytics events through two SDKs, a connectivity check, a probe of
 * fixed directories for a named binary, recursive emptying of the cache, email validation with a
 * lookup of the device's Google account, and a random id. Only the directory table is shared, and
 * no call depends on another having run first.
 */
package com.obdavel.perktv.tab.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.apsalar.sdk.Apsalar;
import com.jalsafen.perkalytics.Perkalytics;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Static helpers shared by the screens: connectivity, analytics events, input checks.
 */
public class Utils
{
    /** Directories where a rooted device keeps the binaries that findBinary looks for. */
    private static final String[] BINARY_PLACES = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

    public static void fireEvent(String eventName)
    {
        Apsalar.event(eventName);
    }

    public static boolean isNetworkAvailable(Context context)
    {
        // getActiveNetworkInfo returns null when there is no default network, and a network still
        // connecting fails isConnected, so both count as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean findBinary(String binaryName)
    {
        // Each entry ends in "/", so the name is appended without a separator; the first directory
        // holding a file of that name ends the search.
        for (String where : BINARY_PLACES)
        {
            if (new File(where + binaryName).exists())
                return true;
        }
        return false;
    }

    public static void perkalyticsEvent(String network, boolean filled, String placement)
    {
        // Every fill event marks is_primary true; network and placement go in as given, and null
        // values are allowed in a HashMap.
        HashMap<String, Object> segment = new HashMap<>();
        segment.put("is_primary", true);
        segment.put("filled", filled);
        segment.put("network", network);
        segment.put("placement_ID", placement);
        Perkalytics.event("fill", segment);
    }

    public static void perkalyticsInventoryEvent(String placement)
    {
        HashMap<String, Object> segment = new HashMap<>();
        segment.put("is_primary", true);
        segment.put("placement_ID", placement);
        Perkalytics.event("inventory", segment);
    }

    /** Empties the app's cache directory. */
    public static void trimCache(Context context)
    {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir)
    {
        // listFiles gives null for a non-directory or on an I/O error, which ends the recursion.
        // Children are emptied before they are deleted because a directory must be empty to
        // delete. Failed deletes are ignored, and the cache directory itself is kept.
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children)
        {
            if (child.isDirectory())
                deleteContents(child);
            child.delete();
        }
    }

    public static boolean isEmailValid(String email)
    {
        // The null check returns false before the matcher could throw on null.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The first Google account's email on the device, or "" when there is none. */
    public static String getDefaultEmail(Context context)
    {
        // Accounts are checked in the order the account manager returns them, and only a name
        // passing the email pattern is returned.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        for (Account account : accounts)
        {
            if (isEmailValid(account.name))
                return account.name;
        }
        return "";
    }

    public static String generateRandomString(Context context)
    {
        // A random version-4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }
}
