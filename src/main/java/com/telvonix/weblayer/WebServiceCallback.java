/*
 * Receives the Response once a web request finishes.
 */
package com.telvonix.weblayer;

public interface WebServiceCallback {

	void onWebRequestCompleted(Response responseobj);
}
