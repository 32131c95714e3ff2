/*
 * Base for web service requests. Each subclass supplies its parser, URL and post content. This
 * class carries the request identifier, the completion callback, a background flag, connection
 * properties and a content map. The identifier also keys the stored last sync date, which
 * setLastSyncDate copies into the content map.
 */
package com.telvonix.weblayer;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;

import java.util.HashMap;

public abstract class Request {

	protected String identifier = null;

	protected WebServiceCallback webServiceCallback = null;
	protected boolean backgroundMode = false;

	protected HashMap<String, String> properties = null;

	protected HashMap<String, Object> content = new HashMap<String, Object>();

	public Request(String identifier) {
		this.identifier = identifier;
	}

	// Getter and Setter------------------------------------------------

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public WebServiceCallback getWebServiceCallback() {
		return webServiceCallback;
	}

	public void setWebServiceCallback(WebServiceCallback webServiceCallback) {
		this.webServiceCallback = webServiceCallback;
	}

	public boolean isBackgroundMode() {
		return backgroundMode;
	}

	public void setBackgroundMode(boolean backgroundMode) {
		this.backgroundMode = backgroundMode;
	}

	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, String> properties) {
		this.properties = properties;
	}

	public void setLastSyncDate() {
		// The preference key is the identifier followed by the current user id; if no value is
		// stored, the content map is left unchanged.
		String lastSyncdate = AppPreferences.getInstance(null).getStringSharedPreference( identifier+IListProperties.userId);
		if(lastSyncdate != null){
			content.put(LLIParser.LAST_SYNC_DATE, lastSyncdate);
		}
	}
	// End of -------------------------------------------------

	public abstract LLIParser getParser();

	public abstract String getUrl();

	public abstract String getPostContent();

}
