// Stand-in for the Google Play in-app billing helper's IabResult, which is not part of this
// build (see IabHelper).
package com.telvonix.app.inappv3;

/**
 * The outcome of a billing call: a response code (0 is success) and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// Kept as given in this stub; the library's IabResult appends a description of the
		// response code to the message.
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
