package so.autov.app.utils;

import android.app.Activity;
import android.content.Intent;

import so.autov.app.activity.SearchActivity;
import so.autov.app.activity.SinglePageActivity;

/**
 * Opens the screens of the app
 */
public class Navigator {

    private static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }


    /**
     * Opens an activity
     * @param activity current activity
     * @param target activity to open
     * @param finish true to finish the current activity
     */
    public void openActivity(Activity activity, Class<?> target, boolean finish) {
        activity.startActivity(new Intent(activity, target));
        if (finish) {
            activity.finish();
        }
    }

    public void openWebPage(Activity activity, String title, String url) {
        openPage(activity, SinglePageActivity.class, title, url);
    }

    public void openSearch(Activity activity, String title, String url) {
        openPage(activity, SearchActivity.class, title, url);
    }

    private void openPage(Activity activity, Class<?> target, String title, String url) {
        activity.startActivity(new Intent(activity, target).putExtra("title", title).putExtra("url", url));
    }
}
