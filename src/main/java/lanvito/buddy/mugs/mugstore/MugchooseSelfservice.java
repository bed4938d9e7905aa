/*
 * Sets up the self-service home screen on the same layout as the affiliate screen: a banner ad, a
 * mug search grid, a navigation drawer and a version check, all wired in onCreate. A search text
 * change, a search submit or a swipe-to-refresh each start a new MugFetchTask against storeUrl
 * with the query, the grid and a loader created locally in onCreate. Drawer items close the drawer
 * and run their action 500 ms later through one Handler. The saved user id in default
 * SharedPreferences titles the profile item and decides whether the add-PNG item is shown. Login
 * and logout clear it along with two other keys.
 */
package lanvito.buddy.mugs.mugstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.net.URLEncoder;

import lanvito.buddy.AboutusActivity;
import lanvito.buddy.LoginActivity;
import lanvito.buddy.PrivacyPolicy;
import lanvito.buddy.R;
import lanvito.buddy.checklatestversion.CheckActivity;
import lanvito.buddy.helperclasses.ProgressDialogFragment;
import lanvito.buddy.mugs.fetchwork.FetchActivity;
import lanvito.buddy.mugs.postlibrarypng.AddnewPNG;
import lanvito.buddy.versioncheck.ListFetchTask;

/**
 * Its fields hold the views and URLs read later by listeners. The progress loader is not a field
 * here; it lives as a local in onCreate.
 */
public class MugchooseSelfservice extends AppCompatActivity {
    GridView gridView;
    ListView listView;
    private SearchView searchView;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Every MugFetchTask on this screen uses this endpoint, with the search text or an empty
     * string as the query.
     */
    String storeUrl = "http://mugshop.example/mugimages/mugstore.php";
    /**
     * Used only by the single version-check task started in onCreate.
     */
    String checkVersionUrl = "http://mugshop.example/work/admin/checklatestversion/fetch.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The ids looked up below come from this layout, which the affiliate screen also uses.
        setContentView(R.layout.mugchoose_);

