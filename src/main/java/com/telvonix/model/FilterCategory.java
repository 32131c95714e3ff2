/*
 * Model for one filter category. Its name and a where-condition string live in the inherited
 * CoreObject value store under fixed keys. The list of FilterItem entries it offers is kept in a
 * plain field outside that store.
 */
package com.telvonix.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FilterCategory extends CoreObject {

    private static String NAME = "name";
    /**
     * Only the name key is listed, so the where-condition value is stored but never reported as a
     * key name.
     */
    private static String[] keyNames = new String[]{NAME};
    private static String whereCondition = "whereCondition";
    private ArrayList<FilterItem> listOfFilterListItems = null;

    /**
     * Builds a new HashSet on each call, so a caller can change the returned set without altering
     * the static array.
     */
    public static Set<String> getKeyNamesStatic() {
        Set<String> keyNames = new HashSet<String>();
        for (String name : FilterCategory.keyNames) {
            keyNames.add(name);
        }
        return keyNames;
    }

    @Override
    public Set<String> getKeyNames() {
        return getKeyNamesStatic();
    }

    /**
     * To save list of category items
     */
    public void setListOfFilterListItems(ArrayList<FilterItem> filterList) {
        // Keeps the caller's list reference as given; the field stays null until this is called.
        listOfFilterListItems = filterList;
    }

    /**
     * Get list of items for a filter category
     */
    public ArrayList<FilterItem> getListOfFilterItems() {
        return listOfFilterListItems;
    }

    public void setWhereCondition(String value) {
        setValue(whereCondition, value);
    }

    public String getWhereCondition() {
        return getStringValue(whereCondition);
    }

    @Override
    public void logMe() {

    }

    public String getName() {
        return getStringValue(NAME);
    }

    public void setName(String name) {
        setValue(NAME, name);
    }
}
