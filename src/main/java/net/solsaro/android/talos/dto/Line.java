/*
 * Plain data holder filled field by field through setters; Section keeps a list of these. flag and
 * state have setters but no getters, so they cannot be read back through this class, and hasData
 * is 0 until set.
 */
package net.solsaro.android.talos.dto;

public class Line {

    private String id;
    private String text;
    private String flag;
    private String color;
    private String state;
    private int hasData;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setHasData(int hasData) {
        this.hasData = hasData;
    }

    public int getHasData() {
        return hasData;
    }
}
