/*
 * Callbacks that report a Twitter posting status code and a login-result Intent.
 */
package com.telvonix.social;

import android.content.Intent;

public interface TwitterCallbackListener {
	public void onTwitterCallback(int status);
	public void onLoginComplete(Intent data);
}
