/*
 * Maps a row of the background image table onto CoreObject's value map, keyed by imageId and
 * tagged with an owning user id. Its entity code lets change tracking tell which table a row
 * belongs to.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

public class BackgroundImage extends CoreObject implements DBObject, User {

	public static String TABLE_NAME = "hhi_background_image";

	public static String IMAGE_ID = "imageId";
	public static String VIEW_NAME = "viewName";
	public static String OFFlINE_IMAGE_URL = "offlineImageURL";

	private static Set<String> keySet = new HashSet<String>();
	static {
		String[] keys = { IMAGE_ID, VIEW_NAME, OFFlINE_IMAGE_URL, "userId" };
		for (String key : keys) {
			keySet.add(key);
		}
	}

	@Override
	public Set<String> getKeyNames() {
		return keySet;
	}

	public int getImageId() {
		// The setter stores a String while this getter returns an int: getIntValue parses it, so
		// "12" gives 12, and a non-numeric string logs a warning and gives 0.
		return getIntValue(IMAGE_ID);
	}

	public void setImageId(String imageId) {
		setValue(IMAGE_ID, imageId);
	}

	public String getViewName() {
		return getStringValue(VIEW_NAME);
	}

	public void setViewName(String viewName) {
		setValue(VIEW_NAME, viewName);
	}

	public String getOfflineImageUrl() {
		return getStringValue(OFFlINE_IMAGE_URL);
	}

	public void setOfflineImageUrl(String offlineImageUrl) {
		setValue(OFFlINE_IMAGE_URL, offlineImageUrl);
	}

	@Override
	public int getUserId() {
		// Uses the literal key "userId", which must match the entry in the static key set.
		return getIntValue("userId");
	}

	@Override
	public void setUserId(int userId) {
		setValue("userId", userId);
	}

	@Override
	public String getPrimaryKey() {
		return IMAGE_ID;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_BACKGROUND_IMAGE;
	}

}
