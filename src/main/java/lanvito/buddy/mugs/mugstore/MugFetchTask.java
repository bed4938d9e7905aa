package lanvito.buddy.mugs.mugstore;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import lanvito.buddy.helperclasses.FormBodyBuilder;
import lanvito.buddy.helperclasses.HttpHelper;
import lanvito.buddy.helperclasses.ProgressDialogFragment;

/**
 * POSTs the search text to the mug store URL and hands the response body to ParseMugsTask.
 */
public class MugFetchTask extends AsyncTask<Void, Void, String> {

    Context context;
    String url;
    String query;
    GridView gridView;
    ProgressDialogFragment loader;

    public MugFetchTask(Context context, String url, String query, GridView gridView, ProgressDialogFragment loader) {
        this.context = context;
        this.url = url;
        this.query = query;
        this.gridView = gridView;
        this.loader = loader;
    }

    /**
     * Returns the body on HTTP 200, the status code as text otherwise, and null when the
     * connection cannot open or an IOException occurs.
     */
    private String postRequest() {
        HttpURLConnection connection = HttpHelper.openConnection(url);
        if (connection == null) {
            return null;
        }
        try {
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            writer.write(new FormBodyBuilder(query).build());
            writer.flush();
            writer.close();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                return buffer.toString();
            } else {
                return String.valueOf(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return postRequest();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        loader.dismiss();
        gridView.setAdapter(null);
        if (result != null && !result.contains("null")) {
            ParseMugsTask parseMugsTask = new ParseMugsTask(context, result, gridView);
            parseMugsTask.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loader.show(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(), "Loading...");
    }
}
