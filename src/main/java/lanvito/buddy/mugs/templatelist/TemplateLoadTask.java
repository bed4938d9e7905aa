package lanvito.buddy.mugs.templatelist;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanvito.buddy.helperclasses.FormBodyBuilder;
import lanvito.buddy.helperclasses.HttpHelper;
import lanvito.buddy.helperclasses.ProgressDialogFragment;

// Searches the template list (like HttpPostTask) and fills the list with its templates (like OrdersLoadTask).
public class TemplateLoadTask extends AsyncTask<Void,Void,Integer> {
    Activity activity;
    String url;
    String query;
    ListView listView;
    ProgressDialogFragment progressHandler;
    ArrayList<TemplateItem> templates = new ArrayList<>();

    public TemplateLoadTask(Activity activity, String url, String query, ListView listView, ProgressDialogFragment fragment) {
        this.activity = activity;
        this.url = url;
        this.query = query;
        this.listView = listView;
        this.progressHandler = fragment;
    }

    private String postRequest() {
        HttpURLConnection httpURLConnection = HttpHelper.openConnection(url);
        if (httpURLConnection == null) {
            return null;
        }
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            bufferedWriter.write(new FormBodyBuilder(query).build());
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return String.valueOf(httpURLConnection.getResponseCode());
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                data.append(line).append('\n');
            }
            return data.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int parseTemplates(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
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
        String result = postRequest();
        if (result == null || result.contains("null")) {
            return -1;
        }
        return parseTemplates(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressHandler.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "Loading...");
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        progressHandler.dismiss();
        listView.setAdapter(null);
        if (result == 1) {
            listView.setAdapter(new TemplateAdapter(activity, templates));
        } else if (result == 0) {
            Toast.makeText(activity, "Unable to Parse", Toast.LENGTH_SHORT).show();
        }
    }
}
