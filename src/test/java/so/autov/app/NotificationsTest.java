/*
 * Robolectric tests for notifications: the main screen's badge, the list screen and the details
 * screen. Rows are added through NotificationStore, the same database the screens read, and
 * started activities are read from each activity's shadow rather than launched. Each test checks
 * the screen and the store together, so a change to the store's ordering, its viewed flag or the
 * intent extras shows up here.
 */
package so.autov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import so.autov.app.activity.MainActivity;
import so.autov.app.activity.NotificationActivity;
import so.autov.app.activity.NotificationDetailsActivity;
import so.autov.app.activity.SinglePageActivity;
import so.autov.app.data.store.NotificationStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final String LINK = "http://webapp.example/news";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The store opens the app's database on each call, so rows added through it are the rows the
     * screens read.
     */
    private final NotificationStore store = new NotificationStore(context);

    @Test
    public void badgeCountsUnviewedNotificationsAndOpensTheList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView count = controller.get().findViewById(R.id.notificationCount);
        // With no notifications stored yet, the count view starts invisible.
        assertEquals(View.INVISIBLE, count.getVisibility());

        store.addNotification("First", "one", null);
        store.addNotification("Second", "two", LINK);
        // The badge is refreshed in onResume, so the pause and resume is what makes the two new
        // rows show, with a count of 2.
        controller.pause().resume();
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());

        controller.get().findViewById(R.id.notificationView).performClick();
        // Tapping the badge opens the list screen.
        assertEquals(NotificationActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsNewestFirstAndATapMarksItViewedAndOpensDetails() {
        store.addNotification("First", "one", null);
        store.addNotification("Second", "two", LINK);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Row 0 holds the second insert because the store returns rows by id, descending.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Second", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("two", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // The click marks the tapped row viewed, so of the two rows only First stays unviewed
        // while both are still listed.
        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Second", details.getStringExtra("title"));
        assertEquals("two", details.getStringExtra("message"));
        assertEquals(LINK, details.getStringExtra("url"));
        assertEquals(1, store.getUnviewedNotifications().size());
        assertEquals("First", store.getUnviewedNotifications().get(0).getTitle());
        assertEquals(2, store.getNotifications().size());
    }

    /**
     * Builds and starts the details screen with the same extras the list screen sends; url may be
     * null.
     */
    private NotificationDetailsActivity details(String url) {
        Intent intent = new Intent(context, NotificationDetailsActivity.class).putExtra("title", "News").putExtra("message", "Read it").putExtra("url", url);
        return Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsLinkOpensTheUrlOnlyWhenThereIsOne() {
        NotificationDetailsActivity activity = details(LINK);
        assertEquals("Read it", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        View link = activity.findViewById(R.id.linkButton);
        assertTrue(link.isEnabled());
        link.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), page.getComponent().getClassName());
        // The link opens the url in SinglePageActivity rather than leaving the app.
        assertEquals(LINK, page.getStringExtra("url"));

        // Without a url there is nothing to open, so the link button is disabled.
        assertFalse(details(null).findViewById(R.id.linkButton).isEnabled());
    }
}
