/*
 * Turns the JSON reply into RateItem objects in the background and puts them in the list on the
 * main thread. On success a new RateAdapter is set on the list. On failure a short "Unable to
 * Parse" toast appears and the list stays as FetchRatesTask left it, with no adapter.
 */
package lanvito.buddy.mugs.affiliaterate;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRatesTask extends AsyncTask<Void, Void, Integer> {

    Context context;
    String json;
    ArrayList<RateItem> items = new ArrayList<>();
    ListView listView;

    public ParseRatesTask(Context context, String json, ListView listView) {
        this.context = context;
        this.json = json;
        this.listView = listView;
    }

    /**
     * Expects a top-level array of objects with keys "id" (int), "salesquantity" and
     * "Payouteachmug"; getString turns numbers into text, so
     * {"id":3,"salesquantity":"1-10","Payouteachmug":20} gives id 3, "1-10", "20". A missing key
     * or a non-array reply returns 0, and an empty array returns 1 with no rows.
     */
    private int parseJson() {
        try {
            JSONArray jsonArray = new JSONArray(json);
            items.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String salesQuantity = jsonObject.getString("salesquantity");
                String payoutPerMug = jsonObject.getString("Payouteachmug");
                RateItem item = new RateItem();
                item.setId(id);
                item.setSalesQuantity(salesQuantity);
                item.setPayoutPerMug(payoutPerMug);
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

        // The boxed result is unboxed here; 1 means every entry parsed.
        if (result == 1) {
            RateAdapter adapter = new RateAdapter(context, items);
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(context, "Unable to Parse", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
