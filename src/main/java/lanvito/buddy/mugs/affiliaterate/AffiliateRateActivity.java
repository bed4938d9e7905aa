/*
 * Shows a searchable list of mug affiliate payout rates. On creation it marks the window secure,
 * loads a banner and an interstitial ad, checks storage permission (asking for it when missing),
 * and wires the search box and swipe-to-refresh. Each query change, submit or refresh starts a
 * FetchRatesTask that posts the query to apiUrl. That task uses one shared, non-cancelable
 * progress dialog, then hands the reply to ParseRatesTask, which fills listView. svCard and
 * listView are static, so they are shared across instances and refer to the views of the most
 * recently created instance.
 */
package lanvito.buddy.mugs.affiliaterate;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lanvito.buddy.R;
import lanvito.buddy.helperclasses.ProgressDialogFragment;

public class AffiliateRateActivity extends AppCompatActivity {
    /**
     * Endpoint that every fetch started from this screen posts its query to.
     */
    String apiUrl = "http://api.example/work/admin/mugaffiliaterate.php";
    SearchView searchView;

    /**
     * Set to true when the Ok button of the settings dialog sends the user to this app's system
     * settings page.
     */
    private boolean openedSettings;
    InterstitialAd interstitialAd;
    public static CardView svCard;
    public static ListView listView;
    /**
     * Builds a timestamped file path under Pictures/LanviToBuddy but does not create or return the
     * file; the result is always true, whether or not permission was held.
     */
    private boolean prepareStorageFile() {
        if (hasStoragePermission()) {
            File dir;
            // The directory resolves to Pictures/LanviToBuddy under the external storage root;
            // File joins the child path even though it starts with a slash.
            String dirPath = Environment.getExternalStorageDirectory().toString();
            dir = new File(dirPath, "/Pictures/LanviToBuddy");
            // Create the storage directory.
            if (!dir.exists())
                dir.mkdirs();
            // The name is "mug_" plus the time as yyyyMMdd_HHmmss in the device's default locale,
            // then ".png", so names only collide within the same second.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "mug_" + timeStamp + ".png";
            File file = new File(dir, fileName);
            String filePath = file.getAbsolutePath();

        } else {
            // Without the grant the directory is not created, and this call does not retry after
            // the user answers the prompt.
            requestStoragePermission();
        }
        return true;
    }

    /**
     * Checks only the runtime grant for writing external storage.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks one of three routes when the permission is missing: an explanation dialog, the system
     * prompt directly, or a dialog leading to app settings.
     */
    private void requestStoragePermission() {

        // This private preference file records, under the permission name as key, whether the
        // permission has been requested before.
        SharedPreferences permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // When the permission is already granted, nothing is shown and the preference is not
        // written.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle("Storage Permission");
                alertDialogBuilder.setMessage("This feature needs storage permission.");
                // "Ok" button
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void
                            onClick(DialogInterface dialog,
                                final int which)
                            {
                                dialog.cancel();
                                // Request code 1 is also used for the settings activity started
                                // below.
                                ActivityCompat.requestPermissions(AffiliateRateActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                        });

                // "Cancel" button
                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void
                            onClick(DialogInterface dialog,
                                    int which)
                            {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.show();
            }
            else if (!permissionStatus.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE,false)) {
                // The first request, with no stored flag, goes straight to the system prompt.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            else {
                // Reached when the flag says the permission was asked before but no rationale
                // should be shown, such as after "don't ask again", when the system prompt would
                // not appear; the user is sent to settings instead.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setTitle(" Storage Permission");
                alertDialogBuilder.setMessage("This app needs Storage permission.");
                // "Ok" button
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void
                            onClick(DialogInterface dialog,
                                final int which)
                            {
                                dialog.cancel();
                                openedSettings = true;
                                // The "package" URI with this app's package name opens this app's
                                // own details page in system settings.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 1);
                                Toast.makeText(getBaseContext(), "Go to Permissions to allow Storage Audio ", Toast.LENGTH_LONG).show();
                            }
                        });
                // "Cancel" button
                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void
                            onClick(DialogInterface dialog,
                                    int which)
                            {

                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.show();
            }
            // Written after every branch, so the next call with the permission still denied and no
            // rationale goes to the settings dialog; commit writes synchronously.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
            editor.commit();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affil_rate);

        // FLAG_SECURE stops screenshots and hides the window content on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        searchView = findViewById(R.id.sv);
        AdView adBanner = findViewById(R.id.adView);
        // One ad request is built and reused for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adBanner.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_Unit_Id));
        interstitialAd.loadAd(adRequest);
        // Runs before the list views are looked up, so a permission dialog or prompt may appear
        // over the screen as it opens; the returned value is ignored.
        prepareStorageFile();
        svCard = findViewById(R.id.sv_card);
        listView = findViewById(R.id.lv);
        // One dialog instance is shared by every fetch task started from this screen.
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setCancelable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the default submit handling to SearchView.
                FetchRatesTask fetchRatesTask = new FetchRatesTask(AffiliateRateActivity.this, apiUrl, query, listView, progressDialogFragment);
                fetchRatesTask.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A fetch starts on every text change, so typing "abc" posts "a", then "ab", then
                // "abc".
                FetchRatesTask fetchRatesTask = new FetchRatesTask(AffiliateRateActivity.this, apiUrl, s, listView, progressDialogFragment);
                fetchRatesTask.execute();

                return false;
            }
        });
        // -------------------------- Swipe Refresh -------------------------- //
        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipereffress);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh posts an empty query.
                        FetchRatesTask fetchRatesTask = new FetchRatesTask(AffiliateRateActivity.this, apiUrl, "", listView, progressDialogFragment);
                        fetchRatesTask.execute();
                        // The spinner is hidden after a fixed 2000 ms on this thread's looper,
                        // whether or not the fetch has finished.
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefresh.setRefreshing(false);
                                    }
                                }, 2000);
                    }
                }
        );

        // Clears the query text without submitting it.
        searchView.setQuery("", false);

    }
}
