/*
 * Builds a JSON snapshot of the host made of a timestamp, operating system, processor and memory
 * figures read through OSHI, and then a fixed list of Java system properties. If any OSHI call
 * throws, the hardware section stops at that point and a warning is recorded instead.
 */
package com.wellato.mobilefabric.diagnostics;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.json.simple.JSONObject;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

public class MobileFabricDiagnostics
{
    public String collectDiagnostics() {
        // Insertion order is kept, so the JSON keys come out in the order they are put here.
        Map<String, Object> diagnosticMap = new LinkedHashMap<>();
        diagnosticMap.put("timestamp",
                new Timestamp(new Date().getTime()).toString());
        try {
            SystemInfo systemInfo = new SystemInfo();
            OperatingSystem operatingSystem = systemInfo.getOperatingSystem();
            HardwareAbstractionLayer hardwareAbstractionLayer = systemInfo.getHardware();
            diagnosticMap.put("operatingSystem", operatingSystem.toString());
            //  oshi diagnostics
            diagnosticMap.put("cpu",
                    hardwareAbstractionLayer.getProcessor().toString());
            diagnosticMap.put("physicalProcessorCount",
                    hardwareAbstractionLayer.getProcessor().getPhysicalProcessorCount());
            diagnosticMap.put("logicalProcessorCount",
                    hardwareAbstractionLayer.getProcessor().getLogicalProcessorCount());
            // The value is available memory over total memory, each formatted by
            // FormatUtil.formatBytes.
            diagnosticMap.put("freeMemory",
                    FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getAvailable()) + "/"
                            + FormatUtil.formatBytes(hardwareAbstractionLayer.getMemory().getTotal()));
        }
        catch (Exception ex) {
            // Entries written before the failure, such as cpu, stay in the map, and
            // operatingSystem is overwritten with the commons-lang OS name.
            String os = SystemUtils.OS_NAME;
            diagnosticMap.put("operatingSystem", os);
            diagnosticMap.put("warning",
                    "Getting hardware properties not supported for " + os);
        }
        // This runs on both paths, and a property that is not set is stored as null.
        for (String property : DiagnosticConstants.getSystemJavaPropertyConstantsAsList()) {
            diagnosticMap.put(property, System.getProperty(property));
        }
        return JSONObject.toJSONString(diagnosticMap);
    }

}
