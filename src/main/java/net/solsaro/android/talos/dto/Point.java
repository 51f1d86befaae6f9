/*
 * Pair of double x and y values, fixed at construction since there are no setters.
 */
package net.solsaro.android.talos.dto;

/**
 * 坐标点
 */
public class Point {

    private double x;
    private double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
