/*
 * Data holder for a ring number with horizontal and vertical values, each kept as the string it
 * was given, with a getter and a setter for each.
 */
package net.solsaro.android.talos.dto;

public class Offset {

    private String ringNum;
    private String horizontal;
    private String vertical;

    public void setRingNum(String ringNum) {
        this.ringNum = ringNum;
    }

    public String getRingNum() {
        return ringNum;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getVertical() {
        return vertical;
    }
}
