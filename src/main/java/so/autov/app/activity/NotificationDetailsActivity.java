/*
 * Shows one notification's title, message and an optional link taken from intent extras, and opens
 * the link as a web page when the button is pressed. onCreate reads the extras, then builds the
 * views, fills them and wires the button, in that order, since each step relies on fields set by
 * the step before.
 */
package so.autov.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;

import so.autov.app.utils.Navigator;

public class NotificationDetailsActivity extends AppCompatActivity {

    // this
    private Activity activity;
    /**
     * Application context set in loadExtras; it is not used elsewhere in this class.
     */
    private Context context;

    // components
    private Button linkButton;
    private TextView titleView, messageView;
    private Toolbar toolbar;

    // data
    private String title, message, url;


    /**
     * Loads the data from the passed intent
     */
    private void loadExtras(){
        activity = this;
        context = activity.getApplicationContext();
        // Bundle.getString returns null for a missing key, so an absent title, message or url
        // leaves that field null.
        Bundle b = getIntent().getExtras();
        title = b.getString("title");                               // notification title
        message = b.getString("message");                           // notification message
        url = b.getString("url");                                   // notification link
    }


    /**
     * Initializes the components of this activity
     */
    private void initViews(){
        // The layout must be set before the views below are looked up.
        setContentView(R.layout.activity_notification_details);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The toolbar shows a fixed notifications title, not the notification's own title.
        getSupportActionBar().setTitle(getString(R.string.notifications));          // set up toolbar title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        linkButton = (Button) findViewById(R.id.linkButton);
    }


    /**
     * Populate the views with actual data
     */
    private void populateViews(){
        titleView.setText(title);
        messageView.setText(message);

        // The button is enabled only for a non-null, non-empty URL; for example, a url of ""
        // disables it.
        if(url != null && !url.isEmpty()){
            linkButton.setEnabled(true);
        }
        else{
            linkButton.setEnabled(false);
        }
    }


    /**
     * Setup click event for link button
     */
    private void setupLinkButton(){
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page opens with the notification title and its URL, so the stored
                // activity from loadExtras must already be set.
                Navigator.getInstance().openWebPage(activity, title, url);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so populateViews and the click handler have the title, message and
        // url.
        loadExtras();
        initViews();
        populateViews();
        setupLinkButton();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The up arrow finishes this screen and returns to the previous one.
            case android.R.id.home:                         // back button
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
