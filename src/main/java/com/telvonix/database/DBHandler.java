/*
 * Turns model objects into database operations and database rows back into model objects. Writes
 * take a DBObject's table name, primary key and value dictionary and wrap them in an Insert,
 * Update or Delete query that DBHelper runs. Reads run a SelectQuery or raw SQL and mostly copy
 * the returned rows into new models through setDictionary. Callers reach everything through
 * getInstance. Methods that accept a DBHelper use it when it is non-null and otherwise create one;
 * the rest create a new helper on each call. Writes can add a row to hhi_changeLog through
 * addChangeLogEntry, and getChangeLogs, getEntityObject and getDBModel later turn those entries
 * back into model rows by entity id and row id.
 */
package com.telvonix.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.telvonix.model.Attribute;
import com.telvonix.model.BackgroundImage;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.ChangeLog;
import com.telvonix.model.DBObject;
import com.telvonix.model.Entity;
import com.telvonix.model.FilterCategory;
import com.telvonix.model.FilterItem;
import com.telvonix.model.Guest;
import com.telvonix.model.Image;
import com.telvonix.model.Invitation;
import com.telvonix.model.InvitationTemplate;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.ItemStore;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.Template;
import com.telvonix.model.UnitType;
import com.telvonix.model.User;
import com.telvonix.util.Constants;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.association.Association;
import com.dorvidex.database.model.association.DeleteAssociation;
import com.dorvidex.database.model.query.DeleteQuery;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Has no fields other than the shared instance and the log tag, so no method keeps results or
 * connections between calls; each result comes from a query made during that call.
 */
public class DBHandler {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DBHandler instance = null;
    private final static String TAG=DBHandler.class.getSimpleName();

    /**
     * Builds the instance on the first call and returns that same object on every later call,
     * including the call getStoreNames makes on itself.
     */
    public static DBHandler getInstance() {
        if (instance == null) {
            instance = new DBHandler();
        }
        return instance;

    }

    /**
     * Private so that instances can only come from getInstance.
     */
    private DBHandler() {
    }

    /*******************************
     * INSERT HANDLING METHODS
     ****************************/
    public boolean insertObject(DBObject object) {
        // Uses a new DBHelper and records an insert change log entry when the insert succeeds.
        return insertObject(object, null);
    }

    public boolean insertObject(DBObject object,DBHelper inDBHelper) {
        return insertObject(object, inDBHelper, true);
    }

    /**
     * Status is whatever DBHelper.insertRecord reports. The change log row is written only after a
     * successful insert and only when addToChangeLog is true. That row goes through a separate
     * DBHelper that addChangeLogEntry creates, not through the helper passed in here.
     */
    public boolean insertObject(DBObject object,DBHelper inDBHelper, boolean addToChangeLog) {
        boolean status=false;
        DBHelper dbHelper = null;
        if(inDBHelper==null){
            dbHelper=new DBHelper();
        }else{
            dbHelper=inDBHelper;
        }
        // The object's full dictionary becomes the inserted column values, so every key in it must
        // be a column of the object's table.
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setTableName(object.getTableName());
        insertQuery.setValuesHash(object.getDictionary());
        status = dbHelper.insertRecord(insertQuery);
        if(status && addToChangeLog) {
            addChangeLogEntry(object, ChangeLog.CHANGE_TYPE_INSERT);
        }
        return status;
    }

