package lanvito.buddy.helperclasses;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    /**
     * A connection set up for a url-encoded form POST to the url, or null when it cannot be opened.
     */
    public static HttpURLConnection openConnection(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connecting and reading may each take up to 20 seconds.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return connection;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs the search payload to the url: the body, each line ended by "\n", on HTTP 200; the
     * status code as text otherwise; null when the connection cannot open or an IOException occurs.
     */
    public static String post(String url, String payload) {
        HttpURLConnection connection = openConnection(url);
        if (connection == null) {
            return null;
        }
        try {
            // The body is URL-encoded and therefore plain ASCII, so the writer's default charset
            // does not change it.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
            writer.write(new FormBodyBuilder(payload).build());
            // Closing sends the body; this must happen before getResponseCode reads the reply.
            writer.close();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Callers get the code as text, such as "404", not null, so it reaches their JSON
                // parsing.
                return String.valueOf(responseCode);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, ends with '\n', so callers trim before comparing.
                data.append(line).append('\n');
            }
            return data.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return null;
    }
}
