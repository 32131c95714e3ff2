/*
 * Models an invitation template stored in hhi_invitation_template, holding an id plus online and
 * offline image URLs as keyed values. It has no separate name: getName, setName and getNameKey all
 * use the offline image URL. getNextTemplateId issues negative local ids the same way the other
 * models do.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;

import java.util.HashSet;
import java.util.Set;

public class Template extends CoreObject implements Item,DBObject, Attribute{

	public static final String TABLE_NAME = "hhi_invitation_template";

	public static final String OFFLINE_IMAGE_URL = "offlineImageURL";
	public static final String IMAGE_URL = "imageURL";
	public static final String TEMPLATE_ID ="templateId";

	private static Set<String> keySet = new HashSet<String>();

	static{
		String[] keys = { OFFLINE_IMAGE_URL,IMAGE_URL,TEMPLATE_ID};
		for (String key : keys) {
			keySet.add(key);
		}
	}

	public static int getNextTemplateId() {
		AppPreferences prefs = AppPreferences.getInstance(null);
		// The counter has its own preferences key and defaults to 0; the first call yields -2
		// because -1 is skipped, then -3, -4 and so on.
		int templateId = prefs.getIntSharedPreferences("next template id", 0);
		templateId = templateId - 1;
		if(templateId == -1) templateId = -2;
		prefs.setIntSharedPreferences("next template id", templateId);
		return templateId;
	}


	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	public String getOfflineImageURL() {
		return getStringValue(OFFLINE_IMAGE_URL);
	}
	public void setOfflineImageURL(String offlineImageURL) {
		setValue(OFFLINE_IMAGE_URL, offlineImageURL);
	}

	public String getImageURL() {
		return getStringValue(IMAGE_URL);
	}
	public void setImageURL(String imageURL) {
		setValue(IMAGE_URL, imageURL);
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_TEMPLATE;
	}
	@Override
	public String getNameKey() {
		return OFFLINE_IMAGE_URL;
	}
	@Override
	public String getPrimaryKey() {
		return TEMPLATE_ID;
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	@Override
	public int getId() {
		return getIntValue(TEMPLATE_ID);
	}
	@Override
	public void setId(int id) {
		setValue(TEMPLATE_ID, id);
	}

	@Override
	public String getName() {
		return getOfflineImageURL();
	}

	@Override
	public void setName(String path) {
		setOfflineImageURL(path);
		
	}
	
}
