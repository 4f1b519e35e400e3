/*
 * Static helpers the screens call for sharing and rating the app, leaving it, applying the zoom
 * preference to a web view, and showing short toasts. None of them keeps state; each acts on the
 * activity or context it is given.
 */
package so.autov.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Toast;

import com.CawiyeDataYooltech.R;

/**
 * Common app actions
 */
public class AppUtils {

    public static void shareApp(Activity activity) {
        // The shared text is a store listing link built from the package name, offered through a
        // chooser titled with the app name.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Closes all screens of the app
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    public static void confirmExit(final Activity activity) {
        // The negative button has no listener, so it only dismisses the dialog; only the positive
        // button leads to exitApp.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp(activity);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Applies the settings of the preference screen to a web view
     */
    public static void updateWebView(WebView webView, Context context) {
        // The zoom key reads false when the user has never set it, so built-in zoom starts off;
        // the on-screen zoom buttons are hidden in either case, so with zoom on only pinch zoom is
        // offered.
        boolean zoom = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zoom", false);
        webView.getSettings().setBuiltInZoomControls(zoom);
        webView.getSettings().setDisplayZoomControls(false);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
