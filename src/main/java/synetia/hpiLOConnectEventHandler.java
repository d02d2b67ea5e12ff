/*
 * Runs a node connection as a chain of asynchronous steps. Each request passes this handler as its
 * callback, and handleEvent reads the reply according to currentPhase, which the step that sent
 * the request has already set. Starting from issueCommand, it opens an IPMI session and checks the
 * manufacturer ID. It then reads DCMI capability, power reading, product name, attribute, thermal
 * and power-limit data, and builds a NodeCapabilities set on the plugin instance. On success it
 * ends with a true user callback or hands off to an SSH command when that is enabled. Any failure
 * goes through onRecvException, which records the error and disconnects, so the DISCONNECT phase
 * delivers the failure to the user callback.
 */
package synetia;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import dcmi10plugin.Dcmi10Config;

import ni.dcmilib.Dcmi10CommandExecutor;
import ni.dcmilib.Dcmi10EventHandler;
import ni.dcmilib.Dcmi10IpmiPayloadRequest;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Uses the inherited commandExecutor and userCallback fields; one instance carries one connect
 * attempt through all its phases.
 */
public class hpiLOConnectEventHandler extends Dcmi10EventHandler {

    syneTiaImpl pluginInstance;
    /**
     * Names the request now awaiting a reply. It must be assigned before each request is sent,
     * because handleEvent reads the reply by this value alone.
     */
    ConnectPhase currentPhase;

    /**
     * Set only by onRecvException and read in the DISCONNECT phase, where it becomes the error
     * passed to the user callback.
     */
    private Throwable failedException;

    /**
     * Becomes true once the manufacturer check passes and is never reset here. A failure in any
     * later phase therefore still reports true as the connected flag in the DISCONNECT callback.
     */
    boolean isConnected = false;

    /**
     * Manufacturer IDs accepted in the CONNECT phase; a session reporting any other ID ends the
     * attempt.
     */
    static final int HP_DEVICE_ID = 0x0B;
	static final int HITACHI_DEVICE_ID = 0x74;
	static final int HPE_DEVICE_ID = 0xB85C; 

    /**
     * Keeps the plugin instance whose capabilities, product name, connection state and firmware
     * version the phases update.
     */
    public hpiLOConnectEventHandler(NodeCommEventHandler userCallback, Dcmi10CommandExecutor commands, syneTiaImpl pluginInstance) {
        super(userCallback, commands);
        this.pluginInstance = pluginInstance;
    }

