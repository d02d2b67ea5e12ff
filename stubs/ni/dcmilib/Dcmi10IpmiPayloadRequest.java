// Stand-in for the DCMI library's request type: only the DCMI group extension ID.
package ni.dcmilib;

public class Dcmi10IpmiPayloadRequest {

    public static final byte DCMI_EXT_ID = (byte) 0xDC;
}
