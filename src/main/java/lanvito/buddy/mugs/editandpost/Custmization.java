/*
 * Runs a mug-design editor. It downloads a template image into a background frame, lets the user
 * stack text, gallery and library images on three sticker layers, and captures the result for a
 * preview and an upload. Picked images travel through the static pickedBitmap into one of two crop
 * dialogs; the request code or menu choice decides which sticker layer receives the crop. The
 * library browser posts a filter to a server, parses the JSON reply off the UI thread and fills a
 * grid whose cells can be tapped to download a full image. The preview captures saveLayout once,
 * slices it into three mug views and can send it as a multipart upload. onCreate must run first,
 * because it creates every reused dialog and finds the views that the tasks and listeners later
 * touch.
 */
package lanvito.buddy.mugs.editandpost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SearchView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.textfield.TextInputEditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanvito.buddy.CropImageView;
import lanvito.buddy.R;
import lanvito.buddy.helperclasses.FormBodyBuilder;
import lanvito.buddy.helperclasses.HttpHelper;
import lanvito.buddy.helperclasses.ProgressDialogFragment;
import lanvito.buddy.helperclasses.UploadProgressDialogFragment;
import lanvito.buddy.stickerview.alt1.DrawableSticker;
import lanvito.buddy.stickerview.alt1.StickerView_alt1;
import lanvito.buddy.stickerview.pngandtextsticker.StickerView_png;
import lanvito.buddy.stickerview.pngandtextsticker.TextSticker;
import lanvito.buddy.stickerview.pngimage.PngDrawableSticker;
import lanvito.buddy.stickerview.pngimage.StickerView_pngimage;

/**
 * Several views, bitmaps and dialogs are static so that the static crop code can reach them.
 * onCreate and the show methods reassign them each time, so they always point at the most recently
 * built instance.
 */
public class Custmization extends AppCompatActivity {

    private StickerView_pngimage pngImageStickerView;
    private StickerView_png pngTextStickerView;
    /**
     * Static because showGalleryCropDialog is static and adds its crop result to this layer.
     */
    private static StickerView_alt1 alt1StickerView;
    private RelativeLayout saveLayout, t1Layout, rightLayout;
    private ImageView mainFrame;
    /**
     * Mug variant text passed in by the launching screen. showPreviewDialog compares it exactly,
     * case included, against fixed labels to pick the buy link, handle colour and overlays. It
     * must be non-null before the preview opens.
     */
    public static String whichMug;
    private TextView resetText, whichMugText;
    /**
     * Looked up again each time a crop dialog's content view is set, because setContentView
     * inflates a fresh layout.
     */
    private static CropImageView cropView;
    private static Button cropCancelButton, cropOkButton;
    private LinearLayout showButtonsLayout;
    private static final String TAG = Custmization.class.getSimpleName();
    /**
     * pickedBitmap is the crop input. onActivityResult fills it from a decoded file, and
     * ItemImageDownloadTask fills it from the network. cropSourceBitmap is a mutable copy of it
     * shown in the crop view, and the OK button replaces it with the crop result. croppedBitmap is
     * a further copy handed to the sticker.
     */
    private static Bitmap cropSourceBitmap, croppedBitmap, pickedBitmap;
    public static Uri selectedImageUri;
    /**
     * These request codes route a picked image. 100 goes to showGalleryCropDialog and the alt1
     * layer, and 101 goes to showLibraryCropDialog and the png image layer.
     */
    public static int requestGallery = 100, requestLibrary = 101;
    /**
     * Created once in onCreate and reused. Each show method calls setContentView again, so
     * listeners and views from an earlier showing are replaced.
     */
    private static Dialog cropDialog;
    private Dialog textDialog, previewDialog;
    private static Dialog libraryDialog;
    private Bitmap previewBitmap;
    private AppCompatSeekBar opacitySeekBar;
    /**
     * userId and affiliateOrSelf come from default shared preferences. affiliateOrSelf is expected
     * to be "Skipped", "Affiliate" or "Selfservice". orderTag is only assigned inside
     * uploadBitmap.
     */
    private String userId, affiliateOrSelf, orderTag, templateName;
    private ProgressDialogFragment loadingDialog, libraryLoadingDialog;
    public String postUrl;
    private Button adTextButton;
    private InterstitialAd interstitialAd;
    /**
     * Set to true when the user is sent to the app's settings screen to grant storage access.
     */
    private boolean returnedFromSettings;
    /**
     * Application context kept statically so the static crop listeners can build BitmapDrawables
     * without an activity reference.
     */
    private static Context appContext;

    /**
     * Endpoint that LibraryFetchTask posts its filter or search text to. A successful reply is
     * parsed as a JSON array by LibraryParseTask.
     */
    String libraryUrl = "http://mugshop.example/site/work/admin/library/fetch.php";


