/*
 * Plain holder for an order's numeric id and image name, with getters and setters over
 * package-visible fields.
 */
package lanvito.buddy.mugs.editandpost;

public class OrderInfo {
    String imageName;
    int id;

    public int getId() {
        return id;
    }
    public String getImageName() {
        return imageName;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
