// Stand-in for the Baidu map SDK's OverlayOptions: base of the options an overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    // Initial visibility of the overlay built from these options.
    boolean visible = true;
}
