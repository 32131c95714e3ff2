/*
 * Parses a sync reply into model objects for lists, categories, brands, packages, units and
 * stores, splitting each type into new, updated and deleted arrays, and then records the server's
 * sync date in preferences. parse finds each optional group under "result", and one helper per
 * type turns a JSON array into models. Each helper first copies server fields such as updatedDate
 * and elementId under a second name and then calls fillModel. The caller must set identifier
 * through setResponse before parse, because it both names the stored sync date and switches on
 * shared-list handling.
 */
package com.telvonix.parser;

import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.UnitType;
import com.telvonix.model.User;
import com.telvonix.parseresult.AttributesParseResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributesParser extends LLIParser {
    /**
     * Get logging TAG for logging.
     */
    private static final String TAG = AttributesParser.class.getSimpleName();
    /**
     * Request name set by setResponse. It prefixes the sync-date preference key, and when it
     * equals "Request Shared List" it marks parsed lists as shared to the current user. If it is
     * left null, parsing any non-empty list array throws at the equals call.
     */
    private String identifier;

    public AttributesParser() {
        parseResult = new AttributesParseResult();
    }

    /**
     * Only stores the identifier. Call it before parse so the preference key and the shared-list
     * check use the right value.
     */
    public void setResponse(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void parse(InputStream stream) throws Exception {
        String strResponse = inputStreamToString(stream);
        // Logs the full reply at info level before any parsing, so a reply that later fails to
        // parse is still recorded.
        Log.i(TAG, "RESPONSE ### " + strResponse);
        JSONObject jsonRootObject = new JSONObject(strResponse);
        if (jsonRootObject != null) {
            // getJSONObject throws when "result" is absent, so a reply without it ends parse
            // before any group or date is handled.
            JSONObject resultObject = jsonRootObject.getJSONObject("result");
            if (resultObject != null) {
                // Guest users read no sync date and save an empty one. For other users a missing
                // lastSyncDate makes getString throw, which ends the parse before anything is
                // saved.
                String syncdate = "";
                if (!IListProperties.guestUser) {
                    syncdate = resultObject.getString("lastSyncDate");
                }
                // "lists":{"newLists"[],"updatedLists"[],"deletedLists"[]}, 
                // "categories"/"brands"/"packages"/"units"/"stores":{"newXXs"[],"updatedXXs"[],"deletedXXs"[]}

                JSONObject listObject = null;
                JSONObject categoryObject = null;
                JSONObject brandObject = null;
                JSONObject unitObject = null;
                JSONObject storeObject = null;
                JSONObject packageObject = null;

                // Every group is optional. An absent key leaves its object null, so that group's
                // three setters are never called.
                if (resultObject.has("lists")) {
                    listObject = resultObject.getJSONObject("lists");
                }
                if (resultObject.has("categories")) {
                    categoryObject = resultObject.getJSONObject("categories");
                }
                if (resultObject.has("brands")) {
                    brandObject = resultObject.getJSONObject("brands");
                }
                if (resultObject.has("packages")) {
                    packageObject = resultObject.getJSONObject("packages");
                }
                if (resultObject.has("units")) {
                    unitObject = resultObject.getJSONObject("units");
                }
                if (resultObject.has("stores")) {
                    storeObject = resultObject.getJSONObject("stores");
                }

                if (listObject != null) {
                    // Inside the lists group each array is optional on its own. A missing one is
                    // logged and stays null, and getListModelArray passes null through as a null
                    // model list.
                    JSONArray newListArray = null, modifiedListArray = null, deletedListArray = null;
                    try {
                        newListArray = listObject.getJSONArray("newLists");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        modifiedListArray = listObject.getJSONArray("updatedLists");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        deletedListArray = listObject.getJSONArray("deletedLists");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((AttributesParseResult) parseResult).setNewListArray(getListModelArray(newListArray));
                    ((AttributesParseResult) parseResult).setUpdatedListArray(getListModelArray(modifiedListArray));
                    ((AttributesParseResult) parseResult).setDeletedListArray(getListModelArray(deletedListArray));
                }

                // Unlike lists, the other groups read their three arrays without a catch. A group
                // that is present but lacks, for example, deletedCategories throws out of parse.
                if (categoryObject != null) {
                    JSONArray newCatArray = categoryObject.getJSONArray("newCategories");
                    JSONArray modifiedCatArray = categoryObject.getJSONArray("updatedCategories");
                    JSONArray deletedCatArray = categoryObject.getJSONArray("deletedCategories");

                    ((AttributesParseResult) parseResult).setNewCategoryArray(getCategoryModelArray(newCatArray));
                    ((AttributesParseResult) parseResult).setUpdatedCategoryArray(getCategoryModelArray(modifiedCatArray));
                    ((AttributesParseResult) parseResult).setDeletedCategory(getCategoryModelArray(deletedCatArray));

                }

                // Brands follow the category rule: once the brands key exists, all three arrays
                // are required.
                if (brandObject != null) {
                    JSONArray newBrandArray = brandObject.getJSONArray("newBrands");
                    JSONArray modifiedBrandArray = brandObject.getJSONArray("updatedBrands");
                    JSONArray deletedBrandArray = brandObject.getJSONArray("deletedBrands");

                    ((AttributesParseResult) parseResult).setNewBrandArray(getBrandModelArray(newBrandArray));
                    ((AttributesParseResult) parseResult).setUpdatedBrandArray(getBrandModelArray(modifiedBrandArray));
                    ((AttributesParseResult) parseResult).setDeletedBrandArray(getBrandModelArray(deletedBrandArray));

                }

                // The same required-array rule applies to newPackages, updatedPackages and
                // deletedPackages.
                if (packageObject != null) {
                    JSONArray newPackageArray = packageObject.getJSONArray("newPackages");
                    JSONArray modifiedPackageArray = packageObject.getJSONArray("updatedPackages");
                    JSONArray deletedPackageArray = packageObject.getJSONArray("deletedPackages");

                    ((AttributesParseResult) parseResult).setNewPackageArray(getPackageModelArray(newPackageArray));
                    ((AttributesParseResult) parseResult).setUpdatedPackageArray(getPackageModelArray(modifiedPackageArray));
                    ((AttributesParseResult) parseResult).setDeletedPackageArray(getPackageModelArray(deletedPackageArray));

                }

                // Units read newUnits, updatedUnits and deletedUnits, and each is required once
                // the units key is present.
                if (unitObject != null) {
                    JSONArray newUnitArray = unitObject.getJSONArray("newUnits");
                    JSONArray modifiedUnitArray = unitObject.getJSONArray("updatedUnits");
                    JSONArray deletedUnitArray = unitObject.getJSONArray("deletedUnits");

                    ((AttributesParseResult) parseResult).setNewUnitArray(getUnitModelArray(newUnitArray));
                    ((AttributesParseResult) parseResult).setUpdatedUnitArray(getUnitModelArray(modifiedUnitArray));
                    ((AttributesParseResult) parseResult).setDeletedUnitArray(getUnitModelArray(deletedUnitArray));

                }

                // Stores are the last group parsed. Once they succeed, the sync date below is
                // written.
                if (storeObject != null) {
                    JSONArray newStoreArray = storeObject.getJSONArray("newStores");
                    JSONArray modifiedStoreArray = storeObject.getJSONArray("updatedStores");
                    JSONArray deletedStoreArray = storeObject.getJSONArray("deletedStores");

                    ((AttributesParseResult) parseResult).setNewStoreArray(getStoreModelArray(newStoreArray));
                    ((AttributesParseResult) parseResult).setUpdatedStoreArray(getStoreModelArray(modifiedStoreArray));
                    ((AttributesParseResult) parseResult).setDeletedStoreArray(getStoreModelArray(deletedStoreArray));

                }

                // The key is identifier followed by the user id, e.g. "Request Shared List" and
                // user 42 give "Request Shared List42". The date is saved only after every group
                // is parsed, so a step that throws leaves the last date, and the next sync asks
                // for those changes again.
                AppPreferences.getInstance(null).setStringSharedPreference(identifier + IListProperties.userId,
                        syncdate);
                // Logs which identifier received which date. For a guest the brackets are empty.
                Log.i(TAG, "Attribut Updated Time  ->" + identifier + "[" + syncdate + "]");
            }

        }
    }

    /**
     * Builds List models from one lists array. It returns null, not an empty list, when the array
     * is null or has no elements, so callers must expect null. Each element's server fields are
     * copied under a second name, with the originals left in place:
     * {"elementId":"7","listDesc":"Milk","updatedDate":"d"} also gains listId "7", listDescription
     * "Milk" and modifiedDate "d".
     */
    private ArrayList<List> getListModelArray(JSONArray listArray) throws Exception {
        ArrayList<List> listModels = null;

        if (listArray != null && listArray.length() > 0) {
            listModels = new ArrayList<List>();
            for (int i = 0; i < listArray.length(); i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // array and the parse.
                JSONObject listObject = listArray.getJSONObject(i);
                if (listObject != null) {
                    if (listObject.has("updatedDate")) {
                        listObject.put("modifiedDate", listObject.getString("updatedDate"));
                    }
                    if (listObject.has("listDesc")) {
                        listObject.put("listDescription", listObject.getString("listDesc"));
                    }
                    // elementId appears in every group. Here it is copied to listId, and the other
                    // helpers copy it to their own id key.
                    if (listObject.has("elementId")) {
                        listObject.put("listId", listObject.getString("elementId"));
                    }
                    // For shared-list requests, every list gets sharedTo set to the current user
                    // id, replacing any sharedTo the server sent, and fillModel then reads it with
                    // the other fields.
                    if (identifier.equals("Request Shared List")) {
                        listObject.put("sharedTo", IListProperties.userId);
                    }

                    // fillModel runs after all the key copies so the model is filled from the JSON
                    // including the copied names.
                    List list = new List();
                    fillModel(listObject, list);
                    listModels.add(list);
                }
            }
        }

        return listModels;
    }

    /**
     * Builds Category models in the same way, copying elementId to categoryId. Null or empty input
     * returns null.
     */
    private ArrayList<Category> getCategoryModelArray(JSONArray categoryArray) throws Exception {

        ArrayList<Category> categoryArrays = null;
        if (categoryArray != null && categoryArray.length() > 0) {
            categoryArrays = new ArrayList<Category>();
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject categoryObject = categoryArray.getJSONObject(i);
                if (categoryObject != null) {
                    if (categoryObject.has("updatedDate")) {
                        categoryObject.put("modifiedDate", categoryObject.getString("updatedDate"));
                    }
                    if (categoryObject.has("elementId")) {
                        categoryObject.put("categoryId", categoryObject.getString("elementId"));
                    }

                    Category category = new Category();
                    fillModel(categoryObject, category);
                    // isDefault is applied after fillModel so that, when it equals 1,
                    // User.DEFAULT_USER_LIST replaces any user id fillModel set. Any other value
                    // leaves fillModel's user id as it is.
                    if (categoryObject.has("isDefault")) {
                        int defaultvalue = categoryObject.getInt("isDefault");
                        if (defaultvalue == 1) {
                            category.setUserId(User.DEFAULT_USER_LIST);
                        }
                    }

                    categoryArrays.add(category);
                }
            }
        }
        return categoryArrays;
    }

    /**
     * Uses the same steps as categories, with elementId copied to brandId. A brand with isDefault
     * 1 gets User.DEFAULT_USER_LIST as its user id.
     */
    private ArrayList<Brand> getBrandModelArray(JSONArray brandArray) throws Exception {
        ArrayList<Brand> brandArrays = null;

        if (brandArray != null && brandArray.length() > 0) {
            brandArrays = new ArrayList<Brand>();
            for (int i = 0; i < brandArray.length(); i++) {
                JSONObject brandObject = brandArray.getJSONObject(i);
                if (brandObject != null) {
                    // updatedDate and elementId are copied, not moved, so fillModel still sees the
                    // original keys as well.
                    if (brandObject.has("updatedDate")) {
                        brandObject.put("modifiedDate", brandObject.getString("updatedDate"));
                    }
                    if (brandObject.has("elementId")) {
                        brandObject.put("brandId", brandObject.getString("elementId"));
                    }

                    Brand brand = new Brand();
                    fillModel(brandObject, brand);
                    if (brandObject.has("isDefault")) {
                        int defaultvalue = brandObject.getInt("isDefault");
                        if (defaultvalue == 1) {
                            brand.setUserId(User.DEFAULT_USER_LIST);
                        }
                    }

                    brandArrays.add(brand);
                }
            }
        }

        return brandArrays;
    }

    /**
     * Packages copy elementId to packageId and otherwise follow the category steps, including the
     * isDefault override and a null return for empty input.
     */
    private ArrayList<PackageType> getPackageModelArray(JSONArray packageArray) throws Exception {
        ArrayList<PackageType> packageArrays = null;

        if (packageArray != null && packageArray.length() > 0) {
            packageArrays = new ArrayList<PackageType>();
            for (int i = 0; i < packageArray.length(); i++) {
                JSONObject packageObject = packageArray.getJSONObject(i);
                if (packageObject != null) {
                    if (packageObject.has("updatedDate")) {
                        packageObject.put("modifiedDate", packageObject.getString("updatedDate"));
                    }
                    if (packageObject.has("elementId")) {
                        packageObject.put("packageId", packageObject.getString("elementId"));
                    }

                    PackageType packageType = new PackageType();
                    fillModel(packageObject, packageType);
                    // Checked only when present. An element without isDefault keeps the user id
                    // fillModel gave it.
                    if (packageObject.has("isDefault")) {
                        int defaultvalue = packageObject.getInt("isDefault");
                        if (defaultvalue == 1) {
                            packageType.setUserId(User.DEFAULT_USER_LIST);
                        }
                    }
                    packageArrays.add(packageType);
                }
            }
        }
        return packageArrays;
    }

    /**
     * Units copy elementId to unitId. For example, {"elementId":"3","isDefault":1} is filled from
     * JSON that now also holds unitId "3", and then gets User.DEFAULT_USER_LIST as its user id.
     */
    private ArrayList<UnitType> getUnitModelArray(JSONArray unitArray) throws Exception {
        ArrayList<UnitType> unitArrays = null;
        if (unitArray != null && unitArray.length() > 0) {
            unitArrays = new ArrayList<UnitType>();
            for (int i = 0; i < unitArray.length(); i++) {
                JSONObject unitObject = unitArray.getJSONObject(i);
                if (unitObject != null) {
                    if (unitObject.has("updatedDate")) {
                        unitObject.put("modifiedDate", unitObject.getString("updatedDate"));
                    }
                    if (unitObject.has("elementId")) {
                        unitObject.put("unitId", unitObject.getString("elementId"));
                    }

                    UnitType unitType = new UnitType();
                    fillModel(unitObject, unitType);
                    if (unitObject.has("isDefault")) {
                        int defaultvalue = unitObject.getInt("isDefault");
                        if (defaultvalue == 1) {
                            unitType.setUserId(User.DEFAULT_USER_LIST);
                        }
                    }

                    unitArrays.add(unitType);
                }
            }
        }

        return unitArrays;
    }

    /**
     * Stores copy elementId to storeId and follow the same isDefault rule.
     */
    private ArrayList<Store> getStoreModelArray(JSONArray storeArray) throws Exception {
        ArrayList<Store> storeArrays = null;
        if (storeArray != null && storeArray.length() > 0) {
            storeArrays = new ArrayList<Store>();
            for (int i = 0; i < storeArray.length(); i++) {
                JSONObject storeObject = storeArray.getJSONObject(i);
                if (storeObject != null) {
                    if (storeObject.has("updatedDate")) {
                        storeObject.put("modifiedDate", storeObject.getString("updatedDate"));
                    }
                    if (storeObject.has("elementId")) {
                        storeObject.put("storeId", storeObject.getString("elementId"));
                    }

                    Store store = new Store();
                    fillModel(storeObject, store);
                    if (storeObject.has("isDefault")) {
                        int defaultvalue = storeObject.getInt("isDefault");
                        if (defaultvalue == 1) {
                            store.setUserId(User.DEFAULT_USER_LIST);
                        }
                    }
                    // Prints each built store's getDictionary output to standard output, after the
                    // isDefault override has run.
                    System.out.println("test store" + store.getDictionary());

                    storeArrays.add(store);
                }
            }
        }

        return storeArrays;
    }
}
