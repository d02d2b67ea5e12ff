/*
 * Carries the handler that getSysInfo reports to and the node whose sysInfo it sets.
 */
package synetia;

/**
 * Hands the connect handler and its node to hpiLOSSHCommand.
 */
public class hpiLOSSHCallbackCtx {

    hpiLOConnectEventHandler callerCallback;
    syneTiaImpl node;
}
