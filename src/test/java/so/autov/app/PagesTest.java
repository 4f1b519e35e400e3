/*
 * Robolectric tests for the single-page, search and settings screens, each started through
 * StartApp with the title and url extras Navigator sends. They check what each screen shows, what
 * its web view loads, the url history kept in preferences, how the back key behaves, in-page find,
 * and that the zoom preference reaches the next web screen.
 */
package so.autov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import so.autov.app.activity.MainActivity;
import so.autov.app.activity.SearchActivity;
import so.autov.app.activity.SettingsActivity;
import so.autov.app.activity.SinglePageActivity;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static final String PAGE = "http://webapp.example/page";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Same extras as Navigator.openPage sends: title and url.
     */
    private Intent page(Class<?> type) {
        return new Intent(context, type).putExtra("title", "Page").putExtra("url", PAGE);
    }

    @Test
    public void singlePageShowsAndRecordsItsUrlAndGoesBackToMainFromPush() throws Exception {
        // from_push marks a screen opened from a notification; its back key then starts
        // MainActivity even though the web view could go back.
        SinglePageActivity single = (SinglePageActivity) StartApp.start(page(SinglePageActivity.class).putExtra("from_push", true));
        assertEquals("Page", single.getSupportActionBar().getTitle());
        assertEquals(PAGE, single.getWebView().getUrl());
        // HistoryRecorder appends the url and a newline, so after one load the stored string is
        // the url followed by a single newline.
        assertEquals(PAGE + "\n", context.getSharedPreferences("history", Context.MODE_PRIVATE).getString("urls", null));

        shadowOf(single.getWebView()).setCanGoBack(true);
        single.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singlePageWithoutExtrasGoesBackInHistoryThenCloses() throws Exception {
        // Without extras the screen still starts; back first steps through the web view's history
        // and finishes only when there is none left.
        SinglePageActivity single = (SinglePageActivity) StartApp.start(new Intent(context, SinglePageActivity.class));
        ShadowWebView web = shadowOf(single.getWebView());
        web.setCanGoBack(true);
        single.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(single.isFinishing());

        web.setCanGoBack(false);
        single.onBackPressed();
        assertTrue(single.isFinishing());
    }

    /** The web engine's find, which Robolectric's web view leaves out */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        /**
         * Static so the test can read the calls and the listener without a handle on the shadow
         * instance.
         */
        static List<String> calls = new ArrayList<>();
        static WebView.FindListener listener;

        @Implementation
        protected void findAllAsync(String find) {
            calls.add(find);
        }

        @Implementation
        protected void findNext(boolean forward) {
            calls.add(forward ? "next" : "previous");
        }

        @Implementation
        protected void setFindListener(WebView.FindListener findListener) {
            // Kept so the test can play the web engine and report a find result itself.
            listener = findListener;
        }
    }

    @Test
    @Config(shadows = FindingWebView.class)
    public void typingFindsInThePageAndArrowsStepThroughMatches() throws Exception {
        SearchActivity search = (SearchActivity) StartApp.start(page(SearchActivity.class));
        assertEquals(PAGE, search.getWebView().getUrl());
        SearchView searchView = (SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Setting the query without submitting is enough to start a find for that text.
        searchView.setQuery("web", false);
        // onFindResultReceived(activeMatch, count, done): reporting 3 matches with counting done
        // must show 3 matches in the count view.
        FindingWebView.listener.onFindResultReceived(0, 3, true);
        assertEquals("3 matches", ((TextView) search.findViewById(R.id.countView)).getText().toString());
        // The left arrow steps backwards and the right forwards, so the recorded calls end as the
        // query, previous, then next.
        search.findViewById(R.id.leftArrow).performClick();
        search.findViewById(R.id.rightArrow).performClick();
        assertEquals(List.of("web", "previous", "next"), FindingWebView.calls);
    }

    @Test
    public void zoomSettingReachesTheNextWebScreenAndBackOpensMain() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        CheckBoxPreference zoom = (CheckBoxPreference) fragment.findPreference("zoom");
        // Zoom starts off, so leaving settings by back opens MainActivity with built-in zoom
        // controls off.
        assertFalse(zoom.isChecked());
        settings.onBackPressed();
        assertFalse(((MainActivity) StartApp.next(settings)).getWebView().getSettings().getBuiltInZoomControls());

        // Checking the box saves zoom as true; leaving by the home button finishes settings, and
        // the next MainActivity reads the new value.
        zoom.performClick(fragment.getPreferenceScreen());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertTrue(((MainActivity) StartApp.next(settings)).getWebView().getSettings().getBuiltInZoomControls());
    }
}
