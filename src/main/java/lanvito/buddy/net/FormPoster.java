/*
 * Builds the body by joining each key and value, both url-encoded as UTF-8, with = and &. It
 * writes that through a connection from HttpHelper.openConnection, then reads the normal or the
 * error stream depending on the status. Once the connection is open, finally disconnects it on
 * every path.
 */
package lanvito.buddy.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lanvito.buddy.helperclasses.HttpHelper;

/**
 * Posts a url-encoded form and returns the response body; on a failure, the reason instead, so
 * the result is never null.
 */
public class FormPoster {

    public String post(HashMap<String, String> params, String url) {
        HttpURLConnection connection = HttpHelper.openConnection(url);
        if (connection == null) {
            return "Unable to connect";
        }
        try {
            StringBuilder form = new StringBuilder();
            // The order follows HashMap iteration, which is unspecified. E.g. {a=1, b=x y} gives
            // a=1&b=x+y, with the pairs in either order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs, so an empty map sends an empty body.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(form.toString());
            // The body is flushed and closed before getResponseCode, which sends the request and
            // waits for the reply.
            writer.flush();
            writer.close();

            int responseCode = connection.getResponseCode();
            // A non-200 reply reads the error stream, so the server's error text is returned in
            // place of a body.
            InputStream inputStream = responseCode == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream gives null when the server sent no error body, hence the status-only
            // message.
            if (inputStream == null) {
                return "Error " + responseCode;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with \n and there is no trailing newline, unlike
                // HttpHelper.post, which ends every line with one.
                if (response.length() > 0) {
                    response.append('\n');
                }
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            // Covers failures in encoding, writing and reading. A null message yields "Unable to
            // connect: null".
            return "Unable to connect: " + e.getMessage();
        } finally {
            // Also runs after each return inside the try, releasing the connection.
            connection.disconnect();
        }
    }
}
