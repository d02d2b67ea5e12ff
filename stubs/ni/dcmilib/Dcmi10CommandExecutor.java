// Stand-in for the DCMI library's per-node executor: sends each DCMI request to the node's iLO
// stand-in and answers the handler on the calling thread.
package ni.dcmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Arrays;

import ni.ipmilib.IpmiSession;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Dcmi10CommandExecutor {

    /** The power policy that setDcmiPowerLimit sends. */
    public static class PowerPolicy {
        public int correctionTime;
        public int powerLimit;

        public void setCorrectionTime(int correctionTime) {
            this.correctionTime = correctionTime;
        }

        public void setPowerLimit(int powerLimit) {
            this.powerLimit = powerLimit;
        }
    }

    private final IpmiSession ipmi;
    private final PowerPolicy curPolicy = new PowerPolicy();
    public String model;
    public String versionInfo;

    public Dcmi10CommandExecutor(String address, String user, String password) {
        ipmi = new IpmiSession(address, user, password);
    }

    public IpmiSession getIpmiInstance() {
        return ipmi;
    }

    public PowerPolicy getCurPolicy() {
        return curPolicy;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void getDcmiCapabilities(byte parameter, NodeCommEventHandler handler) {
        send(String.format("01.%02X", parameter), handler);
    }

    /**
     * The sampling period and enhanced flag are ignored here, so every call gets the node's one
     * dcmi.02 reply.
     */
    public void getDcmiPowerReading(NodeCommEventHandler handler, int samplingPeriod, boolean enhanced) {
        send("02", handler);
    }

    /**
     * The policy is ignored in this stub, which replies from the node's dcmi.04 entry, whereas a
     * DCMI Set Power Limit request carries the power limit and correction time.
     */
    public void setDcmiPowerLimit(PowerPolicy policy, NodeCommEventHandler handler) {
        send("04", handler);
    }

    public void activeDeactivePowerLimit(boolean activate, NodeCommEventHandler handler) {
        send("05", handler);
    }

    public void getDcmiSensorInfo(byte sensorType, byte entityId, byte entityInstance, byte instanceStart,
            NodeCommEventHandler handler) {
        send("07", handler);
    }

    /** A reply whose completion code is not 0 comes back as an error carrying that code. */
    private void send(String command, NodeCommEventHandler handler) {
        byte[] reply = ipmi.getNode().dcmi(command);
        IpmiPayloadResponse response = new IpmiPayloadResponse(reply[0], Arrays.copyOfRange(reply, 1, reply.length));
        try {
            response.verifySuccessfulCompletion();
        } catch (PluginOperationFailedException e) {
            handler.handleEvent(null, e);
            return;
        }
        handler.handleEvent(response, null);
    }
}
