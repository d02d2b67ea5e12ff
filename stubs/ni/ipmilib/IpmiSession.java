// Stand-in for the IPMI library's session with one node: asks the node's iLO stand-in and answers
// the handler on the calling thread.
package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ilo.Ilo;

public class IpmiSession {

    private final String address;
    private final String user;
    private final String password;
    private byte privilegeLevel = 4;
    private Ilo node;

    public IpmiSession(String address, String user, String password) {
        this.address = address;
        this.user = user;
        this.password = password;
    }

    public byte getPrivilegeLevel() {
        return privilegeLevel;
    }

    public void setPrivilegeLevel(byte privilegeLevel) {
        this.privilegeLevel = privilegeLevel;
    }

    /** Answers true once the session is open, false when nothing answers at the address. */
    public void connect(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
        try {
            node = Ilo.find(address);
            if (node != null) {
                node.login(user, password, privilegeLevel);
            }
        } catch (Exception e) {
            handler.handleEvent(null, e);
            return;
        }
        handler.handleEvent(node != null, null);
    }

    public void disconnect(NodeCommEventHandler handler) {
        handler.handleEvent(true, null);
    }

    public Ilo getNode() {
        return node;
    }

    public int getManufacturerId() {
        return Integer.decode(node.get("manufacturer"));
    }

    /** The firmware version as {major, minor}. */
    public byte[] getFirmwareVersion() {
        String[] version = node.get("firmware").split("\\.");
        return new byte[] {Byte.parseByte(version[0]), Byte.parseByte(version[1])};
    }

    public void getFruProductName(NodeCommEventHandler handler) {
        handler.handleEvent(node.get("product"), null);
    }

    /** Answers THERMAL when the node has an IPMI temperature sensor. */
    public void getNodeCapabilities(NodeCommEventHandler handler) {
        NodeCapabilities caps = new NodeCapabilities();
        if (Boolean.parseBoolean(node.get("thermal"))) {
            caps.addCapability(NodeCapabilityType.THERMAL);
        }
        handler.handleEvent(caps, null);
    }
}
