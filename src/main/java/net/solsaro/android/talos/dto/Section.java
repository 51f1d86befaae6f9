/*
 * Data holder with id, flag, text and url strings plus a list of Line objects. setLine keeps the
 * caller's list object itself, so later changes to that list show through getLine, which returns
 * null until setLine is called.
 */
package net.solsaro.android.talos.dto;

import java.util.List;

public class Section {

    private String id;
    private String flag;
    private String text;
    private String url;
    private List<Line> line;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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

    public void setLine(List<Line> line) {
        this.line = line;
    }

    public List<Line> getLine() {
        return line;
    }
}
