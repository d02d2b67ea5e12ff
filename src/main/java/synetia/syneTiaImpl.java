/*
 * Holds one node's address and account, plus what a connect learns about it: state, capabilities,
 * product name, thermal source, firmware version and system info. connect builds a new DCMI
 * executor from the account and passes it, the callback and this node to hpiLOConnectEventHandler,
 * then starts that handler's command. Callers read the fields once connect returns.
 */
package synetia;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.dcmilib.Dcmi10CommandExecutor;

/**
 * The plug-in instance for one node, the class the host calls.
 */
public class syneTiaImpl {

    public String ip;
    public String userName;
    public String passWord;
    public String nodeFirmwareVer;

    /** The node's system info, when read over SSH. */
    public String sysInfo;

    /**
     * Starts empty, so a node that has not connected reports no capability; setCapabitilies
     * replaces the whole object.
     */
    NodeCapabilities capabilities = new NodeCapabilities();
    boolean connected;
    String productName;
    boolean usingIpmiThermalReading;
    Dcmi10CommandExecutor commandExecutor;

    public syneTiaImpl(String ip, String userName, String passWord) {
        this.ip = ip;
        this.userName = userName;
        this.passWord = passWord;
    }

    public NodeCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabitilies(NodeCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    public void setConnectionState(boolean connected) {
        this.connected = connected;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUsingIpmiThermalReading(boolean usingIpmiThermalReading) {
        this.usingIpmiThermalReading = usingIpmiThermalReading;
    }

    /**
     * Connects to the node's iLO; the callback gets the connection state and any error.
     */
    public void connect(NodeCommEventHandler callback) throws PluginIllegalArgumentException {
        // Each connect creates a fresh executor, so a repeated connect replaces the earlier
        // session and power policy.
        commandExecutor = new Dcmi10CommandExecutor(ip, userName, passWord);
        new hpiLOConnectEventHandler(callback, commandExecutor, this).issueCommand();
    }
}
