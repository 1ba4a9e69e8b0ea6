// Stand-in for the Polar BLE SDK's PolarDeviceInfo.
package polar.com.sdk.api.model;

public final class PolarDeviceInfo {
    public final String deviceId;
    public final String address;
    public final int rssi;
    public final String name;
    public final boolean connectable;

    public PolarDeviceInfo(String deviceId, String address, int rssi, String name, boolean connectable) {
        this.deviceId = deviceId;
        this.address = address;
        this.rssi = rssi;
        this.name = name;
        this.connectable = connectable;
    }

    @Override
    public String toString() {
        return "PolarDeviceInfo{deviceId=" + deviceId + ", address=" + address + ", rssi=" + rssi
                + ", name=" + name + ", connectable=" + connectable + "}";
    }
}
