/*
 * Parses a JSON array of order objects into OrderItem rows on a background thread. When parsing
 * succeeds, onPostExecute attaches a new OrderListAdapter to the ListView on the main thread.
 * parseOrders returns 1 on success and 0 on a JSONException, and the 0 becomes an "Unable to
 * Parse" toast.
 */
package lanvito.buddy.mugs.fetchwork;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersLoadTask extends AsyncTask<Void,Void,Integer> {
    Context context;
    String jsonData;
    ListView listView;
    ArrayList<OrderItem> orders = new ArrayList<>();

    public OrdersLoadTask(Context context, String jsonData, ListView listView) {
        this.context = context;
        this.jsonData = jsonData;
        this.listView = listView;
    }


    /**
     * Each element must be an object with an integer id and the five string keys read below. A
     * missing key or a body that is not an array throws JSONException. That aborts the parse, and
     * no list, not even a partial one, is shown. An empty array "[]" returns 1 and yields an empty
     * list.
     */
    private int parseOrders() {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            orders.clear();
            for (int i = 0 ; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("id");
                String templateImageUrl = jsonObject.getString("template_image_url");
                String orderId = jsonObject.getString("order_id");
                String orderDate = jsonObject.getString("order_date");
                String submittedBy = jsonObject.getString("submitted_by");
                String status = jsonObject.getString("status");

                OrderItem orderItem = new OrderItem();
                orderItem.setId(id);
                orderItem.setTemplateImageUrl(templateImageUrl);
                orderItem.setOrderDate(orderDate);
                orderItem.setOrderId(orderId);
                orderItem.setSubmittedBy(submittedBy);
                orderItem.setStatus(status);

                orders.add(orderItem);
            }
            return 1;
        }catch (JSONException e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return this.parseOrders();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // result unboxes the Integer from doInBackground, which is only ever 0 or 1 here.
        if (result == 1) {
            OrderListAdapter adapter = new OrderListAdapter(context, orders);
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
