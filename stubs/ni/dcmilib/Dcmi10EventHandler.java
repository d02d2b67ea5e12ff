// Stand-in for the DCMI library's base handler: holds the user's callback and the node's executor.
package ni.dcmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public abstract class Dcmi10EventHandler implements NodeCommEventHandler {

    public NodeCommEventHandler userCallback;
    public Dcmi10CommandExecutor commandExecutor;

    public Dcmi10EventHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commandExecutor) {
        this.userCallback = userCallback;
        this.commandExecutor = commandExecutor;
    }

    /** Hands the result or error to the callback, on the calling thread. */
    public void scheduleUserCallback(NodeCommEventHandler callback, Object result, Throwable e) {
        callback.handleEvent(result, e);
    }
}
