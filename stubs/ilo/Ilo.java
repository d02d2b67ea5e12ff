// Stand-in for an iLO management controller (a device). Each node is described by
// <ilo.dir>/<address>.properties (ilo.dir defaults to stubs/ilo); with ssh.port it also serves
// "show /system1" over SSH on its own address for the same account.
package ilo;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class Ilo {

    private static final Map<File, Ilo> nodes = new HashMap<>();

    private final Properties description = new Properties();

    /** The node at this address, or null when no node answers there. */
    public static synchronized Ilo find(String address) throws IOException {
        File file = new File(System.getProperty("ilo.dir", "stubs/ilo"), address + ".properties").getAbsoluteFile();
        if (!file.isFile()) {
            return null;
        }
        Ilo node = nodes.get(file);
        if (node == null) {
            node = new Ilo(address, file);
            nodes.put(file, node);
        }
        return node;
    }

    private Ilo(String address, File file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            description.load(reader);
        }
        if (get("ssh.port") != null) {
            SshServer sshd = SshServer.setUpDefaultServer();
            sshd.setHost(address);
            sshd.setPort(Integer.parseInt(get("ssh.port")));
            sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            sshd.setPasswordAuthenticator((user, password, session) -> user.equals(get("user")) && password.equals(get("password")));
            sshd.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
                @Override
                public void run() {
                    try {
                        if (!"show /system1".equals(command)) {
                            onExit(127, "unknown command: " + command);
                            return;
                        }
                        getOutputStream().write(get("ssh.sysinfo").getBytes(StandardCharsets.UTF_8));
                        getOutputStream().flush();
                        onExit(0);
                    } catch (IOException e) {
                        onExit(1, e.getMessage());
                    }
                }
            });
            sshd.start();
        }
    }

    public String get(String key) {
        return description.getProperty(key);
    }

    /** Opens a session; the account's privilege key is the highest level it may take. */
    public void login(String user, String password, int privilege) throws PluginCommunicationException, PluginOperationFailedException {
        if (!user.equals(get("user")) || !password.equals(get("password"))) {
            throw new PluginCommunicationException("wrong user name or password");
        }
        if (privilege > Integer.parseInt(get("privilege"))) {
            throw new PluginOperationFailedException("privilege level " + privilege + " refused",
                    PluginOperationFailureReason.SET_SESSION_PRIVILEGE_LEVEL_FAILED);
        }
    }

    /** The reply to a DCMI command, completion code first; C1 (invalid command) when not described. */
    public byte[] dcmi(String command) {
        String[] hex = description.getProperty("dcmi." + command, "C1").trim().split("\\s+");
        byte[] reply = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            reply[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return reply;
    }
}
