// Stand-in for the DCM host's part: connects each node given as "address user password" and
// prints what the plug-in reports.
package host;

import synetia.syneTiaImpl;

public class HostExample {

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 2 < args.length; i += 3) {
            syneTiaImpl node = new syneTiaImpl(args[i], args[i + 1], args[i + 2]);
            node.connect((result, e) -> {
                System.out.println(node.ip + ": connected " + result + (e == null ? "" : ", error: " + e.getMessage()));
                return 0;
            });
            System.out.println(node.ip + ": capabilities " + node.getCapabilities());
            System.out.println(node.ip + ": firmware " + node.nodeFirmwareVer);
            if (node.sysInfo != null) {
                System.out.println(node.ip + ": system info:\n" + node.sysInfo);
            }
        }
        // the stand-in iLOs' SSH servers keep running otherwise
        System.exit(0);
    }
}
