/*
 * Shows the web app without a toolbar: the window gets the fullscreen flag, then the layout,
 * drawer, loading views and web view are set up in turn before the start page is loaded.
 */
package so.autov.app.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.CawiyeDataYooltech.R;

/**
 * Full-screen web screen without a toolbar, with the navigation drawer
 */
public class FullScreenActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen);

        setDrawerEnabled(true);
        setupDrawer(true);
        initLoadingViews();
        initWebView();
        loadUrl("http://webapp.example/");
    }
}
