// Stand-in for the DCM host API: a range of sampling periods, in seconds.
package com.intel.dcm.intf.plugin.helpers;

public class SamplingPeriod {

    public int minVal;

    public SamplingPeriod(int minVal) {
        this.minVal = minVal;
    }
}
