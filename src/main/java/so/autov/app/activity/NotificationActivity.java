/*
 * Reads the notifications from the store once, in onCreate, and shows them newest first in a
 * two-line list of title and message. The same list backs both the adapter and the click handler,
 * so a tapped position always picks the item the user saw. The item's id goes to the store before
 * the details screen starts with title, message and url as extras.
 */
package so.autov.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;

import java.util.ArrayList;

import so.autov.app.data.store.NotificationStore;
import so.autov.app.model.NotificationItem;

/**
 * Lists the stored notifications; a tap marks one viewed and opens its details
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        getSupportActionBar().setTitle(getString(R.string.notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final NotificationStore store = new NotificationStore(this);
        final ArrayList<NotificationItem> notifications = store.getNotifications();

        ListView listView = (ListView) findViewById(android.R.id.list);
        // The two-line system layout is given text1 as the adapter's text field; getView then
        // overwrites text1 with the title and fills text2 with the message, since by default
        // ArrayAdapter would put only the item's toString into text1.
        listView.setAdapter(new ArrayAdapter<NotificationItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, notifications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getMessage());
                return view;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationItem item = notifications.get(position);
                // The id is the item's database row id, so markViewed changes exactly the tapped
                // row. A null url is passed on as a null extra, which the details screen meets
                // with a disabled link button.
                store.markViewed(item.getId());
                startActivity(new Intent(NotificationActivity.this, NotificationDetailsActivity.class)
                        .putExtra("title", item.getTitle())
                        .putExtra("message", item.getMessage())
                        .putExtra("url", item.getUrl()));
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen and starts nothing, so the screen below it in the task
        // shows again.
        finish();
        return true;
    }
}
