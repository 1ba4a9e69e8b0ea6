// Stand-in for the Polar BLE SDK's PolarBleApi.
package polar.com.sdk.api;

import polar.com.sdk.api.errors.PolarInvalidArgument;

public abstract class PolarBleApi {

    public interface PolarBleApiLogger {
        void message(String s);
    }

    public abstract void setApiCallback(PolarBleApiCallback callback);

    public abstract void setApiLogger(PolarBleApiLogger logger);

    public abstract void connectToDevice(String id) throws PolarInvalidArgument;

    public abstract void disconnectFromDevice(String id) throws PolarInvalidArgument;

    public abstract void backgroundEntered();

    public abstract void foregroundEntered();

    public abstract void shutDown();
}
