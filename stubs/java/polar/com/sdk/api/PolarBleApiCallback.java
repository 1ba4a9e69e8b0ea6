// Stand-in for the Polar BLE SDK's PolarBleApiCallback.
package polar.com.sdk.api;

import java.util.UUID;

import polar.com.sdk.api.model.PolarDeviceInfo;
import polar.com.sdk.api.model.PolarHrData;

public abstract class PolarBleApiCallback {

    public void blePowerStateChanged(boolean powered) {
    }

    public void deviceConnected(PolarDeviceInfo info) {
    }

    public void deviceConnecting(PolarDeviceInfo info) {
    }

    public void deviceDisconnected(PolarDeviceInfo info) {
    }

    public void ecgFeatureReady(String identifier) {
    }

    public void accelerometerFeatureReady(String identifier) {
    }

    public void ppgFeatureReady(String identifier) {
    }

    public void ppiFeatureReady(String identifier) {
    }

    public void biozFeatureReady(String identifier) {
    }

    public void hrFeatureReady(String identifier) {
    }

    public void disInformationReceived(String identifier, UUID uuid, String value) {
    }

    public void batteryLevelReceived(String identifier, int level) {
    }

    public void hrNotificationReceived(String identifier, PolarHrData data) {
    }

    public void polarFtpFeatureReady(String identifier) {
    }
}
