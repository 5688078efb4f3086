/*
 * Reads and writes boolean flags in one private SharedPreferences file named by MyPref: terms
 * acceptance, the PNG choice, ad-free status, rate-us state, the rate-us action and a
 * never-show-rating flag. Every accessor goes through the application context, so any Context
 * works and all callers share the same file. Getters return false for a key never written, so a
 * fresh install starts with every flag off.
 */
package com.galrezo.pdftojpg.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
    /**
     * Name of the preferences file; the key strings below are stored in it, and renaming either
     * one loses existing values.
     */
    static final String MyPref = "userPref";
    final static String IS_PNG = "isPNG";
    final static String IS_ADFREE = "IS_ADFREE";
    final static String IS_TERMS_ACCEPT = "IS_TERMS_ACCEPT";
    final static String IS_RATEUS = "IS_RATEUS";
    final static String IS_RATEUS_ACTION = "IS_RATEUS_ACTION";
    final static String NEVER_SHOW_RATTING_DIALOG = "NEVER_SHOW_RATTING_DIALOG";

    /**
     * Returns false until setIsTermsAccept(true) has been stored.
     */
    public static boolean IsTermsAccept(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(IS_TERMS_ACCEPT, false);
    }

    public static void setIsTermsAccept(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_TERMS_ACCEPT, value);
        // commit blocks the calling thread until the write finishes, so a read right after this
        // sees the new value.
        editor.commit();
    }

    public static boolean getIsPNG(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(IS_PNG, false);
    }

    public static void setIsPNG(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_PNG, value);
        editor.commit();
    }

    public static boolean getIsAdfree(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(IS_ADFREE, false);
    }

    /**
     * Writes the same key that getIsAdfree reads; the value persists until it is set again or app
     * data is cleared.
     */
    public static void setIsAdfree(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_ADFREE, value);
        editor.commit();
    }

    public static boolean IsRateUS(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(IS_RATEUS, false);
    }

    public static void setIsRateUS(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_RATEUS, value);
        editor.commit();
    }

    /**
     * Reads IS_RATEUS_ACTION, a separate key from IS_RATEUS, so the two flags change
     * independently.
     */
    public static boolean isRateAction(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(IS_RATEUS_ACTION, false);
    }

    public static void setIsRateusAction(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_RATEUS_ACTION, value);
        editor.commit();
    }

    public static void setNeverShowRatting(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NEVER_SHOW_RATTING_DIALOG, value);
        editor.commit();
    }

    /**
     * Defaults to false, so the rating dialog stays allowed until setNeverShowRatting(true) is
     * stored.
     */
    public static boolean isNeverShowRatting(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(NEVER_SHOW_RATTING_DIALOG, false);
    }

}
