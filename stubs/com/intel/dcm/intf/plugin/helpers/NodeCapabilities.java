// Stand-in for the DCM host API: the set of capabilities a node supports.
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;

public class NodeCapabilities {

    private final EnumSet<NodeCapabilityType> types = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType type) {
        types.add(type);
    }

    public void removeCapability(NodeCapabilityType type) {
        types.remove(type);
    }

    public boolean isCapabilitySupported(NodeCapabilityType type) {
        return types.contains(type);
    }

    @Override
    public String toString() {
        return types.toString();
    }
}
