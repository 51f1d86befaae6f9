/*
 * Value and text pair for drop-down lists; toString returns the text, so an ArrayAdapter shows the
 * text while code reads the value.
 */
package net.solsaro.android.talos.dto;

/**
 * 下拉框数据项
 */
public class SpinnerData {

    private String value;
    private String text;

    public SpinnerData(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * ArrayAdapter显示的内容
     */
    @Override
    public String toString() {
        return text;
    }
}
