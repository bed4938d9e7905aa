package lanvito.buddy.versioncheck;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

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

/**
 * POSTs the payload to the version list URL and hands the response body to VersionLoadTask,
 * which fills the list with the latest versions.
 */
public class ListFetchTask extends AsyncTask<Void, Void, String> {
    Context context;
    String url;
    String payload;
    ListView listView;

    public ListFetchTask(Context context, String url, String payload, ListView listView) {
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.listView = listView;
    }

    private String postRequest() {
        HttpURLConnection httpURLConnection = HttpHelper.openConnection(url);
        if (httpURLConnection == null) {
            return null;
        }

        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            bufferedWriter.write(new FormBodyBuilder(payload).build());
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer data = new StringBuffer();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    data.append(line + "\n");
                }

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
        listView.setAdapter(null);
        if (result != null && !result.contains("null")) {
            VersionLoadTask task = new VersionLoadTask(context, result, listView);
            task.execute();
        }
    }
}
