/*
 * Shows the app settings as a preference screen below a toolbar, and sends both the back button
 * and the up arrow to MainActivity instead of just closing the screen.
 */
package so.autov.app.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.CawiyeDataYooltech.R;

import so.autov.app.utils.Navigator;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back opens MainActivity instead of the default finish.
        Navigator.getInstance().openActivity(this, MainActivity.class, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));

        // The preference fragment replaces whatever is in the content container of the layout.
        getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:                         // back button
                // The up arrow behaves like the back button and opens MainActivity.
                Navigator.getInstance().openActivity(this, MainActivity.class, true);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


    /**
     * The fragment that handles the settings UI
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences are built from the XML resource on creation.
            addPreferencesFromResource(R.xml.settings_preference);
        }
    }

}
