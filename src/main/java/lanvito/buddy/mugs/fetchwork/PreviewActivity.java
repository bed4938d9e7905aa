/*
 * Fetches the design image at the Imageurlofeditor URL and shows it as three half-width crops
 * (left, center and right), plus the whole image for the admin user. onCreate starts ImageLoadTask
 * and then shows a non-cancelable ProgressDialogFragment. The task decodes the image into the
 * shared fullBitmap field off the main thread. onPostExecute then hides the three processing GIFs,
 * dismisses the dialog, and either fills the image views or shows a failure toast.
 */
package lanvito.buddy.mugs.fetchwork;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;

import lanvito.buddy.R;
import lanvito.buddy.helperclasses.GifView;
import lanvito.buddy.helperclasses.ProgressDialogFragment;
import lanvito.buddy.spinnerhelper.AppController;

public class PreviewActivity extends AppCompatActivity  {
    private ImageView rightImage, leftImage, centerImage, fullImage;
    private GifView gifProcessing1,  gifProcessing2, gifProcessing3;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main thread.
     */
    Bitmap fullBitmap;
    private ProgressDialogFragment progressDialogFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        gifProcessing3 = findViewById(R.id.processing_gif3);
        gifProcessing2 = findViewById(R.id.processing_gif2);
        gifProcessing1 = findViewById(R.id.processing_gif1);
        rightImage = findViewById(R.id.right);
        leftImage = findViewById(R.id.left);
        centerImage = findViewById(R.id.center);
        fullImage=findViewById(R.id.fullimg);
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        String userId =sharedPreferences.getString("saveduserid","");
        // Only the admin user gets the full image made visible; for other users it keeps the
        // visibility set in the layout.
        if(userId.equals("admin")) {
            fullImage.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("Imageurlofeditor");
        new ImageLoadTask().execute(imageUrl);
        // Creating the dialog after execute still works, because onPostExecute runs on the main
        // thread, which cannot reach it until onCreate returns, so the field is set by then.
        progressDialogFragment= new ProgressDialogFragment();
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(getSupportFragmentManager(), "Loading...");
    }

    class ImageLoadTask extends AsyncTask<String, Long, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                InputStream input = url.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode, which becomes a false
                // result rather than an exception.
                fullBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return fullBitmap != null;
            } catch (Exception e) {
                // A bad URL or an I/O failure is logged and falls through to the false return.
                Log.e(AppController.TAG, e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The GIFs and the dialog are cleared before the branch, so loading ends on success
            // and on failure alike.
            gifProcessing1.setVisibility(View.GONE);
            gifProcessing2.setVisibility(View.GONE);
            gifProcessing3.setVisibility(View.GONE);
            progressDialogFragment.dismiss();
            if (result){
                fullImage.setImageBitmap(fullBitmap);
                // All three crops keep the full height. For a width of 800, left covers x 0 to
                // 399, center covers 200 to 599 (starting at a quarter of the width) and right
                // covers 400 to 799. For an odd width such as 801, each crop is 400 wide, so the
                // last column is not shown.
                Bitmap leftBitmap = Bitmap.createBitmap(fullBitmap, 0, 0,fullBitmap.getWidth()/2,fullBitmap.getHeight());
                leftImage.setImageBitmap(leftBitmap);
                Bitmap centerBitmap = Bitmap.createBitmap(fullBitmap, fullBitmap.getWidth()/4, 0, fullBitmap.getWidth()/2, fullBitmap.getHeight());
                centerImage.setImageBitmap(centerBitmap);
                Bitmap rightBitmap= Bitmap.createBitmap(fullBitmap, fullBitmap.getWidth()/2, 0, fullBitmap.getWidth()/2, fullBitmap.getHeight());
                rightImage.setImageBitmap(rightBitmap);
            } else {
                Toast.makeText(PreviewActivity.this, "Unable to load the design", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