        // colour the status bar
        Window window = getWindow();
        // The translucent flag must be cleared and system-bar backgrounds drawn by the window for
        // the colour below to be applied. That call exists only from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.lightbluegreen));
        }
        // dark status bar icons
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AdView adView = findViewById(R.id.adView);

        // Loads a banner with a default ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        // listView serves only as the target of the version-check task. gridView is looked up
        // further down, after the drawer listener is set.
        listView = findViewById(R.id.listView2);
        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText("Welcome to Self Service");

        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigationView);
        // A null tint list keeps each drawer icon in its own colours.
        navigationView.setItemIconTintList(null);


        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Shows a three-line up icon. Its press reaches onOptionsItemSelected as android.R.id.home
        // and opens the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.threeline);

        // Package info for this app, read only for the version label.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Looks up the drawer items once to set titles and visibility. The item listener matches
        // ids separately.
        Menu menu = navigationView.getMenu();
        MenuItem addpnginlibrary = menu.findItem(R.id.addpnginlibrary);
        MenuItem profilename = menu.findItem(R.id.profilename);
        MenuItem loginbtn = menu.findItem(R.id.loginbtn);
        MenuItem logoutbtn = menu.findItem(R.id.logoutbtn);
        MenuItem downloadwork = menu.findItem(R.id.downloadwork);
        MenuItem version = menu.findItem(R.id.version);



        // Created in onCreate, so it runs posted actions on the main thread. Every drawer action
        // goes through it.
        final Handler handler = new Handler();

        // For example, a versionName of 2.0 gives the title "Version 2.0".
        version.setTitle("Version " + pInfo.versionName);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Each case closes the drawer and posts its action 500 ms later, so the drawer has
                // started closing before the next screen or dialog opens.
                switch (menuItem.getItemId()) {
                    case R.id.checkversion:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gotocheckversion = new Intent(MugchooseSelfservice.this, CheckActivity.class);
                                startActivity(gotocheckversion);
                            }
                        }, 500);
                        break;
                    case R.id.downloadwork:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gotodownloadwork = new Intent(MugchooseSelfservice.this, FetchActivity.class);
                                startActivity(gotodownloadwork);
                            }
                        }, 500);
                        break;
                    case R.id.privacypolicy:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gotoprivacy = new Intent(MugchooseSelfservice.this, PrivacyPolicy.class);
                                startActivity(gotoprivacy);
                            }
                        }, 500);
                        break;
                    case R.id.aboutus:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gotoaboutus = new Intent(MugchooseSelfservice.this, AboutusActivity.class);
                                startActivity(gotoaboutus);
                            }
                        }, 500);
                        break;
                    // Reachable only when the item is visible, which the saved-user check below
                    // allows for admin and staffuser only.
                    case R.id.addpnginlibrary:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gotoaddnewpng = new Intent(MugchooseSelfservice.this, AddnewPNG.class);
                                startActivity(gotoaddnewpng);
                            }
                        }, 500);
                        break;
                    case R.id.whatsapphelp:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Opens a prefilled chat link pinned to the com.whatsapp package,
                                // with "Hi" URL-encoded as UTF-8.
                                PackageManager packageManager = getApplicationContext().getPackageManager();
                                Intent i = new Intent(Intent.ACTION_VIEW);

                                try {
                                    String phone = "+915550100123";
                                    String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode("Hi", "UTF-8");
                                    i.setPackage("com.whatsapp");
                                    i.setData(Uri.parse(url));
                                    // When nothing resolves the intent, the tap does nothing.
                                    // Exceptions are only logged.
                                    if (i.resolveActivity(packageManager) != null) {
                                        startActivity(i);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 500);
                        break;

                    case R.id.loginbtn:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Sets the three session keys to empty strings and writes them
                                // asynchronously with apply.
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MugchooseSelfservice.this.getApplicationContext());
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("affliateorselfservorskip", "");
                                ed.putString("saveduserid", "");
                                ed.putString("savedpassword", "");
                                ed.apply();
                                Intent intent = new Intent(MugchooseSelfservice.this, LoginActivity.class);
                                startActivity(intent);
                                // finish after startActivity takes this screen off the back stack,
                                // so pressing back on the login screen does not return here.
                                finish();

                            }
                        }, 500);
                        break;

                    case R.id.logoutbtn:
                        drawerLayout.closeDrawers();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MugchooseSelfservice.this);
                                builder.setTitle("Confirmation !");
                                builder.setMessage("Are you sure, you want to logout ?");
                                // The dialog is non-cancelable, so the user must answer YES or NO.
                                builder.setCancelable(false);
                                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The same key clearing as the login item, followed by
                                        // replacing this screen with the login screen.
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MugchooseSelfservice.this.getApplicationContext());
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString("affliateorselfservorskip", "");
                                        ed.putString("saveduserid", "");
                                        ed.putString("savedpassword", "");
                                        ed.apply();
                                        Intent n = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(n);
                                        finish();
                                    }
                                });
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // NO dismisses the dialog and keeps the stored session.
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        }, 500);
                        break;

                }

                // Returns true for every id, which marks the tapped item as selected.
                return true;
            }
        });

        // Assigned before any search or refresh listener exists. Those listeners read the field
        // only when they fire.
        gridView = findViewById(R.id.listView1);
        // The anonymous listeners below capture this local. Java allows that because it is never
        // reassigned, which makes it effectively final.
        ProgressDialogFragment loader = new ProgressDialogFragment();
        loader.setCancelable(false);


        // An absent key yields an empty string, which then fails both user checks below and
        // becomes the profile title.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MugchooseSelfservice.this);
        String savedUserId = sp.getString("saveduserid", "");


        // privileged users may add PNGs to the library
        if (savedUserId.equals("admin") || savedUserId.equals("staffuser")) {
            profilename.setTitle(savedUserId);
            addpnginlibrary.setVisible(true);
        } else {
            profilename.setTitle(savedUserId);
        }

        // On this screen download-work is shown, logout is shown and login is hidden.
        profilename.setVisible(true);
        downloadwork.setVisible(true);

        logoutbtn.setVisible(true);
        loginbtn.setVisible(false);


        searchView = findViewById(R.id.sv);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Each submit starts a new fetch with the typed text. Returning false keeps the
                // SearchView's default submit behaviour.
                MugFetchTask mugFetchTask = new MugFetchTask(MugchooseSelfservice.this, storeUrl, s, gridView, loader);
                mugFetchTask.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every text change starts its own fetch, so typing "ab" starts one task for "a"
                // and another for "ab".
                MugFetchTask mugFetchTask = new MugFetchTask(MugchooseSelfservice.this, storeUrl, s, gridView, loader);
                mugFetchTask.execute();
                return false;
            }
        });



        // check for the latest version
        ListFetchTask listFetchTask = new ListFetchTask(MugchooseSelfservice.this, checkVersionUrl,"",listView);
        // Started once, with an empty query and listView2 as its target.
        listFetchTask.execute();


        // Empties the search box without submitting it.
        searchView.setQuery("", false);
        final SwipeRefreshLayout layout = findViewById(R.id.swipereffress);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always fetches with an empty query rather than the current search text.
                MugFetchTask mugFetchTask = new MugFetchTask(MugchooseSelfservice.this, storeUrl, "", gridView, loader);
                mugFetchTask.execute();

                // The spinner stops after a fixed 2000 ms, independent of when the fetch ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.setRefreshing(false);

                    }
                }, 2000);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home (up) is handled, by opening the drawer from the start edge. Every other item
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
