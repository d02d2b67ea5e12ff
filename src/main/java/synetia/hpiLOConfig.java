package synetia;

/**
 * Plug-in settings, read from system properties.
 */
public class hpiLOConfig {

    /** Read the node's system info over SSH after connecting (hpiLO.enableSSH, off by default). */
    static boolean enableSSH = Boolean.getBoolean("hpiLO.enableSSH");

    /** SSH port of the iLO (hpiLO.sshPort, 22 by default). */
    static int sshPort = Integer.getInteger("hpiLO.sshPort", 22);
}
