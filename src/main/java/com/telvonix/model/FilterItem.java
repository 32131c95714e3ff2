/*
 * Model for one selectable entry in a filter list. Its name, id, entity id and selected flag are
 * read from the inherited CoreObject value store. Only the name and id are reported as key names.
 */
package com.telvonix.model;

import java.util.HashSet;
import java.util.Set;

public class FilterItem extends CoreObject {

    public static String NAME = "name";
    public static String ID = "Id";
    public static String ENTITY_ID = "entityId";

    /**
     * The entity id and selected keys are left out, so getKeyNames reports two names even though
     * four keys are read and written.
     */
    private static String[] keyNames = new String[]{NAME, ID};
    private static String IS_SELECTED = "selected";

    /**
     * Copies the array into a new set on each call, so callers may change the result freely.
     */
    public static Set<String> getKeyNamesStatic() {
        Set<String> keyNames = new HashSet<String>();
        for (String name : FilterItem.keyNames) {
            keyNames.add(name);
        }
        return keyNames;
    }

    @Override
    public Set<String> getKeyNames() {
        return getKeyNamesStatic();
    }

    public String getName() {
        return getStringValue(NAME);
    }

    public int getId() {
        return getIntValue(ID);
    }

    public int getEntityId() {
        return getIntValue(ENTITY_ID);
    }

    public boolean isSelected() {
        return getBooleanValue(IS_SELECTED);
    }

    public void setSelected(boolean isSeleted) {
        setValue(IS_SELECTED, isSeleted);
    }
}
