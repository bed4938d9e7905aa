/*
 * Shows the searchable, filterable list of mug templates for one mug type and reloads it on search
 * text, filter choice or pull-to-refresh. Every load is a new TemplateLoadTask given the list URL,
 * a query, the ListView and the progress dialog. The filter spinner does not load anything itself;
 * it rewrites the search text, and the query listener turns that text into a load. The mug type
 * and the refresh flag are public static fields; TemplateAdapter reads the mug type while building
 * rows, and onSaveInstanceState keeps the mug type across recreation.
 */
package lanvito.buddy.mugs.templatelist;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lanvito.buddy.R;
import lanvito.buddy.helperclasses.ProgressDialogFragment;
import lanvito.buddy.spinner.ItemAdapter;

public class Templatechoose_Activity extends AppCompatActivity {

    ListView templateList;
    private ProgressDialogFragment loadingHelper;
    private SearchView searchView;
    public static Spinner filterSpinner;
    /**
     * Read by TemplateAdapter for every row and passed on to Custmization; it is null when the
     * activity is started without extras.
     */
    public static String whichMug;
    private TextView endText;
    String templateUrl = "http://mugshop.example/site/mugimages/templatelist.php";
    private Button showMoreButton;
    /**
     * True after a pull-to-refresh and false after a filter choice; typing in the search box
     * leaves it unchanged.
     */
    public static boolean swipeRefreshing;
    /**
     * onItemSelected indexes this array by spinner position, so its order has to match the entries
     * given to the spinner adapter.
     */
    String[] filterOptions = new String[]{"-: Show all :-", "Normal", "Family", "Love", "Birthday", "Other", "1 Image", "2 Images", "3 Images", "3+ Images"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templatechoose_);


        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Translucent status is cleared and bar-background drawing enabled so that
        // setStatusBarColor below takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.lightbluegreen));
        }
        // Asks for dark status-bar icons over the light bar colour; this replaces any other system
        // UI visibility flags set earlier.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        endText = findViewById(R.id.end);

        showMoreButton = findViewById(R.id.showmore);
        filterSpinner = findViewById(R.id.filterspinner);

        loadingHelper = new ProgressDialogFragment();
        // Not cancelable, so the user cannot dismiss the dialog while a load runs.
        loadingHelper.setCancelable(false);

        searchView = findViewById(R.id.sv);

        ItemAdapter adapter = new ItemAdapter(getApplicationContext(), filterOptions);


        filterSpinner.setAdapter(adapter);

        // the mug type comes from the launching intent or from the saved state
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                whichMug = null;
            } else {
                whichMug = extras.getString("whichmug");
            }
        } else {
            // After recreation the saved value is used instead of the intent extra, matching what
            // onSaveInstanceState stores.
            whichMug = savedInstanceState.getString("whichmug");
        }

        templateList = findViewById(R.id.listView1);
        // Both submitting and each text change start a separate task, so typing Love letter by
        // letter starts a load for every change; returning false keeps the SearchView's default
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                TemplateLoadTask requestTask =
                        new TemplateLoadTask(Templatechoose_Activity.this, templateUrl, query, templateList, loadingHelper);
                requestTask.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                TemplateLoadTask requestTask =
                        new TemplateLoadTask(Templatechoose_Activity.this, templateUrl, newText, templateList, loadingHelper);
                requestTask.execute();
                return false;
            }
        });

        // Sets an empty query without submitting.
        searchView.setQuery("", false);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                Templatechoose_Activity.swipeRefreshing = false;
                String selectedOption = filterOptions[position];

                if (selectedOption.equals("-: Show all :-")) {
                    // Each choice scrolls the list to the top before the search text changes.
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("", false);
                }
                if (selectedOption.equals("Normal")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("Normal", false);
                }
                if (selectedOption.equals("Family")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("Family", false);
                }
                if (selectedOption.equals("Love")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("Love", false);
                }
                if (selectedOption.equals("Birthday")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("Birthday", false);
                }
                if (selectedOption.equals("Other")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("Other", false);
                }
                if (selectedOption.equals("1 Image")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("one", false);
                }
                if (selectedOption.equals("2 Images")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("two", false);
                }
                if (selectedOption.equals("3 Images")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("three", false);
                }
                if (selectedOption.equals("3+ Images")) {
                    templateList.smoothScrollToPosition(0);
                    searchView.setQuery("3+", false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipereffress);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Set before the task is created and run.
                        Templatechoose_Activity.swipeRefreshing = true;
                        TemplateLoadTask requestTask =
                                new TemplateLoadTask(Templatechoose_Activity.this, templateUrl, "", templateList,loadingHelper);
                        requestTask.execute();
                        // The refresh spinner is hidden after a fixed 2000 ms, whether or not the
                        // task has finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the restore branch in onCreate reads.
        outState.putString("whichmug", whichMug);
    }
}
