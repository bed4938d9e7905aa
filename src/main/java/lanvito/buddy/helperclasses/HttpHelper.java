package lanvito.buddy.helperclasses;

import java.io.IOException;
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
}
