// Stand-in for the IPMI library's reply: a completion code and the data after it.
package ni.ipmilib.utils;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class IpmiPayloadResponse {

    private final byte completionCode;
    private final byte[] addData;

    public IpmiPayloadResponse(byte completionCode, byte[] addData) {
        this.completionCode = completionCode;
        this.addData = addData;
    }

    public byte[] getAddData() {
        return addData;
    }

    public void verifySuccessfulCompletion() throws PluginOperationFailedException {
        if (completionCode != 0) {
            throw new PluginOperationFailedException(String.format("completion code %02X", completionCode), completionCode);
        }
    }
}
