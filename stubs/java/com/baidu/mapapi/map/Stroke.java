// Stand-in for the Baidu map SDK's Stroke: a polygon outline (not drawn).
package com.baidu.mapapi.map;

public class Stroke {

    public Stroke(int width, int color) {
    }
}