    /**
     * When write permission is held, ensures the Pictures/MugShop folder exists and builds a
     * timestamped File for a PNG named "mug_" plus yyyyMMdd_HHmmss. Without permission it starts
     * the permission flow instead. It returns true in both branches, so callers cannot tell the
     * two apart from the result.
     */
    private boolean prepareSaveFile() {
        File imageFile;
        if (hasStoragePermission()) {
            String sdCard = Environment.getExternalStorageDirectory().toString();
            File folder = new File(sdCard, "/Pictures/MugShop");

            // mkdirs also creates any missing parent folders, so a missing Pictures folder does
            // not stop this step.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The timestamp resolves only to the second, so two names built in the same second are
            // identical.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "mug_" + timeStamp + ".png";

            imageFile = new File(folder, imageFileName);

            imageFile.getAbsolutePath();
        } else {
            requestStoragePermission();
        }

        return true;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the template download. templateName must already be set, since the task builds its
     * URL from it when it runs; onCreate assigns it before calling here.
     */
    private void loadTemplateImage() {
        new ImageDownloadTask().execute();
    }

    /**
     * Shows the crop dialog for a gallery image and sends the result to the alt1 sticker layer.
     * Precondition: pickedBitmap is non-null and cropDialog was created in onCreate. Cancel adds
     * the uncropped image, OK adds the cropped one, and tapping outside closes the dialog without
     * adding anything.
     */
    private static void showGalleryCropDialog() {
        cropDialog.setContentView(R.layout.activity_cropimage);
        cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cropDialog.getWindow().setGravity(Gravity.CENTER);

        // copy(..., true) yields a mutable bitmap, so the crop view works on its own copy and
        // pickedBitmap stays unchanged.
        cropSourceBitmap = pickedBitmap.copy(pickedBitmap.getConfig(), true);

        cropView = cropDialog.findViewById(R.id.crop_display);
        cropCancelButton = cropDialog.findViewById(R.id.crop_cancel);
        cropOkButton = cropDialog.findViewById(R.id.crop_ok);

        showCropView();

        // Cancel still places the image on the layer, just without cropping.
        cropCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), cropSourceBitmap);
                alt1StickerView.addSticker(new DrawableSticker(drawable), 1);
                cropDialog.dismiss();
            }
        });

        cropOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop result overwrites cropSourceBitmap and is copied again, so the sticker
                // receives its own mutable bitmap.
                cropSourceBitmap = cropView.getCropBitmap();
                croppedBitmap = cropSourceBitmap.copy(cropSourceBitmap.getConfig(), true);

                BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), croppedBitmap);
                alt1StickerView.addSticker(new DrawableSticker(drawable), 1);
                cropDialog.dismiss();
            }
        });

        cropDialog.show();
        // This lets a tap outside the dialog dismiss it, a path on which neither button listener
        // runs and no sticker is added.
        cropDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same crop flow as showGalleryCropDialog, but results go to the png image layer at offset (0,
     * 0). Its callers are a library grid tap and a gallery pick with requestLibrary. Being an
     * instance method, it takes resources from the activity rather than appContext.
     */
    private void showLibraryCropDialog() {
        cropDialog.setContentView(R.layout.activity_cropimage);
        cropDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cropDialog.getWindow().setGravity(Gravity.CENTER);

        cropSourceBitmap = pickedBitmap.copy(pickedBitmap.getConfig(), true);

        cropView = cropDialog.findViewById(R.id.crop_display);
        cropCancelButton = cropDialog.findViewById(R.id.crop_cancel);
        cropOkButton = cropDialog.findViewById(R.id.crop_ok);

        showCropView();

        cropCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), cropSourceBitmap);
                pngImageStickerView.addSticker(new PngDrawableSticker(drawable), 0, 0);
                cropDialog.dismiss();
            }
        });

        cropOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropSourceBitmap = cropView.getCropBitmap();
                croppedBitmap = cropSourceBitmap.copy(cropSourceBitmap.getConfig(), true);

                BitmapDrawable drawable = new BitmapDrawable(getResources(), croppedBitmap);
                pngImageStickerView.addSticker(new PngDrawableSticker(drawable), 0, 0);
                cropDialog.dismiss();
            }
        });

        cropDialog.show();
        cropDialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Builds the library browser. Picking a category or typing a search each start a
     * LibraryFetchTask that posts the filter text to libraryUrl and refills the grid. All fetches
     * share one ProgressDialogFragment created here.
     */
    private void showLibraryDialog() {
        libraryDialog.setContentView(R.layout.librarydialog);
        libraryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        libraryDialog.getWindow().setGravity(Gravity.CENTER);

        libraryLoadingDialog = new ProgressDialogFragment();
        // Non-cancelable, so the user cannot dismiss the loading dialog while a fetch is running.
        libraryLoadingDialog.setCancelable(false);

        SearchView searchView = libraryDialog.findViewById(R.id.sv);
        final GridView gridView = libraryDialog.findViewById(R.id.lv);
        RadioGroup rg = libraryDialog.findViewById(R.id.radioGroup);

        final RadioButton all = libraryDialog.findViewById(R.id.all);
        final RadioButton normal = libraryDialog.findViewById(R.id.normal);
        final RadioButton family = libraryDialog.findViewById(R.id.family);
        final RadioButton love = libraryDialog.findViewById(R.id.love);
        final RadioButton birthday = libraryDialog.findViewById(R.id.birthday);
        final RadioButton emoji = libraryDialog.findViewById(R.id.emoji);
        final RadioButton other = libraryDialog.findViewById(R.id.other);

        // "All" is checked before the group listener is attached, so this call does not start a
        // fetch by itself.
        all.setChecked(true);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A RadioGroup keeps one button checked, so at most one of these branches runs per
                // change. "All" posts an empty string as its filter, while each other category
                // posts its capitalised name.
                if(all.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "", gridView, libraryLoadingDialog).execute();
                }

                if(normal.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Normal", gridView, libraryLoadingDialog).execute();
                }

                if(family.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Family", gridView, libraryLoadingDialog).execute();
                }

                if(love.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Love", gridView, libraryLoadingDialog).execute();
                }

                if(birthday.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Birthday", gridView, libraryLoadingDialog).execute();
                }

                if(emoji.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Emoji", gridView, libraryLoadingDialog).execute();
                }

                if(other.isChecked()){
                    new LibraryFetchTask(Custmization.this, libraryUrl, "Other", gridView, libraryLoadingDialog).execute();
                }
            }
        });

        // Every text change and every submit starts a new fetch with the current query as post
        // data. Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String searchQuery) {
                new LibraryFetchTask(Custmization.this, libraryUrl, searchQuery, gridView, libraryLoadingDialog).execute();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                new LibraryFetchTask(Custmization.this, libraryUrl, searchQuery, gridView, libraryLoadingDialog).execute();
                return false;
            }
        });

        searchView.setQuery("", false);

        libraryDialog.show();
        libraryDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Downloads "<templateName>.png" from the template folder on the server and shows it in
     * mainFrame. onPreExecute shows a non-cancelable loading dialog and onPostExecute dismisses
     * it, so both run on the UI thread around the background download.
     */
    private class ImageDownloadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // If no "templatename" extra was passed, templateName is null and the URL ends in
            // "null.png".
            String imageUrl = "http://mugshop.example/site/mugimages/templateimages/" + templateName + ".png";
            URL url = null;
            try {
                url = new URL(imageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // A failed connect or getInputStream is only logged. The input then stays null, and
            // BitmapFactory.decodeStream returns null for a null stream, so the task still
            // completes.
            connection.setDoInput(true);
            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            InputStream input = null;
            try {
                input = connection.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return BitmapFactory.decodeStream(input);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Dismisses the outer loadingDialog field that onPreExecute assigned, so the two
            // callbacks must refer to the same dialog instance.
            loadingDialog.dismiss();

            RequestBuilder imageRequest = Glide.with(getApplicationContext()).load(bitmap)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            imageRequest.thumbnail(.1F);
            imageRequest.into(mainFrame);

            // mainFrame is an ImageView, so this int argument uses the 0–255 alpha overload,
            // matching the seek bar maximum of 255. For example, the default progress of 200 gives
            // about 78% opacity (200/255).
            mainFrame.setAlpha(opacitySeekBar.getProgress());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new ProgressDialogFragment();
            loadingDialog.setCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "Loading...");
        }
    }


    /**
     * Grid adapter over library entries. Each cell loads the uploaded image named by its item with
     * Glide. Tapping a cell downloads the full image into pickedBitmap, then opens the library
     * crop dialog.
     */
    public class LibraryAdapter extends BaseAdapter {

        /**
         * Rebuilt in every getView call and every click, so it only holds the most recently built
         * image URL.
         */
        private String currentUrl = "";

        Context context;
        ArrayList<OrderInfo> items;
        LayoutInflater inflater;
        private ProgressDialogFragment loadingDialog;

        public LibraryAdapter(Context context, ArrayList<OrderInfo> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id comes from the "id" field in the server JSON, as parsed by LibraryParseTask.
            return items.get(i).getId();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled cell when the grid offers one, and inflates a new one only when
            // none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.libraryitem, viewGroup, false);
            }

            ImageView image = view.findViewById(R.id.img);

            currentUrl = "http://mugshop.example/site/work/admin/library/post/uploads/" + items.get(i).getImageName();

            RequestBuilder imageRequest = Glide.with(context).load(currentUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            imageRequest.thumbnail(.1F);
            imageRequest.into(image);

            // The listener is set again on every bind, so a recycled cell's click uses the current
            // position i rather than the one it was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String imgName = items.get(i).getImageName();
                    currentUrl = "http://mugshop.example/site/work/admin/library/post/uploads/" + imgName;

                    // A fresh dialog is stored in the adapter's field so the download task's
                    // onPostExecute can dismiss the same one.
                    loadingDialog = new ProgressDialogFragment();
                    loadingDialog.show(Custmization.this.getSupportFragmentManager(), "uploading...");

                    new ItemImageDownloadTask().execute(currentUrl);
                }
            });
            return view;
        }

        /**
         * Decodes the tapped image into the shared static pickedBitmap on a background thread. It
         * returns true only when decoding produced a bitmap. Any exception, including network
         * failure, is logged and reported as false.
         */
        class ItemImageDownloadTask extends AsyncTask<String, Long, Boolean> {

            @Override
            protected Boolean doInBackground(String... strings) {
                boolean result = false;
                try {
                    String imageUrl = strings[0];

                    URL url = new URL(imageUrl);
                    URLConnection connection = url.openConnection();
                    InputStream inputStream = connection.getInputStream();

                    pickedBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    result = pickedBitmap != null;
                } catch (Exception e) {
                    Log.e(Custmization.TAG, e.toString());
                    result = false;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                super.onPostExecute(loaded);
                loadingDialog.dismiss();
                // On success the crop dialog opens and the library dialog closes. On failure only
                // the loading dialog closes, so the user stays in the library to pick again.
                if (loaded) {
                    showLibraryCropDialog();
                    libraryDialog.dismiss();
                }
            }
        }
    }

    /**
     * cropSourceBitmap must be assigned before this call, because the crop view is given that
     * bitmap and then reset to its starting state.
     */
    private static void showCropView() {
        cropView.setBitmap(cropSourceBitmap);
        cropView.reset();
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a chat in a messaging app with a fixed phone number and the prefilled text "Hi",
     * encoded as UTF-8. The activity is started only when resolveActivity finds an app for the
     * intent. Exceptions, such as an unsupported encoding, are only printed.
     */
    public void chatus(View v) {
        PackageManager pm = getApplicationContext().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?phone=" + "+910000000000" + "&text=" + URLEncoder.encode("Hi", "UTF-8");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setData(Uri.parse(url));
            if (sendIntent.resolveActivity(pm) != null) {
                startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only RESULT_OK is handled, so a cancelled pick does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:

                // Both request codes follow the same steps: take the URI, resolve it to a file
                // path through MediaStore, decode the file and open the matching crop dialog. A
                // toast is shown when no path can be resolved.
                if (requestCode == requestGallery) {
                    selectedImageUri = returnedIntent.getData();

                    String selectedImagePath = getRealPathFromUri(selectedImageUri);

                    if (selectedImageUri != null && selectedImagePath != null) {
                        // decodeFile returns null for a file that is not a readable image, and the
                        // crop dialogs need a non-null pickedBitmap.
                        pickedBitmap = BitmapFactory.decodeFile(selectedImagePath);
                        showGalleryCropDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    }
                }

                if (requestCode == requestLibrary) {
                    selectedImageUri = returnedIntent.getData();

                    String selectedImagePath = getRealPathFromUri(selectedImageUri);

                    if (selectedImageUri != null && selectedImagePath != null) {
                        pickedBitmap = BitmapFactory.decodeFile(selectedImagePath);
                        showLibraryCropDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.templatelayout);
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps view, in
        // addition to running full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Must be set before any static crop dialog runs, since their listeners build drawables
        // from it.
        appContext = getApplicationContext();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userId = sharedPreferences.getString("saveduserid", "");
        affiliateOrSelf = sharedPreferences.getString("affliateorselfservorskip", "");

        // "Skipped" and "Affiliate" both post to the shared admin endpoint, while "Selfservice"
        // posts to a folder named by userId. Any other value leaves postUrl unset here.
        // uploadBitmap recomputes it from preferences before each upload.
        if (affiliateOrSelf.equals("Skipped")) {
            postUrl = "http://mugshop.example/site/work/admin/postnewimage__PHP/";

        }

        if (affiliateOrSelf.equals("Affiliate")) {
            postUrl = "http://mugshop.example/site/work/admin/postnewimage__PHP/";

        }

        if (affiliateOrSelf.equals("Selfservice")) {
            postUrl = "http://mugshop.example/site/work/" + userId + "/postnewimage__PHP/";
        }

        // May show a storage-permission dialog on the first screen if permission is missing.
        prepareSaveFile();

        // All reused dialogs are created here, before any listener that shows them can fire.
        textDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        previewDialog = new Dialog(this, R.style.DialogThemee);
        libraryDialog = new Dialog(this, R.style.DialogThemee);
        cropDialog = new Dialog(this, R.style.DialogThemee);

        // An interstitial ad is created and a load is requested at startup.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_Unit_Id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        opacitySeekBar = findViewById(R.id.opacityseekbar);
        // A maximum of 255 matches the range of ImageView's int setAlpha. A start of 200 gives a
        // partly see-through template.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(200);
        resetText = findViewById(R.id.resetbtn);
        showButtonsLayout = findViewById(R.id.showbtns);
        rightLayout = findViewById(R.id.rightlayout);
        whichMugText = findViewById(R.id.whichmugselected);
        saveLayout = findViewById(R.id.saverel);
        mainFrame = findViewById(R.id.sticker_view_mainframe);
        pngTextStickerView = findViewById(R.id.sticker_view_pngtxt);
        pngImageStickerView = findViewById(R.id.sticker_view_pngimg);
        alt1StickerView = findViewById(R.id.sticker_view_alt1);
        t1Layout = findViewById(R.id.t1layout);
        adTextButton = findViewById(R.id.adtextbtn);

        t1Layout.setBackgroundColor(Color.GRAY);

        // Opens a text-entry dialog. On "go" it adds the typed text as a white, resized
        // TextSticker to the text layer at offset (-500, -420) and closes the dialog.
        adTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.setContentView(R.layout.dialog_show_images1);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                textDialog.getWindow().setGravity(Gravity.CENTER);
                Button gobtn = textDialog.findViewById(R.id.gobtn);
                final TextInputEditText inputEditText = textDialog.findViewById(R.id.edittext);
                gobtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        TextSticker textSticker = new TextSticker(getApplicationContext());
                        textSticker.setText(inputEditText.getText().toString());
                        textSticker.setTextColor(Color.WHITE);
                        textSticker.resizeText();
                        pngTextStickerView.addSticker(textSticker, -500, -420);
                        textDialog.dismiss();

                    }
                });

                textDialog.show();
                textDialog.setCanceledOnTouchOutside(true);
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the slider value live as template opacity, in the same 0–255 range as
                // onPostExecute.
                mainFrame.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // On a fresh start whichMug comes from the "whichmug" extra, or is null when there are no
        // extras. On recreation it comes from the saved state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                whichMug = null;
            } else {
                whichMug = extras.getString("whichmug");
            }
        } else {
            whichMug = savedInstanceState.getString("whichmug");
        }

        // templateName is always read from the intent, which is kept across recreation, so it
        // needs no saved-state copy.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            templateName = null;
        } else {
            templateName = extras.getString("templatename");
        }

        // Runs last because the download's onPostExecute uses mainFrame and opacitySeekBar, which
        // must already be found.
        loadTemplateImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads when savedInstanceState is non-null.
        outState.putString("whichmug", whichMug);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When request code 110 is granted, the template download is started again.
        if (requestCode == 110 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadTemplateImage();
        }
    }

    /**
     * Resolves a content URI to a file path through MediaStore's DATA column. It returns null when
     * the query returns no cursor or no rows. getColumnIndexOrThrow throws if the provider does
     * not expose that column. The cursor is closed before returning on the path-found branch.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();
        return path;
    }

    /**
     * Locks all three sticker layers and sets template opacity to full. It then captures
     * saveLayout into previewBitmap and opens the preview, which unlocks the layers again.
     * setProgress(255) fires onProgressChanged, so the frame is fully opaque before the capture,
     * and the slider stays at 255 afterwards.
     */
    public void previewbtn(View v) {
        pngTextStickerView.setLocked(true);
        pngImageStickerView.setLocked(true);
        alt1StickerView.setLocked(true);
        opacitySeekBar.setProgress(255);
        // Capture the whole mug design as one bitmap for the preview
        saveLayout.setDrawingCacheEnabled(true);
        // The bitmap is copied because disabling the drawing cache on the next line releases the
        // cached bitmap.
        previewBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
        saveLayout.setDrawingCacheEnabled(false);

        showPreviewDialog();
    }

    /**
     * Parses the fetched JSON array of {"id", "library"} objects into OrderInfo items off the UI
     * thread. If parsing succeeds it installs a new LibraryAdapter on the grid; otherwise it shows
     * a toast.
     */
    public class LibraryParseTask extends AsyncTask<Void, Void, Integer> {
        Context context;
        String jsonData;
        GridView gridView;
        ArrayList<OrderInfo> libraryItems = new ArrayList<OrderInfo>();


        public LibraryParseTask(Context context, String jsonData, GridView gridView) {
            this.context = context;
            this.jsonData = jsonData;
            this.gridView = gridView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return parseLibrary();
        }

        /**
         * Returns 1 when every element parses and 0 on a JSONException. A missing "id" or
         * "library" key in any element aborts the whole list. An empty array yields 1 and an empty
         * grid.
         */
        private int parseLibrary() {
            int result = -1;
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonData);
                OrderInfo info;
                libraryItems.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    String imageName = jsonObject.getString("library");

                    info = new OrderInfo();
                    info.setId(id);
                    info.setImageName(imageName);
                    libraryItems.add(info);
                }
                result = 1;
            } catch (JSONException e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a full parse replaces the adapter. On failure the grid stays empty, because
            // LibraryFetchTask cleared it beforehand.
            if (result == 1) {
                LibraryAdapter libraryAdapter = new LibraryAdapter(context, libraryItems);
                gridView.setAdapter(libraryAdapter);

            } else {
                Toast.makeText(context, "Unable to Parse", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a form body built from postData to the given URL using a connection from
     * HttpHelper.openConnection. It returns the response text on HTTP 200, the status code as a
     * string otherwise, or null if the connection could not be opened or an IOException occurs.
     */
    public class LibraryFetchTask extends AsyncTask<Void, Void, String> {

        String url;
        String postData;
        Context context;
        GridView gridView;
        ProgressDialogFragment loadingDialog;

        public LibraryFetchTask(Context context, String url, String postData, GridView gridView, ProgressDialogFragment loadingDialog, ImageView... imageViews) {
            this.context = context;
            this.url = url;
            this.postData = postData;
            this.gridView = gridView;
            this.loadingDialog = loadingDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // context must be a FragmentActivity, since it is cast to one to show the loading
            // dialog.
            loadingDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Loading...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            return sendRequest();
        }

        private String sendRequest() {
            HttpURLConnection connection = HttpHelper.openConnection(url);
            // A null connection means HttpHelper could not open one. The task then yields null,
            // and onPostExecute skips parsing.
            if (connection == null) {
                return null;
            }

            try {
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                writer.write(new FormBodyBuilder(postData).build());
                writer.flush();
                writer.close();
                outputStream.close();


                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer response = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null) {

                        // Each line gets "\n" appended, so a reply of "null" arrives as "null\n".
                        // That is why onPostExecute trims before comparing.
                        response.append(line + "\n");
                    }
                    reader.close();

                    return response.toString();
                } else {
                    // A non-200 status is returned as text. For example, "500" then reaches
                    // LibraryParseTask, fails as a JSON array and produces the "Unable to Parse"
                    // toast.
                    return String.valueOf(responseCode);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingDialog.dismiss();
            // The grid is cleared first so that a null, "null" or unparsable reply leaves it empty
            // rather than showing the previous results.
            gridView.setAdapter(null);
            if (s != null && !s.trim().equals("null")) {

                LibraryParseTask libraryParseTask = new LibraryParseTask(context, s, gridView);

                libraryParseTask.execute();

            }
        }
    }

    /**
     * Has three branches while permission is missing. If the platform wants a rationale, a dialog
     * is shown before requesting. If the pref flag is false, meaning a first ask, permission is
     * requested directly. Otherwise a dialog offers the app's settings screen. All requests use
     * code 1.
     */
    private void requestStoragePermission() {

        final SharedPreferences sharedPreferences = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Show Information about why you need the permission
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("Storage Permission");
                builder.setMessage("This feature needs storage permission.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(Custmization.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (!sharedPreferences.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
                //just request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(" Storage Permission");
                builder.setMessage("This app needs Storage permission.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        returnedFromSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The settings screen is opened with request code 1, which
                        // onActivityResult does not handle.
                        startActivityForResult(intent, 1);
                        Toast.makeText(getBaseContext(), "Go to Permissions to allow Storage Audio ", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
            // commit() writes synchronously, so the flag is stored before this method returns.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();
        }

    }

    /**
     * Opens an image picker through a chooser. The result comes back with requestGallery, so
     * onActivityResult sends it to the gallery crop dialog and the alt1 layer.
     */
    public void testimage(View v) {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Set the MIME type to match the Gallery application, allowed MIME types are "image/*" meaning all type of images
        galleryIntent.setTypeAndNormalize("Image/*");
        // Start the Intent
        startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), requestGallery);
    }

    /**
     * Offers two sources. Index 0 opens the library browser, and index 1 opens a picker whose
     * result carries requestLibrary, so both sources end in the library crop dialog and the png
     * image layer.
     */
    public void testpng(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]
                        {"Open Library", "Open Gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                showLibraryDialog();

                                break;
                            case 1:
                                // Create intent to Open Image applications like Gallery, Google Photos
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                                // Set the MIME type to match the Gallery application, allowed MIME types are "image/*" meaning all type of images
                                galleryIntent.setTypeAndNormalize("Image/*");
                                // Start the Intent
                                startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), requestLibrary);

                                break;
                        }
                    }
                });
        builder.create().show();

    }

    /**
     * Fills the preview dialog from previewBitmap and whichMug. It sets a buy link per mug
     * variant, handle colours and edge overlays, a full image and three slices. It also unlocks
     * the sticker layers and wires the mail button to upload the captured bitmap. previewBitmap
     * and whichMug must be set before the call.
     */
    public void showPreviewDialog() {
        previewDialog.setContentView(R.layout.previewdialog);
        previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        previewDialog.getWindow().setGravity(Gravity.CENTER);
        final LinearLayout mugPreviewLayout = previewDialog.findViewById(R.id.mugpreviewlayout);

        final ImageView right = previewDialog.findViewById(R.id.right);
        final ImageView left = previewDialog.findViewById(R.id.left);
        final ImageView center = previewDialog.findViewById(R.id.center);
        final ImageView fullIv = previewDialog.findViewById(R.id.fullimg);
        Button mail = previewDialog.findViewById(R.id.mailbtn);
        final TextView whichMugSelected = previewDialog.findViewById(R.id.whichmugselected);
        final RelativeLayout leftRel = previewDialog.findViewById(R.id.leftimage);
        final RelativeLayout centerRel = previewDialog.findViewById(R.id.centerimage);
        final RelativeLayout rightRel = previewDialog.findViewById(R.id.rightimage);
        final RelativeLayout handle1 = previewDialog.findViewById(R.id.handlecolor1);
        final RelativeLayout handle2 = previewDialog.findViewById(R.id.handlecolor2);
        final RelativeLayout handle3 = previewDialog.findViewById(R.id.handlecolor3);
        Button buy = previewDialog.findViewById(R.id.buybtn);
        final EditText orderId = previewDialog.findViewById(R.id.orderid);

        // Only "Skipped" users see the order-ID field, and the mail button requires it to be
        // filled for them.
        if (affiliateOrSelf.equals("Skipped")) {
            orderId.setVisibility(View.VISIBLE);
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each label is tested independently against whichMug. Exactly one matching label
                // opens its store page in a browser intent, and a value matching none leaves the
                // button doing nothing.
                if (whichMug.equals("White normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFTFWNG?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Black normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/dp/B08PFSR5WX?_encoding=UTF8&psc=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Yellow normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFTVT4Z?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Red normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFRRBW6?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Sky blue normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFVS2JC?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Orange normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFSSRX5?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Pink normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFV1TD9?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Dark Blue normal handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFT6SKV?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Sky blue heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFW4BRB?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Green heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFWYP66?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Orange heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFVLMLL?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Yellow heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFVMBFW?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Red heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFTXSBL?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                if (whichMug.equals("Dark Blue heart handle")) {
                    Uri uri = Uri.parse("https://www.amazon.in/Mug-Printing-Personalized-thermocole/dp/B08PFVWK8Q?crid=3INH3XS5029M6&dchild=1&keywords=custom%2Bcoffee%2Bmug&qid=1611677939&sprefix=Custom%2Bc%2Caps%2C340&sr=8-18&th=1&linkCode=ll1&tag=AFFILIATE_TAG&linkId=LINK_ID&language=en_IN&ref_=as_li_ss_tl");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        // templateName is shown with a "TGB-" prefix, so a null name is displayed as "TGB-null".
        whichMugSelected.setText("Mug : " + whichMug + " & Template : TGB-" + templateName);
        // Handle colours are set for every listed variant. Foreground overlays need API 23 (M) for
        // View.setForeground, so older devices only get the colours. Only the white and black
        // normal-handle mugs and the heart-handle mugs get overlays.
        if (whichMug.equals("White normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.whitehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.whitehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.whitehandle));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.left));
                rightRel.setForeground(getResources().getDrawable(R.drawable.right));

            }
        }

        if (whichMug.equals("Black normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.black));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                leftRel.setForeground(getResources().getDrawable(R.drawable.blackleft));
                centerRel.setForeground(getResources().getDrawable(R.drawable.blackcenter));
                rightRel.setForeground(getResources().getDrawable(R.drawable.blackleftright));

            }

        }

        if (whichMug.equals("Yellow normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
        }

        if (whichMug.equals("Red normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
        }

        if (whichMug.equals("Sky blue normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
        }

        if (whichMug.equals("Orange normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
        }

        if (whichMug.equals("Pink normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.pinkbluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.pinkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.pinkbluehandle));
        }

        if (whichMug.equals("Dark Blue normal handle")) {
            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
        }

        if (whichMug.equals("Sky blue heart handle")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.skybluehandle));
        }

        if (whichMug.equals("Green heart handle")) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.greenbluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.greenbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.greenbluehandle));
        }

        if (whichMug.equals("Orange heart handle")) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.orangebluehandle));
        }

        if (whichMug.equals("Yellow heart handle")) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.yellowhandle));
        }

        if (whichMug.equals("Red heart handle")) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.redhandle));
        }

        if (whichMug.equals("Dark Blue heart handle")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leftRel.setForeground(getResources().getDrawable(R.drawable.heartleft));
                rightRel.setForeground(getResources().getDrawable(R.drawable.heartright));
            }

            handle1.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
            handle3.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
            handle2.setBackgroundColor(ContextCompat.getColor(this, R.color.darkbluehandle));
        }
        // The preview layout is sized to the full display height in pixels, read from the window's
        // default display.
        ViewGroup.LayoutParams params = mugPreviewLayout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Custmization.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        params.height = displayMetrics.heightPixels;
        mugPreviewLayout.setLayoutParams(params);
        fullIv.setImageBitmap(previewBitmap);


        // The layers are unlocked again as soon as the capture is shown, so editing can resume
        // behind the preview.
        pngTextStickerView.setLocked(false);
        alt1StickerView.setLocked(false);
        pngImageStickerView.setLocked(false);


        // The capture of width W is cut into three half-width slices starting at 0, W/4 and W/2.
        // For W = 1000 that gives columns 0–499, 250–749 and 500–999. With integer division and an
        // odd W such as 1001, the right slice covers columns 500–999 and leaves out column 1000.
        left.setImageBitmap(Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth() / 2, previewBitmap.getHeight()));
        center.setImageBitmap(Bitmap.createBitmap(previewBitmap, previewBitmap.getWidth() / 4, 0, previewBitmap.getWidth() / 2, previewBitmap.getHeight()));
        right.setImageBitmap(Bitmap.createBitmap(previewBitmap, previewBitmap.getWidth() / 2, 0,
                previewBitmap.getWidth() / 2, previewBitmap.getHeight()));


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Custmization.this);
        userId = sharedPreferences.getString("saveduserid", "");

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "Skipped" users an empty order ID blocks the upload and shows an error on
                // the field. All other users upload directly.
                if (affiliateOrSelf.equals("Skipped") && orderId.getText().toString().equals("")) {

                    orderId.setError("Enter Order ID");
                } else {

                    uploadBitmap(previewBitmap);


                }
            }


            // Compresses the bitmap to JPEG at quality 100 and re-reads the mode and userId from
            // preferences. It sets orderTag and postUrl per mode, then sends five multipart parts
            // asynchronously through Retrofit. The upload dialog is dismissed in every callback
            // branch.
            private void uploadBitmap(Bitmap bitmap) {
                UploadProgressDialogFragment progressDialogFragment = new UploadProgressDialogFragment();
                progressDialogFragment.show(getSupportFragmentManager(), "uploading...");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so any transparency in the capture is lost in the
                // uploaded file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageInBytes = baos.toByteArray();

                // This is a different timestamp format from the saved-file name: day first, with
                // colons between the time fields.
                String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault()).format(new Date());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                userId = sharedPreferences.getString("saveduserid", "");
                affiliateOrSelf = sharedPreferences.getString("affliateorselfservorskip", "");

                // The order tag is the typed order ID for "Skipped", and the fixed text
                // "affiliate" or "selfservice" for the other two modes.
                if (affiliateOrSelf.equals("Skipped")) {
                    orderTag = orderId.getText().toString();
                    postUrl = "http://mugshop.example/site/work/admin/postnewimage__PHP/";
                }

                if (affiliateOrSelf.equals("Affiliate")) {
                    orderTag = "affiliate";
                    postUrl = "http://mugshop.example/site/work/admin/postnewimage__PHP/";

                }

                if (affiliateOrSelf.equals("Selfservice")) {
                    orderTag = "selfservice";
                    postUrl = "http://mugshop.example/site/work/" + userId + "/postnewimage__PHP/";
                }


                RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"),
                        imageInBytes);

                RequestBody orderIdTag = RequestBody.create(MediaType.parse("text/plain"),
                        orderTag);

                RequestBody orderDateTag = RequestBody.create(MediaType.parse("text/plain"),
                        timeStamp);

                RequestBody submittedByTag = RequestBody.create(MediaType.parse("text/plain"),
                        userId);

                RequestBody requestStatus = RequestBody.create(MediaType.parse("text/plain"),
                        "Submitted");

                GsonBuilder gsonBuilder = new GsonBuilder();
                // Lenient Gson accepts loosely formed JSON in the upload reply.
                gsonBuilder.setLenient();

                Gson gson = gsonBuilder.create();

                Retrofit.Builder retrofitBuilder =
                        new Retrofit.Builder();

                // Each postUrl ends in "/", which Retrofit requires of a base URL.
                retrofitBuilder.baseUrl(postUrl);
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

                UploadService service = retrofitBuilder.build().create(UploadService.class);

                // Parts are passed in this order: image bytes, order tag, date text, submitter
                // userId, then the fixed status "Submitted".
                Call<UploadResult> call = service.uploadImage(requestFile, orderIdTag, orderDateTag, submittedByTag, requestStatus);

                call.enqueue(new Callback<UploadResult>() {
                    @Override
                    public void onResponse(Call<UploadResult> call,
                                  Response<UploadResult> response) {

                        // Success needs a parsed body with its success flag true. On success the
                        // order-ID field is cleared for the next submission. Any other reply,
                        // including an unparsed body, shows the generic error toast.
                        if (response.body() != null && response.body().success) {
                            progressDialogFragment.dismiss();
                            orderId.setText("");
                            Toast.makeText(getApplicationContext(), "Template Submitted Successfully...", Toast.LENGTH_LONG).show();
                        } else {
                            progressDialogFragment.dismiss();
                            Toast.makeText(getApplicationContext(), "Some error occurred...", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadResult> call, Throwable t) {

                        progressDialogFragment.dismiss();
                        // Transport failures, such as no network, show the exception's own
                        // message.
                        Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });

            }
        });

        // The dialog is shown only after every view and listener above is set up.
        previewDialog.show();
        previewDialog.setCanceledOnTouchOutside(true);
    }
}
