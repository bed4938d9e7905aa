package lanvito.buddy.mugs.mugstore;

/**
 * One mug of the store: its name (which the template screens compare with) and its image file.
 */
public class MugItem {
    /**
     * The value of the server's "id" field, which the adapter also uses as the item id.
     */
    int id;
    String name, image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
