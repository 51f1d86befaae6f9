/*
 * Process-wide singleton holding the current line id; the value stays null until setLineId is
 * called and is shared by every caller of getInstance.
 */
package net.solsaro.android.talos.singleton;

/**
 * 全局变量
 */
public class Global {

    private static final Global global = new Global();

    /**
     * 当前线路ID
     */
    private String lineId;

    private Global() {
    }

    public static Global getInstance() {
        return global;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }
}
