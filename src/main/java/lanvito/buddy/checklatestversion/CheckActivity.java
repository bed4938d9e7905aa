/*
 * Reads the installed versionName from the package manager into a text view, then starts a
 * ListFetchTask with an empty query to fill the list view from the version-check server. If the
 * package lookup fails, only the stack trace is printed and the text stays unset; the fetch still
 * starts.
 */
package lanvito.buddy.checklatestversion;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lanvito.buddy.R;
import lanvito.buddy.versioncheck.ListFetchTask;

/**
 * Shows the installed version of the app and the latest one the server lists.
 */
public class CheckActivity extends AppCompatActivity {
    /**
     * The endpoint that the ListFetchTask below is given.
     */
    String checkVersionUrl = "http://mugshop.example/work/admin/checklatestversion/fetch.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        TextView installedVersion = findViewById(R.id.installedversion);
        ListView latestVersion = findViewById(R.id.latestversion);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            installedVersion.setText("Installed version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The empty string is the query handed to the task; the task is started with execute()
        // after the version text is set.
        ListFetchTask listFetchTask = new ListFetchTask(CheckActivity.this, checkVersionUrl, "", latestVersion);
        listFetchTask.execute();
    }
}
