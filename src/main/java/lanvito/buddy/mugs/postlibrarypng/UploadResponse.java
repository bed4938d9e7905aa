/*
 * Holds the upload reply; Gson fills success from the JSON, and it stays false when the field is
 * absent.
 */
package lanvito.buddy.mugs.postlibrarypng;

public class UploadResponse {
    boolean success;
}
