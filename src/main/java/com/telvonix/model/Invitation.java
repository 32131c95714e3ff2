/*
 * Database model for an invitation row in hhi_invitation. It holds the venue, invite text, event
 * name, event dates kept as strings, receiver email text, template id and owning user id, all in
 * the CoreObject value store. The Item and Attribute name methods and the event-name accessors
 * share the eventName key, so either pair reads and writes the same value. getNextInvitationId
 * hands out downward-counting local ids from a counter in app preferences, as the guest and image
 * models do with their own counters.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents Invitation Model class.
 *
 */
public class Invitation extends CoreObject implements User, Item, DBObject, Attribute {

    public static final String TABLE_NAME = "hhi_invitation";
    public static final String INVITATION_ID = "invitationId";
    public static final String VENUE = "venue";
    public static final String EVENT_FROM_DATE = "eventFromDate";
    public static final String INVITE_TEXT = "inviteText";
    public static final String EVENT_TO_DATE = "eventToDate";
    /**
     * Read and written through getEmailList and setEmailList. It holds one string, with no
     * splitting done in this class.
     */
    public static final String RECEIVER_MAIL = "receiverEmail";
    public static final String TEMPLATE_ID = "templateId";
    public static final String EVENT_NAME = "eventName";

    /**
     * Static and shared, returned as-is by getKeyNames for every invitation.
     */
    private static Set<String> keySet = new HashSet<>();

    static {
        // "userId" is a bare literal here and in getUserId and setUserId. All three must keep the
        // same spelling for the key name and the stored value to match.
        String[] keys = new String[]{INVITATION_ID, VENUE, INVITE_TEXT, EVENT_NAME, EVENT_FROM_DATE, EVENT_TO_DATE,
                TEMPLATE_ID, RECEIVER_MAIL, "userId"};
        for (String key : keys) {
            keySet.add(key);
        }
    }

    /**
     * A stored 0 steps to -1, which is bumped to -2, saved and returned. Later calls give -3, -4
     * and so on, so -1 is never issued.
     */
    public static int getNextInvitationId() {
        AppPreferences pref = AppPreferences.getInstance(null);
        int invitationId = pref.getIntSharedPreferences("next invitation id", 0);
        invitationId = invitationId - 1;
        if (invitationId == -1) {
            invitationId = -2;
        }
        pref.setIntSharedPreferences("next invitation id", invitationId);
        return invitationId;
    }

    @Override
    public Set<String> getKeyNames() {
        return keySet;
    }

    @Override
    public int getId() {
        return getIntValue(INVITATION_ID);
    }

    @Override
    public void setId(int id) {
        setValue(INVITATION_ID, id);
    }

    /**
     * Reads the same key as getEventName.
     */
    @Override
    public String getName() {
        return getStringValue(EVENT_NAME);
    }

    @Override
    public void setName(String value) {
        setValue(EVENT_NAME, value);
    }

    public String getEventName() {
        return getStringValue(EVENT_NAME);
    }

    public void setEventName(String value) {
        setValue(EVENT_NAME, value);
    }

    public String getVenue() {
        return getStringValue(VENUE);
    }

    public void setVenue(String value) {
        setValue(VENUE, value);
    }

    public String getInviteText() {
        return getStringValue(INVITE_TEXT);
    }

    public void setInviteText(String value) {
        setValue(INVITE_TEXT, value);
    }

    /**
     * Dates are kept and returned as raw strings, with no parsing or format check here.
     */
    public String getEventFromDate() {
        return getStringValue(EVENT_FROM_DATE);
    }

    public void setEventFromDate(String value) {
        setValue(EVENT_FROM_DATE, value);
    }

    public String getEventToDate() {
        return getStringValue(EVENT_TO_DATE);
    }

    public void setEventToDate(String value) {
        setValue(EVENT_TO_DATE, value);
    }

    public String getEmailList() {
        return getStringValue(RECEIVER_MAIL);
    }

    public void setEmailList(String value) {
        setValue(RECEIVER_MAIL, value);
    }

    public int getTemplateId() {
        return getIntValue(TEMPLATE_ID);
    }

    public void setTemplateId(int value) {
        setValue(TEMPLATE_ID, value);
    }

    @Override
    public int getUserId() {
        return getIntValue("userId");
    }

    @Override
    public void setUserId(int userId) {
        setValue("userId", userId);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getPrimaryKey() {
        return INVITATION_ID;
    }

    /**
     * A fixed invitation-table constant, the same for every instance.
     */
    @Override
    public int getEntityId() {
        return Entity.ENTITY_TABLE_INVITATION;
    }

    /**
     * The name key is eventName, the key that getName uses.
     */
    @Override
    public String getNameKey() {
        return EVENT_NAME;
    }

}
