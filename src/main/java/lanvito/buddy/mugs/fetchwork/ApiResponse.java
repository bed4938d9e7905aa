/*
 * Gson-mapped reply to a status change; callers treat value "1" with message "Success" as success.
 */
package lanvito.buddy.mugs.fetchwork;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("value")
    private String value;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
