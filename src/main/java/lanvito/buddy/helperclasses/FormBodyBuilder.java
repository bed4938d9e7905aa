package lanvito.buddy.helperclasses;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The url-encoded form body of a search POST: the search text as the field "search".
 */
public class FormBodyBuilder {

    String payload;

    public FormBodyBuilder(String payload) {
        this.payload = payload;
    }

    public String build() {
        try {
            return "search=" + URLEncoder.encode(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
