/*
 * Database model for a template row in hhi_invitation_template. It holds a template id, an image
 * URL, an offline image URL and an owning user id in the CoreObject value store. The template id
 * key is the same "templateId" string that Invitation uses for its template id.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents Invitation Template model class
 *
 */
public class InvitationTemplate extends CoreObject implements DBObject, User {

    public static final String TABLE_NAME = "hhi_invitation_template";
    public static final String TEMPLATE_ID = "templateId";
    public static final String IMAGE_URL = "imageURL";
    public static final String OFFLINE_IMAGE_URL = "offlineImageURL";

    private static Set<String> keySet = new HashSet<>();

    static {
        // "userId" is a bare literal, matched by the literals in getUserId and setUserId.
        String[] keys = new String[]{TEMPLATE_ID, IMAGE_URL, OFFLINE_IMAGE_URL, "userId"};
        for (String key : keys) {
            keySet.add(key);
        }
    }

    @Override
    public Set<String> getKeyNames() {
        return keySet;
    }

    public int getTemplateId() {
        return getIntValue(TEMPLATE_ID);
    }

    public void setTemplateId(int templateId) {
        setValue(TEMPLATE_ID, templateId);
    }

    /**
     * Returns the stored value unchanged. Unlike Image.getImageURL, it does not strip spaces or
     * turn null into "".
     */
    public String getImageUrl() {
        return getStringValue(IMAGE_URL);
    }

    public void setImageUrl(String imageUrl) {
        setValue(IMAGE_URL, imageUrl);
    }

    public String getOfflineImageUrl() {
        return getStringValue(OFFLINE_IMAGE_URL);
    }

    public void setOfflineImageUrl(String offlineImageUrl) {
        setValue(OFFLINE_IMAGE_URL, offlineImageUrl);
    }

    @Override
    public int getUserId() {
        return getIntValue("userId");
    }

    @Override
    public void setUserId(int userId) {
        setValue("userId", userId);
    }

    /**
     * The template id serves as the primary key, and no id counter is defined for templates in
     * this class.
     */
    @Override
    public String getPrimaryKey() {
        return TEMPLATE_ID;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int getEntityId() {
        return Entity.ENTITY_TABLE_TEMPLATE;
    }
}
