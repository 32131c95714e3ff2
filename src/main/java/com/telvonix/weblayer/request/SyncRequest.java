/*
 * Lets callers set a last-sync date on any request that implements it.
 */
package com.telvonix.weblayer.request;

public interface SyncRequest {

	public void setLastSyncDate(String date);
	
}
