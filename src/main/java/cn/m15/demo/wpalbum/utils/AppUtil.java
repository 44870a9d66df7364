/*
 * Builds a store link for the package and hands it to startActivity, catching
 * ActivityNotFoundException at each step to move on to the next target; gotoDownloadApk only
 * forwards to the first step.
 */
package cn.m15.demo.wpalbum.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivid.launcher.theme.simple.yhw.R;

/** Opens the store page of a package: the store app, else the browser, else a toast. */
public class AppUtil {

    /**
     * Starts with "&" so it joins the id query; its value is percent-encoded, so its inner
     * separators stay inside one referrer parameter.
     */
    private static final String GP_REFERRER = "&referrer=utm_source%3Dcom.vivid.launcher_theme%26utm_medium%3DHyperlink%26utm_campaign%3Dcom.vivid.launcher_theme";

    public static void gotoDownloadApk(Activity activity, String packageName) {
        goToGooglePlay(activity, packageName);
    }

    private static void goToGooglePlay(Context context, String packageName) {

        // A null context or empty package name returns quietly: nothing opens and no toast shows.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        Uri uri = Uri.parse("market://details?id=" + packageName + GP_REFERRER);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package keeps other market: handlers out; if it is absent, startActivity
        // throws and the browser fallback runs.
        intent.setPackage("com.android.vending");
        // A non-Activity context needs NEW_TASK to start an activity; from an Activity, NO_HISTORY
        // keeps the store page out of the back stack.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            gotoGooglePlayBrowser(context, packageName);//失败就直接跳转浏览器
        }

    }

    private static void gotoGooglePlayBrowser(Context context, String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + GP_REFERRER);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.wpa_no_google_play_or_browser), Toast.LENGTH_LONG).show();
        }

    }
}
