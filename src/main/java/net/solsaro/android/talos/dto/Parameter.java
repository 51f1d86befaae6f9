/*
 * Data holder of an id, a display text and a checked flag; checked stays false until setChecked is
 * called.
 */
package net.solsaro.android.talos.dto;

public class Parameter {

    private String id;
    private String text;
    private boolean checked;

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

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
