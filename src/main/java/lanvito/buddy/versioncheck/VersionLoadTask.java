/*
 * Parses the JSON array in the background into versions, returning 1 on success or 0 on a parse
 * error. On the main thread, onPostExecute then sets an ArrayAdapter over that list or shows a
 * toast.
 */
package lanvito.buddy.versioncheck;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns the server's version list into one line per version and shows them in the list.
 */
public class VersionLoadTask extends AsyncTask<Void, Void, Integer> {
    Context context;
    String jsonData;
    ListView listView;
    /**
     * Filled on the background thread, then read by the adapter on the main thread once parsing
     * has finished.
     */
    ArrayList<String> versions = new ArrayList<>();

    public VersionLoadTask(Context context, String jsonData, ListView listView) {
        this.context = context;
        this.jsonData = jsonData;
        this.listView = listView;
    }

    private int parseVersions() {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            // Cleared so the list holds only this response.
            versions.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be an object with a string "version"; one bad element throws,
                // so the whole parse reports 0.
                versions.add("Latest version " + jsonArray.getJSONObject(i).getString("version"));
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.parseVersions();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // 1 is the success flag returned by parseVersions.
        if (result == 1) {
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, versions));
        } else {
            Toast.makeText(context, "Unable to Parse", Toast.LENGTH_SHORT).show();
        }
    }
}
