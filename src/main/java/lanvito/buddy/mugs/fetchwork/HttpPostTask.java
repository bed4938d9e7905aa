/*
 * Posts a form-encoded payload to a URL off the main thread and passes the response text to
 * OrdersLoadTask, which fills the list. onPreExecute shows the progress fragment through the
 * hosting activity's support fragment manager. doInBackground runs postRequest. onPostExecute
 * dismisses the progress fragment, clears the list adapter and then starts parsing. The context
 * must be a FragmentActivity, because onPreExecute casts it to one.
 */
package lanvito.buddy.mugs.fetchwork;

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

public class HttpPostTask extends AsyncTask<Void,Void,String> {
    Context context;
    String url;
    String payload;
    ListView listView;
    ProgressDialogFragment progressHandler;

    /**
     * The trailing imageViews varargs are accepted but not stored.
     */
    public HttpPostTask(Context context, String url, String payload, ListView listView, ProgressDialogFragment fragment, ImageView... imageViews) {
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.listView = listView;
        this.progressHandler = fragment;
    }

    /**
     * Returns three kinds of result. On HTTP 200 it returns the body with each line followed by
     * "\n". On any other code it returns the code as text, for example "404". It returns null when
     * no connection can be opened or an IOException occurs.
     */
    private String postRequest() {
        HttpURLConnection httpURLConnection = HttpHelper.openConnection(url);
        if (httpURLConnection == null) {
            return null;
        }

        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            // The writer is flushed and closed before getResponseCode is called, so the whole form
            // body is sent before the reply is read.
            bufferedWriter.write(new FormBodyBuilder(payload).build());
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer data = new StringBuffer();
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    data.append(line + "\n");
                }
                bufferedReader.close();

                return data.toString();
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
        return this.postRequest();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressHandler.dismiss();
        // The adapter is cleared first, so the list is emptied even when no new data follows.
        listView.setAdapter(null);
        // Parsing is skipped for null and for a body that trims to the literal "null". A
        // status-code string such as "500" still reaches OrdersLoadTask.
        if (result != null && !result.trim().equals("null")) {
            OrdersLoadTask task = new OrdersLoadTask(context, result,listView);
            task.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressHandler.show(((FragmentActivity)context).getSupportFragmentManager(), "Loading...");
    }
}
