/*
 * Parses with org.json in doInBackground, filling the items field, which onPostExecute then hands
 * to a new MugAdapter. The result code is 1 for success and 0 after a JSONException. Every element
 * needs an integer id plus name and image strings, or the whole parse fails and only a toast
 * appears.
 */
package lanvito.buddy.mugs.mugstore;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the store's JSON array into MugItem cells off the main thread, then sets the grid's
 * adapter on the main thread.
 */
public class ParseMugsTask extends AsyncTask<Void, Void, Integer> {

    Context context;
    String json;
    /**
     * Filled on the worker thread and read only after that finishes, in onPostExecute.
     */
    ArrayList<MugItem> items = new ArrayList<>();
    GridView gridView;

    public ParseMugsTask(Context context, String json, GridView gridView) {
        this.context = context;
        this.json = json;
        this.gridView = gridView;
    }

    private int parseJson() {
        try {
            JSONArray jsonArray = new JSONArray(json);
            items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MugItem item = new MugItem();
                // getInt and getString throw on a missing key. That ends the loop with result 0,
                // so no adapter is ever built from a partial list.
                item.setId(jsonObject.getInt("id"));
                item.setName(jsonObject.getString("name"));
                item.setImage(jsonObject.getString("image"));
                items.add(item);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return parseJson();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // 1 is the only success value; an empty array still gives 1 and an empty grid.
        if (result == 1) {
            MugAdapter adapter = new MugAdapter(context, items);
            gridView.setAdapter(adapter);
        } else {
            Toast.makeText(context, "Unable to Parse", Toast.LENGTH_SHORT).show();
        }
    }
}
