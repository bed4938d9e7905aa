/*
 * Downloads the image at the URL in the Imageurlofeditor extra into Pictures/LanviToBuddy on
 * external storage while a horizontal percentage dialog shows progress, then toasts the outcome
 * and closes. onCreate starts DownloadTask. Its onPreExecute calls showDialog(0), which has the
 * activity call onCreateDialog(0); that builds progressDialog, the field onProgressUpdate later
 * writes to. The background step returns null on success or the exception's text on failure, and
 * onPostExecute shows whichever it gets.
 */
package lanvito.buddy.mugs.fetchwork;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lanvito.buddy.R;

public class DownloadActivity extends AppCompatActivity  {

    /**
     * Assigned only in onCreateDialog(0), so it exists only after onPreExecute has called
     * showDialog(0).
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("Imageurlofeditor");
        new DownloadTask().execute(imageUrl);
    }

    /**
     * Async Task to download file from URL
     */
    private class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(0);
        }

        @Override
        protected String doInBackground(String... urls) {
            int count;
            try {
                // urls[0] is the extra read in onCreate; a null or malformed value throws here and
                // ends in the catch, whose text becomes the toast.
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                String root = Environment.getExternalStorageDirectory().toString();
                // mkdirs creates any missing parent folders, and its boolean result is not
                // checked, so an existing folder is not an error.
                new File(root + "/Pictures/LanviToBuddy").mkdirs();

                // File names are mug_ plus a timestamp to the second, with a .jpg extension.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String fileName = "mug_"+timeStamp+".jpg";
                OutputStream output = new FileOutputStream(root + "/Pictures/LanviToBuddy/"+fileName);

                byte[] data = new byte[1024];

                long total = 0;

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow for large files; for
                    // example, 30720 of 122880 bytes gives 3072000 / 122880 = 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // The text is returned so that onPostExecute shows it in place of the success
                // message.
                Log.e("Error: ", e.toString());
                return e.toString();
            }

            // A null result tells onPostExecute the copy succeeded.
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog and tell whether the file was downloaded
         **/
        @Override
        protected void onPostExecute(String error) {

            // dismiss the dialog after the download ends
            dismissDialog(0);
            // A null error picks the success text; any other value is the caught exception's
            // toString.
            Toast.makeText(DownloadActivity.this, error == null ? "Downloaded to folder Pictures/LanviToBuddy/" : error, Toast.LENGTH_SHORT).show();
            // The activity closes after a success or a failure alike.
            finish();

            }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0, the id that showDialog and dismissDialog use, builds a dialog; any other id
        // returns null.
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file, Please wait...");
                progressDialog.setIndeterminate(false);
                // The maximum of 100 matches the 0 to 100 percentage that publishProgress sends.
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }


}