    /**
     * The argument must be an Attribute, or the casts below throw ClassCastException. Names are
     * compared case-insensitively, for example name "Milk" with userId "7" gives the selection
     * upper(nameKey)=upper(?) AND userId=? with the arguments "MILK" and "7". Returns the first
     * matching row, or null when there is none.
     */
    public  DBObject getObjectWithName(DBObject object,String userId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection=null;
        String firstCondition="upper("+((Attribute)object).getNameKey()+")=upper(?)";
        selection=firstCondition+" AND userId=?";
        // The name is upper-cased here as well as by SQL upper(), so both sides are compared in
        // upper case. A null name throws NullPointerException here.
        whereArgs = new String[]{((Attribute)object).getName().toUpperCase(),userId};
        SelectQuery selectQuery=new SelectQuery();

        // The model that getDBModel picks by entity id supplies the table name and receives the
        // row. The returned object is therefore a new instance rather than the argument. An
        // unmapped entity id gives null and makes the next line throw.
        DBObject model=getDBModel(object.getEntityId());

        selectQuery.setTableName(model.getTableName());
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        if(valueHash.size()>0){
            model.setDictionary(valueHash.get(0));
            object=model;
        }else{
            object=null;
        }
        return object;
    }
    /**
     * Looks a list up by exact name and owner in hhi_list and returns the first match, or null.
     * Only a non-empty name is trimmed, so " Weekly " matches a stored "Weekly", while a null name
     * is bound as null.
     */
    public  List getListWithName(String name,String userId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="listName=? AND userId=?";
        if(!TextUtils.isEmpty(name)){
            name=name.trim();
        }
        whereArgs = new String[]{name,userId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_list");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        List list=null;
        if(valueHash.size()>0){
            list=new List();
            list.setDictionary(valueHash.get(0));
        }

        return list;
    }

    /**
     * The int id is bound as text, so listId 12 becomes the argument "12". Returns the first row
     * as a List, or null when no list has that id.
     */
    public  List getList(int listId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="listId=?";
        whereArgs = new String[]{""+listId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_list");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        List list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new List();
            list.setDictionary(valueHash.get(0));
        }

        return list;
    }
    /**
     * inField is pasted into the SQL as a column name, while keyword is bound. Java turns a null
     * keyword into the text "null". Returns null rather than an empty list when no item row
     * matches.
     */
    public  ArrayList<ItemDetails> getItems(String inField,String keyword){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String whereClasue=inField+"=?";
        whereArgs = new String[]{""+keyword};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item");
        selectQuery.setSelection(whereClasue);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ItemDetails> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<ItemDetails>();
            for(int i=0;i<valueHash.size();i++){
                ItemDetails item=new ItemDetails();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Same pattern as getItems, but on hhi_item_store with fieldName as the column. Returns null
     * when no mapping row matches; getStoreNames relies on this by checking for null.
     */
    public  ArrayList<ItemStore> getItemStoreArray(String fieldName,String fieldValue){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String whereClasue=fieldName+"=?";
        whereArgs = new String[]{""+fieldValue};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item_store");
        selectQuery.setSelection(whereClasue);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ItemStore> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<ItemStore>();
            for(int i=0;i<valueHash.size();i++){
                ItemStore item=new ItemStore();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Reads stores from hhi_store where the named column equals fieldValue. Returns null, not an
     * empty list, when nothing matches.
     */
    public  ArrayList<Store> getStoreArray(String fieldName,String fieldValue){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String whereClasue=fieldName+"=?";
        whereArgs = new String[]{""+fieldValue};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_store");
        selectQuery.setSelection(whereClasue);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<Store> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<Store>();
            for(int i=0;i<valueHash.size();i++){
                Store item=new Store();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Unlike the item, store and mapping lookups above, this returns an empty list rather than
     * null when no guest row matches. Callers can therefore iterate over the result without a null
     * check.
     */
    public  ArrayList<Guest> getGuestsArray(String fieldName,int fieldValue){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String whereClasue=fieldName+"=?";
        whereArgs = new String[]{""+fieldValue};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_guests");
        selectQuery.setSelection(whereClasue);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<Guest> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<Guest>();
            for(int i=0;i<valueHash.size();i++){
                Guest item=new Guest();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }else{
            list=new ArrayList<Guest>();
        }

        return list;
    }

    /**
     * Reads every row of hhi_invitation_template with no selection, as Template models. Returns an
     * empty list when the table is empty.
     */
    public  ArrayList<Template> getTemplatesArray(){
        DBHelper dbHelper=new DBHelper();
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_invitation_template");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<Template> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<Template>();
            for(int i=0;i<valueHash.size();i++){
                Template item=new Template();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }else{
            list=new ArrayList<Template>();
        }

        return list;
    }


    /**
     * Reads every row of hhi_invitation with no user or event filter. An empty table gives an
     * empty list.
     */
    public  ArrayList<Invitation> getEventInvitationsArray(){
        DBHelper dbHelper=new DBHelper();
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_invitation");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<Invitation> list=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            list=new ArrayList<Invitation>();
            for(int i=0;i<valueHash.size();i++){
                Invitation item=new Invitation();
                item.setDictionary(valueHash.get(i));
                list.add(item);
            }
        }else{
            list=new ArrayList<Invitation>();
        }

        return list;
    }




    /**
     * The id is bound exactly as given, so a null itemId is passed to DBHelper as a null argument.
     * Returns the first matching row, or null.
     */
    public ItemDetails getItem(String itemId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="itemId=?";
        whereArgs = new String[]{itemId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ItemDetails item=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            item=new ItemDetails();
            item.setDictionary(valueHash.get(0));

        }

        return item;
    }

    /**
     * Reads one hhi_image row by imageId into an Image, or returns null when no row has that id.
     */
    public Image getImage(String imageId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="imageId=?";
        whereArgs = new String[]{imageId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_image");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Image im=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            im=new Image();
            im.setDictionary(valueHash.get(0));

        }

        return im;
    }

    /**
     * Fills the caller's object in place with the first row whose whereCondition column equals
     * whereValue, and returns that same object. It returns null when nothing matches, and the
     * argument is then left untouched. deleteList calls this only to test whether a list still has
     * items.
     */
    public DBObject getDBObject(DBObject object,String tableName,String whereCondition,String whereValue){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection=whereCondition+"=?";
        whereArgs = new String[]{whereValue};
        SelectQuery selectQuery=new SelectQuery();

        selectQuery.setTableName(tableName);
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            object.setDictionary(valueHash.get(0));
        }else{
            object=null;
        }

        return object;
    }

    /**************
     * GET ITEM
     ********/
    public ArrayList<ItemDetails> getItemArray(List inList) {
        // Selects every hhi_item row whose listId equals inList.getId(). Returns null, not an
        // empty list, when the list has no items.
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="listId=?";
        whereArgs = new String[]{""+inList.getId()};
        Log.i(TAG,"List Id "+inList.getId());
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ItemDetails> items=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            items = new ArrayList<ItemDetails>();
            for(int i=0;i<valueHash.size();i++){
                ItemDetails item=new ItemDetails();
                item.setDictionary(valueHash.get(i));
                items.add(item);
            }
        }
        return items;
    }
    /**
     * Returns every image row for the item, or null when the item has none.
     */
    public ArrayList<Image> getImageArray(int  itemId) {
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="itemId=?";
        whereArgs = new String[]{String.valueOf(itemId)};
        Log.i(TAG,"Item Id "+itemId);
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_image");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<Image> images=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            images = new ArrayList<Image>();
            for(int i=0;i<valueHash.size();i++){
                Image image=new Image();
                image.setDictionary(valueHash.get(i));
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Runs the same query as getItemStoreArray("itemId", ...). The int is converted with
     * String.valueOf, so itemId 5 is bound as "5". Returns null when nothing matches.
     */
    public ArrayList<ItemStore> getStoreMapArray(int itemId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="itemId=?";
        whereArgs = new String[]{String.valueOf(itemId)};
        Log.i(TAG,"Item Id "+itemId);
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item_store");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ItemStore> storeMaps=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            storeMaps = new ArrayList<ItemStore>();
            for(int i=0;i<valueHash.size();i++){
                ItemStore storeMap=new ItemStore();
                storeMap.setDictionary(valueHash.get(i));
                storeMaps.add(storeMap);
            }
        }
        return storeMaps;
    }
    /**
     * Reads one hhi_category row by categoryId, or returns null.
     */
    public Category getcategory(int categoryId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="categoryId=?";
        whereArgs = new String[]{""+categoryId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_category");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Category cat=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            cat=new Category();
            cat.setDictionary(valueHash.get(0));
        }

        return cat;
    }

    /**
     * Reads one hhi_brand row by brandId, or returns null.
     */
    public Brand getBrand(int brandId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="brandId=?";
        whereArgs = new String[]{""+brandId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_brand");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Brand brand=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            brand=new Brand();
            brand.setDictionary(valueHash.get(0));
        }

        return brand;
    }

    /**
     * The key column of hhi_packagetype is packageId, which is also the column that
     * getAttributeNames joins on. Returns null when the id is absent.
     */
    public PackageType getPackageType(int id){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="packageId=?";
        whereArgs = new String[]{""+id};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_packagetype");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        PackageType packageType=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            packageType=new PackageType();
            packageType.setDictionary(valueHash.get(0));
        }

        return packageType;
    }

    /**
     * Reads one hhi_unittype row by unitId, or returns null.
     */
    public UnitType getUnitType(int id){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="unitId=?";
        whereArgs = new String[]{""+id};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_unittype");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        UnitType unitType=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            unitType=new UnitType();
            unitType.setDictionary(valueHash.get(0));
        }

        return unitType;
    }






    /**************
     * UPDATE METHODS
     ********/

    public boolean updateObject(String whereArgsValue,DBObject object,DBHelper inDBHelper,boolean addToChangeLog, ArrayList<Association> inAssociation){
        // Updates the row whose primary key equals whereArgsValue, or the object's own key value
        // when whereArgsValue is null. Passing a value lets a caller target a row whose stored key
        // differs from the one now held in the object. The whole dictionary is written as new
        // column values. The association list is handed to DBHelper.updateRecords only when it is
        // non-null. A change log entry is added only after a successful update and only when the
        // flag is set.
        boolean status=false;
        DBHelper dbHelper;
        if(inDBHelper==null){
            dbHelper=new DBHelper();
        }else{
            dbHelper=inDBHelper;
        }
        String key=object.getPrimaryKey();
        String whereClause = key+ "=?";
        // With no explicit value, the key value is cast to String, so an Integer key throws
        // ClassCastException here. A null key becomes the text "null", which matches no numeric
        // key.
        String [] whereArgs ={""+(whereArgsValue==null?(String)object.getValue(key):whereArgsValue)};

        UpdateQuery updateQuery=new UpdateQuery();
        updateQuery.setTableName(object.getTableName());
        updateQuery.setWhereClause(whereClause);
        updateQuery.setWhereArgs(whereArgs);
        updateQuery.setValuesHash(object.getDictionary());
        Log.i(TAG,"Dictionary "+object.getDictionary());
        if(inAssociation!=null){
            updateQuery.setAssociationList(inAssociation);
        }
        status=dbHelper.updateRecords(updateQuery);
        Log.i(TAG, "Update  Status [" + status + "]");
        if(status && addToChangeLog ) {

            addChangeLogEntry(object, ChangeLog.CHANGE_TYPE_UPDATE);
        }
        return status;
    }

    /**
     * Same as the five-argument form, with no associations attached.
     */
    public boolean updateObject(String whereArgsValue,DBObject object,DBHelper inDBHelper,boolean addToChangeLog){
        return updateObject(whereArgsValue,object,inDBHelper,addToChangeLog,null);
    }
    /**
     * Uses a new DBHelper, targets the object's own primary key value and attaches no
     * associations.
     */
    public boolean updateObject(DBObject object,boolean addToChangeLog){
        return updateObject(object,null,addToChangeLog);
    }

    /**
     * Targets the row named by the object's own primary key value, because null is passed as
     * whereArgsValue.
     */
    public boolean updateObject(DBObject object,DBHelper dbHelper,boolean addToChangeLog){
        return updateObject(null, object, dbHelper, addToChangeLog);
    }

    /**
     * Returns only the lists whose id is below zero; for stored ids -2, 5 and -1 the result holds
     * -2 and -1. Returns null when hhi_list is empty, and an empty list when rows exist but none
     * has a negative id.
     */
    public ArrayList<List> getNewListArray(){
        ArrayList<List> list=null;
        ArrayList<DBObject> allLists =getObjects("hhi_list", List.class);
        if(allLists!=null&&allLists.size()>0){
            list=new ArrayList<List>();
            for(int i=0;i<allLists.size();i++){
                List storedList=(List)allLists.get(i);
                if(storedList.getId()<0){
                    list.add(storedList);
                }
            }
            if(list!=null)
            {
                System.out.println("ArraYlSI SIZE:"+list.size());
            }

        }
        return list;
    }



    /**
     * Rebuilds the model that a change log entry points to. The entity id chooses the model type
     * and key column, and the entity row id chooses the row. Returns null when that row no longer
     * exists, for example after the row was deleted. An entity id that getDBModel does not map
     * makes getPrimaryKey throw NullPointerException.
     */
    public DBObject getEntityObject(ChangeLog changeLog){
        int entityId=changeLog.getEntityId();

        DBObject object=getDBModel(entityId);
        String whereArgs[] = null;
        int entityRowId=changeLog.getEntityRowId();
        DBHelper dbHelper=new DBHelper();
        String whereClause = object.getPrimaryKey() + "=?";
        whereArgs = new String[]{""+entityRowId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName(object.getTableName());
        selectQuery.setSelection(whereClause);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            object.setDictionary(valueHash.get(0));
        } else {
            object=null;
        }
        return object;
    }

    /**
     * Returns every change log row for the user, or null when there is none.
     */
    public ArrayList<ChangeLog> getChangeLogs(String userId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="userId=?";
        whereArgs = new String[]{userId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_changeLog");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ChangeLog> chLog=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            chLog=new ArrayList<ChangeLog>();
            for(int i=0;i<valueHash.size();i++){
                ChangeLog changelog=new ChangeLog();
                changelog.setDictionary(valueHash.get(i));
                chLog.add(changelog);
            }
        }
        return chLog;
    }

    /**
     * Matches only entity id 110, which getDBModel maps to ItemDetails, and only the logs of
     * userId. listIdField is used as a column name of hhi_changeLog. Returns null when nothing
     * matches.
     */
    public ArrayList<ChangeLog> getChangeLogs(String userId,String listIdField,String listId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        // The placeholders are bound in the order list value, entity id, user id, which matches
        // the order of whereArgs on the next line.
        String selection=listIdField+"=? AND "+ChangeLog.ENTITY_ID+"=? AND userId=?";
        whereArgs = new String[]{listId,""+Entity.ENTITY_TABLE_ITEM_STORE,userId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_changeLog");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ChangeLog> chLog=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0) {
            chLog=new ArrayList<ChangeLog>();
            for(int i=0;i<valueHash.size();i++){
                ChangeLog changelog=new ChangeLog();
                changelog.setDictionary(valueHash.get(i));
                chLog.add(changelog);
            }
        }
        return chLog;
    }

    /**
     * Gives a new, empty model for an entity id, which callers then fill with setDictionary.
     * Unknown ids give null. ENTITY_TABLE_ITEM_STORE maps to ItemDetails, so lookups for that id
     * use the item table and its itemId key. ENTITY_TABLE_TEMPLATE gives InvitationTemplate rather
     * than the Template type that getTemplatesArray builds.
     */
    private DBObject getDBModel(int entityId){
        switch (entityId) {
            case Entity.ENTITY_TABLE_LIST: {
                return new List();
            }
            case Entity.ENTITY_TABLE_BRAND: {
                return new Brand();
            }
            case Entity.ENTITY_TABLE_CATEGORY: {
                return new Category();
            }
            case Entity.ENTITY_TABLE_IMAGE: {
                return new Image();
            }
            case Entity.ENTITY_TABLE_ITEM_DETAILS: {
                return new ItemDetails();
            }
            case Entity.ENTITY_TABLE_PACKAGE: {
                return new PackageType();
            }
            case Entity.ENTITY_TABLE_UNIT_TYPE: {
                return new UnitType();
            }

            case Entity.ENTITY_TABLE_BACKGROUND_IMAGE: {
                return new BackgroundImage();
            }
            case Entity.ENTITY_TABLE_INVITATION: {
                return new Invitation();
            }
            case Entity.ENTITY_TABLE_TEMPLATE: {
                return new InvitationTemplate();
            }
            case Entity.ENTITY_TABLE_ITEM_STORE: {
                return new ItemDetails();
            }
            case Entity.ENTITY_TABLE_STORE: {
                return new Store();
            }
            default: {
                break;
            }

        }
        return null;
    }

    /**
     * Removes every change log row for that entity row and entity id, whichever user wrote it. The
     * delete status from DBHelper is discarded.
     */
    public void deleteChangeLog(String entityRowId,int entityId){
        Log.i(TAG,"###Check delete Change Log ->"+entityRowId+" entity "+entityId);
        DBHelper dbHelper=new DBHelper();
        DeleteQuery query=new DeleteQuery();
        query.setTableName("hhi_changeLog");
        query.setWhereClause(ChangeLog.ENTITY_ROW_ID+"=? AND "+ChangeLog.ENTITY_ID+"=?");
        query.setWhereArgs(new String[]{entityRowId,entityId+""});
        dbHelper.deleteRecords(query);
    }
    /**
     * field is pasted in as a column name, and every log row where it equals value is removed,
     * across all users.
     */
    public void deleteChangeLog(String field,String value){
        Log.i(TAG,"###Check delete Change Log ->"+field+" args "+value);
        DBHelper dbHelper=new DBHelper();
        DeleteQuery query=new DeleteQuery();
        query.setTableName("hhi_changeLog");
        query.setWhereClause(field+"=?");
        query.setWhereArgs(new String[]{value});
        dbHelper.deleteRecords(query);
    }
    /**
     * Removes exactly one log entry, matched by its log id.
     */
    public void deleteChangeLog(ChangeLog changeLog){
        Log.i(TAG,"###Check delete Change Log ->"+changeLog.getDictionary());
        DBHelper dbHelper=new DBHelper();
        DeleteQuery query=new DeleteQuery();
        query.setTableName("hhi_changeLog");
        query.setWhereClause(ChangeLog.LOG_ID+"=?");
        query.setWhereArgs(new String[]{""+changeLog.getLogId()});
        dbHelper.deleteRecords(query);
    }

    /**
     * whereClause is a column name, not a full clause; "=?" is appended to it here. When it is
     * null, no condition or arguments are set on the query, and what DBHelper.deleteRecords then
     * removes is up to DBHelper.
     */
    public void deleteItemStore(String whereClause,String whereArgs){
        DBHelper dbHelper=new DBHelper();
        DeleteQuery query=new DeleteQuery();
        query.setTableName("hhi_item_store");
        if(whereClause!=null)
        {
            query.setWhereClause(whereClause + "=?");
            query.setWhereArgs(new String[]{whereArgs});
        }
        dbHelper.deleteRecords(query);
    }
    public int getItemsCount(int listId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="listId=?";
        whereArgs = new String[]{""+listId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);

        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
        }
        return 0;
    }


    /*********************
     * DELETE RECORD
     ****/

    private boolean deleteObject(DBObject object, DBHelper inDBHelper, ArrayList<Association> inAssociation){
        // Delete with no change log entry; deleteList and deleteObject(DBObject) both use this
        // form.
        return deleteObject(object,inDBHelper,inAssociation,false);
    }

    /**
     * status starts at true, so an object whose primary key value is null returns true without
     * running any delete. A String key value such as "42" is parsed into 42 and bound as "42", and
     * a non-numeric String throws NumberFormatException. Any other type is cast to Integer. The
     * change log entry is written only after a successful delete and only when requested.
     */
    public boolean deleteObject(DBObject object, DBHelper inDBHelper, ArrayList<Association> inAssociation,boolean addToChangeLog){
        boolean status=true;
        DBHelper dbHelper=null;
        if(inDBHelper==null){
            dbHelper=new DBHelper();
        }else{
            dbHelper=inDBHelper;
        }

        String [] whereArgs;
        String key=object.getPrimaryKey();
        int keyValue;

        if(object.getValue(key)!=null){
            if( object.getValue(key) instanceof String){
                keyValue = Integer.parseInt((String)object.getValue(key));
            } else {
                keyValue=(Integer)object.getValue(key);
            }
            String whereClause=key+ "=?";
            whereArgs =new String[]{""+keyValue};
            DeleteQuery deleteQuery=new DeleteQuery();
            deleteQuery.setTableName(object.getTableName());
            deleteQuery.setWhereClause(whereClause);
            deleteQuery.setWhereArgs(whereArgs);
            // Associations are attached only when given; what DBHelper does with them is handled
            // inside deleteRecords.
            if(inAssociation!=null){
                deleteQuery.setAssociationList(inAssociation);
            }

            status= dbHelper.deleteRecords(deleteQuery);


            Log.i(TAG, "Delete Status [" + status + "]");
            if(status && addToChangeLog) {
                 addChangeLogEntry(object,ChangeLog.CHANGE_TYPE_DELETE);
            }
        }
        return status;
    }

    /**
     * Uses a new DBHelper, no associations and no change log entry.
     */
    public boolean deleteObject(DBObject object){
        return deleteObject(object,null,null);
    }
    public boolean deleteItem(DBObject object, DBHelper inDBHelper) {


        // Records a change log entry by default.
        return deleteItem(object,inDBHelper,true);

    }
    /**
     * When addToChangeLog is true, writes the change log entry first, whether or not the delete then
     * succeeds; the delete itself adds no entry. The itemId value must be an Integer or a numeric
     * String, or this throws before anything is written.
     */
    public boolean deleteItem(DBObject object, DBHelper inDBHelper,boolean addToChangeLog) {
        boolean status=true;

        String key="itemId";
        int keyValue;
        if(object.getValue(key) instanceof String){
            keyValue = Integer.parseInt((String)object.getValue(key));
        } else {
            keyValue=(Integer)object.getValue(key);
        }


        if(addToChangeLog){

            addChangeLogEntry(object,ChangeLog.CHANGE_TYPE_DELETE);
        }
        // Delegates to deleteObject(DBObject), which adds no change log entry, so each item delete
        // leaves at most the single entry written above.
        status= deleteObject(object);
        return status;
    }

    /**
     * The change log entry is written before anything else, so it exists even if the delete then
     * fails. It is skipped for the guest user. When at least one hhi_item row carries this listId,
     * a DeleteAssociation for those rows goes along with the list delete through the caller's
     * helper; otherwise a plain delete runs on a new helper. For listId "12" the association names
     * table hhi_item, field listId and value "12".
     */
    public boolean deleteList(DBObject object, DBHelper inDBHelper) {
        boolean status=true;

        String key="listId";
        int keyValue;
        // A String listId is parsed and anything else is cast to Integer. A non-numeric String or
        // another type throws here, before the change log entry is written.
        if(object.getValue(key) instanceof String){
            keyValue = Integer.parseInt((String)object.getValue(key));
        } else {
            keyValue=(Integer)object.getValue(key);
        }
        addChangeLogEntry(object,ChangeLog.CHANGE_TYPE_DELETE);
        // Used only to test whether any item exists. The new ItemDetails absorbs the row, so no
        // caller object is changed.
        DBObject firstItem=getDBObject(new ItemDetails(),"hhi_item", "listId", ""+keyValue);
        if(firstItem!=null){
            DeleteAssociation deleteAssociation=new DeleteAssociation();
            deleteAssociation.setAssociationTableField("listId");
            deleteAssociation.setAssociationTableName("hhi_item");
            deleteAssociation.setAssociationValue(""+keyValue);
            ArrayList<Association> inAssociationList=new ArrayList<Association>();
            inAssociationList.add(deleteAssociation);
            status= deleteObject(object,inDBHelper,inAssociationList);
        }else{
            status= deleteObject(object);
        }

        return status;
    }

    /**
     * Same steps as deleteList(DBObject, DBHelper), except that the change log entry is written
     * only when addChangeLog is true.
     */
    public boolean deleteList(DBObject object, DBHelper inDBHelper,boolean addChangeLog) {
        boolean status=true;

        String key="listId";
        int keyValue;
        if(object.getValue(key) instanceof String){
            keyValue = Integer.parseInt((String)object.getValue(key));
        } else {
            keyValue=(Integer)object.getValue(key);
        }
        if(addChangeLog){

            addChangeLogEntry(object,ChangeLog.CHANGE_TYPE_DELETE);
        }
        DBObject firstItem=getDBObject(new ItemDetails(),"hhi_item", "listId", ""+keyValue);
        if(firstItem!=null){
            DeleteAssociation deleteAssociation=new DeleteAssociation();
            deleteAssociation.setAssociationTableField("listId");
            deleteAssociation.setAssociationTableName("hhi_item");
            deleteAssociation.setAssociationValue(""+keyValue);
            ArrayList<Association> inAssociationList=new ArrayList<Association>();
            inAssociationList.add(deleteAssociation);
            // deleteObject with three arguments adds no change log entry, so the only entry for
            // this delete is the one written above.
            status= deleteObject(object,inDBHelper,inAssociationList);
        }else{
            status= deleteObject(object);
        }

        return status;
    }


    /**************************
     * CHANGE LOG ENTRY
     *****************/

    private boolean addChangeLogEntry(DBObject object, int changeType){
        // Takes the user from the global IListProperties.userId, which must parse as an int or
        // this throws NumberFormatException. The modified date is read from the object's own
        // dictionary under ChangeLog.MODIFIED_DATE and cast to String. The insert goes through a
        // new DBHelper. Returns false for the guest user, otherwise the insert status. For an item
        // with itemId "42", user "7" and an update, the entry holds entity row 42, user 7 and
        // CHANGE_TYPE_UPDATE.
        boolean status=false;
        int userId= Integer.parseInt(IListProperties.userId);
        // -999 marks the guest user, whose changes are not logged
        if(userId!=User.GUEST_USER){
            DBHelper dbHelper=new DBHelper();
            ChangeLog changeLog = new ChangeLog();
            changeLog.setChangedType(changeType);
            changeLog.setEntityId(object.getEntityId());
            changeLog.setUserId(userId);
            changeLog.setModifiedDate((String)object.getValue(ChangeLog.MODIFIED_DATE));
            Log.i(TAG,"primary Key "+object.getValue(object.getPrimaryKey()));
            // A String key such as "42" is parsed to 42 and any other value is cast to Integer. A
            // null key value throws NullPointerException on unboxing, so the object must carry its
            // primary key before it is logged.
            int entityrowid=object.getValue(object.getPrimaryKey()) instanceof String?Integer.parseInt((String)object.getValue(object.getPrimaryKey())):(Integer)object.getValue(object.getPrimaryKey());

            changeLog.setEntityRowId(entityrowid);
            InsertQuery insertQuery = new InsertQuery();
            insertQuery.setTableName(changeLog.getTableName());
            insertQuery.setValuesHash(changeLog.getDictionary());
            status = dbHelper.insertRecord(insertQuery);
        }
        return status;
    }



    /**********************
     * GET ALL VALUES OF TABLE
     *******************/

    public ArrayList<DBObject> getObjects(String tableName,Class cls){
        // Passing null as the user id means no selection, so every row of the table is returned.
        return getObjects(tableName,cls,null);
    }

    /**
     * With a user id, matches rows owned by that user, rows with userId 1, and rows shared to the
     * global IListProperties.userId. The shared test uses the global user rather than inUserId.
     * With a null inUserId every row of the table is returned.
     */
    public ArrayList<DBObject> getListObjects(String tableName,Class cls,String inUserId){
        String whereClause=null;
        String [] whereArgs = null;
        if(inUserId!=null){
            whereClause="userId=? OR userId=? OR sharedTo=?";
            whereArgs = new String[]{""+inUserId,"1",""+IListProperties.userId};
        }
        return getObjects(tableName,cls,whereClause,whereArgs);
    }

    /**
     * Filters on userId only when inUserId is non-null; otherwise every row of the table is
     * returned.
     */
    public ArrayList<DBObject> getObjects(String tableName,Class cls, String inUserId){
        String whereClause=null;
        String [] whereArgs = null;
        if(inUserId!=null){
            whereClause="userId=?";
            whereArgs = new String[]{inUserId};
        }
        return getObjects(tableName,cls,whereClause,whereArgs);
    }

    /**
     * Returns the user's own rows together with the rows whose userId is 1, the same rows that
     * getDefaultAttributeObjects returns.
     */
    public ArrayList<DBObject> getAttributeObjects(String tableName,Class cls, String inUserId){
        String whereClause=null;
        String [] whereArgs = null;
        if(inUserId!=null){
            whereClause="userId=?  OR userId=?";
            whereArgs = new String[]{inUserId,"1"};
        }
        return getObjects(tableName, cls, whereClause, whereArgs);
    }

    /**
     * Returns only rows whose userId is 1.
     */
    public ArrayList<DBObject> getDefaultAttributeObjects(String tableName,Class cls){

        String whereClause="userId=?";
        String [] whereArgs = new String[]{"1"};

        return getObjects(tableName, cls, whereClause, whereArgs);
    }

    /**
     * A null whereClause with null args selects the whole table. cls must be a DBObject type with
     * an accessible no-argument constructor. Rows whose instance cannot be created are skipped
     * after the stack trace is printed, so the list can be shorter than the row count. A class
     * that is not a DBObject throws ClassCastException, which is not caught. Returns null when no
     * row matches.
     */
    public ArrayList<DBObject> getObjects(String tableName,Class cls, String whereClause,String [] whereArgs){
        DBHelper dbHelper=new DBHelper();
        SelectQuery selectQuery = new SelectQuery();
        selectQuery.setTableName(tableName);
        selectQuery.setSelection(whereClause);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<DBObject> arrayList=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0){
            arrayList=new ArrayList<DBObject>();
            DBObject model;
            for(int i=0;i<valueHash.size();i++){
                try {
                    model =(DBObject) cls.newInstance();
                    model.setDictionary(valueHash.get(i));
                    arrayList.add(model);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return arrayList;
    }


    /************VALIDATE STORE *******/
    public boolean isStoreAlreadyMapped(int itemId,int storeId){
        // True when at least one hhi_item_store row pairs this item with this store; addresses the
        // same rows as getMappedItemStore.
        DBHelper dbHelper=new DBHelper();
        String selection="itemId=? AND storeId=?";
        String[] whereArgs=new String[]{""+itemId,""+storeId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item_store");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        Log.i(TAG,"Where Condition  ["+selection+"]  Where Args ["+whereArgs+"]");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG,"store size="+valueHash.size());
        return valueHash.size()>0;
    }

    /************VALIDATE GUEST *******/
    public boolean isGuestAlreadyMapped(String guestMail,int inviationId){
        // True when a guest row already has this exact email for this invitation. A null email
        // becomes the text "null" before binding.
        DBHelper dbHelper=new DBHelper();
        String selection="guestEmail=? AND invitationId=?";
        String[] whereArgs=new String[]{""+guestMail,""+inviationId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_guests");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        Log.i(TAG,"Where Condition  ["+selection+"]  Where Args ["+whereArgs+"]");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG,"store size="+valueHash.size());
        return valueHash.size()>0;
    }

    public ItemStore getMappedItemStore(int itemId,int storeId){
        // Returns the first mapping row for this item and store pair, or null when the two are not
        // mapped.
        DBHelper dbHelper=new DBHelper();
        String selection="itemId=? AND storeId=?";
        String[] whereArgs=new String[]{""+itemId,""+storeId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_item_store");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        Log.i(TAG,"Where Condition  ["+selection+"]  Where Args ["+whereArgs+"]");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG,"store size="+valueHash.size());
        ItemStore store=null;
        if(valueHash.size()>0){
            store = new ItemStore();
            store.setDictionary(valueHash.get(0));
        }
        return store;
    }

    /*GET FILTER ITEMS*/
    public ArrayList<ItemDetails> getFilteredItems(DBObject filter,int listId){
        // The filter's primary key name is used as a column of hhi_item. For a filter with key
        // brandId and value "3", with listId 9, the query selects brandId=? AND listId=? with the
        // arguments "3" and "9". The key value is cast to String, so an Integer value throws
        // ClassCastException. A null filter sets no condition, and every item of every list is
        // returned, because listId is then ignored. Returns null when no rows match.
        DBHelper dbHelper=new DBHelper();
        String condition=null;
        String[] whereArgs=null;
        if(filter!=null){
            condition = filter.getPrimaryKey()+ "=? AND listId=?";
            whereArgs = new String[]{(String) filter.getValue(filter.getPrimaryKey()),""+listId};
        }
        SelectQuery selectQuery = new SelectQuery();
        selectQuery.setTableName("hhi_item");
        selectQuery.setSelection(condition);
        selectQuery.setSelectionArgs(whereArgs);
        Log.i(TAG,"Where Condition  ["+condition+"]  Where Args ["+whereArgs+"]");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        ArrayList<ItemDetails> arrayList=null;
        Log.i(TAG,""+valueHash.size());
        if(valueHash.size()>0){
            arrayList=new ArrayList<ItemDetails>();
            ItemDetails item;
            for(int i=0;i<valueHash.size();i++){
                item =new ItemDetails();
                item.setDictionary(valueHash.get(i));
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Despite its name, this reads a Store row from hhi_store by storeId and returns null when
     * there is none.
     */
    public Store getItemStore(int storeId){
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="storeId=?";
        whereArgs = new String[]{""+storeId};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_store");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Store store=null;
        Log.i(TAG, "" + valueHash.size());
        if(valueHash.size()>0){
            store=new Store();
            store.setDictionary(valueHash.get(0));
        }
        return store;
    }

    /**
     * True when the global current user has no store with exactly this name. Stores owned by other
     * users, including userId 1, are not checked.
     */
    public boolean isUniqueStore(String storeName) {
        DBHelper dbHelper=new DBHelper();
        String whereArgs[] = null;
        String selection="userId=? AND storeName=?";
        whereArgs = new String[]{IListProperties.userId,storeName};
        SelectQuery selectQuery=new SelectQuery();
        selectQuery.setTableName("hhi_store");
        selectQuery.setSelection(selection);
        selectQuery.setSelectionArgs(whereArgs);
        Log.i(TAG,"Where Condition  ["+selection+"]  Where Args ["+whereArgs+"]");
        ArrayList<HashMap<String, Object>> valueHash= dbHelper.selectRecords(selectQuery);
        Log.i(TAG,"store size="+valueHash.size());
        return valueHash.size()<=0;
    }

    public ArrayList<ItemDetails>getFilteredArray(ArrayList<FilterCategory> filterArray,String listId){
        // Builds one SQL string in which each filter category adds a group of its selected values
        // joined by OR, and the groups are joined to the list condition by AND. For category
        // brandId with ids 3 and 5 selected, the result is listId=?  AND(  (brandId =?) OR
        // (brandId =?)) with the arguments listId, "3" and "5". Each ? is appended in step with
        // its argument, which keeps the positions aligned.
        String query="SELECT *from hhi_item where listId=? ";
        ArrayList<String>whereArgs=new ArrayList<String>();
        whereArgs.add(listId);
        if(filterArray!=null&&filterArray.size()>0){
            for (FilterCategory filterCategory:filterArray){
                // The category's where condition is pasted in as a column name, or matched against
                // "storeId" to choose the store subqueries.
                String category=filterCategory.getWhereCondition();

                ArrayList<FilterItem> itemArray= filterCategory.getListOfFilterItems();
                if(itemArray!=null&&itemArray.size()>0){

                    // Only selected filter items count. A category with nothing selected adds no
                    // group at all, so it does not narrow the result.
                    ArrayList<String> selectedIdList=new ArrayList<String>();
                    for(FilterItem item:itemArray){
                        if(item.isSelected())
                        {
                            selectedIdList.add(item.getId()+"");
                        }
                    }

                    for(int i = 0; i<selectedIdList.size(); i++){
                        if(i==0){
                            query+=" AND(";
                        }else{
                            query+=" OR";
                        }
                        if(category.equals("storeId")){
                            // -998 selects items that have no store mapped
                            if(Integer.valueOf(selectedIdList.get(i))==Constants.NOT_SET_ID)
                            {
                                // This subquery has its own listId placeholder, so the list id is
                                // bound a second time at this position.
                                query+="(itemId in(SELECT itemId from hhi_item  where listId=? and itemId not in (select itemId from hhi_item_store)))";
                                whereArgs.add(listId);
                            }else{
                                // Matches items mapped to the chosen store in hhi_item_store; the
                                // outer listId=? keeps the result within the list.
                                query+="(itemId in(select itemId from hhi_store store join hhi_item_store itemStore on Store.storeId=itemStore.storeId where store.storeId =?))";
                                whereArgs.add(selectedIdList.get(i));
                            }

                        }else{
                            whereArgs.add(selectedIdList.get(i));
                            query+= "  (" +category+" =?)";
                        }
                        // Closes the bracket that was opened at the first selected id of this
                        // category.
                        if(i==selectedIdList.size()-1){
                            query+=")";
                        }
                    }


                }
            }
        }
        // Copies the arguments into an array in the order they were added, which is the same order
        // as their placeholders.
        String args[]=new String[whereArgs.size()];
        for(int i=0;i<args.length;i++){
            args[i]=whereArgs.get(i);
        }
        DBHelper dbHelper=new DBHelper();

        Log.i(TAG, "####Query " + query + "");

        Cursor cursor =dbHelper.executeRawQuery(query, args);

        ArrayList<ItemDetails>itemArray=new ArrayList<ItemDetails>();
        while (cursor.moveToNext()) {
            HashMap<String, Object> valueHash = new HashMap<String, Object>();
            // Column names are paired with cursor values by position, so the order getColumns
            // gives for hhi_item must match the column order of SELECT *.
            String [] columns=dbHelper.getColumns("hhi_item");
            for(int j=0;j<columns.length;j++){
                String key=columns[j];
                // Blob columns are kept as byte arrays and every other type is read as a String,
                // so numbers reach the dictionary as text.
                Object  value= cursor.getType(j) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(j) : cursor.getString(j);
                valueHash.put(key,value);
            }
            ItemDetails itemDetails=new ItemDetails();
            itemDetails.setDictionary(valueHash);
            // Unlike the other item readers, each row here also goes through loadValues and
            // loadImages before it is added.
            itemDetails.loadValues();
            itemDetails.loadImages();
            itemArray.add(itemDetails);
        }


        cursor.close();

        // Returns an empty list, never null, when no item matches.
        return itemArray;

    }

    /**
     * The entity id chooses which distinct name column is read for the items of one list.
     * Category, package type and brand names come from a join on the item's own foreign key, and
     * store names come through hhi_item_store. The names are sorted in natural String order, which
     * is case-sensitive, so "milk", "Bread" and "apple" become "Bread", "apple", "milk".
     */
    public ArrayList<String> getAttributeNames(int category,int listId){
        String query=null;
        switch (category){
            case Entity.ENTITY_TABLE_CATEGORY:
                query="select distinct categoryname from hhi_category a join hhi_item b on b.categoryid=a.categoryid where b.listid=?";
                break;
            case Entity.ENTITY_TABLE_PACKAGE:
                query="select distinct packagename from hhi_packagetype a join hhi_item b on b.packageid=a.packageid where b.listid=?";
                break;
            case Entity.ENTITY_TABLE_BRAND:
                query="select distinct brandname from hhi_brand a join hhi_item b on b.brandid=a.brandid where b.listid=?";
                break;
            case Entity.ENTITY_TABLE_STORE:
                // Stores are reached through item-to-store mappings, so a store appears only when
                // at least one item of the list is mapped to it.
                query="select distinct storename from hhi_store where storeid in(select storeid from hhi_item_store s join hhi_item i on s.itemid=i.itemid where i.itemid in (select itemid from hhi_item where listid=?))";
                break;
        }

        String []args=new String [] {""+listId};
        DBHelper dbHelper=new DBHelper();
        Cursor cursor=dbHelper.executeRawQuery(query,args);
        ArrayList<String>nameArray=new ArrayList<String>();
        while (cursor.moveToNext()){
            String value=cursor.getString(0);
            nameArray.add(value);
        }
        Collections.sort(nameArray);
        cursor.close();
        return nameArray;
    }

    /**
     * For each store mapping of the item, looks up the store rows with that storeId and collects
     * their names in mapping order. An item mapped twice to the same store lists that name twice.
     * Returns an empty list when the item has no mappings.
     */
    public ArrayList<String> getStoreNames(int itemId){
        ArrayList<String> storeNames=new ArrayList<String>();
        ArrayList<ItemStore> itemMapArray = getItemStoreArray("itemId",""+itemId);
        if(itemMapArray!=null&&itemMapArray.size()>0){
            for (ItemStore itemMap:itemMapArray){
                ArrayList<Store> storeArray = DBHandler.getInstance().getStoreArray("storeId",""+itemMap.getStoreId());
                if(storeArray!=null&&storeArray.size()>0) {
                    for(Store store:storeArray) {
                        storeNames.add(store.getName());
                    }
                }
            }
        }
        return storeNames;

    }

    /**
     * Maps each listId to the number of its items whose quantity is above zero. Only lists owned
     * by the global user, shared to that user, or owned by userId 1 are counted. Lists without
     * such items are absent from the map. For list 4 with item quantities 2, 0 and 1 the map holds
     * "4" to "2", with key and count both as text.
     */
    public HashMap<String,String> getShopingCount(){
        String query="select list.listid,count(itemid) ShoppingCount from hhi_list list join hhi_item item on list.listid=item.listid where (list.userId=? or list.sharedTo=? or list.userId=? ) and item.quantity >0 group by list.listId";
        String [] args = new String[]{""+IListProperties.userId,""+IListProperties.userId,""+"1"};
        DBHelper dbHelper=new DBHelper();
        Cursor cursor=dbHelper.executeRawQuery(query, args);
        HashMap<String,String> countMap=new HashMap<String, String>();
        while (cursor.moveToNext()){
            String listId=cursor.getString(0);
            String count=cursor.getString(1);
            countMap.put(listId,count);
            Log.i(TAG, "######List id " + listId + " Count " + count);
        }
        cursor.close();
        return countMap;
    }

    /**
     * Fills the shared DataHelper.listImageMap with one image path per list, keyed by listId as
     * text. The offlineURL column is used when it is not null, and imagePath otherwise. GROUP BY
     * item.listId keeps one row per list, and which image row that is depends on the database.
     */
    public void loadListImages() {
        try{
            DBHelper dbHelper= new DBHelper();
            Cursor cursor;
            // The guest branch uses the guest id that addChangeLogEntry also tests for, plus
            // userId 1, and leaves out shared lists. The other branch adds lists shared to the
            // current user.
            if(IListProperties.guestUser){
                String queryForList = "select list.listId, case when image.offlineURL is null then image.imagePath else image.offlineURL end as imageURL from hhi_item as item inner join hhi_image as image on item.itemId=image.itemId inner join hhi_list as list on item.listId = list.listId where list.userId = ? or list.userId=? GROUP BY item.listId";
                String[] whereArgs = new String[]{"-999","1"};
                cursor = dbHelper.executeRawQuery(queryForList, whereArgs);
            }else{
                String queryForList = "select list.listId, case when image.offlineURL is null then image.imagePath else image.offlineURL end as imageURL from hhi_item as item inner join hhi_image as image on item.itemId=image.itemId inner join hhi_list as list on item.listId = list.listId where list.userId = ? or list.userId=? or list.sharedTo=? GROUP BY item.listId";
                String[]whereArgs=new String[]{"1",IListProperties.userId,IListProperties.userId};
                cursor =dbHelper.executeRawQuery(queryForList,whereArgs);

            }
            // The map is cleared only when the query returns rows, so an empty result leaves the
            // earlier entries in place.
            if(cursor.getCount()>0){
                DataHelper.getInstance().listImageMap.clear();
            }
            while (cursor.moveToNext()){
                String listId=cursor.getString(0);
                String imagePath=cursor.getString(1);
                DataHelper.getInstance().listImageMap.put(listId,imagePath);
                Log.i(TAG,"#### Key ["+listId+"] Value ["+imagePath+"]");
            }
            Log.i(TAG,"Image Map ->"+DataHelper.getInstance().listImageMap);
            cursor.close();
        }catch (Exception ex){
        }


    }
}
