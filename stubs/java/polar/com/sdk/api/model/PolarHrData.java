// Stand-in for the Polar BLE SDK's PolarHrData.
package polar.com.sdk.api.model;

import java.util.List;

public final class PolarHrData {
    public final int hr;
    public final List<Integer> rrsMs;
    public final boolean contactStatus;
    public final boolean contactStatusSupported;
    public final boolean rrAvailable;

    public PolarHrData(int hr, List<Integer> rrsMs, boolean contactStatus, boolean contactStatusSupported,
                       boolean rrAvailable) {
        this.hr = hr;
        this.rrsMs = rrsMs;
        this.contactStatus = contactStatus;
        this.contactStatusSupported = contactStatusSupported;
        this.rrAvailable = rrAvailable;
    }
}
