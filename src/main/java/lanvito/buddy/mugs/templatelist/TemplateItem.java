/*
 * Holds one template row parsed by TemplateLoadTask: an integer id plus the name, count and image
 * file name, all kept as the strings the server sent.
 */
package lanvito.buddy.mugs.templatelist;

public class TemplateItem {
    int id;
    String name;
    String count;
    String imageName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public String getImageName() {
        return imageName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
