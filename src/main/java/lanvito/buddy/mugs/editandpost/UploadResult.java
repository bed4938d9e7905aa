/*
 * Carries one success flag in a package-private field and has no accessors.
 */
package lanvito.buddy.mugs.editandpost;

public class UploadResult {
    boolean success;
}
