// Stand-in for the DCMI plug-in's platform tables, holding the products of the nodes in stubs/ilo/.
package dcmi10plugin;

import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;

import java.util.Map;

public class Dcmi10Config {

    /** Correction time range (SamplingPeriod, seconds) by FRU product name. */
    public static final Map<String, Object> correctioinTimeRangeTable = Map.of(
            "ProLiant DL380 Gen10", new SamplingPeriod(10),
            "ProLiant DL360 Gen9", new SamplingPeriod(4));

    /** Power limit range (PowerDrawRange, watts) by FRU product name. */
    public static final Map<String, Object> powerLimitRangeTable = Map.of(
            "ProLiant DL380 Gen10", new PowerDrawRange(800),
            "ProLiant DL360 Gen9", new PowerDrawRange(500));
}
