/*
 * A base activity that hosts a web page with a toolbar, an optional navigation drawer,
 * pull-to-refresh, a progress bar and a notification badge, and that subclasses assemble by
 * calling its init and setup methods. onCreate stores the activity and its application context, so
 * subclasses must call super.onCreate before anything else. initWebView creates the WebController
 * that loading, reloading, lifecycle forwarding, file and permission results and the search menu
 * item all use, so it must run before those paths. The static hasError and dataDownloaded flags
 * are shared by every instance and steer what pull-to-refresh and the back button do.
 */
package so.autov.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

import so.autov.app.data.store.NotificationStore;
import so.autov.app.model.NotificationItem;
import so.autov.app.utils.AppUtils;
import so.autov.app.utils.Navigator;
import so.autov.app.utils.PermissionUtils;
import so.autov.app.utils.UriResolver;
import so.autov.app.web.WebCallback;
import so.autov.app.web.WebController;

/**
 * This class provides common web view functionality
 * for its child activities
 *
 */
public class BaseWebActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // this
    private Activity activity;
    /**
     * Application context taken in onCreate and used for toasts, web view updates and the
     * notification store; it is null before onCreate runs.
     */
    private Context context;

    // web view
    private WebView webView;
    /**
     * Created only in initWebView; lifecycle calls, file chooser results, permission results and
     * menu actions are all forwarded to it.
     */
    private WebController webController;

    // main components
    private Toolbar toolbar;
    /**
     * Assigned only in setupDrawer, so getDrawerLayout returns null until then, which is why the
     * back and navigation handlers check it for null.
     */
    private DrawerLayout drawerLayout;
    /**
     * Set only when setupDrawer is called with true; otherwise it stays null.
     */
    private NavigationView navigationView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Hidden by the onProgressDone and onPageFinished callbacks; nothing in this class makes it
     * visible again.
     */
    private NumberProgressBar progressBar;

    // loading views
    private LinearLayout loadingView, noDataView;

    // global settings
    private boolean drawerEnabled = false;
    /**
     * Read only by onBackPressed, and only when the drawer is not enabled.
     */
    private boolean backToMain = false;

    // main flags
    public static boolean hasError = false, dataDownloaded = false;

    // notifications
    private NotificationStore notificationStore;

    /**
     * Sets the title of the toolbar
     * @param title title
     */
    public void setToolbarTitle(String title){
        // Does nothing when getSupportActionBar() returns null.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }


    /**
     * Shortcut method to open a new page
     * @param title title
     * @param url url
     */
    public void openPage(String title, String url){
        // Passes the stored activity, so this works only after onCreate has set it.
        Navigator.getInstance().openWebPage(activity, title, url);
    }


    /**
     * Handles the selection of a navigation drawer item
     * @param menuItem selected menu item
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // An id that matches none of these branches opens nothing, but still closes the drawer and
        // is reported as handled.
        if (id == R.id.action_home) {
            Navigator.getInstance().openActivity(activity, MainActivity.class, true);

        } else if (id == R.id.action_full) {
            Navigator.getInstance().openActivity(activity, FullScreenActivity.class, true);

        } else if (id == R.id.action_page2) {
            // Uses a fixed title with the URL taken from a string resource.
            openPage("Developer App", getString(R.string.page_dev_url));

        } else if (id == R.id.action_share) {
            AppUtils.shareApp(activity);

        } else if (id == R.id.action_rate_app) {
            AppUtils.rateApp(activity);

        } else if (id == R.id.action_settings) {
            Navigator.getInstance().openActivity(activity, SettingsActivity.class, true);

        } else if (id == R.id.action_exit) {
            AppUtils.exitApp(activity);

        }

        // Runs after every selection, so the drawer closes whichever item was picked.
        if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.START)) {
            getDrawerLayout().closeDrawer(Gravity.START);
        }

        // Returning true marks the item as handled so the navigation view shows it as selected.
        return true;
    }


    /**
     * Loads a page from the passed url
     * @param url url to load
     */
    public void loadUrl(String url){
        // Needs initWebView to have run, since both webController and webView are set there; the
        // web view is re-configured after each load request.
        webController.loadUrl(url);
        AppUtils.updateWebView(webView, context);
    }


    /**
     * Initializes and sets up drawer for the current activity
     *
     * Drawer can be enabled/disabled based on the passed flag
     * @param flag true to enable drawer
     *             false to disable drawser
     */
    public void setupDrawer(boolean flag){
        // The drawer is looked up whatever the flag is; with false it is only locked closed and no
        // listener or navigation view is attached.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(flag){
            // Receives the current toolbar field, which is null unless initToolbar or getToolbar
            // ran earlier, so the toolbar should be set up before this call.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };

            drawerLayout.setDrawerListener(toggle);
            // Aligns the drawer indicator with the drawer's current open or closed state.
            toggle.syncState();

            navigationView = (NavigationView) findViewById(R.id.navigationDrawer);
            // A null tint list keeps the menu icons in their own colors instead of tinting them.
            navigationView.setItemIconTintList(null);
            // getNavigationView returns the field assigned just above, so the selection handler of
            // this class receives drawer clicks.
            getNavigationView().setNavigationItemSelectedListener(this);

        }
        else{
            // With the lock the user cannot swipe the drawer open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    /**
     * Loads the passed html string
     * @param html html string
     */
    public void loadHtml(String html) {
        // The asset base URL lets relative paths in the HTML resolve against bundled assets; the
        // empty string is passed as the history URL.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
        AppUtils.updateWebView(webView, context);
    }


    /**
     * Sets whether the current page uses the navigation drawer
     *
     * This is an utility method to be used by child activities
     *
     * @param flag true to enable drawer
     *             false to disable drawser
     */
    public void setDrawerEnabled(boolean flag){
        // Only changes back-button handling; it does not set up or lock the drawer, which
        // setupDrawer does.
        this.drawerEnabled = flag;
    }


    /**
     * Allow setting back button behavior
     *
     * @param flag flag
     */
    public void setBackToMain(boolean flag){
        // Takes effect only when the drawer is not enabled, as onBackPressed checks drawerEnabled
        // first.
        this.backToMain = flag;
    }


    /**
     * Initializes the toolbar
     */
    public void initToolbar(){
        // Sets the found toolbar as the support action bar, so setToolbarTitle and enableHomeUp
        // act on it.
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
    }


    /**
     * Returns the toolbar
     *
     * @return toolbar object
     */
    public Toolbar getToolbar(){
        // Finds and installs the toolbar lazily if initToolbar was never called, so the title
        // callback still reaches a toolbar.
        if(toolbar == null){
            toolbar = (Toolbar) findViewById(R.id.toolBar);
            setSupportActionBar(toolbar);
        }

        return toolbar;
    }


    /**
     * Initializes the web view
     */
    public void initWebView(){
        // The layout set by the subclass must contain these ids before this runs.
        webView = (WebView) findViewById(R.id.web_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        progressBar = (NumberProgressBar) findViewById(R.id.progressBar);

        // setup web controller
        webController = new WebController(webView, activity);
        // The controller is initialized before the callback is attached below.
        webController.init();

        // web swipe refresh controller
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("URL requestQueue ", " IsDataD " + dataDownloaded + " | IsError : " + hasError);
                // After a download, a refresh also raises MainActivity's shouldReload and
                // shouldRefresh flags before the page handling below.
                if(dataDownloaded) {
                    MainActivity.shouldReload = true;
                    MainActivity.shouldRefresh = true;
                }
                // On an error the flag is cleared first, then the web view steps back in history
                // if it can, or loads the fixed start URL; for example, after a failed page with
                // an earlier page in history, pulling goes back to that page. Without an error it
                // simply reloads.
                if (hasError) {
                    hasError = false;

                    if (webController != null && webController.canGoBack()) {
                        webController.goBack();
                    } else {
                        loadUrl("http://webapp.example/");
                    }
                } else {
                    reloadPage();
                }

            }
        });

        // web callback listener
        webController.setCallback(new WebCallback() {
            @Override
            public void onProgressDone() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(int i) {
                progressBar.setProgress(i);
            }

            @Override
            public void onTitleReceived(String title) {
                // getToolbar may look up and install the toolbar here if it was not initialized
                // yet.
                if(getToolbar() != null){
                    getToolbar().setTitle(title);
                }
            }

            @Override
            public void onPageFinished() {
                hideLoadingViews();
                progressBar.setVisibility(View.GONE);
                // Stops the spinner started either by the pull gesture or by reloadPage.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onPageChanged() {
                // Each page change reapplies the web view update.
                AppUtils.updateWebView(webView, context);
            }
        });
    }


    /**
     * Reloads the current web page
     */
    public void reloadPage(){
        // Reloads and then shows the spinner only if it is not already running, since a pull
        // gesture has already started it.
        webController.reload();

        if(!swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(true);
        }
    }


    /**
     * Returns the current web view
     *
     * @return web view
     */
    public WebView getWebView() {
        return webView;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result is handled only for request code 554; any other OK result is ignored.
        if(resultCode == RESULT_OK){                                        // request success
            if(requestCode == 554){                                         // file request

                // The path is resolved before the controller check, and the controller receives
                // both the intent data and that path.
                String path = UriResolver.getPath(this, data);
                if(webController != null) {
                    webController.onFileChosen(data, path);
                }
                else{
                    AppUtils.showToast(context, getString(R.string.failed));
                }
            }
        }
        else if(resultCode == RESULT_CANCELED){                 // request canceled
            // A canceled result cancels the file chooser whatever the request code; result codes
            // other than OK and canceled are ignored.
            if(webController != null) {
                webController.cancelFileChooser();
            }
        }

    }


    @Override
    public void onBackPressed() {
        // A finished download takes priority: back opens FullScreenActivity and clears the shared
        // flag, so the next back press uses the normal handling.
        if(BaseWebActivity.dataDownloaded){
            Navigator.getInstance().openActivity(activity, FullScreenActivity.class, true);
            BaseWebActivity.dataDownloaded = false;
        }
      else {

            // if drawer is enabled
            if (drawerEnabled) {
                // With the drawer enabled: an open drawer is closed first, then web history is
                // stepped back, and only with no history left is exit confirmed; for example,
                // drawer closed and two pages visited goes back one page.
                if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.START)) {
                    getDrawerLayout().closeDrawer(Gravity.START);
                } else if (webController != null && webController.canGoBack()) {
                    webController.goBack();
                } else {
                    AppUtils.confirmExit(activity);
                }
            }

            // if drawer is not enabled
            else {
                // With the drawer disabled, backToMain wins over web history and opens
                // MainActivity; with neither, the default back behavior finishes the activity.
                if (backToMain) {
                    Navigator.getInstance().openActivity(activity, MainActivity.class, true);
                } else if (webController != null && webController.canGoBack()) {
                    webController.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read these fields through the base methods, so they are set before any
        // subclass setup runs.
        activity = this;
        context = activity.getApplicationContext();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses that override this method replace the main menu with their own.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The toolbar up arrow finishes the activity instead of walking back through web
            // history.
            case android.R.id.home:                         // back button
                finish();
                flag = true;
                break;

            case R.id.action_close:
                AppUtils.exitApp(activity);
                flag = true;
                break;

            case R.id.action_search:
                // Search is opened with the current page URL from the controller, so the web view
                // must be initialized.
                Navigator.getInstance().openSearch(activity, getString(R.string.search), webController.getUrl());
                flag = true;
                break;

            case R.id.action_refresh:
                reloadPage();
                flag = true;
                break;

            default:
                // Unhandled ids go to the default handling, which reports whether the item was
                // consumed.
                flag = super.onOptionsItemSelected(item);
                break;

        }

        return flag;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause so the controller can pause its web view.
        webController.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a grant, code 113 goes to the camera handler and 112 to the location handler, and
        // other codes are ignored; any result not granted shows a toast whatever the request code.
        if(PermissionUtils.isGranted(grantResults)){                 // if permission is granted

            if(requestCode == 113){
                if(webController != null){
                    webController.onCameraPermissionGranted();
                }
            }

            else if(requestCode == 112){
                if(webController != null){
                    webController.onLocationPermissionGranted();
                }
            }
        }
        else {                                                  // if permission is not granted
            AppUtils.showToast(activity, getString(R.string.permission_not_granted));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume so the controller can resume its web view.
        webController.onResume();
    }


    /**
     * Enables the back arrow button in this activity
     */
    public void enableHomeUp(){
        // Call after initToolbar so the action bar being changed is the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Returns the navigation drawer object
     *
     * @return navigation drawer
     */
    public DrawerLayout getDrawerLayout() {
        // Null until setupDrawer has run.
        return drawerLayout;
    }


    /**
     * Returns the navigation view object
     *
     * @return navigation view
     */
    public NavigationView getNavigationView() {
        // Null unless setupDrawer was called with true.
        return navigationView;
    }


    /**
     * Initializes all loading views
     */
    public void initLoadingViews(){
        // Either view may be absent from a layout; hideLoadingViews checks each for null.
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        noDataView = (LinearLayout) findViewById(R.id.noDataView);
    }


    /**
     * Hides the loading views of this activity
     */
    public void hideLoadingViews(){
        // Called from onPageFinished, so both views disappear once the first page has loaded.
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if(noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }


    /**
     * Notification Badge
     */
    public void showNotificationBadge(){
        // A new store is created on every call, so each call reads the current unviewed
        // notifications.
        notificationStore = new NotificationStore(context);
        RelativeLayout notificationView = (RelativeLayout) findViewById(R.id.notificationView);
        TextView countView = (TextView) findViewById(R.id.notificationCount);
        // The badge starts hidden and is shown only with a positive count; for example, three
        // unviewed notifications show "3", while a null or empty list leaves it hidden.
        countView.setVisibility(View.INVISIBLE);

        ArrayList<NotificationItem> notifications = notificationStore.getUnviewedNotifications();
        if(notifications != null && !notifications.isEmpty()){
            int unViewedCount = notifications.size();
            if(unViewedCount > 0){
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(unViewedCount));
            }
            else{
                countView.setVisibility(View.INVISIBLE);
            }
        }

        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notification list when the badge area is tapped.
                Navigator.getInstance().openActivity(activity, NotificationActivity.class, false);
            }
        });
    }
}
