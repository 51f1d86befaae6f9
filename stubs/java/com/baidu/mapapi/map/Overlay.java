// Stand-in for the Baidu map SDK's Overlay: something added to the map, kept with its options and visibility.
package com.baidu.mapapi.map;

public class Overlay {

    private final OverlayOptions options;
    private boolean visible;

    Overlay(OverlayOptions options) {
        this.options = options;
        this.visible = options.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public OverlayOptions getOptions() {
        return options;
    }
}
