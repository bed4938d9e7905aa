/*
 * Shows a searchable, refreshable list of work fetched from a server, with banner and interstitial
 * ads and a storage-permission check on start. onCreate reads the saved user id and user type from
 * default preferences and chooses url from the type. Each query change, query submit or swipe
 * refresh then starts a new HttpPostTask with url, a query string, the list view and one shared
 * ProgressDialogFragment. The listeners read url and userId only when they fire, so they see the
 * values assigned at the end of onCreate.
 */
package lanvito.buddy.mugs.fetchwork;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lanvito.buddy.R;
import lanvito.buddy.helperclasses.ProgressDialogFragment;

public class FetchActivity  extends AppCompatActivity  {
    SearchView searchView;
    /**
     * Being static, these fields hold the views of the most recently created FetchActivity and can
     * be reached without an instance.
     */
    public static ListView listView;
    public static SwipeRefreshLayout swipeRefreshLayout;
    public static CardView cardView;
    InterstitialAd interstitialAd;
    private String userType;
    private String userId;
    /**
     * Set to true when the user is sent to the app's settings page from the permission dialog.
     */
    private boolean openedSettings;

    /**
     * With permission, makes sure Pictures/LanviToBuddy exists and builds a timestamped .png path
     * inside it; without permission, starts the request flow. Returns true on both paths.
     */
    private boolean saveImageOrRequestPermission() {
        boolean hasPermission = hasStoragePermission();
        if (hasPermission) {
            String root = Environment.getExternalStorageDirectory().toString();
            File folder = new File(root, "/Pictures/LanviToBuddy");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "mug_"+timeStamp+".png";

            File imageFile = new File(folder, imageFileName);
            String imagePath = imageFile.getAbsolutePath();

        } else {
            requestStoragePermission();
        }
        return true;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Picks one of three prompts from two signals: whether Android says to show a rationale, and
     * the permissionStatus flag, which is set after any prompt. On the first call there is no
     * rationale and no flag, so it just requests the permission. After a plain denial, the
     * rationale dialog appears. When no rationale is offered but the flag is set, the user is sent
     * to the settings page.
     */
    private void requestStoragePermission() {
        final String permission = WRITE_EXTERNAL_STORAGE;
        SharedPreferences permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // Nothing happens when permission is already granted, so the flag is written only while
        // permission is missing.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //show dialog with permission options
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("Storage Permission");
                builder.setMessage("This feature needs storage permission.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Request code 1 is also used by the direct request and by the settings
                        // launch.
                        ActivityCompat.requestPermissions(FetchActivity.this, new String[]{permission}, 1);
                    } });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    } });
                builder.show();
            } else if (permissionStatus.getBoolean(permission, false)) {
                //  dialog with permission options Go to settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(" Storage Permission");
                builder.setMessage("This app needs Storage permission.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Go to settings
                        openedSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                        Toast.makeText(getBaseContext(), "Go to Permissions to allow Storage Audio ", Toast.LENGTH_LONG).show();
                    } });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    } });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            }
            // The flag is written after whichever branch ran, so the next call that gets no
            // rationale takes the settings branch.
            final SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permission, true);
            editor.commit();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images);
        // FLAG_SECURE blocks screenshots and screen recording of this window and hides its content
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        searchView = findViewById(R.id.sv);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd= new InterstitialAd(FetchActivity.this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_Unit_Id));
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);
        // Asks for storage permission as soon as the screen opens, before the list views are
        // looked up.
        saveImageOrRequestPermission();
        cardView = findViewById(R.id.sv_card);
        listView=findViewById(R.id.lv);
        // One non-cancelable dialog fragment is shared by every HttpPostTask started below, so
        // back presses and outside taps do not dismiss it.
        final ProgressDialogFragment progressDialogFragment =new ProgressDialogFragment();
        progressDialogFragment.setCancelable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                new HttpPostTask(FetchActivity.this,
                        url,
                        query,
                        listView,
                        progressDialogFragment).execute();
                // Returning false lets SearchView carry out its default action after the task
                // starts.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                new HttpPostTask(FetchActivity.this,
                        url,
                        newText,
                        listView,
                        progressDialogFragment).execute();
                return false;
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipereffress);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The admin refreshes with an empty query and everyone else with their own id as
                // the query; userId is not null here because onCreate reads it with a "" default.
                if(userId.equals("admin")){
                    new HttpPostTask(FetchActivity.this,
                            url,
                            "",
                            listView,
                            progressDialogFragment).execute();
                    // The spinner stops after a fixed 2000 ms, whether or not the task has
                    // finished.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2000);}
                else {
                    new HttpPostTask(FetchActivity.this,
                            url,
                            userId,
                            listView,
                            progressDialogFragment).execute();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2000);
                }
            }
        });
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(FetchActivity.this);
        // Both values default to "" when unset, so the equals checks below never see null.
        userId =sharedPreferences.getString("saveduserid","");
        userType=sharedPreferences.getString("affliateorselfservorskip","");
        // Affiliate uses the shared admin fetch script and fills the search box with the user's
        // id. url is assigned before setQuery because the text change reaches onQueryTextChange,
        // which reads url.
        if(userType.equals("Affiliate")){
            url = "http://printshop.example/site/work/admin/fetchimage_PHP/fetch.php";
            searchView.setQuery(userId,false);
        }
        if(userType.equals("Selfservice")){
            // Selfservice puts userId into the path as a folder name, so the id u7 gives the
            // segment work/u7/, and the search box is cleared.
            url = "http://printshop.example/site/work/"+userId+"/fetchimage_PHP/fetch.php";
            searchView.setQuery("",false);
        }

    }

    /**
     * Stays null unless the user type is Affiliate or Selfservice.
     */
    String url ;


    @Override
    public void onStart() {
        super.onStart();

    }
}
