// Test/demo control for the simulated Polar strap behind PolarBleApiDefaultImpl (not part of the real SDK).
package polar.com.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import polar.com.sdk.api.model.PolarHrData;

public final class PolarStrapSimulator {
    private static final Map<String, Integer> IN_RANGE = new HashMap<String, Integer>();
    private static final Map<String, List<PolarBleApiDefaultImpl.Simulated>> CONNECTED =
            new HashMap<String, List<PolarBleApiDefaultImpl.Simulated>>();

    private PolarStrapSimulator() {
    }

    public static synchronized void putInRange(String deviceId, int batteryLevel) {
        IN_RANGE.put(deviceId, batteryLevel);
    }

    public static synchronized void sendHeartRate(String deviceId, int hr, List<Integer> rrsMs) {
        List<PolarBleApiDefaultImpl.Simulated> apis = CONNECTED.get(deviceId);
        if (apis == null) {
            return;
        }
        List<Integer> rrs = rrsMs == null ? Collections.<Integer>emptyList() : rrsMs;
        PolarHrData data = new PolarHrData(hr, new ArrayList<Integer>(rrs), true, true, !rrs.isEmpty());
        for (PolarBleApiDefaultImpl.Simulated api : apis) {
            api.postHeartRate(deviceId, data);
        }
    }

    public static synchronized void reset() {
        IN_RANGE.clear();
        CONNECTED.clear();
    }

    static synchronized void connect(PolarBleApiDefaultImpl.Simulated api, String deviceId) {
        api.postConnecting(deviceId);
        Integer battery = IN_RANGE.get(deviceId);
        if (battery == null) {
            return;
        }
        List<PolarBleApiDefaultImpl.Simulated> apis = CONNECTED.get(deviceId);
        if (apis == null) {
            apis = new ArrayList<PolarBleApiDefaultImpl.Simulated>();
            CONNECTED.put(deviceId, apis);
        }
        if (!apis.contains(api)) {
            apis.add(api);
        }
        api.postConnected(deviceId, battery);
    }

    static synchronized void disconnect(PolarBleApiDefaultImpl.Simulated api, String deviceId) {
        List<PolarBleApiDefaultImpl.Simulated> apis = CONNECTED.get(deviceId);
        if (apis != null && apis.remove(api)) {
            if (apis.isEmpty()) {
                CONNECTED.remove(deviceId);
            }
            api.postDisconnected(deviceId);
        }
    }

    static synchronized void dropAll(PolarBleApiDefaultImpl.Simulated api) {
        Iterator<List<PolarBleApiDefaultImpl.Simulated>> it = CONNECTED.values().iterator();
        while (it.hasNext()) {
            List<PolarBleApiDefaultImpl.Simulated> apis = it.next();
            apis.remove(api);
            if (apis.isEmpty()) {
                it.remove();
            }
        }
    }
}
