package so.autov.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import so.autov.app.activity.BaseWebActivity;

/**
 * Starts the app as Android does, with Robolectric as the phone: the manifest's launcher activity,
 * then, once the splash's 2 s have passed, the screen that it opens. The tests start screens here too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        System.out.println("Started " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        BaseWebActivity screen = (BaseWebActivity) next(splash);
        System.out.println("Showing " + screen.getClass().getSimpleName() + " with " + screen.getWebView().getUrl());
    }
}
