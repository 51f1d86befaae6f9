/*
 * Holds six values fixed at construction, three ints and three doubles, each read back through its
 * own getter; there are no setters.
 */
package net.solsaro.android.talos.dto;

/**
 * 三个点的索引及里程
 */
public class PointM {

    private int i1;
    private int i2;
    private int i3;
    private double m1;
    private double m2;
    private double m3;

    public PointM(int i1, int i2, int i3, double m1, double m2, double m3) {
        this.i1 = i1;
        this.i2 = i2;
        this.i3 = i3;
        this.m1 = m1;
        this.m2 = m2;
        this.m3 = m3;
    }

    public int getI1() {
        return i1;
    }

    public int getI2() {
        return i2;
    }

    public int getI3() {
        return i3;
    }

    public double getM1() {
        return m1;
    }

    public double getM2() {
        return m2;
    }

    public double getM3() {
        return m3;
    }
}
