/*
 * Data holder for a warning record with name, value, dateTime, ring and four range fields, all
 * kept as strings with no parsing or checking.
 */
package net.solsaro.android.talos.dto;

public class Warning {

    private String name;
    private String value;
    private String dateTime;
    private String ring;
    /**
     * Accessors for the four range fields keep the lower-case first letter, as in getrMax and
     * setyMin, so callers must use that spelling.
     */
    private String rMax;
    private String rMin;
    private String yMin;
    private String yMax;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getRing() {
        return ring;
    }

    public void setrMax(String rMax) {
        this.rMax = rMax;
    }

    public String getrMax() {
        return rMax;
    }

    public void setrMin(String rMin) {
        this.rMin = rMin;
    }

    public String getrMin() {
        return rMin;
    }

    public void setyMin(String yMin) {
        this.yMin = yMin;
    }

    public String getyMin() {
        return yMin;
    }

    public void setyMax(String yMax) {
        this.yMax = yMax;
    }

    public String getyMax() {
        return yMax;
    }
}
