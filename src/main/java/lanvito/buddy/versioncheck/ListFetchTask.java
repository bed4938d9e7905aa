package lanvito.buddy.versioncheck;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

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

    @Override
    protected String doInBackground(Void... params) {
        return HttpHelper.post(url, payload);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The old list is cleared first, so it stays empty when the fetch gives nothing.
        listView.setAdapter(null);
        // Both a null result and a body of the text null leave the list empty with no message.
        if (result != null && !result.trim().equals("null")) {
            // Parsing runs as a second background task.
            VersionLoadTask task = new VersionLoadTask(context, result, listView);
            task.execute();
        }
    }
}
