/*
 * Names each step of a node's connect sequence, from CONNECT through the capability, thermal and
 * power-capping checks to DISCONNECT.
 */
package synetia;

/**
 * The phases of the connect sequence; hpiLOConnectEventHandler reads each reply by the current one.
 */
public enum ConnectPhase {
    CONNECT, CHECK_DCMI_CAPAB, CHECK_STAT_PARAM, CHECK_DCMI_POWER_READ, GET_DCMI_POWER_VAL, GET_PRODUCTNAME,
    CHECK_OPT_ATTR, CHECK_DCMI_THERMAL, CHECK_IPMI_THERMAL, CHECK_IPMI_POWER_CAPPING, CHECK_DCMI_POWER_CAPPING,
    DISCONNECT
}
