// Stand-in for the DCM host API: the node capabilities a plug-in reports.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    POWER, INSTANT_POWER, THERMAL, CONTROL_POWER_LIMIT, POWER_ON, HARD_POWER_OFF, SOFT_POWER_OFF,
    MONITORING_SEL_STATUS, MONITORING_SYSTEM_ON_STATUS, FAN_EVENT, POWER_SUPPLY_EVENT,
    POWER_UNIT_EVENT, PROCESSOR_THERMAL_TRIP, TEST_EVENT
}
