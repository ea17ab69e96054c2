// Stand-in for the app's in-app billing helper's result (com.obdelia.light.util.BillingResult). It is a stand-in:
// the outcome of a call to the billing service stand-in, response 0 meaning success.
package com.obdelia.light.util;

public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
