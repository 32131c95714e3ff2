/*
 * Database model for an image row in hhi_image, tied to an item id. The image id, caption, online
 * URL, offline URL and item id are stored in the CoreObject value store. getNextImageId hands out
 * downward-counting local ids from a counter in app preferences. For sync, the image appears under
 * the "images" key. Its map carries the image id, the item id as text, and the cleaned URL with
 * ':' and '/' rewritten. The created date, status and updated date constants are defined but are
 * not in the key set.
 */
package com.telvonix.model;

import android.text.TextUtils;

import com.telvonix.util.AppPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Image extends CoreObject implements DBObject, Syncable {
    public static final String CREATED_DATE = "createdDate";
    public static final String IMAGE_ID = "imageId";
    public static final String IMAGE_STATUS = "status";
    public static final String ITEM_ID = "itemId";
    public static final String UPDATED_DATE = "updatedDate";

    public static final String IMAGE_CAPTION = "imageCaption";
    public static final String IMAGE_URL = "imagePath";
    public static final String OFFLINE_URL = "offlineURL";
    public static final String TABLE_NAME = "hhi_image";
    private static final String NEXT_IMAGE_ID = "next image id";
    /**
     * Shared by all images and returned directly by getKeyNames.
     */
    private static HashSet<String> keySet = new HashSet<String>();

    static {
        String[] keys = new String[]{IMAGE_ID, IMAGE_CAPTION, IMAGE_URL, OFFLINE_URL, ITEM_ID};
        for (String key : keys) {
            keySet.add(key);
        }

    }

    /**
     * Same scheme as the other id counters, under its own preference key. A stored 0 gives -1,
     * which is bumped to -2 and saved. A stored -2 gives -3. -1 is never returned.
     */
    public static int getNextImageId() {
        AppPreferences pref = AppPreferences.getInstance(null);
        int imageId = pref.getIntSharedPreferences(NEXT_IMAGE_ID, 0);
        imageId = imageId - 1;
        if (imageId == -1) {
            imageId = -2;
        }
        pref.setIntSharedPreferences(NEXT_IMAGE_ID, imageId);
        return imageId;
    }

    public int getImageId() {
        return getIntValue(IMAGE_ID);
    }

    public void setImageId(int imageId) {
        setValue(IMAGE_ID, imageId);
    }

    public String getImageCaption() {
        return getStringValue(IMAGE_CAPTION);
    }

    public void setImageCaption(String imageCaption) {
        setValue(IMAGE_CAPTION, imageCaption);
    }

    /**
     * Null or empty values come back as "" rather than null.
     */
    public String getImageURL() {
        String url = getStringValue(IMAGE_URL);
        if (!TextUtils.isEmpty(url)) {
            // Removes every space, not just leading or trailing ones. For example, "a b.jpg"
            // becomes "ab.jpg".
            url = url.replace(" ", "");
        } else {
            url = "";
        }
        return url;
    }

    public void setImageURL(String imageURL) {
        setValue(IMAGE_URL, imageURL);
    }

    public String getOffLineURL() {
        return getStringValue(OFFLINE_URL);
    }

    public void setOffLineURL(String offLineURL) {
        setValue(OFFLINE_URL, offLineURL);
    }

    public int getItemId() {
        return getIntValue(ITEM_ID);
    }

    public void setItemId(int itemId) {
        setValue(ITEM_ID, itemId);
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
    public Set<String> getKeyNames() {
        return keySet;
    }

    @Override
    public int getEntityId() {

        return Entity.ENTITY_TABLE_IMAGE;
    }

    @Override
    public String getSyncableKey() {
        return "images";
    }

    /**
     * Builds a new map on each call with exactly three entries. The caption and offline URL are
     * not sent.
     */
    @Override
    public HashMap<String, Object> getSyncValueMap() {

        HashMap<String, Object> valueMap = new HashMap<>();

        valueMap.put(IMAGE_ID, getImageId());
        // The item id is sent as a string by concatenating it with "", while the image id stays an
        // int.
        valueMap.put(ITEM_ID, "" + getItemId());
        valueMap.put(IMAGE_URL, getImageURL().replace(":", "&58").replace("/", "&47"));

        return valueMap;
    }
}