    /**
     * Single callback for every request in the sequence; each path through it returns 0.
     */
    @Override
    public int handleEvent(Object result, Throwable e) {

        // An error in the CONNECT phase gets one chance at recovery before the phase switch sees
        // it.
        if (e != null) {
            PluginLogger.error("DcmiConnectEventHandler @" + currentPhase.toString() + " failed with exception: " + e.getMessage());
            if (e instanceof PluginOperationFailedException && currentPhase == ConnectPhase.CONNECT) {
                PluginOperationFailedException oe = (PluginOperationFailedException) e;
                // administrator privilege refused: retry the connection with user privilege
                if ((oe.getOperationFailureReason() == PluginOperationFailureReason.SET_SESSION_PRIVILEGE_LEVEL_FAILED
                        || (oe.getMessage() != null && oe.getMessage().contains("insufficient privilege")))
                        && commandExecutor.getIpmiInstance().getPrivilegeLevel() == 4) {
                    // Dropping the level from 4 to 2 also prevents an endless retry. If the
                    // user-level session is refused too, the level check no longer matches and the
                    // error falls through to the CONNECT case below.
                    try {
                        commandExecutor.getIpmiInstance().setPrivilegeLevel((byte) 2);
                        commandExecutor.getIpmiInstance().connect(this);
                    } catch (PluginIllegalArgumentException e1) {
                        this.onRecvException(e1);
                    }

                    // Returns without reaching the switch, so the refused attempt is not reported.
                    // The phase stays CONNECT, so the retried connect reply lands in the same
                    // case.
                    return 0;
                }

            }
        }

        // Each case reads the reply to the request sent by the step before it; an unrecognised
        // phase is ignored.
        switch (currentPhase) {
            case CONNECT:
                // Any other connect error goes straight to the user callback as a failure, without
                // the onRecvException disconnect.
                if (e != null) {
                    this.scheduleUserCallback(userCallback, false, e);
                    break;
                }
                if (result == null) {
                    this.scheduleUserCallback(userCallback, false, new PluginOperationFailedException("invalid response data"));
                    break;
                }
                // In this phase the IPMI layer's result is the Boolean outcome of the connect.
                boolean ipmiConnected = (Boolean) result;
                if (ipmiConnected) {
                    // after ipmi connected, check that the platform comes from a supported vendor
                    if (commandExecutor.getIpmiInstance().getManufacturerId() != HP_DEVICE_ID 
					&& commandExecutor.getIpmiInstance().getManufacturerId() != HPE_DEVICE_ID  
					&& commandExecutor.getIpmiInstance().getManufacturerId() != HITACHI_DEVICE_ID) {
                        // Goes through onRecvException, so the session just opened is disconnected
                        // before the user callback sees the failure.
                        this.onRecvException(new PluginOperationFailedException("The Platform is not an HP product, the manufacturer ID is "+
                                commandExecutor.getIpmiInstance().getManufacturerId()));
                    } else {
                        currentPhase = ConnectPhase.CHECK_DCMI_CAPAB;
                        isConnected = true;
                        // Marks the plugin connected before the capability probing starts; the
                        // DISCONNECT case sets it back to false on any later failure.
                        pluginInstance.setConnectionState(isConnected);
                        // query the DCMI capabilities
                        try {
                            // Requests DCMI capability parameter 1; onRecvSuppportedCapabilities
                            // parses the reply.
                            commandExecutor.getDcmiCapabilities((byte) 1, this);
                        } catch (Exception e1) {
                            this.onRecvException(e1);
                        }
                    }
                } else {   // IPMI failed
                    // IPMI reported false without an exception. isConnected is still false here,
                    // so the callback reports not connected.
                    scheduleUserCallback(userCallback, isConnected, new PluginCommunicationException("ipmi connect failed!"));
                }
                break;
            // The capability, attribute and power-reading phases share a pattern: an error or a
            // null result goes to onRecvException, otherwise the reply is parsed.
            case CHECK_DCMI_CAPAB:
                if (e != null) {
                    this.onRecvException(e);
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("invalid response data"));
                    } else {
                        onRecvSuppportedCapabilities((IpmiPayloadResponse) result);
                    }
                }
                break;
            case DISCONNECT:
                // Reached only through the disconnect sent by onRecvException, the single place
                // that sets this phase. The stored error is reported together with isConnected.
                pluginInstance.setConnectionState(false);
                scheduleUserCallback(userCallback, isConnected, failedException);
                break;
            case GET_PRODUCTNAME:
                if (e != null) {
                    this.onRecvException(e);
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("invalid response data"));
                    } else {
                        String productName = (String) result;
                        pluginInstance.setProductName(productName);
                        // set correction time and power limit defaults for known products
                        if (Dcmi10Config.correctioinTimeRangeTable.containsKey(productName)) {
                            // Example: a table entry with minVal 10 gives a correction time of
                            // 10000. A minVal of 4 or 6 falls back to 6000, so the value is never
                            // below 6000.
                            int minvalue = ((SamplingPeriod) Dcmi10Config.correctioinTimeRangeTable.get(productName)).minVal;
                            commandExecutor.getCurPolicy().setCorrectionTime(minvalue > 6 ? minvalue * 1000 : 6000);
                        }
                        if (Dcmi10Config.powerLimitRangeTable.containsKey(productName)) {
                            // The default power limit is the table's maximum power draw for this
                            // product name.
                            commandExecutor.getCurPolicy().setPowerLimit(((PowerDrawRange) Dcmi10Config.powerLimitRangeTable.get(productName)).maxPowerDraw);
                        }
                        //monitoring sel status and system on status capabilities should support
                        NodeCapabilities caps = pluginInstance.getCapabilities();
                        // These two monitoring capabilities are added for every product. The three
                        // power-control ones need privilege level 4, so a session that fell back
                        // to level 2 during CONNECT never offers them.
                        caps.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
                        caps.addCapability(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS);
                        //power control capabilities, only with administrator privilege
                        if (commandExecutor.getIpmiInstance().getPrivilegeLevel() == 4) {
                            caps.addCapability(NodeCapabilityType.POWER_ON);
                            caps.addCapability(NodeCapabilityType.HARD_POWER_OFF);
                            caps.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
                        }

                        commandExecutor.setModel(productName);
                        pluginInstance.setCapabitilies(caps);
                        // get platform attributes
                        currentPhase = ConnectPhase.CHECK_OPT_ATTR;
                        // The phase was switched to CHECK_OPT_ATTR just above, so the reply to
                        // DCMI capability parameter 3 reaches onRecvOptAttributes.
                        try {
                            commandExecutor.getDcmiCapabilities((byte) 3, this);
                        } catch (Exception e1) {
                            this.onRecvException(e1);
                        }
                    }
                }
                break;
            case CHECK_OPT_ATTR:
                if (e != null) {
                    this.onRecvException(e);
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("invalide response data"));
                    } else {
                        onRecvOptAttributes((IpmiPayloadResponse) result);
                    }
                }
                break;
            case CHECK_DCMI_THERMAL:
                if (e != null) {
                    // A failed DCMI sensor query is not fatal; thermal support is then looked up
                    // through the IPMI node capabilities instead.
                    currentPhase = ConnectPhase.CHECK_IPMI_THERMAL;
                    try {
                        commandExecutor.getIpmiInstance().getNodeCapabilities(this);
                    } catch (Exception e1) {
                        this.onRecvException(e1);
                    }
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("invalide response data"));
                    } else {
                        onRecvSensorInfo((IpmiPayloadResponse) result);
                    }
                }
                break;
            case CHECK_IPMI_POWER_CAPPING:
                // Whatever the reply to the deactivate request, error or not, the sequence moves
                // on to setting the DCMI power limit from the current policy.
                currentPhase = ConnectPhase.CHECK_DCMI_POWER_CAPPING;
                try {
                    commandExecutor.setDcmiPowerLimit(commandExecutor.getCurPolicy(), this);
                } catch (Exception e1) {
                    this.onRecvException(e1);
                }
                break;
            case CHECK_DCMI_POWER_CAPPING:
                // A PluginOperationFailedException still carries a completion code that
                // onRecvSetPowerLimit can judge, while any other error type ends the attempt. When
                // there is no error the code stays 0, which counts as support.
                byte completionCode = 0;
                if (e != null) {
                    if (e instanceof PluginOperationFailedException) {
                        completionCode = ((PluginOperationFailedException) e).getOperationFailureCompletionCode();
                    } else {
                        this.onRecvException(e);
                        break;
                    }
                }
                onRecvSetPowerLimit(completionCode);
                break;
            case CHECK_STAT_PARAM:
                if (e != null) {
                    // A failed statistics-parameter read is not fatal. The sequence falls back to
                    // a plain power reading with sampling period 0, which is handled in
                    // GET_DCMI_POWER_VAL.
                    currentPhase = ConnectPhase.GET_DCMI_POWER_VAL;   // issue next command 
                    // get Power Reading
                    try {
                        commandExecutor.getDcmiPowerReading(this, 0, true);
                    } catch (Exception e1) {
                        this.onRecvException(e1);
                    }
                } else {
                    IpmiPayloadResponse rspMsg = (IpmiPayloadResponse) result;
                    byte[] data = rspMsg.getAddData();
                    // Replies shorter than 5 bytes, and replies listing zero sampling periods,
                    // take the same fallback as an error.
                    if (data.length < 5) {
                        // next command , get power reading to check whether DCMI HW supported.
                        currentPhase = ConnectPhase.GET_DCMI_POWER_VAL;   // issue next command 
                        // get Power Reading
                        try {
                            commandExecutor.getDcmiPowerReading(this, 0, true);
                        } catch (Exception e1) {
                            this.onRecvException(e1);
                        }
                    } else if (data[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
                        onRecvException(new PluginOperationFailedException("Fail to get basic platform capabilities",
                                PluginOperationFailureReason.BAD_INTEGRITY_CODE));
                    } else {
                        // no sampling periods reported
                        if (data[4] == 0) {
                            // next command , get power reading to check whether DCMI HW supported.
                            currentPhase = ConnectPhase.GET_DCMI_POWER_VAL;   // issue next command 
                            // get Power Reading
                            try {
                                commandExecutor.getDcmiPowerReading(this, 0, true);
                            } catch (Exception e1) {
                                this.onRecvException(e1);
                            }
                        } else {
                            // top two bits give the unit (seconds, minutes, hours, days), the rest the value
                            int selectedSamplingPeriod = 0;
                            // Example: data[5] = 0x45 has unit bits 0x40 and value 5, giving 5 *
                            // 60 = 300. A value of 0x83 gives 3 * 3600 = 10800.
                            if ((data[5] & 0xC0) == 0) {
                                selectedSamplingPeriod = (data[5] & 0x3F);
                            } else if ((data[5] & 0xC0) == 0x40) {
                                selectedSamplingPeriod = (data[5] & 0x3F) * 60;
                            } else if ((data[5] & 0xC0) == 0x80) {
                                selectedSamplingPeriod = (data[5] & 0x3F) * 3600;
                            } else {
                                selectedSamplingPeriod = (data[5] & 0x3F) * 24 * 3600;
                            }
                            // With a real sampling period, the reading reply goes to
                            // CHECK_DCMI_POWER_READ, which adds POWER rather than INSTANT_POWER.
                            currentPhase = ConnectPhase.CHECK_DCMI_POWER_READ;
                            try {
                                commandExecutor.getDcmiPowerReading(this, selectedSamplingPeriod, true);
                            } catch (Exception e1) {
                                this.onRecvException(e1);
                            }
                        }
                    }

                }

                break;
            case CHECK_DCMI_POWER_READ:
                if (e != null) {
                    this.onRecvException(e);
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("Fail to get basic platform capabilities",
                                PluginOperationFailureReason.BAD_INTEGRITY_CODE));
                    } else {
                        IpmiPayloadResponse response = (IpmiPayloadResponse) result;
                        byte[] datas = response.getAddData();
                        // The reply must hold at least 18 bytes, the DCMI extension ID in byte 0
                        // and bit 0x40 set in byte 17. Any other reply ends the attempt as not
                        // supported.
                        if (datas != null && datas.length < 18) {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        } else if (datas[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        } else if ((datas[17] & 0x40) != 0) {
                            NodeCapabilities capabilities = pluginInstance.getCapabilities();
                            capabilities.addCapability(NodeCapabilityType.POWER);
                            pluginInstance.setCapabitilies(capabilities);
                            try {
                                // Rejoins the main path at GET_PRODUCTNAME, the same step a
                                // capability reply with the power-management bit set leads to.
                                currentPhase = ConnectPhase.GET_PRODUCTNAME;
                                commandExecutor.getIpmiInstance().getFruProductName(this);
                            } catch (Exception e1) {
                                this.onRecvException(e1);
                            }
                        } else {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        }
                    }
                }
                break;
            case CHECK_IPMI_THERMAL:
                // e!=null; unsupported the thermal status
                if (e == null && result != null) {
                    // In this phase the result is a NodeCapabilities set. An error or a null
                    // result just leaves THERMAL unset and the sequence continues.
                    NodeCapabilities ipmiNodeCapabilities = (NodeCapabilities) result;
                    if (ipmiNodeCapabilities.isCapabilitySupported(NodeCapabilityType.THERMAL)) {
                        NodeCapabilities nodeCaps = pluginInstance.getCapabilities();
                        nodeCaps.addCapability(NodeCapabilityType.THERMAL);
                        pluginInstance.setCapabitilies(nodeCaps);
                        // Records that thermal readings come from IPMI, because the DCMI sensor
                        // query failed or reported no sensor.
                        pluginInstance.setUsingIpmiThermalReading(true);
                    }
                }
                currentPhase = ConnectPhase.CHECK_IPMI_POWER_CAPPING;
                try {
                    // Sends activeDeactivePowerLimit(false); the CHECK_IPMI_POWER_CAPPING case
                    // moves on whatever the reply holds.
                    commandExecutor.activeDeactivePowerLimit(false, this);
                } catch (Exception e1) {
                    this.onRecvException(e1);
                }
                break;
            case GET_DCMI_POWER_VAL:
                if (e != null) {
                    this.onRecvException(e);
                } else {
                    if (result == null) {
                        this.onRecvException(new PluginOperationFailedException("Fail to get basic platform capabilities",
                                PluginOperationFailureReason.BAD_INTEGRITY_CODE));
                    } else {
                        IpmiPayloadResponse response = (IpmiPayloadResponse) result;
                        byte[] datas = response.getAddData();
                        // Makes the same checks as CHECK_DCMI_POWER_READ, but success swaps POWER
                        // for INSTANT_POWER. With POWER gone, onRecvOptAttributes later ends the
                        // sequence before the thermal and power-limit steps.
                        if (datas != null && datas.length < 18) {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        } else if (datas[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        } else if ((datas[17] & 0x40) != 0) {
                            NodeCapabilities capabilities = pluginInstance.getCapabilities();
                            capabilities.removeCapability(NodeCapabilityType.POWER);
                            capabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
                            pluginInstance.setCapabitilies(capabilities);
                            try {
                                currentPhase = ConnectPhase.GET_PRODUCTNAME;
                                commandExecutor.getIpmiInstance().getFruProductName(this);
                            } catch (Exception e1) {
                                this.onRecvException(e1);
                            }
                        } else {
                            this.onRecvException(new PluginOperationFailedException("Power Management Capability is not supported!"));
                        }
                    }
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Starts the sequence at CONNECT. Without an executor it reports a null result with an
     * argument error and sends nothing.
     */
    public void issueCommand() throws PluginIllegalArgumentException
    {
        if (commandExecutor == null) {
            this.scheduleUserCallback(userCallback, null, new PluginIllegalArgumentException("command executor is null!"));
            return;
        }

        currentPhase = ConnectPhase.CONNECT;
        commandExecutor.getIpmiInstance().connect(this);
    }

    /**
     * Central failure path. The stored error reaches the user callback only after the disconnect
     * reply comes back in the DISCONNECT phase, and a later call overwrites an earlier stored
     * error.
     */
    public void onRecvException(Throwable t) {
        currentPhase = ConnectPhase.DISCONNECT;
        this.failedException = t;

        commandExecutor.getIpmiInstance().disconnect(this);
    }

    /**
     * Parses the DCMI capability parameter 3 reply, which needs at least 6 bytes with the DCMI
     * extension ID in byte 0. The next step then depends on whether POWER was granted earlier.
     */
    public void onRecvOptAttributes(IpmiPayloadResponse rspMsg) {
        try {
            rspMsg.verifySuccessfulCompletion();
        } catch (PluginOperationFailedException pe) {
            this.onRecvException(pe);
            return;
        }

        byte[] data = rspMsg.getAddData();
        if (data.length < 6) {
            this.onRecvException(new PluginOperationFailedException("Invalid response message length"));
        } else if (data[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
            this.onRecvException(new PluginOperationFailedException("Fail to get the supported platform capabilities",
                    PluginOperationFailureReason.BAD_INTEGRITY_CODE));
        } else {
            NodeCapabilities caps = pluginInstance.getCapabilities();

            // Check the supported capabilities
            if (caps.isCapabilitySupported(NodeCapabilityType.POWER)) {
                currentPhase = ConnectPhase.CHECK_DCMI_THERMAL; // update phase
                try {
                    // The reply arrives in CHECK_DCMI_THERMAL and is parsed by onRecvSensorInfo.
                    commandExecutor.getDcmiSensorInfo((byte) 1, (byte) 64, (byte) 0x0, (byte) 0x0, this);
                } catch (Exception e) {
                    // should not happen!
                    this.onRecvException(e);
                }
            } else { // if platform not support the power control, connect finished.
                // A node without POWER finishes here with a successful callback, skipping the
                // thermal, power-limit and firmware steps.
                scheduleUserCallback(userCallback, true, null);
            }
        }
    }

    /**
     * Parses the DCMI sensor-info reply, which needs at least 3 bytes and the extension ID. A
     * reply under 5 bytes or a non-positive byte 1 is treated as having no DCMI thermal sensor.
     */
    public void onRecvSensorInfo(IpmiPayloadResponse rspMsg) {
        try {
            rspMsg.verifySuccessfulCompletion();
        } catch (PluginOperationFailedException pe) {
            this.onRecvException(pe);
            return;
        }

        byte[] data = rspMsg.getAddData();
        if (data.length < 3) {
            this.onRecvException(new PluginOperationFailedException("Invalid response message length"));
        } else if (data[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
            this.onRecvException(new PluginOperationFailedException("Fail to get the supported platform capabilities",
                    PluginOperationFailureReason.BAD_INTEGRITY_CODE));
        } else {
            if (data.length < 5 || data[1] <= 0) {// no sensor exist
                currentPhase = ConnectPhase.CHECK_IPMI_THERMAL;
                try {
                    commandExecutor.getIpmiInstance().getNodeCapabilities(this);
                } catch (Exception e) {
                    this.onRecvException(e);
                }
            } else {
                // thermal status is supported
                NodeCapabilities caps = pluginInstance.getCapabilities();
                caps.addCapability(NodeCapabilityType.THERMAL);
                pluginInstance.setCapabitilies(caps);

                // Having a DCMI sensor skips the IPMI thermal lookup and goes straight to the
                // power-limit probing.
                currentPhase = ConnectPhase.CHECK_IPMI_POWER_CAPPING; // update phase
                try {
                    commandExecutor.activeDeactivePowerLimit(false, this);
                } catch (Exception e) {
                    // should not happen!
                    this.onRecvException(e);
                }
            }
        }
    }

    /**
     * Last probing step: it decides power-limit control from the completion code of the set-limit
     * request, builds the firmware version string, then finishes directly or through SSH. Only
     * code 0 and the three listed nonzero codes grant CONTROL_POWER_LIMIT.
     */
    public void onRecvSetPowerLimit(byte completionCode) {
        // these completion codes mark the power limit control as available
        if ((completionCode == 0) || (completionCode == -124)
                || completionCode == -123 || completionCode == -119) {
            NodeCapabilities caps = pluginInstance.getCapabilities();
            caps.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
            pluginInstance.setCapabitilies(caps);
        }

        // The context hands this handler and the plugin instance to the SSH system-info request.
        hpiLOSSHCallbackCtx ctx = new hpiLOSSHCallbackCtx();
        ctx.callerCallback = this;
        ctx.node = pluginInstance;
        byte[] firmwareVersion = commandExecutor.getIpmiInstance().getFirmwareVersion();
        // Example: firmware bytes {2, 5} give "2.05" and {2, 30} give "2.30". A minor value of 9
        // or less gets a leading zero so it reads as two digits.
        pluginInstance.nodeFirmwareVer = firmwareVersion[0] + ".";

        if (firmwareVersion[1] > 9) {
            pluginInstance.nodeFirmwareVer += firmwareVersion[1];
        } else {
            pluginInstance.nodeFirmwareVer += "0";
            pluginInstance.nodeFirmwareVer += firmwareVersion[1];
        }

        // send ssh command

        if (hpiLOConfig.enableSSH) {
            hpiLOSSHCommand sshCommand = new hpiLOSSHCommand(pluginInstance.nodeFirmwareVer);
            // With SSH enabled, this method sends no user callback itself; the request receives
            // ctx instead.
            sshCommand.getSysInfo(pluginInstance.ip, pluginInstance.userName, pluginInstance.passWord, ctx);
        } else {
            this.scheduleUserCallback(userCallback, true, null);
        }

    }

    /**
     * Parses the DCMI capability parameter 1 reply, which needs at least 7 bytes with the DCMI
     * extension ID in byte 0.
     */
    public void onRecvSuppportedCapabilities(IpmiPayloadResponse rspMsg) {
        try {
            rspMsg.verifySuccessfulCompletion();
        } catch (PluginOperationFailedException pe) {
            this.onRecvException(pe);
            return;
        }

        byte[] data = rspMsg.getAddData();
        if (data.length < 7) {
            this.onRecvException(new PluginOperationFailedException("Invalid response message length"));
        } else if (data[0] != Dcmi10IpmiPayloadRequest.DCMI_EXT_ID) {
            this.onRecvException(new PluginOperationFailedException("Fail to get the supported platform capabilities",
                    PluginOperationFailureReason.BAD_INTEGRITY_CODE));
        } else {
            // keep the revision number
            commandExecutor.setVersionInfo(data[1] + "." + data[2]);

            // supported capabilities
            NodeCapabilities caps = new NodeCapabilities();
            // The five event capabilities start a fresh set that replaces whatever the plugin
            // instance held. Later phases add to it through getCapabilities.
            caps.addCapability(NodeCapabilityType.FAN_EVENT);
            caps.addCapability(NodeCapabilityType.POWER_SUPPLY_EVENT);
            caps.addCapability(NodeCapabilityType.POWER_UNIT_EVENT);
            caps.addCapability(NodeCapabilityType.PROCESSOR_THERMAL_TRIP);
            caps.addCapability(NodeCapabilityType.TEST_EVENT);

            if ((data[5] & 0x01) != 0) { // check whether the power management is supported
                // add power control capabilities
                caps.addCapability(NodeCapabilityType.POWER);
                pluginInstance.setCapabitilies(caps);

                // next command to get the product name
                try {
                    currentPhase = ConnectPhase.GET_PRODUCTNAME;
                    commandExecutor.getIpmiInstance().getFruProductName(this);
                } catch (Exception e) {
                    // should not happen!
                    this.onRecvException(e);
                }
            } else {
                pluginInstance.setCapabitilies(caps);
                // Without the power-management bit, DCMI parameter 5 is read to probe for power
                // readings, and CHECK_STAT_PARAM handles the reply.
                currentPhase = ConnectPhase.CHECK_STAT_PARAM;
                try {
                    commandExecutor.getDcmiCapabilities((byte) 5, this);
                } catch (Exception e) {
                    // should not happen!
                    this.onRecvException(e);
                }
            }

        }
    }
}
