/*
 * Drives syneTiaImpl.connect against node description files. Each test copies a shipped file,
 * edits keys, points ilo.dir at a fresh folder, and then checks the callback's result and error
 * and the plugin's fields. The checks read result and error right after connect returns, so they
 * rely on the callback having run by then. ilo.dir, hpiLOConfig.sshPort and any SSH server that
 * has started outlive a test; only enableSSH is reset.
 */
package synetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connects through syneTiaImpl to stand-in iLOs made from the shipped ones in stubs/ilo/.
 */
public class ConnectTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Object result;
    Throwable error;

    /** Connects to the shipped node with some keys replaced (a null value removes the key). */
    syneTiaImpl connect(String shipped, String... changes) throws Exception {
        Properties node = new Properties();
        try (Reader reader = new FileReader("stubs/ilo/" + shipped + ".properties")) {
            node.load(reader);
        }
        // Removed before the edits, so no SSH server starts unless a test puts ssh.port back.
        node.remove("ssh.port");
        // changes holds key, value pairs; an odd count throws on changes[i + 1].
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null) {
                node.remove(changes[i]);
            } else {
                node.setProperty(changes[i], changes[i + 1]);
            }
        }
        // A new folder gives the file a new absolute path, so Ilo.find, which caches nodes by
        // path, builds a fresh node from these edits.
        File folder = dir.newFolder();
        try (Writer writer = new FileWriter(new File(folder, "127.0.0.1.properties"))) {
            node.store(writer, null);
        }
        // Ilo.find reads ilo.dir on each lookup; the property stays set after this test.
        System.setProperty("ilo.dir", folder.getPath());
        return run(new syneTiaImpl("127.0.0.1", node.getProperty("user"), node.getProperty("password")));
    }

    syneTiaImpl run(syneTiaImpl plugin) throws Exception {
        result = null;
        error = null;
        plugin.connect((r, e) -> {
            result = r;
            error = e;
            return 0;
        });
        return plugin;
    }

    boolean has(syneTiaImpl plugin, NodeCapabilityType type) {
        return plugin.getCapabilities().isCapabilitySupported(type);
    }

    @After
    public void sshOff() {
        hpiLOConfig.enableSSH = false;
    }

    @Test
    public void powerCapableNodeConnects() throws Exception {
        syneTiaImpl plugin = connect("127.0.0.1");
        assertEquals(true, result);
        assertNull(error);
        assertTrue(plugin.connected);
        for (NodeCapabilityType type : new NodeCapabilityType[] {NodeCapabilityType.POWER, NodeCapabilityType.THERMAL,
                NodeCapabilityType.CONTROL_POWER_LIMIT, NodeCapabilityType.POWER_ON, NodeCapabilityType.MONITORING_SEL_STATUS}) {
            assertTrue(type.toString(), has(plugin, type));
        }
        assertFalse(plugin.usingIpmiThermalReading);
        assertEquals("ProLiant DL380 Gen10", plugin.productName);
        // Dcmi10Config maps this product to a correction time of 10 and a power limit of 800.
        assertEquals(10000, plugin.commandExecutor.getCurPolicy().correctionTime);
        assertEquals(800, plugin.commandExecutor.getCurPolicy().powerLimit);
        assertEquals("2.30", plugin.nodeFirmwareVer);
    }

    @Test
    public void nodeWithoutPowerBitReadsPowerWithStatisticsPeriod() throws Exception {
        syneTiaImpl plugin = connect("127.0.0.2");
        assertEquals(true, result);
        assertTrue(has(plugin, NodeCapabilityType.POWER));
        assertFalse(has(plugin, NodeCapabilityType.INSTANT_POWER));
        // minVal 4 is raised to the 6000 floor
        assertEquals(6000, plugin.commandExecutor.getCurPolicy().correctionTime);
        assertEquals("2.05", plugin.nodeFirmwareVer);
    }

    @Test
    public void nodeWithoutStatisticsPeriodGetsInstantPower() throws Exception {
        // A missing key makes the node reply C1; the other value replies code 00 with six data
        // bytes. Neither reply fails the connect.
        for (String statistics : new String[] {null, "00 DC 01 05 02 00 00"}) {
            syneTiaImpl plugin = connect("127.0.0.2", "dcmi.01.05", statistics);
            assertEquals(true, result);
            assertNull(error);
            assertTrue(has(plugin, NodeCapabilityType.INSTANT_POWER));
            assertFalse(has(plugin, NodeCapabilityType.POWER));
            assertFalse(has(plugin, NodeCapabilityType.THERMAL));
        }
    }

    @Test
    public void thermalFallsBackToIpmi() throws Exception {
        syneTiaImpl plugin = connect("127.0.0.2");
        assertTrue(has(plugin, NodeCapabilityType.THERMAL));
        assertTrue(plugin.usingIpmiThermalReading);

        // DCMI sensor info fails and IPMI has no sensor: no THERMAL, the connect goes on
        plugin = connect("127.0.0.1", "dcmi.07", null);
        assertEquals(true, result);
        assertFalse(has(plugin, NodeCapabilityType.THERMAL));
        assertTrue(has(plugin, NodeCapabilityType.CONTROL_POWER_LIMIT));
    }

    @Test
    public void refusedAdministratorIsRetriedOnceAsUser() throws Exception {
        // The session starts at level 4; login refuses it (4 > 2), and the connect ends at level 2
        // without the power control capabilities.
        syneTiaImpl plugin = connect("127.0.0.1", "privilege", "2");
        assertEquals(true, result);
        assertEquals(2, plugin.commandExecutor.getIpmiInstance().getPrivilegeLevel());
        assertTrue(has(plugin, NodeCapabilityType.POWER));
        assertFalse(has(plugin, NodeCapabilityType.POWER_ON));
        assertFalse(has(plugin, NodeCapabilityType.HARD_POWER_OFF));
        assertFalse(has(plugin, NodeCapabilityType.SOFT_POWER_OFF));

        // Here the level-2 retry is refused too (2 > 1), so the connect fails.
        connect("127.0.0.1", "privilege", "1");
        assertEquals(false, result);
        assertEquals(PluginOperationFailureReason.SET_SESSION_PRIVILEGE_LEVEL_FAILED,
                ((PluginOperationFailedException) error).getOperationFailureReason());
    }

    @Test
    public void powerLimitControlFollowsCompletionCode() throws Exception {
        // Each code is the whole dcmi.04 reply, so every non-zero code reaches the handler as an
        // error carrying that code.
        for (String code : new String[] {"00", "84", "85", "89"}) {
            assertTrue(code, has(connect("127.0.0.1", "dcmi.04", code), NodeCapabilityType.CONTROL_POWER_LIMIT));
        }
        assertFalse(has(connect("127.0.0.1", "dcmi.04", "C1"), NodeCapabilityType.CONTROL_POWER_LIMIT));
        // result here comes from the C1 connect, which still succeeds.
        assertEquals(true, result);
    }

    @Test
    public void refusalsReachTheCallback() throws Exception {
        syneTiaImpl plugin = connect("127.0.0.3");
        assertEquals(false, result);
        assertTrue(error.getMessage().contains("not an HP product"));
        assertFalse(plugin.connected);

        connect("127.0.0.1");
        run(new syneTiaImpl("127.0.0.1", "admin", "wrong"));
        assertEquals(false, result);
        assertTrue(error instanceof PluginCommunicationException);

        // An empty folder makes Ilo.find return null, so IpmiSession.connect answers false with no
        // error.
        System.setProperty("ilo.dir", dir.newFolder().getPath());
        run(new syneTiaImpl("127.0.0.1", "admin", "secret"));
        assertEquals(false, result);
        assertEquals("ipmi connect failed!", error.getMessage());

        // a short and a foreign capabilities reply close the session
        plugin = connect("127.0.0.1", "dcmi.01.01", "00 DC 01 05");
        // The reply has code 00 followed by only three data bytes.
        assertEquals("Invalid response message length", error.getMessage());
        assertFalse(plugin.connected);
        // The first data byte is 0xDD instead of DCMI_EXT_ID.
        connect("127.0.0.1", "dcmi.01.01", "00 DD 01 05 02 00 01 00");
        assertEquals(PluginOperationFailureReason.BAD_INTEGRITY_CODE, ((PluginOperationFailedException) error).getOperationFailureReason());

        // a failing step: no optional attributes
        plugin = connect("127.0.0.1", "dcmi.01.03", null);
        // The cast is needed because the getter returns a byte, and the int 0xC1 would not equal
        // it.
        assertEquals((byte) 0xC1, ((PluginOperationFailedException) error).getOperationFailureCompletionCode());
        assertFalse(plugin.connected);
    }

    @Test
    public void sshReadsSystemInfo() throws Exception {
        hpiLOConfig.enableSSH = true;
        // Port 0 gets a free port; the socket closes before the node's SSH server binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            hpiLOConfig.sshPort = socket.getLocalPort();
        }
        // Added back after connect removes ssh.port, so this node serves show /system1 with its
        // ssh.sysinfo value.
        syneTiaImpl plugin = connect("127.0.0.1", "ssh.port", "" + hpiLOConfig.sshPort);
        assertEquals(true, result);
        assertNull(error);
        assertTrue(plugin.sysInfo.startsWith("/system1"));
        assertTrue(plugin.connected);

        // the SSH server on that port keeps the first node's account and refuses this one
        plugin = connect("127.0.0.1", "password", "other");
        // This node file lacks ssh.port, so the IPMI login passes with password other, and only
        // the SSH login to the earlier server fails.
        assertTrue(error != null);
        assertNull(plugin.sysInfo);
        assertFalse(plugin.connected);
    }
}
