// Stand-in for the DCM host API: a node's range of power draw, in watts.
package com.intel.dcm.intf.plugin.helpers;

public class PowerDrawRange {

    public int maxPowerDraw;

    public PowerDrawRange(int maxPowerDraw) {
        this.maxPowerDraw = maxPowerDraw;
    }
}
