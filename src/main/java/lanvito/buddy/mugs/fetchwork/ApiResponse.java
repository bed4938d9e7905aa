package lanvito.buddy.mugs.fetchwork;

public class ApiResponse {
    @com.google.gson.annotations.SerializedName("value")
    private String value;

    @com.google.gson.annotations.SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
