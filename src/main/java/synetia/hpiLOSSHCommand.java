/*
 * getSysInfo opens a client, connects to the configured SSH port with the account it is given, and
 * stores the command's output in the context's node. Each call ends in one of two ways:
 * onRecvException on any exception, or a true user callback.
 */
package synetia;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;

/**
 * Reads a node's system info over SSH and finishes the connect with it.
 */
public class hpiLOSSHCommand {

    /**
     * The connect and the password check each wait up to this long.
     */
    static final long TIMEOUT_MILLIS = 10000;

    String firmwareVersion;

    public hpiLOSSHCommand(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Runs "show /system1" and keeps the reply on the node, then reports true to the user callback.
     * Any failure closes the session through the connect handler, which reports the error.
     */
    public void getSysInfo(String ip, String userName, String passWord, hpiLOSSHCallbackCtx ctx) {
        try (SshClient client = SshClient.setUpDefaultClient()) {
            client.start();
            try (ClientSession session = client.connect(userName, ip, hpiLOConfig.sshPort).verify(TIMEOUT_MILLIS).getSession()) {
                session.addPasswordIdentity(passWord);
                session.auth().verify(TIMEOUT_MILLIS);
                ctx.node.sysInfo = session.executeRemoteCommand("show /system1");
            }
        } catch (Exception e) {
            ctx.callerCallback.onRecvException(e);
            return;
        }
        // Reached only after the session and client have both closed without an exception.
        ctx.callerCallback.scheduleUserCallback(ctx.callerCallback.userCallback, true, null);
    }
}
