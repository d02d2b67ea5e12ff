// Stand-in for the DCM host's plug-in logger: writes to standard error.
package com.intel.dcm.core;

public class PluginLogger {

    public static void error(String message) {
        System.err.println("ERROR " + message);
    }
}
