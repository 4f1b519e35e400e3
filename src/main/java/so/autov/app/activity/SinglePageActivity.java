package so.autov.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.CawiyeDataYooltech.R;

import so.autov.app.utils.HistoryRecorder;

/**
 * Opens one url in a web view and passes that url to the history recorder.
 */
public class SinglePageActivity extends BaseWebActivity {

    // this
    private Activity activity;
    private Context context;

    // data
    private String title, url;


    /**
     * Loads the data from the passed intent
     */
    private void readIntent(){
        activity = this;
        context = activity.getApplicationContext();
        Intent i = getIntent();
        if(i != null && i.hasExtra("title")){                       // read title
            title = i.getStringExtra("title");
        }
        if(i != null && i.hasExtra("url")){                         // read url
            url = i.getStringExtra("url");
        }
        // Only the presence of "from_push" is checked, not its value. With it, back goes to
        // MainActivity instead of through web history, because this activity never enables the
        // drawer.
        if(i != null && i.hasExtra("from_push")){                   // from push notification
            setBackToMain(true);
        }
    }


    /**
     * Initializes the components of this activity
     */
    private void initViews(){
        setContentView(R.layout.activity_single_page);

        initToolbar();                                              // initialize toolbar
        enableHomeUp();                                             // enable back arrow
        initLoadingViews();                                         // initialize loading views
    }


    /**
     * Loads data for this page
     * It sets the title of the page in the toolbar,
     * initializes web view and
     * loads the passed url
     */
    private void loadContent(){
        setToolbarTitle(title);                                     // set toolbar title
        initWebView();                                              // initialize web view
        loadUrl(url);                                               // load url
        // The url is recorded right after the load starts, as passed, including null when the
        // intent had no "url" extra.
        HistoryRecorder.getInstance(context).addUrl(url);
    }


    /**
     * This method is called after all views have been initialized
     */
    private void afterLoad(){
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first: loadContent uses title, url and context, and context is set
        // there.
        readIntent();
        initViews();
        loadContent();
        afterLoad();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
