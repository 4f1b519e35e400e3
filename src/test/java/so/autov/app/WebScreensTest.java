/*
 * Robolectric tests for behaviour shared by the web screens, run mostly against MainActivity:
 * splash and full-screen start-up, reload flags, drawer and toolbar actions, pull-to-refresh,
 * progress and title events, file choosing, page permissions, the back key and downloads. setUp
 * clears the static flags on BaseWebActivity and MainActivity first, because they are shared by
 * every screen and would otherwise carry over between tests. The web view's clients are taken from
 * its shadow and called directly to play the web engine, and answers records, in order, what the
 * page receives through file and permission callbacks.
 */
package so.autov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CawiyeDataYooltech.R;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import so.autov.app.activity.BaseWebActivity;
import so.autov.app.activity.FullScreenActivity;
import so.autov.app.activity.MainActivity;
import so.autov.app.activity.SearchActivity;
import so.autov.app.activity.SettingsActivity;
import so.autov.app.activity.SinglePageActivity;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String START = "http://webapp.example/";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;
    private ShadowWebView web;
    private WebChromeClient chrome;
    private List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        BaseWebActivity.hasError = false;
        BaseWebActivity.dataDownloaded = false;
        MainActivity.shouldReload = MainActivity.shouldRefresh = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.getWebView();
        web = shadowOf(webView);
        chrome = web.getWebChromeClient();
    }

    private static boolean isFullScreen(Activity activity) {
        // FLAG_FULLSCREEN is one bit of the window flags, so it is tested with a mask rather than
        // by equality.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Lets the drawer's animation run its course, as the screen's frames would */
    private static boolean isOpenWhenSettled(DrawerLayout drawer) {
        // The idle, computeScroll, idle order advances time, applies the drawer's new position,
        // then runs any work that was posted; the open state is read only after all three.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        return drawer.isDrawerOpen(Gravity.START);
    }

    private String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Explicit intents give their class name; implicit ones give action and data joined by a
        // space, so a share chooser with no data reads as its action followed by null.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void splashOpensFullScreenAfterTwoSeconds() throws Exception {
        Activity splash = StartApp.launch();
        assertTrue(isFullScreen(splash));
        // Nothing starts in the first 1900 ms; the last 100 ms reach the 2 s delay, which opens
        // FullScreenActivity and finishes the splash.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(StartApp.next(splash) instanceof FullScreenActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fullScreenHasDrawerNoToolbarAndLoadsStart() {
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        assertTrue(isFullScreen(full));
        assertNull(full.getSupportActionBar());
        assertNotNull(full.getNavigationView());
        // getLastLoadedUrl reads what was last passed to loadUrl, here the start url.
        assertEquals(START, shadowOf(full.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void mainLoadsStartAndReloadsWhenFlagged() {
        assertNotNull(main.getSupportActionBar());
        assertEquals(START, webView.getUrl());
        // With no flag set, a resume leaves the page alone.
        controller.pause().resume();
        assertEquals(0, web.getReloadInvocations());

        MainActivity.shouldReload = MainActivity.shouldRefresh = true;
        controller.pause().resume();
        // Both flags set still give one reload, and both are cleared, so a later resume does not
        // reload again.
        assertEquals(1, web.getReloadInvocations());
        assertFalse(MainActivity.shouldReload || MainActivity.shouldRefresh);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        DrawerLayout drawer = main.getDrawerLayout();
        // Opened without animation so the test starts from a settled open drawer.
        drawer.openDrawer(Gravity.START, false);
        main.getNavigationView().getMenu().performIdentifierAction(R.id.action_page2, 0);
        // Choosing an item both closes the drawer and opens the page with its title and url.
        assertFalse(isOpenWhenSettled(drawer));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Developer App", page.getStringExtra("title"));
        assertEquals(main.getString(R.string.page_dev_url), page.getStringExtra("url"));

        // items and targets are parallel arrays: item i must start target i. Rate is a view intent
        // on a store uri built from the package name.
        int[] items = {R.id.action_home, R.id.action_full, R.id.action_settings, R.id.action_share, R.id.action_rate_app};
        String[] targets = {MainActivity.class.getName(), FullScreenActivity.class.getName(), SettingsActivity.class.getName(),
                Intent.ACTION_CHOOSER + " null", Intent.ACTION_VIEW + " market://details?id=com.CawiyeDataYooltech"};
        for (int i = 0; i < items.length; i++) {
            main.getNavigationView().getMenu().performIdentifierAction(items[i], 0);
            assertEquals(targets[i], started(main));
        }
        // Exit from the drawer finishes at once, with no confirm dialog, unlike the back key.
        main.getNavigationView().getMenu().performIdentifierAction(R.id.action_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarMenuSearchesRefreshesAndCloses() {
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.action_search);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search opens on the current page url, passed as the url extra.
        assertEquals(START, search.getStringExtra("url"));

        shadow.clickMenuItem(R.id.action_refresh);
        assertEquals(1, web.getReloadInvocations());
        // Refresh from the menu reloads once and shows the swipe spinner, which the finish event
        // later clears.
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());

        shadow.clickMenuItem(R.id.action_close);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsOrLeavesAFailedPage() {
        // The listener is read by reflection from the layout's listener field; calling it acts as
        // a user's pull.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(main.findViewById(R.id.swipe_refresh), "mListener");
        refresh.onRefresh();
        // With no error, a pull reloads.
        assertEquals(1, web.getReloadInvocations());

        BaseWebActivity.hasError = true;
        web.setCanGoBack(true);
        refresh.onRefresh();
        // With an error and history, a pull goes back instead of reloading and clears the error
        // flag.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(BaseWebActivity.hasError);

        BaseWebActivity.hasError = true;
        web.setCanGoBack(false);
        webView.loadUrl("http://webapp.example/failed");
        refresh.onRefresh();
        // With an error and no history, the pull loads the start url again, so the reload count
        // stays 1.
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void pageEventsReachTheScreen() {
        NumberProgressBar progressBar = main.findViewById(R.id.progressBar);
        chrome.onProgressChanged(webView, 40);
        // Progress values go straight to the number bar, which stays visible until 100 hides it.
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
        chrome.onReceivedTitle(webView, "Page title");
        assertEquals("Page title", main.getToolbar().getTitle());

        WebViewClient client = web.getWebViewClient();
        // Reload first, so the checks after onPageFinished show that the finish event ends both
        // loading and refreshing.
        main.reloadPage();
        client.onPageFinished(webView, START);
        assertEquals(View.GONE, main.findViewById(R.id.loadingView).getVisibility());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "failed", START);
        // Any main-frame error sets the shared static flag.
        assertTrue(BaseWebActivity.hasError);

        // a new page gets the settings of the preference screen
        main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putBoolean("zoom", true).commit();
        // commit writes at once, so the value is there when onPageStarted reapplies the
        // preference.
        client.onPageStarted(webView, START, null);
        assertTrue(webView.getSettings().getBuiltInZoomControls());
    }

    private ValueCallback<Uri[]> chooseFile() {
        // Records the first uri as text, or null when the page is answered with none.
        ValueCallback<Uri[]> callback = value -> answers.add(value == null ? "null" : value[0].toString());
        chrome.onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // WebController uses only createIntent; the other methods just fill in the abstract
            // class.
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        return callback;
    }

    @Test
    public void fileInputGetsTheChosenFileOrNull() {
        chooseFile();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // 554 is the request code WebController gives the chooser.
        assertEquals(554, request.requestCode);
        // A file uri comes back to the page unchanged.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));

        chooseFile();
        request = shadowOf(main).getNextStartedActivityForResult();
        // A content uri reaches the page as given.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));

        chooseFile();
        request = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled chooser with no data answers the page with null, so the file input is not
        // left waiting.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("file:///sdcard/a.txt", "content://files/7", "null"), answers);
    }

    private PermissionRequest cameraRequest() {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(START); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            // grant records camera and deny records nothing, so answers counts grants only.
            public void grant(String[] resources) { answers.add("camera"); }
            public void deny() { }
        };
    }

    @Test
    public void pagePermissionsAreAskedForThenGranted() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        chrome.onGeolocationPermissionsShowPrompt(START, (origin, allow, retain) -> answers.add(origin + " " + allow));
        // Without the permission the prompt is parked and the app asks with code 112; the page
        // gets no answer yet.
        assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(answers.isEmpty());
        main.onRequestPermissionsResult(112, location, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant answers the parked callback with the original origin and allow true.
        assertEquals(List.of(START + " true"), answers);

        chrome.onPermissionRequest(cameraRequest());
        assertEquals(113, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(113, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial only shows a toast; the camera request stays parked, so a later grant under
        // code 113 still answers it.
        assertEquals(main.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.size());
        main.onRequestPermissionsResult(113, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, answers.size());

        // held already: granted at once
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onPermissionRequest(cameraRequest());
        // With the permission already held, the request is granted without asking.
        assertEquals(3, answers.size());
    }

    @Test
    public void backKeyClosesDrawerGoesBackConfirmsExitOrLeavesADownload() {
        main.getDrawerLayout().openDrawer(Gravity.START, false);
        web.setCanGoBack(true);
        // An open drawer takes the first back press: it closes and the web view does not go back.
        main.onBackPressed();
        assertFalse(isOpenWhenSettled(main.getDrawerLayout()));
        assertEquals(0, web.getGoBackInvocations());
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        // With no history left, back asks before exiting; showing the dialog alone does not finish
        // the activity.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work queued by the click run before the finish is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        // a download wins over every other rule, once
        web.getDownloadListener().onDownloadStart(START + "file.pdf", "", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download becomes one DownloadManager request and sets the shared flag.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(BaseWebActivity.dataDownloaded);
        main.onBackPressed();
        // With the flag set, back opens FullScreenActivity instead of going back or confirming
        // exit, and clears the flag so only the first back after a download does this.
        assertEquals(FullScreenActivity.class.getName(), started(main));
        assertFalse(BaseWebActivity.dataDownloaded);
    }
}
