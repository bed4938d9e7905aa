package lanvito.buddy.mugs.fetchwork;

public class ApiResponse {
    @d.a.e.x.c_2("value")
    private String value;

    @d.a.e.x.c_2("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
