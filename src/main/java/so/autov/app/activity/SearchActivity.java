package so.autov.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.CawiyeDataYooltech.R;

/**
 * Web page with in-page find: the arrows step through matches and countView shows how many were
 * found.
 */
public class SearchActivity extends BaseWebActivity {

    // this
    private Activity activity;
    private Context context;

    // web view
    private WebView webView;

    // data
    private String title, url;

    // components
    private ImageButton leftArrow, rightArrow;
    private TextView countView;


    /**
     * Loads the data from the passed intent
     */
    private void readIntent(){
        activity = this;
        context = activity.getApplicationContext();
        Intent i = getIntent();
        // Each extra is read only if present. A missing title or url leaves the field null, and it
        // is passed as is to setToolbarTitle and loadUrl.
        if(i != null && i.hasExtra("title")){                       // read title
            title = i.getStringExtra("title");
        }
        if(i != null && i.hasExtra("url")){                         // read url
            url = i.getStringExtra("url");
        }
    }


    /**
     * Initializes the components of this activity
     */
    private void initViews(){
        setContentView(R.layout.activity_search);

        leftArrow = (ImageButton) findViewById(R.id.leftArrow);
        rightArrow = (ImageButton) findViewById(R.id.rightArrow);
        countView = (TextView) findViewById(R.id.countView);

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
        // webView is set only after initWebView has run, so setListeners must come after
        // loadContent or the listeners would dereference null.
        webView = getWebView();
    }


    /**
     * Set listeners for arrows
     */
    private void setListeners(){
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // findNext(false) steps to the previous match; the right arrow passes true to step
                // forward.
                webView.findNext(false);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.findNext(true);
            }
        });

        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                // Only the total is shown. activeMatchOrdinal and isDoneCounting are ignored, so
                // the text may change several times while counting goes on.
                countView.setText(numberOfMatches + " " + getString(R.string.matches));
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the intent supplies title and url to loadContent, and loadContent sets
        // webView for setListeners.
        readIntent();
        initViews();
        loadContent();
        setListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // Expanding and focusing the search field runs 200 ms later on the view's queue, not
        // during menu creation. setIconified(false) opens the field without a tap.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setIconifiedByDefault(true);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
            }
        }, 200);

        // search view listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change starts a find; the find listener shows the count.
                webView.findAllAsync(newText);
                return true;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:                         // back button
                finish();
                flag = true;
                break;

            // Consumed here with no action, so the click never reaches the base class's
            // action_search case, which would open another search page.
            case R.id.action_search:
                flag = true;
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;

        }

        return flag;
    }
}
