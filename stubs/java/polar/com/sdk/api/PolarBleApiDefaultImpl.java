// Stand-in for the Polar BLE SDK's PolarBleApiDefaultImpl; the returned API talks to PolarStrapSimulator.
package polar.com.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import polar.com.sdk.api.errors.PolarInvalidArgument;
import polar.com.sdk.api.model.PolarDeviceInfo;
import polar.com.sdk.api.model.PolarHrData;

public class PolarBleApiDefaultImpl {

    private PolarBleApiDefaultImpl() {
    }

    /**
     * Context and features are ignored here, unlike the Polar SDK, which builds a Bluetooth-backed
     * API for the features asked; this gives a simulated one driven by PolarStrapSimulator.
     */
    public static PolarBleApi defaultImplementation(Context context, int features) {
        return new Simulated();
    }

    private interface Delivery {
        void to(PolarBleApiCallback callback);
    }

    static final class Simulated extends PolarBleApi {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile PolarBleApiCallback callback;
        private volatile PolarBleApiLogger logger;

        @Override
        public void setApiCallback(PolarBleApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setApiLogger(PolarBleApiLogger logger) {
            this.logger = logger;
        }

        @Override
        public void connectToDevice(String id) throws PolarInvalidArgument {
            checkId(id);
            log("connect to " + id);
            PolarStrapSimulator.connect(this, id);
        }

        @Override
        public void disconnectFromDevice(String id) throws PolarInvalidArgument {
            checkId(id);
            log("disconnect from " + id);
            PolarStrapSimulator.disconnect(this, id);
        }

        @Override
        public void backgroundEntered() {
            log("background entered");
        }

        @Override
        public void foregroundEntered() {
            log("foreground entered");
        }

        @Override
        public void shutDown() {
            callback = null;
            PolarStrapSimulator.dropAll(this);
        }

        void postConnecting(String id) {
            final PolarDeviceInfo info = info(id);
            post(new Delivery() {
                @Override
                public void to(PolarBleApiCallback cb) {
                    cb.deviceConnecting(info);
                }
            });
        }

        void postConnected(final String id, final int batteryLevel) {
            final PolarDeviceInfo info = info(id);
            post(new Delivery() {
                @Override
                public void to(PolarBleApiCallback cb) {
                    cb.deviceConnected(info);
                    cb.hrFeatureReady(id);
                    cb.batteryLevelReceived(id, batteryLevel);
                }
            });
        }

        void postDisconnected(String id) {
            final PolarDeviceInfo info = info(id);
            post(new Delivery() {
                @Override
                public void to(PolarBleApiCallback cb) {
                    cb.deviceDisconnected(info);
                }
            });
        }

        void postHeartRate(final String id, final PolarHrData data) {
            post(new Delivery() {
                @Override
                public void to(PolarBleApiCallback cb) {
                    cb.hrNotificationReceived(id, data);
                }
            });
        }

        private void post(final Delivery delivery) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PolarBleApiCallback cb = callback;
                    if (cb != null) {
                        delivery.to(cb);
                    }
                }
            });
        }

        private void log(String message) {
            PolarBleApiLogger l = logger;
            if (l != null) {
                l.message(message);
            }
        }

        private static void checkId(String id) throws PolarInvalidArgument {
            // Only an eight-digit hex device id passes, whereas the Polar SDK also accepts a
            // colon-separated Bluetooth address.
            if (id == null || !id.matches("[0-9A-Fa-f]{8}")) {
                throw new PolarInvalidArgument("invalid device id: " + id);
            }
        }

        private static PolarDeviceInfo info(String id) {
            String address = "A0:9E:" + id.substring(0, 2) + ":" + id.substring(2, 4) + ":"
                    + id.substring(4, 6) + ":" + id.substring(6, 8);
            // Device info is built from the id alone, with fixed RSSI -60 and name, not from a
            // scan as in the SDK.
            return new PolarDeviceInfo(id, address.toUpperCase(), -60, "Polar H10 " + id, true);
        }
    }
}
