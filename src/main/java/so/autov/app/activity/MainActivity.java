package so.autov.app.activity;

import android.os.Bundle;

import com.CawiyeDataYooltech.R;

/**
 * Main web screen with the toolbar, the notification badge and the navigation drawer
 */
public class MainActivity extends BaseWebActivity {

    // set when the page should be loaded again once this screen comes back to the front
    public static boolean shouldReload = false, shouldRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setDrawerEnabled(true);
        initToolbar();                                              // before setupDrawer, which uses the toolbar
        setupDrawer(true);
        initLoadingViews();
        initWebView();
        loadUrl("http://webapp.example/");
    }


    @Override
    protected void onResume() {
        super.onResume();
        showNotificationBadge();

        if (shouldReload || shouldRefresh) {
            shouldReload = false;
            shouldRefresh = false;
            reloadPage();
        }
    }
}
