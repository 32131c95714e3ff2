/*
 * Database model for a guest row in hhi_guests. The guest id, invitation id, name and email are
 * stored in the CoreObject value store under the keys listed in keySet. A selected flag is held in
 * a plain field outside that store. The DBObject, Attribute and Item methods map the primary key,
 * name key, id and name onto those same guest keys. getNextGuestId hands out local ids that count
 * downward, with the counter kept in app preferences.
 */
package com.telvonix.model;

import com.telvonix.util.AppPreferences;

import java.util.HashSet;
import java.util.Set;

public class Guest extends CoreObject implements Item, DBObject, Attribute {

    public static final String TABLE_NAME = "hhi_guests";
    public static final String GUEST_ID = "guestID";
    public static final String INVITATION_ID = "invitationId";
    public static final String GUEST_NAME = "guestName";
    public static final String GUEST_EMAIL = "guestEmail";
    /**
     * A single static set is returned by every Guest's getKeyNames, so changing it changes the key
     * names for all guests.
     */
    private static Set<String> keySet = new HashSet<String>();

    static {
        String[] keys = new String[]{INVITATION_ID, GUEST_NAME, GUEST_EMAIL, GUEST_ID};
        for (String key : keys) {
            keySet.add(key);
        }
    }

    /**
     * Reads the stored counter, steps it down by one and skips -1, then saves the result. A first
     * call reads 0, computes -1, moves to -2, then saves and returns -2. The next call returns -3.
     * -1 is never issued, and the ids stay negative until the counter wraps.
     */
    public static int getNextGuestId() {
        AppPreferences pref = AppPreferences.getInstance(null);
        int guestId = pref.getIntSharedPreferences("next guest id", 0);
        guestId = guestId - 1;
        if (guestId == -1) {
            guestId = -2;
        }
        pref.setIntSharedPreferences("next guest id", guestId);
        return guestId;
    }

    @Override
    public Set<String> getKeyNames() {
        return keySet;
    }


    public String getGuestName() {
        return getStringValue(GUEST_NAME);
    }

    public void setGuestName(String value) {
        setValue(GUEST_NAME, value);
    }

    public String getGuestEmail() {
        return getStringValue(GUEST_EMAIL);
    }

    public void setGuestEmail(String value) {
        setValue(GUEST_EMAIL, value);
    }

    public int getInvitationId() {
        return getIntValue(INVITATION_ID);
    }

    public void setInvitationId(int value) {
        setValue(INVITATION_ID, value);
    }

    /**
     * Plain field outside the value store and not a key name, so its value is not among the listed
     * guest keys.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Returns the same guests-table constant for every instance, whatever its values.
     */
    @Override
    public int getEntityId() {
        return Entity.ENTITY_TABLE_GUESTS;
    }

    @Override
    public String getNameKey() {
        return GUEST_NAME;
    }

    @Override
    public String getPrimaryKey() {
        return GUEST_ID;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public int getId() {
        return getIntValue(GUEST_ID);
    }

    @Override
    public void setId(int id) {
        setValue(GUEST_ID, id);
    }

    /**
     * Delegates to the guest name, which is the key returned by getNameKey, so both views of the
     * name stay in step.
     */
    @Override
    public String getName() {
        return getGuestName();
    }

    @Override
    public void setName(String name) {
        setGuestName(name);
    }
}
