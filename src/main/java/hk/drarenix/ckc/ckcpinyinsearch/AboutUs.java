/*
 * Shows the about screen, filling its version line by swapping the "%version%" token in a string
 * resource for the installed package's version name, with an up arrow that closes the screen.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * About page: the app's name and version and a short text about it.
 */
public class AboutUs extends AppCompatActivity {
    public Boolean DebugMode = AppSetting.getDebugMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(R.string.aboutus_preference_title);

        // If the package lookup fails, version stays empty, so the token is replaced by nothing
        // rather than left in the shown text.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (DebugMode) Log.e("Exception Message", Objects.requireNonNull(e.getMessage()));
        }
        TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText(getString(R.string.aboutus_version).replace("%version%", version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow finishes this activity, returning to whatever started it; any other item
        // goes to the default handling.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
