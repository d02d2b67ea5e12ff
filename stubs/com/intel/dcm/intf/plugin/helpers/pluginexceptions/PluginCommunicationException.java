// Stand-in for the DCM host API: a node could not be reached or refused the session.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginCommunicationException extends Exception {

    public PluginCommunicationException(String message) {
        super(message);
    }
}
