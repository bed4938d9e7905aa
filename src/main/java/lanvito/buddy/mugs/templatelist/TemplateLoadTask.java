/*
 * Does both the request and the parse in doInBackground and reports through one integer: -1 for no
 * usable response, 0 for a JSON error, 1 for success with templates filled. onPreExecute and
 * onPostExecute show and dismiss the shared ProgressDialogFragment on the main thread, so the
 * activity must be a FragmentActivity. A successful list goes to a new TemplateAdapter.
 */
package lanvito.buddy.mugs.templatelist;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanvito.buddy.helperclasses.HttpHelper;
import lanvito.buddy.helperclasses.ProgressDialogFragment;

// Searches the template list and fills the list with the templates found.
public class TemplateLoadTask extends AsyncTask<Void,Void,Integer> {
    Activity activity;
    String url;
    String query;
    ListView listView;
    ProgressDialogFragment progressHandler;
    /**
     * Filled off the main thread and read in onPostExecute.
     */
    ArrayList<TemplateItem> templates = new ArrayList<>();

    public TemplateLoadTask(Activity activity, String url, String query, ListView listView, ProgressDialogFragment fragment) {
        this.activity = activity;
        this.url = url;
        this.query = query;
        this.listView = listView;
        this.progressHandler = fragment;
    }

    private int parseTemplates(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // A missing key or a non-object entry throws and returns 0. Entries added before that
            // stay in templates but are never shown, because only 1 builds an adapter.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TemplateItem templateItem = new TemplateItem();
                templateItem.setId(jsonObject.getInt("id"));
                templateItem.setName(jsonObject.getString("name"));
                templateItem.setCount(jsonObject.getString("count"));
                templateItem.setImageName(jsonObject.getString("image"));
                templates.add(templateItem);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String result = HttpHelper.post(url, query);
        // A null result means the connection could not open or an IOException occurred; the server
        // may also answer with the text "null". Both count as no results and show no toast.
        if (result == null || result.trim().equals("null")) {
            return -1;
        }
        return parseTemplates(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressHandler.show(((FragmentActivity) activity).getSupportFragmentManager(), "Loading...");
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        progressHandler.dismiss();
        // The list is emptied first, so on -1 and 0 it stays blank.
        listView.setAdapter(null);
        // An empty array parses to 1 and shows an empty list.
        if (result == 1) {
            listView.setAdapter(new TemplateAdapter(activity, templates));
        } else if (result == 0) {
            Toast.makeText(activity, "Unable to Parse", Toast.LENGTH_SHORT).show();
        }
    }
}
