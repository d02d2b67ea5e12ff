// Stand-in for the DCM host API: the callback that receives a node command's result or error.
package com.intel.dcm.intf.plugin.helpers;

public interface NodeCommEventHandler {

    int handleEvent(Object result, Throwable e);
}
