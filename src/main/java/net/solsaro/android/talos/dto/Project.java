/*
 * Data holder for an item with id, colour, flag, text and url strings filled through setters; flag
 * has no getter, so it cannot be read back from this class.
 */
package net.solsaro.android.talos.dto;

public class Project {

    private String id;
    private String color;
    private String flag;
    private String text;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
