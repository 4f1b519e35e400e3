package so.autov.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.CawiyeDataYooltech.R;

import so.autov.app.utils.Navigator;

public class SplashActivity extends AppCompatActivity {

    private RelativeLayout relativeLayout;
    private Runnable openFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag is set before setContentView, so the splash layout is first drawn
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        relativeLayout = (RelativeLayout) findViewById(R.id.splashBody);

        final int DELAY_TIME = 2000;                                // set delay time
        // Posted on the layout view, so it runs on the main thread after 2000 ms and then opens
        // FullScreenActivity, unless the splash is destroyed first.
        openFullScreen = new Runnable() {                           // start full screen activity after delay
            @Override
            public void run() {
                Navigator.getInstance().openActivity(SplashActivity.this, FullScreenActivity.class, true);
            }
        };
        relativeLayout.postDelayed(openFullScreen, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        relativeLayout.removeCallbacks(openFullScreen);
        super.onDestroy();
    }

}
