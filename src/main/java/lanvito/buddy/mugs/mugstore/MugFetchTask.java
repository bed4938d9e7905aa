/*
 * Runs as an AsyncTask in three steps. onPreExecute shows the shared loader. doInBackground posts
 * the query through HttpHelper.post, off the main thread. onPostExecute dismisses the loader,
 * clears the grid and, unless the body is null or the literal text "null", passes it to
 * ParseMugsTask. The context must be a FragmentActivity, since its fragment manager hosts the
 * loader.
 */
package lanvito.buddy.mugs.mugstore;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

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

    @Override
    protected String doInBackground(Void... params) {
        return HttpHelper.post(url, query);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        loader.dismiss();
        // The grid is emptied first, so a failed or empty search shows no stale mugs.
        gridView.setAdapter(null);
        // A non-200 status is handed on as text; e.g. a 404 arrives as "404", which JSONArray
        // rejects, so the parser shows its toast.
        if (result != null && !result.trim().equals("null")) {
            ParseMugsTask parseMugsTask = new ParseMugsTask(context, result, gridView);
            parseMugsTask.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loader.show(((FragmentActivity) context).getSupportFragmentManager(), "Loading...");
    }
}
