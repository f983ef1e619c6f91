// Part of the stand-in for Google Play in-app billing (see IabHelper).
package apps.charge.battery.billing;

/**
 * How a billing call ended: a response code, 0 being success.
 */
public class BillingResult {

    /** Play billing's "OK" response. */
    public static final int RESULT_OK = 0;
    /** Play billing's "billing unavailable" response. */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    /** Whether the call succeeded. */
    public boolean isSuccess() {
        return response == RESULT_OK;
    }

    /** Whether the call failed. */
    public boolean isFailure() {
        return !isSuccess();
    }
}
