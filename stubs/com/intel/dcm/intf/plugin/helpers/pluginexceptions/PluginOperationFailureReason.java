// Stand-in for the DCM host API: why a node operation failed.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public enum PluginOperationFailureReason {
    SET_SESSION_PRIVILEGE_LEVEL_FAILED, BAD_INTEGRITY_CODE
}
