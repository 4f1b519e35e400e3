/*
 * Wires one web view to its activity. init turns on JavaScript, DOM storage and geolocation,
 * installs clients that forward page start, finish, progress and title to a WebCallback, and a
 * listener that queues downloads with the system DownloadManager. Requests from the page for a
 * file, location or camera are answered at once or parked in fields while the activity asks; the
 * activity then hands the result back through onFileChosen, cancelFileChooser or the two
 * permission-granted methods, each of which answers once and clears its field. Page errors and
 * downloads are reported through static flags on BaseWebActivity.
 */
package so.autov.app.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import so.autov.app.activity.BaseWebActivity;

/**
 * The web engine of every web screen: sets up the web view and passes its events on
 */
public class WebController {

    private WebView webView;
    private Activity activity;
    /**
     * Must be set through setCallback before any page event arrives, since the clients call it
     * without a null check.
     */
    private WebCallback callback;

    // requests kept until the activity answers them
    private ValueCallback<Uri[]> fileCallback;
    /**
     * The origin is kept beside the callback because invoke needs it again when the grant arrives
     * later.
     */
    private GeolocationPermissions.Callback locationCallback;
    private String locationOrigin;
    private PermissionRequest cameraRequest;


    /**
     * Only stores the references; nothing on the web view changes until init is called.
     */
    public WebController(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }


    /**
     * Sets up the settings, clients and download listener of the web view
     */
    public void init() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reported at each main-frame navigation start; WebScreensTest shows the screen
                // reapplying the zoom preference at this point.
                callback.onPageChanged();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished();
            }

            // Called for main-frame errors only, on every API level
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The flag is static, so it is shared by every web screen until something clears
                // it; WebScreensTest shows pull-to-refresh reading and clearing it.
                BaseWebActivity.hasError = true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                callback.onProgressChanged(newProgress);
                // Progress 100 is reported twice, once as a value and once as done; the screen
                // hides its progress bar on the second.
                if (newProgress == 100) {
                    callback.onProgressDone();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                callback.onTitleReceived(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only one chooser is tracked: a later request replaces the stored callback. The
                // result comes back to the activity under request code 554, which must be routed
                // to onFileChosen or cancelFileChooser.
                fileCallback = filePathCallback;
                activity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null), 554);
                // Returning true tells the web view that this code now holds the callback and will
                // answer it.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback geolocationCallback) {
                if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // In invoke(origin, allow, retain), allow is true and retain is false, so the
                    // grant is not remembered for later prompts.
                    geolocationCallback.invoke(origin, true, false);
                } else {
                    locationOrigin = origin;
                    locationCallback = geolocationCallback;
                    // Request code 112 marks this request; the activity's permission result must
                    // call onLocationPermissionGranted to answer the parked callback.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 112);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (isGranted(Manifest.permission.CAMERA)) {
                    // Once the app holds the camera permission, every resource the page listed is
                    // granted; otherwise the request is parked under code 113 for
                    // onCameraPermissionGranted.
                    request.grant(request.getResources());
                } else {
                    cameraRequest = request;
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 113);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The url is handed to the system service, which fetches it itself and shows a
                // notification when done; the web view does not load it.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                // Static flag read by the back key: WebScreensTest shows the next back press
                // opening FullScreenActivity and clearing it.
                BaseWebActivity.dataDownloaded = true;
            }
        });
    }


    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }


    /**
     * Hands the chosen file to the page: the resolved path when known, else the intent's uri
     * @param data result intent of the chooser
     * @param path resolved file path or null
     */
    public void onFileChosen(Intent data, String path) {
        // A resolved path wins over the intent's uri: a path of /sdcard/a.txt becomes the file uri
        // for that file, while a null path falls back to data.getData(), so data must not be null
        // when path is null.
        Uri uri = path != null ? Uri.fromFile(new File(path)) : data.getData();
        if (fileCallback != null) {
            // The page gets null rather than an empty array when no uri is found; clearing the
            // field makes each chooser answered only once.
            fileCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            fileCallback = null;
        }
    }

    public void cancelFileChooser() {
        if (fileCallback != null) {
            // A pending file input must get an answer, and null is the web view's cancel value.
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    public void onCameraPermissionGranted() {
        if (cameraRequest != null) {
            // Does nothing when no request is parked, so a repeated or unmatched grant result has
            // no effect.
            cameraRequest.grant(cameraRequest.getResources());
            cameraRequest = null;
        }
    }

    public void onLocationPermissionGranted() {
        if (locationCallback != null) {
            // Answers with the origin saved at prompt time, granting without retaining, then
            // clears the parked callback.
            locationCallback.invoke(locationOrigin, true, false);
            locationCallback = null;
        }
    }

    public void onPause() {
        // Forwarded from the activity's lifecycle so the web view pauses and resumes its work
        // along with the screen.
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }
}
