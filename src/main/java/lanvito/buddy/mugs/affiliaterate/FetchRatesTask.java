/*
 * Posts a search string to a URL off the main thread and passes the raw reply on for parsing.
 * onPreExecute shows the progress dialog through the context's fragment manager, so the context
 * must be a FragmentActivity. doInBackground runs postRequest. onPostExecute dismisses the dialog,
 * clears the list and, for a usable reply, starts a ParseRatesTask with the same context and list.
 */
package lanvito.buddy.mugs.affiliaterate;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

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

public class FetchRatesTask extends AsyncTask<Void, Void, String> {

    Context context;
    String url;
    String payload;
    ListView listView;
    ProgressDialogFragment loader;

    public FetchRatesTask(Context context, String url, String payload, ListView listView, ProgressDialogFragment loader, ImageView... imageViews) {
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.listView = listView;
        this.loader = loader;

    }

    /**
     * Returns the body with a newline after each line, the status code as text for any reply other
     * than 200 (such as "404"), or null when no connection opens or an IOException occurs.
     */
    private String postRequest() {
        HttpURLConnection connection = HttpHelper.openConnection(url);
        if (connection == null) {
            return null;
        }
        try {
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            // The payload is encoded into a form body by FormBodyBuilder before it is written.
            writer.write(new FormBodyBuilder(payload).build());
            writer.flush();
            writer.close();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line endings, so "\n" is added back; a body of "a\r\nb"
                    // becomes "a\nb\n".
                    buffer.append(line + "\n");
                }
                bufferedReader.close();
                return buffer.toString();
            } else {
                // This code string goes on as if it were a body; "404" is not a JSON array, so the
                // parse fails and shows "Unable to Parse".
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
        // The old rows are cleared first, so a null or "null" reply leaves the list empty.
        listView.setAdapter(null);
        // A response that is just "null" (no rows) is skipped.
        if (result != null && !result.trim().equals("null")) {
            ParseRatesTask parseRatesTask = new ParseRatesTask(context, result, listView);
            parseRatesTask.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loader.show(((FragmentActivity) context).getSupportFragmentManager(), "Loading...");
    }
}
