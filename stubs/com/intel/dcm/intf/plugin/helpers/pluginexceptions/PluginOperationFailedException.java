// Stand-in for the DCM host API: a node operation failed, with a reason or a completion code.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginOperationFailedException extends Exception {

    private PluginOperationFailureReason reason;
    private byte completionCode;

    public PluginOperationFailedException(String message) {
        super(message);
    }

    public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
        super(message);
        this.reason = reason;
    }

    public PluginOperationFailedException(String message, byte completionCode) {
        super(message);
        this.completionCode = completionCode;
    }

    public PluginOperationFailureReason getOperationFailureReason() {
        return reason;
    }

    public byte getOperationFailureCompletionCode() {
        return completionCode;
    }
}
