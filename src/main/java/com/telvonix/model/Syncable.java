package com.telvonix.model;

import java.util.HashMap;

/**
 * Lets an object give a sync key and a map of values to send.
 */
public interface Syncable {
	
	public String getSyncableKey();
	
	public HashMap<String, Object> getSyncValueMap();

}
