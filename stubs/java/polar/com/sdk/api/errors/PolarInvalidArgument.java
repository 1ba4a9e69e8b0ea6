// Stand-in for the Polar BLE SDK's PolarInvalidArgument.
package polar.com.sdk.api.errors;

public class PolarInvalidArgument extends Exception {

    public PolarInvalidArgument() {
        super();
    }

    public PolarInvalidArgument(String message) {
        super(message);
    }
}
