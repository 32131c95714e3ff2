/*
 * Keeps a local database in step with a web service from a bound, sticky Android service. A Timer
 * posts to a main-thread Handler, which runs updateAttributes: it reads the pending change logs,
 * sorts them into request maps by change type and table, and sends at most one upload request per
 * pass. onWebRequestCompleted clears the logs each response confirms, moves rows from sent ids to
 * server ids, and posts to the Handler again, so uploads drain one kind per pass. When a pass has
 * nothing to send, a chain of downloads fetches lists, items and images in turn, writes them to
 * the database and ends with a refresh broadcast. The delete and update maps, the item-id set and
 * the item-store payload are fields because the response handler reads what the sending pass
 * built.
 */
package com.telvonix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telvonix.database.DBHandler;
import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.ChangeLog;
import com.telvonix.model.DBObject;
import com.telvonix.model.Entity;
import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.ItemStore;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.Syncable;
import com.telvonix.model.UnitType;
import com.telvonix.parseresult.AddAtributeParseResult;
import com.telvonix.parseresult.AddItemParseResult;
import com.telvonix.parseresult.AttributesParseResult;
import com.telvonix.parseresult.CloneImageParseResult;
import com.telvonix.parseresult.ImageSyncParseResult;
import com.telvonix.parseresult.ItemAndImageParseResult;
import com.telvonix.parseresult.ItemsParseResult;
import com.telvonix.util.DataHelper;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;
import com.telvonix.weblayer.DataConnection;
import com.telvonix.weblayer.Response;
import com.telvonix.weblayer.WebServiceCallback;
import com.telvonix.weblayer.WebServiceTask;
import com.telvonix.weblayer.request.AddAttributeRequest;
import com.telvonix.weblayer.request.AddItemRequest;
import com.telvonix.weblayer.request.AttributesRequest;
import com.telvonix.weblayer.request.CloneImageRequest;
import com.telvonix.weblayer.request.DeleteImageRequest;
import com.telvonix.weblayer.request.DeleteItemsRequest;
import com.telvonix.weblayer.request.DeleteListsRequest;
import com.telvonix.weblayer.request.GetSharedListRequest;
import com.telvonix.weblayer.request.ImageSyncRequest;
import com.telvonix.weblayer.request.ItemRequest;
import com.telvonix.weblayer.request.SharedImageRequest;
import com.telvonix.weblayer.request.SharedItemAndImageRequest;
import com.telvonix.weblayer.request.SharedItemRequest;
import com.telvonix.weblayer.request.UpdateAttributeRequest;
import com.telvonix.weblayer.request.UpdateItemRequest;
import com.telvonix.weblayer.request.UpdateItemStoreRequest;
import com.dorvidex.database.DBHelper;
import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request this service sends names the service as its WebServiceCallback. All replies,
 * uploads and downloads alike, therefore arrive at onWebRequestCompleted, which tells them apart
 * by the identifier string given to each request.
 */
public class UpdateService extends Service implements WebServiceCallback{
    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * Milliseconds in one minute. startTimerShedule multiplies the configured interval by it, so
     * an interval of "5" gives a period of 5 * 60000 = 300000 ms.
     */
    private int TIMER_VALUE = 60 * 1000;
    
    /**
     * Interval in minutes, as text. The "1" default is replaced by
     * IListProperties.updateTimeInterval each time startTimerShedule runs.
     */
    private String updateTime = "1";
    /**
     * Timer of the running schedule. It is null before the first start and again after
     * stopTimerShedule.
     */
    Timer updateTimer;
    /**
     * JSON body built by sendItemStoreMap for the item-store request. The item-store response
     * checks it for null before clearing logs and then resets it.
     */
    JSONObject itemStoreContent;
    
    /**
     * Maps built by the pass that sent the last request of each kind, keyed by entity key, such as
     * "items" or "images". Each pass replaces them. The matching response reads them to learn
     * which change logs to clear, then sets its own map to null.
     */
    HashMap<String, Object> deleteMap = null;
    HashMap<String, Object> deleteItemMap = null;
    HashMap<String, Object> deleteImageMap = null;
    HashMap<String, Object> updateMap = null;
    HashMap<String, Object> updateItemMap = null;
    
    /**
     * Ids of items whose item-store rows have changed. A pass does not reset it, so ids gather
     * across passes until the item-store response sets it back to null.
     */
    Set<Integer> itemIds = null;
    /**
     * The change logs read by the pass that sent the item-store request in flight. Its response
     * clears the 110 logs among them alone.
     */
    ArrayList<ChangeLog> itemStoreLogs = null;
    /**
     * Task of the running schedule; it only posts to handler. It is paired with updateTimer and
     * nulled with it.
     */
    TimerTask timerTask;
    
    /**
     * Returned from onBind. A client in the same process calls getService on it to reach
     * startTimerShedule, stopTimerShedule and loadDefaultData directly.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * A Handler built without a Looper binds to the thread that creates it. The service is created
     * on the main thread, so every pass posted here runs there. handleMessage ignores msg.what:
     * the Timer posts 0 and responses post 1, and either one starts a full pass.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            updateAttributes();
        }
    };
    
    /**
     * Sends the list-refresh broadcast from the main thread. Only the last download in the chain,
     * the shared image sync, posts to it.
     */
    final Handler broadCastHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent() ;
            intent.setAction("com.telvonix.action.resfresh.list");
            sendBroadcast(intent);
        }
    };

    /**
     * Gives a client bound in the same process the service instance itself.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Only logs and returns START_STICKY. The timer is not started here; a bound client has to
     * call startTimerShedule.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The interval is read as whole minutes. A non-numeric value makes Integer.parseInt throw. A
     * zero or negative period makes scheduleAtFixedRate throw IllegalArgumentException. The fields
     * hold only the latest Timer and task, so call stopTimerShedule before starting again.
     */
    public void startTimerShedule() {
        this.updateTime = IListProperties.updateTimeInterval;
        int period = Integer.parseInt(updateTime) * TIMER_VALUE;
        
        updateTimer = new Timer();
        timerTask = new TimerTask() {
            // Runs on the Timer's own thread. It only posts to handler, so the pass itself runs on
            // the main thread, one message at a time.
            public void run() {
                // post a message to the handler
                handler.sendEmptyMessage(0);
            }
        };

        // A delay of 0 runs the first pass at once. Later passes follow every period milliseconds,
        // measured from the scheduled start times.
        updateTimer.scheduleAtFixedRate(timerTask, 0, period);
    }

    /**
     * Nothing is cancelled unless both references are set. Nulling them lets a later
     * startTimerShedule build a fresh Timer, since a cancelled Timer cannot schedule again.
     */
    public void stopTimerShedule() {
        if(timerTask != null && updateTimer != null){
            timerTask.cancel();
            updateTimer.cancel();
            updateTimer = null;
            timerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the schedule so the Timer posts no more passes after the service is gone.
        stopTimerShedule();
    }
    
    /**
     * Starts the download chain directly. It neither reads change logs nor sends uploads.
     */
    public void loadDefaultData() {
        loadDefaultList();
    }
    
    /**
     * Builds itemStoreContent from itemIds and returns true if a payload was made. For each id it
     * reads the item's item-store rows and lists their store ids as strings. For example, item 7
     * with rows for stores 3 and 5 gives {"itemStores":{"7":["3","5"]},"appId":...}. An item with
     * no rows is left out, yet a non-empty itemIds still returns true even if every item is left
     * out. A null or empty set, or any exception while building, returns false, and then no
     * item-store request goes out.
     */
    private boolean sendItemStoreMap(){
      
      if(itemIds != null && itemIds.size() > 0){
          Iterator<Integer> iterator = itemIds.iterator();
          try{
              itemStoreContent = new JSONObject();
              JSONObject itemObject = new JSONObject();
              
              while(iterator.hasNext()){
                  Integer itemid = iterator.next();
                  String itemIdKey = itemid.toString();
                  // Rows are read from the database when the request is built. The payload
                  // therefore carries each item's current store set, not the single change that
                  // was logged.
                  ArrayList<ItemStore> itemStoreArray = DBHandler.getInstance().getItemStoreArray("itemId", itemIdKey);
                  if(itemStoreArray != null && itemStoreArray.size() > 0){
                      
                      JSONArray storeArray = new JSONArray();
                      
                      for(ItemStore itemStore : itemStoreArray){
                          int storeId = itemStore.getStoreId();
                          storeArray.put(""+storeId);
                      }
                      
                      itemObject.put(itemIdKey, storeArray);
                  }
              }
              
              itemStoreContent.put("itemStores", itemObject);
              itemStoreContent.put("appId", IListProperties.appid);
              
              
              return true;
          }catch(Exception e){
              
          }
      }
      
      return false;
    }

    /**
     * Runs one upload pass. It returns false only when there is no connection, and then sends
     * nothing; otherwise it returns true. All of the user's change logs are sorted into maps. The
     * first non-empty kind is sent, in this order: attribute adds, item adds, image adds,
     * attribute updates, item updates, item stores, attribute deletes, image deletes, item
     * deletes. If nothing is sent, the download chain starts instead.
     */
    @SuppressWarnings("unchecked")
    public boolean updateAttributes(){
        boolean status = false;
        
        if(!DataConnection.checkInternet(getApplicationContext())){
            return status;
        }
        
        status = true;
        
        // Logs that are not sent in this pass are not deleted. The next pass reads them again and
        // rebuilds the kinds that are lower in the order.
        ArrayList<ChangeLog> newList = DBHandler.getInstance().getChangeLogs(IListProperties.userId);
        boolean sendingRequest = false;
        if (newList != null && newList.size() > 0) {
            // Store into hashmap
            HashMap<String, Object> addAttributeRequestMap = new HashMap<String, Object>();
            HashMap<String, Object> addItemRequestMap = new HashMap<String, Object>();
            HashMap<String, Object> addImageRequestMap = new HashMap<String, Object>();
            
            deleteMap = new HashMap<String, Object>();
            deleteItemMap = new HashMap<String, Object>();
            deleteImageMap = new HashMap<String, Object>();
            updateMap = new HashMap<String, Object>();
            updateItemMap = new HashMap<String, Object>();

            // Changed types: 200 add, 201 delete, 202 update.
            // Entity ids: 100 list, 101 brand, 102 category, 103 image,
            // 104 item, 105 package, 106 unit, 110 item store map, 111 store.
            for (ChangeLog log : newList) {
                // Looks up the row a log refers to. Insert and update logs whose row is gone are
                // dropped below. Delete logs do not use it.
                DBObject entity = DBHandler.getInstance().getEntityObject(log);

                // Each add map holds one list of sync value maps per syncable key. Two new rows
                // with the same key become two entries in one list.
                if (log.getChangedType() == ChangeLog.CHANGE_TYPE_INSERT) {

                    if (entity == null) {
                        // A new row that no longer exists has nothing to upload. Its log is
                        // removed so it does not come back on every pass.
                        DBHandler.getInstance().deleteChangeLog(log);
                        continue;
                    }

                    String key = ((Syncable)entity).getSyncableKey();
                    int entityid = log.getEntityId();
                    
                    // The six attribute tables (lists, categories, packages, brands, units,
                    // stores) share one add request. Items and images have a request each.
                    if (entityid == Entity.ENTITY_TABLE_LIST
                            || entityid == Entity.ENTITY_TABLE_CATEGORY
                            || entityid == Entity.ENTITY_TABLE_PACKAGE
                            || entityid == Entity.ENTITY_TABLE_BRAND
                            || entityid == Entity.ENTITY_TABLE_UNIT_TYPE
                            || entityid == Entity.ENTITY_TABLE_STORE) {

                        ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) addAttributeRequestMap.get(key);

                        if (mapArray == null) {
                            mapArray = new ArrayList<HashMap<String, Object>>();
                        }

                        mapArray.add(((Syncable)entity).getSyncValueMap());
                        addAttributeRequestMap.put(key, mapArray);

                    } else if (entityid == Entity.ENTITY_TABLE_ITEM_DETAILS) {
                        ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) addItemRequestMap.get(key);

                        if (mapArray == null) {
                            mapArray = new ArrayList<HashMap<String, Object>>();
                        }

                        // listId may be stored as a String or an Integer, so both forms are read
                        // into an int.
                        int listId = 0;
                        if(entity.getValue("listId") instanceof String){
                            listId = Integer.parseInt((String) entity.getValue("listId"));
                        }else{
                            listId = (Integer) entity.getValue("listId");
                        }
                        
                        // An item whose listId is not positive is held back. Its log stays, so a
                        // later pass reads it again, after a list-add response may have rewritten
                        // its listId to the server's id.
                        if (listId > 0) {
                            mapArray.add(((Syncable)entity).getSyncValueMap());
                            addItemRequestMap.put(key, mapArray);
                        }

                    } else if (entityid == Entity.ENTITY_TABLE_IMAGE) {
                        ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) addImageRequestMap.get(key);
                        if (mapArray == null) {
                            mapArray = new ArrayList<HashMap<String, Object>>();
                        }

                        // Same rule as for items: only images whose itemId is positive are sent,
                        // and the rest keep their logs. An item-add response rewrites the itemId
                        // of the item's images.
                        int itemid = 0;
                        
                        if(entity.getValue("itemId") instanceof String){
                            itemid = Integer.parseInt((String) entity.getValue("itemId"));
                        }else{
                            itemid = (Integer) entity.getValue("itemId");
                        }
                        
                        if (itemid > 0) {
                            mapArray.add(((Syncable)entity).getSyncValueMap());
                            addImageRequestMap.put(key, mapArray);
                        }
                    }
                    
                } else if (log.getChangedType() == ChangeLog.CHANGE_TYPE_DELETE) {

                    // Delete logs are grouped by the log's own entity key and row id, because the
                    // row itself is already gone from the database.
                    String entityKey = log.getEntityKey();
                    int entityid = log.getEntityId();

                    // A log without an entity key cannot be placed in a map. It is skipped but
                    // kept.
                    if (entityKey == null) {
                        continue;
                    }

                    if (entityid == Entity.ENTITY_TABLE_LIST
                            || entityid == Entity.ENTITY_TABLE_CATEGORY
                            || entityid == Entity.ENTITY_TABLE_PACKAGE
                            || entityid == Entity.ENTITY_TABLE_BRAND
                            || entityid == Entity.ENTITY_TABLE_UNIT_TYPE
                            || entityid == Entity.ENTITY_TABLE_STORE) {
                        
                        ArrayList<String> deleteArray = (ArrayList<String>) deleteMap.get(entityKey);

                        if (deleteArray == null) {
                            deleteArray = new ArrayList<String>();
                        }
                        
                        // A negative row id is never sent to the server; only its log is deleted.
                        // The array is stored only after this check, so such a log adds no empty
                        // entry to the map.
                        if(log.getEntityRowId() < 0){
                            DBHandler.getInstance().deleteChangeLog(log);
                            continue;
                        }
                        
                        // Row ids travel as strings, so row 15 is sent as "15".
                        // deleteChangeLogonUpdate later clears the logs by these same strings.
                        deleteArray.add(""+log.getEntityRowId());
                        deleteMap.put(entityKey, deleteArray);
                    } else if(entityid == Entity.ENTITY_TABLE_ITEM_DETAILS){
                        ArrayList<String> deleteItemArray = (ArrayList<String>) deleteItemMap.get(entityKey);

                        if (deleteItemArray == null) {
                            deleteItemArray = new ArrayList<String>();
                        }

                        if(log.getEntityRowId() < 0){
                            DBHandler.getInstance().deleteChangeLog(log);
                            continue;
                        }
                        
                        // Item deletes have their own request. Its response reads these ids back
                        // under the key "items".
                        deleteItemArray.add(""+log.getEntityRowId());
                        deleteItemMap.put(entityKey, deleteItemArray);
                        
                    } else if(entityid == Entity.ENTITY_TABLE_IMAGE){
                        ArrayList<String> deleteImageArray = (ArrayList<String>) deleteImageMap.get(entityKey);

                        if (deleteImageArray == null) {
                            deleteImageArray = new ArrayList<String>();
                        }

                        if(log.getEntityRowId() < 0){
                            DBHandler.getInstance().deleteChangeLog(log);
                            continue;
                        }
                        
                        // The image-delete response reads these ids back under the key "images".
                        deleteImageArray.add(""+log.getEntityRowId());
                        deleteImageMap.put(entityKey, deleteImageArray);
                    } 
                } else if (log.getChangedType() == ChangeLog.CHANGE_TYPE_UPDATE) {
                    
                    // An update whose row no longer exists has nothing to send. The log is dropped
                    // along with it.
                    if (entity == null) {
                        Log.i(TAG, "###Check deleting .."+log.getEntityId());
                        DBHandler.getInstance().deleteChangeLog(log);
                        continue;
                    }
                    
                    String key = ((Syncable)entity).getSyncableKey();
                    int entityid = log.getEntityId();

                    if (entityid == Entity.ENTITY_TABLE_LIST
                            || entityid == Entity.ENTITY_TABLE_CATEGORY
                            || entityid == Entity.ENTITY_TABLE_PACKAGE
                            || entityid == Entity.ENTITY_TABLE_BRAND
                            || entityid == Entity.ENTITY_TABLE_UNIT_TYPE
                            || entityid == Entity.ENTITY_TABLE_STORE) {

                        // Update maps hold the full sync value map of each row, not just its id.
                        // The update response reads each map's id field, such as "listId", to find
                        // the log to clear.
                        ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) updateMap.get(key);

                        if (mapArray == null) {
                            mapArray = new ArrayList<HashMap<String, Object>>();
                        }

                        mapArray.add(((Syncable)entity).getSyncValueMap());
                        updateMap.put(key, mapArray);

                    } else if (entityid == Entity.ENTITY_TABLE_ITEM_DETAILS) {
                        // The item-update response reads these maps under "items" and clears logs
                        // by each map's "itemId".
                        ArrayList<HashMap<String, Object>> mapArray = (ArrayList<HashMap<String, Object>>) updateItemMap.get(key);

                        if (mapArray == null) {
                            mapArray = new ArrayList<HashMap<String, Object>>();
                        }

                        mapArray.add(((Syncable)entity).getSyncValueMap());
                        updateItemMap.put(key, mapArray);

                    } else if (entityid == Entity.ENTITY_TABLE_ITEM_STORE){
                        if(itemIds == null){
                            itemIds = new HashSet<Integer>();
                        }
                        
                        int itemId = ((ItemDetails) entity).getId();
                        itemIds.add(itemId);
                    } 
                }
            }
            
            // Only the first non-empty kind below is sent. Branches that add "appId" do so after
            // their emptiness check, so the key never makes an otherwise empty map count as
            // non-empty.
            if(addAttributeRequestMap.size() > 0){
                Log.i(TAG, "###Check sendign attribute request");
                sendingRequest = true;
                AddAttributeRequest addAttributeRequest = new AddAttributeRequest(
                        "Request add attribute");
                addAttributeRequest.setBackgroundMode(true);
    
                addAttributeRequestMap.put("appId", IListProperties.appid);
                
                addAttributeRequest.setContent(addAttributeRequestMap);
    
                // The service is the task's context and its listener. The reply comes back to
                // onWebRequestCompleted under the identifier given to the request, here "Request
                // add attribute".
                WebServiceTask webServiceTask = new WebServiceTask(this, addAttributeRequest);
    
                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if(addItemRequestMap.size() > 0){
                Log.i(TAG, "###Check sendign item request");
                sendingRequest = true;
                AddItemRequest addItemRequest = new AddItemRequest(
                        "Request add item");
                addItemRequest.setBackgroundMode(true);
    
                addItemRequestMap.put("appId", IListProperties.appid);
                
                addItemRequest.setContent(addItemRequestMap);
    
                WebServiceTask webServiceTask = new WebServiceTask(this, addItemRequest);
    
                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if(addImageRequestMap.size() > 0){
                Log.i(TAG, "###Check sendign item image request");
                sendingRequest = true;
                CloneImageRequest addImageRequest = new CloneImageRequest(
                        "Request Add Image");
                addImageRequest.setBackgroundMode(true);
                
                addImageRequestMap.put("appId", IListProperties.appid);
                
                addImageRequest.setContent(addImageRequestMap);
    
                WebServiceTask webServiceTask = new WebServiceTask(this, addImageRequest);
    
                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if(updateMap.size() > 0) {
                Log.i(TAG, "###Check sendign update request");
                sendingRequest = true;
                UpdateAttributeRequest updateAttributeRequest = new UpdateAttributeRequest(
                        "Request update attribute");
                
                updateAttributeRequest.setBackgroundMode(true);
                updateMap.put("appId", IListProperties.appid);
                
                updateAttributeRequest.setContent(updateMap);
    
                WebServiceTask webServiceTask = new WebServiceTask(this, updateAttributeRequest);
    
                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            }  else if(updateItemMap.size() > 0) {
                
                Log.i(TAG, "###Check sendign updateItemMap request");
                sendingRequest = true;
                UpdateItemRequest updateItemRequest = new UpdateItemRequest(
                        "Request Update Items");

                updateItemRequest.setBackgroundMode(true);
                updateItemMap.put("appId", IListProperties.appid);
                updateItemRequest.setContent(updateItemMap);

                WebServiceTask webServiceTask = new WebServiceTask(this,
                        updateItemRequest);

                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if(sendItemStoreMap()){
                sendingRequest = true;
                Log.i(TAG, "###Check sendign item store request");
                UpdateItemStoreRequest updateItemStoreRequest = new UpdateItemStoreRequest(
                        "Request Update Itemstore");

                updateItemStoreRequest.setBackgroundMode(true);
                updateItemStoreRequest.setJsonObject(itemStoreContent);
                itemStoreLogs = newList;

                WebServiceTask webServiceTask = new WebServiceTask(this,
                        updateItemStoreRequest);

                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if (deleteMap.size() > 0) {
                sendingRequest = true;
                DeleteListsRequest deleteRequest = new DeleteListsRequest(
                        "Request delete list");

                deleteRequest.setBackgroundMode(true);
                deleteRequest.setContent(deleteMap);

                WebServiceTask webServiceTask = new WebServiceTask(this,
                        deleteRequest);

                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
            } else if (deleteImageMap.size() > 0) {
                sendingRequest = true;
                DeleteImageRequest deleteRequest = new DeleteImageRequest(
                        "Request delete image");

                deleteRequest.setBackgroundMode(true);
                deleteImageMap.put("appId", IListProperties.appid);
                deleteRequest.setContent(deleteImageMap);

                WebServiceTask webServiceTask = new WebServiceTask(this,
                        deleteRequest);

                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
                
            } else if (deleteItemMap.size() > 0) {
                sendingRequest = true;
                DeleteItemsRequest deleteRequest = new DeleteItemsRequest(
                        "Request Delete Items");

                deleteRequest.setBackgroundMode(true);
                deleteRequest.setContent(deleteItemMap);

                WebServiceTask webServiceTask = new WebServiceTask(this,
                        deleteRequest);

                webServiceTask.setCallBackListener(UpdateService.this);
                webServiceTask.execute();
            }
        }
        
        // If there are no logs, or none that led to a request (for example all dropped or held
        // back), the pass becomes a download. loadDefaultList starts the chain that fetches server
        // data.
        if(!sendingRequest){
            loadDefaultList();
        }
        
        return status;
    }
    
    /**
     * First link of the download chain. Its response stores the attributes and requests the shared
     * list. That leads in turn to items, shared items, images and shared images, and the chain
     * ends with the refresh broadcast.
     */
    private void loadDefaultList() {
        AttributesRequest attributeRequest = new AttributesRequest(
                "Default_List_Request");
        attributeRequest.setBackgroundMode(true);
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, attributeRequest);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }
    
    /**
     * Second link, requested after the default-list response. The item-delete response also
     * requests it directly.
     */
    private void loadSharedList(){
        GetSharedListRequest sharedattributeRequest = new GetSharedListRequest("Request Shared List");
        sharedattributeRequest.setBackgroundMode(true);
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, sharedattributeRequest);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }

    /**
     * Third link, requested after the shared-list response. Its result replaces item rows and
     * item-store sets.
     */
    private void updateItems(){
        ItemRequest itemRequest = new ItemRequest("Items_Request");
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, itemRequest);
        itemRequest.setBackgroundMode(true);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }
    
    /**
     * Fourth link. It uses the same item handling as updateItems and leads on to the image sync.
     */
    private void updateSharedItems(){
        SharedItemRequest itemRequest = new SharedItemRequest("Request Shared Items");
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, itemRequest);
        itemRequest.setBackgroundMode(true);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }
    
    /**
     * Requests the items and images of lists that are new in the shared-list result, by sending
     * their ids. It runs beside the main chain. Its response only inserts and starts no further
     * request. With no new lists, nothing is sent.
     */
    private void updateSharedItemAndImages(AttributesParseResult parseResult){
        ArrayList<List> array = parseResult.getNewListArray();
        
        if(array != null && array.size() > 0){
            
            ArrayList<Integer> listIds = new ArrayList<Integer>();
            
            for(List list : array){
                int id = list.getId();
                listIds.add(id);
            }
            
            SharedItemAndImageRequest itemRequest = new SharedItemAndImageRequest("Request shared item and images");
            
            itemRequest.setListIdArray(listIds);
            
            WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, itemRequest);
            itemRequest.setBackgroundMode(true);
            webServiceTask.setCallBackListener(UpdateService.this);
            webServiceTask.execute();
        }
    }
    
    /**
     * Fifth link. New images are written and deleted images removed, then the shared image sync is
     * requested.
     */
    private void updateImages(){
        ImageSyncRequest imageRequest = new ImageSyncRequest("Sync_Image_Request");
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, imageRequest);
        imageRequest.setBackgroundMode(true);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }
    
    /**
     * Last request of the chain. Its response posts the refresh broadcast.
     */
    private void updateSharedImages(){
        SharedImageRequest imageRequest = new SharedImageRequest("Request Share Image Sync");
        WebServiceTask webServiceTask = new WebServiceTask(UpdateService.this, imageRequest);
        imageRequest.setBackgroundMode(true);
        webServiceTask.setCallBackListener(UpdateService.this);
        webServiceTask.execute();
    }
    
    /**
     * Writes each object by trying an insert first and updating when the insert reports false, so
     * a row that is already present is overwritten. A null or empty list does nothing. objectArray
     * must be an ArrayList of DBObject, or the cast fails.
     */
    @SuppressWarnings("unchecked")
    private void update(Object objectArray) {
        DBHandler dbHandler = DBHandler.getInstance();
        DBHelper helper = new DBHelper();

        // Insert each object, updating it when it already exists
        if (objectArray != null && ((ArrayList<DBObject>) objectArray).size() > 0) {
            for (int i = 0; i < ((ArrayList<DBObject>) objectArray).size(); i++) {
                DBObject object = ((ArrayList<DBObject>) objectArray).get(i);
                boolean insertStatus = dbHandler.insertObject(object, helper, false);
                Log.i(TAG, "Inserted [" + insertStatus + "]");
                if (!insertStatus) {
                    dbHandler.updateObject(object, helper, false);
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void insert(Object objectArray) {
        DBHandler dbHandler = DBHandler.getInstance();
        DBHelper helper = new DBHelper();

        if (objectArray != null && ((ArrayList<DBObject>) objectArray).size() > 0) {
            for (int i = 0; i < ((ArrayList<DBObject>) objectArray).size(); i++) {
                DBObject object = ((ArrayList<DBObject>) objectArray).get(i);
                boolean insertStatus = dbHandler.insertObject(object, helper, false);
                Log.i(TAG, "Inserted [" + insertStatus + "]");
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void insertUpdate(Object objectArray) {
        DBHandler dbHandler = DBHandler.getInstance();
        DBHelper helper = new DBHelper();

        if (objectArray != null && ((ArrayList<DBObject>) objectArray).size() > 0) {
            for (int i = 0; i < ((ArrayList<DBObject>) objectArray).size(); i++) {
                DBObject object = ((ArrayList<DBObject>) objectArray).get(i);
                boolean insertStatus = dbHandler.insertObject(object, helper, false);
                if (!insertStatus) {
                    dbHandler.updateObject(object, helper, false);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void delete(Object objectArray) {
        DBHandler dbHandler = DBHandler.getInstance();
        DBHelper helper = new DBHelper();
        
        if (objectArray != null && ((ArrayList<DBObject>) objectArray).size() > 0) {
            for (int i = 0; i < ((ArrayList<DBObject>) objectArray).size(); i++) {
                DBObject object = ((ArrayList<DBObject>) objectArray).get(i);
                boolean deleteStatus = dbHandler.deleteObject(object, helper, null, false);
                Log.i(TAG, "Deleted [" + deleteStatus + "]");
            }
        }
    }

    /**
     * Stores the result for newly shared lists. Items and images are inserted only, so any that
     * are already on the device keep their local values.
     */
    private void addResponseToDB(ItemAndImageParseResult parserResult) {
        ArrayList<ItemDetails> array = parserResult.getNewItems();
        ArrayList<Image> imageArray = parserResult.getNewImages();
        
        insert(array);
        insert(imageArray);
    }
    
    /**
     * Applies an attribute download in three steps: new rows are inserted, updated rows are
     * upserted, deleted rows are removed. Stores take part only in the first two steps; no
     * deleted-store list is read.
     */
    private void addResponseToDB(AttributesParseResult result) {
        ArrayList<List> array = result.getNewListArray();
        ArrayList<Category> categoryArray = result.getNewCategoryArray();
        ArrayList<Brand> brandArray = result.getNewBrandArray();
        ArrayList<PackageType> packageArray = result.getNewPackageArray();
        ArrayList<UnitType> unitArray = result.getNewUnitArray();
        ArrayList<Store> storeArray = result.getNewStoreArray();

        insert(array);
        insert(categoryArray);
        insert(brandArray);
        insert(packageArray);
        insert(unitArray);
        insert(storeArray);

        // Update to DB
        array = result.getUpdatedListArray();
        categoryArray = result.getUpdatedCategoryArray();
        brandArray = result.getUpdatedBrandArray();
        packageArray = result.getUpdatedPackageArray();
        unitArray = result.getUpdatedUnitArray();
        storeArray = result.getUpdatedStoreArray();

        update(array);
        update(categoryArray);
        update(brandArray);
        update(packageArray);
        update(unitArray);
        update(storeArray);

        // Delete from DB
        ArrayList<List> deletedListArray = result.getDeletedListArray();
        ArrayList<Category> deletedCategoryArray = result.getDeletedCategory();
        ArrayList<Brand> deletedbrandArray = result.getDeletedBrandArray();
        ArrayList<PackageType> deletedpackageArray = result.getDeletedPackageArray();
        ArrayList<UnitType> deletedunitArray = result.getDeletedUnitArray();

        delete(deletedListArray);
        delete(deletedCategoryArray);
        delete(deletedbrandArray);
        delete(deletedpackageArray);
        delete(deletedunitArray);
    }

    /**
     * Removes every item-store row of each item named in the array, with one delete call per
     * entry. An item that appears in several entries is deleted once for each.
     */
    private void deleteItemStoreMap(ArrayList<ItemStore> array) {
        DBHandler dbHandler = DBHandler.getInstance();
        if (array != null && array.size() > 0) {
            for (ItemStore itemStoreMap : array) {
                dbHandler.deleteItemStore("itemId",
                        "" + itemStoreMap.getItemId());
            }
        }
    }

    /**
     * Applies an item download and replaces each item's store set as a whole: all its item-store
     * rows are deleted, then the server's rows are written back. For example, local rows for item
     * 7 in stores 3 and 9, with a server result of stores 3 and 5, leave rows for 3 and 5 only.
     */
    private void addResponseToDB(ItemsParseResult result) {
        ArrayList<ItemDetails> array = result.getNewItems();
        ArrayList<ItemDetails> deletedItems = result.getDeletedItems();
        ArrayList<ItemDetails> updatedItems = result.getUpdatedItems();
        insert(array);
        update(updatedItems);
        delete(deletedItems);
        
        ArrayList<ItemStore> itemStoreArray = result.getItemStoreArray();
        // The delete has to come before insertUpdate. Otherwise old store rows would survive next
        // to the new ones.
        deleteItemStoreMap(itemStoreArray);
        
        insertUpdate(itemStoreArray);
        
        // This broadcast is sent here directly, once per item download, and not through
        // broadCastHandler.
        Intent intent = new Intent() ;
        intent.setAction("com.telvonix.action.resfresh.list");
        sendBroadcast(intent);
    }
    
    /**
     * Deleted images are removed before new ones are written. Each new image is then upserted in
     * the same way as update. A null new array skips the writes.
     */
    private void addImageResponseToDB(ImageSyncParseResult result) {
        DBHandler dbHandler = DBHandler.getInstance();
        
        ArrayList<Image> array = result.getNewImageArray();
        ArrayList<Image> deletedImageArray = result.getDeletedImageArray();
        
        delete(deletedImageArray);
        
        DBHelper helper = new DBHelper();
        if(array != null){
            for(Image object : array){
                boolean insertStatus = dbHandler.insertObject(object, helper, false);
                Log.i(TAG, "Inserted [" + insertStatus + "]");
                
                if (!insertStatus) {
                    dbHandler.updateObject(object, helper, false);
                }
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private void deleteChangeLogonUpdate(HashMap<String, Object> map){

        ArrayList<String> brandids = (ArrayList<String>) map.get("brands");

        if (brandids != null && brandids.size() > 0) {
            for (String brandId : brandids) {
                DBHandler.getInstance().deleteChangeLog(
                        brandId, Entity.ENTITY_TABLE_BRAND);
            }
        }

        ArrayList<String> packageIds = (ArrayList<String>) map.get("packages");

        if (packageIds != null && packageIds.size() > 0) {
            for (String packageId : packageIds) {
                DBHandler.getInstance().deleteChangeLog(
                        packageId, Entity.ENTITY_TABLE_PACKAGE);
            }
        }
        
        ArrayList<String> unitIds = (ArrayList<String>) map.get("units");

        if (unitIds != null && unitIds.size() > 0) {
            for (String unitId : unitIds) {
                DBHandler.getInstance().deleteChangeLog(
                        unitId, Entity.ENTITY_TABLE_UNIT_TYPE);
            }
        }

        ArrayList<String> listids = (ArrayList<String>) map.get("lists");

        if (listids != null && listids.size() > 0) {
            for (String listid : listids) {
                DBHandler.getInstance().deleteChangeLog(
                        listid, Entity.ENTITY_TABLE_LIST);
            }
        }

        ArrayList<String> categoryIds = (ArrayList<String>) map.get("categories");

        if (categoryIds != null && categoryIds.size() > 0) {
            for (String categoryid : categoryIds) {
                DBHandler.getInstance().deleteChangeLog(
                        categoryid, Entity.ENTITY_TABLE_CATEGORY);
            }
        }

        ArrayList<String> storeIds = (ArrayList<String>) map.get("stores");

        if (storeIds != null && storeIds.size() > 0) {
            for (String storeId : storeIds) {
                DBHandler.getInstance().deleteChangeLog(
                        storeId, Entity.ENTITY_TABLE_STORE);
            }
        }
    }
    
    /**
     * Handles the responses of the sync requests sent by this service.
     */
    @SuppressWarnings("unchecked")
    public void onWebRequestCompleted(Response response) {
        // A null response is ignored. A null identifier is logged and ignored. Neither one posts
        // to handler, so no further pass follows until the Timer fires.
        if (response != null) {
            String identifier = response.getIdentifier();

            if (identifier == null) {
                Log.w(TAG, "identifer is null");
                return;
            }

            Log.i(TAG, "##### Response received for [" + identifier + "]");

            // Update DB
            if (identifier.equals("Request delete list")) {
                
                // deleteMap is set to null after use, so a second reply to the same request has
                // nothing to clear.
                if(deleteMap != null && deleteMap.size() > 0){
                    deleteChangeLogonUpdate(deleteMap);
                    deleteMap = null;
                }
                handler.sendEmptyMessage(1);
                
            } 
            
            if (identifier.equals("Request update attribute")) {
                
                if(updateMap != null && updateMap.size() > 0){
                    // Each entry is the sync value map that was sent, and its id field, read as a
                    // String, names the log to clear. For example, an entry with listId "4" clears
                    // the list log for row 4.
                    ArrayList<HashMap<String, Object>> listids = (ArrayList<HashMap<String, Object>>) updateMap.get("lists");

                    if (listids != null && listids.size() > 0) {
                        for (HashMap<String, Object> listMap : listids) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) listMap. get("listId"), Entity.ENTITY_TABLE_LIST);
                        }
                    }

                    ArrayList<HashMap<String, Object>> categoryIds = (ArrayList<HashMap<String, Object>>) updateMap.get("categories");

                    if (categoryIds != null && categoryIds.size() > 0) {
                        for (HashMap<String, Object> categoryMap : categoryIds) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) categoryMap.get("categoryId"), Entity.ENTITY_TABLE_CATEGORY);
                        }
                    }

                    ArrayList<HashMap<String, Object>> brandIds = (ArrayList<HashMap<String, Object>>) updateMap.get("brands");

                    if (brandIds != null && brandIds.size() > 0) {
                        for (HashMap<String, Object> brandMap : brandIds) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) brandMap.get("brandId"), Entity.ENTITY_TABLE_BRAND);
                        }
                    }
                    
                    ArrayList<HashMap<String, Object>> unitIds = (ArrayList<HashMap<String, Object>>) updateMap.get("units");

                    if (unitIds != null && unitIds.size() > 0) {
                        for (HashMap<String, Object> unitMap : unitIds) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) unitMap.get("unitId"), Entity.ENTITY_TABLE_UNIT_TYPE);
                        }
                    }
                    
                    ArrayList<HashMap<String, Object>> packageIDs = (ArrayList<HashMap<String, Object>>) updateMap.get("packages");

                    if (packageIDs != null && packageIDs.size() > 0) {
                        for (HashMap<String, Object> packageMap : packageIDs) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) packageMap.get("packageId"), Entity.ENTITY_TABLE_PACKAGE);
                        }
                    }                    
                    
                    ArrayList<HashMap<String, Object>> storeIDs = (ArrayList<HashMap<String, Object>>) updateMap.get("stores");

                    if (storeIDs != null && storeIDs.size() > 0) {
                        for (HashMap<String, Object> storemap : storeIDs) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) storemap.get("storeId"), Entity.ENTITY_TABLE_STORE);
                        }
                    }
                }
                // updateMap is dropped so the next pass builds a fresh one.
                updateMap = null;
                handler.sendEmptyMessage(1);
                
            } 
            
            // Each added-ids map pairs the id a row had when it was sent with the id the server
            // gave it. For each pair: the log goes, child rows that point at the old id move to
            // the new one, and the row stored under the old id is rewritten with the new id. A
            // non-numeric new id makes Integer.valueOf or parseInt throw and ends the handling.
            if (identifier.equals("Request add attribute")) {
                if (response.getParseResult() != null && response.getParseResult() instanceof AddAtributeParseResult) {
                    AddAtributeParseResult parseResult = (AddAtributeParseResult) response.getParseResult();

                    HashMap<String, String> storeAdded = parseResult.getStoreAdded();

                    if (storeAdded != null && storeAdded.size() > 0) {

                        Set<String> tempIds = storeAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            // Example: storeAdded {"12": "48"} clears the store log for 12, sets
                            // storeId 48 on each item-store row with storeId 12, and saves the
                            // store row keyed 12 with id 48.
                            String storeId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    storeId, Entity.ENTITY_TABLE_STORE);
                            String newId = storeAdded.get("" + storeId);
                            
                            // The store and its item-store rows are read by the old id before
                            // anything is rewritten. After the rewrite, nothing would match the
                            // old id any more.
                            Store store = (Store) DBHandler.getInstance().getDBObject(
                                    new Store(), "hhi_store",
                                    "storeId", "" + storeId);
                            
                            ArrayList<ItemStore> itemStoreArray = DBHandler.getInstance().getItemStoreArray(
                                    "storeId", "" + storeId);
                            
                            store.setId(Integer.valueOf(newId));
                            
                            if(itemStoreArray != null && itemStoreArray.size() > 0){
                                DBHelper helper = new DBHelper();
                                for(ItemStore itemstore : itemStoreArray){
                                    itemstore.setStoreId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(itemstore, helper, false);
                                }
                            }
                            
                            // The object already carries the new id, so updateObject is given the
                            // old id as a string to find the row to rewrite.
                            DBHandler.getInstance().updateObject(
                                    ""+storeId, store, new DBHelper(), false);
                        }
                    }

                    HashMap<String, String> unitAdded = parseResult.getUnitAdded();

                    if (unitAdded != null && unitAdded.size() > 0) {

                        Set<String> tempIds = unitAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String unitId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    unitId, Entity.ENTITY_TABLE_UNIT_TYPE);
                            String newId = unitAdded.get("" + unitId);
                            
                            // Units, packages, brands and categories follow the same steps as
                            // stores. The rows moved are the items whose unit, package, brand or
                            // category id matches the old id.
                            UnitType unit = (UnitType) DBHandler.getInstance().getDBObject(
                                    new UnitType(), "hhi_unittype",
                                    "unitId", "" + unitId);
                            
                            ArrayList<ItemDetails> itemArray = DBHandler.getInstance().getItems(
                                    "unitId", "" + unitId);
                            
                            unit.setId(Integer.valueOf(newId));
                            
                            if(itemArray != null && itemArray.size() > 0){
                                DBHelper helper = new DBHelper();
                                for(ItemDetails item : itemArray){
                                    item.setUnitTypeId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(item, helper, false);
                                }
                            }
                            
                            DBHandler.getInstance().updateObject(
                                    ""+unitId, unit, new DBHelper(), false);
                        }
                    }
                    
                    HashMap<String, String> packageAdded = parseResult.getPackageAdded();

                    if (packageAdded != null && packageAdded.size() > 0) {

                        Set<String> tempIds = packageAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String packageId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    packageId, Entity.ENTITY_TABLE_PACKAGE);
                            String newId = packageAdded.get("" + packageId);

                            PackageType newpackage = (PackageType) DBHandler.getInstance().getDBObject(
                                    new PackageType(), "hhi_packagetype",
                                    "packageId", "" + packageId);

                            ArrayList<ItemDetails> itemArray = DBHandler.getInstance().getItems(
                                    "packageId", "" + packageId);

                            newpackage.setId(Integer.valueOf(newId));

                            if (itemArray != null && itemArray.size() > 0) {
                                DBHelper helper = new DBHelper();
                                for (ItemDetails item : itemArray) {
                                    item.setPackageId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(item, helper, false);
                                }
                            }

                            DBHandler.getInstance().updateObject(
                                    ""+packageId, newpackage, new DBHelper(), false);
                        }
                    }
                    
                    HashMap<String, String> brandAdded = parseResult.getBrandAdded();

                    if (brandAdded != null && brandAdded.size() > 0) {

                        Set<String> tempIds = brandAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String brandId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    brandId, Entity.ENTITY_TABLE_BRAND);
                            String newId = brandAdded.get("" + brandId);

                            Brand brand = (Brand) DBHandler.getInstance().getDBObject(
                                    new Brand(), "hhi_brand",
                                    "brandId", "" + brandId);

                            ArrayList<ItemDetails> itemArray = DBHandler.getInstance().getItems(
                                    "brandId", "" + brandId);

                            brand.setId(Integer.valueOf(newId));

                            if (itemArray != null && itemArray.size() > 0) {
                                DBHelper helper = new DBHelper();
                                for (ItemDetails item : itemArray) {
                                    item.setBrandId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(item, helper, false);
                                }
                            }

                            DBHandler.getInstance().updateObject(
                                    ""+brandId, brand, new DBHelper(), false);
                        }
                    }
                    
                    HashMap<String, String> categoryAdded = parseResult.getCategoryAdded();

                    if (categoryAdded != null && categoryAdded.size() > 0) {

                        Set<String> tempIds = categoryAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String categoryId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    categoryId, Entity.ENTITY_TABLE_CATEGORY);
                            String newId = categoryAdded.get("" + categoryId);

                            Category category = (Category) DBHandler.getInstance().getDBObject(
                                    new Category(), "hhi_category",
                                    "categoryId", "" + categoryId);

                            ArrayList<ItemDetails> itemArray = DBHandler.getInstance().getItems(
                                    "categoryId", "" + categoryId);

                            category.setId(Integer.valueOf(newId));

                            if (itemArray != null && itemArray.size() > 0) {
                                DBHelper helper = new DBHelper();
                                for (ItemDetails item : itemArray) {
                                    item.setCategoryId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(item, helper, false);
                                }
                            }

                            DBHandler.getInstance().updateObject(
                                    ""+categoryId, category, new DBHelper(), false);
                        }
                    }
                    
                    HashMap<String, String> listAdded = parseResult.getListAdded();
                    
                    if (listAdded != null && listAdded.size() > 0) {

                        Set<String> tempIds = listAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String listId = iterator.next();
                            // The list log is cleared by the old id, before anything is moved to
                            // the new one.
                            DBHandler.getInstance().deleteChangeLog(listId, Entity.ENTITY_TABLE_LIST);
                            
                            String newId = listAdded.get("" + listId);
                            
                            // The list is read by its integer id and its items through
                            // getItemArray. Both reads happen before the list's id changes,
                            // because afterwards the old id would match nothing.
                            List list = DBHandler.getInstance().getList(Integer.valueOf(listId));
                            
                            ArrayList<ItemDetails> itemArray = DBHandler.getInstance().getItemArray(list);
                            
                            // A list being shared, or open on the list screen, follows its id
                            // change. Otherwise DataHelper would still hold the temporary id.
                            if(DataHelper.getInstance().shareListId == Integer.valueOf(listId).intValue()){
                                DataHelper.getInstance().shareListId = Integer.valueOf(newId);
                            }
                            List openList = DataHelper.getInstance().sharedListObject;
                            if(openList != null && openList.getId() == Integer.valueOf(listId).intValue()){
                                openList.setId(Integer.valueOf(newId));
                            }
                            
                            list.setId(Integer.valueOf(newId));
                            
                            if (itemArray != null && itemArray.size() > 0) {
                                DBHelper helper = new DBHelper();
                                for(ItemDetails item : itemArray){
                                    item.setListId(Integer.parseInt(newId));
                                    DBHandler.getInstance().updateObject(item, helper, false);
                                }
                            }
                            
                            DBHandler.getInstance().updateObject(
                                    ""+listId, list, new DBHelper(), false);
                        }
                    }
                }
                handler.sendEmptyMessage(1);
                
            } 
            
            // Item-add response. Example: item 21 added as 305 clears the add log for 21, moves
            // other logs with row id 21 to 305, points the images and item-store rows of 21 at
            // 305, and saves the item row keyed 21 as 305. Moving the logs means later changes to
            // the item are sent for the server's row.
            if (identifier.equals("Request add item")) {
                if (response.getParseResult() != null && response.getParseResult() instanceof AddItemParseResult) {
                    AddItemParseResult parseResult = (AddItemParseResult) response.getParseResult();

                    HashMap<String, String> itemAdded = parseResult.getListItemAdded();

                    if (itemAdded != null && itemAdded.size() > 0) {

                        Set<String> tempIds = itemAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();
                        ArrayList<Image> imageArray = null;
                        ArrayList<ItemStore> itemStoreArray = null;
                        
                        while (iterator.hasNext()) {
                            String itemid = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    itemid, Entity.ENTITY_TABLE_ITEM_DETAILS);
                            
                            ArrayList<ChangeLog> logs = DBHandler.getInstance().getChangeLogs(
                                    IListProperties.userId, ChangeLog.ENTITY_ROW_ID, itemid);
                            
                            String newId = itemAdded.get("" + itemid);
                            
                            if(logs != null && logs.size() > 0){
                                for(ChangeLog log : logs){
                                    log.setEntityRowId(Integer.valueOf(newId));
                                    DBHandler.getInstance().updateObject(log, false);
                                }
                            }
                            
                            // Images and item-store rows are found by the item's current id. They
                            // have to be read before item.setId below changes it.
                            ItemDetails item = DBHandler.getInstance().getItem(""+itemid);
                            
                            if(item != null){
                                imageArray = DBHandler.getInstance().getImageArray(item.getId());

                                if(imageArray != null && imageArray.size() > 0){
                                    DBHelper helper = new DBHelper();
                                    for(Image image : imageArray){
                                        image.setItemId(Integer.valueOf(newId));
                                        DBHandler.getInstance().updateObject(image, helper, false);
                                    }
                                }
                                
                                itemStoreArray = DBHandler.getInstance().getStoreMapArray(item.getId());
                                
                                if(itemStoreArray != null && itemStoreArray.size() > 0){
                                    DBHelper helper = new DBHelper();
                                    for(ItemStore storeMap : itemStoreArray){
                                        storeMap.setItemId(Integer.valueOf(newId));
                                        DBHandler.getInstance().updateObject(storeMap, helper, false);
                                    }
                                }
                                
                                DBHelper helper = new DBHelper();
                                
                                ArrayList<Association> associationList = null;
                                
                                Log.i(TAG, "Item Details " + item.getDictionary());
                                item.setId(Integer.valueOf(newId));
                                
                                DBHandler.getInstance().updateObject(
                                        ""+itemid, item, helper, false, associationList);
                                
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(1);
            } 
            
            else if (identifier.equals("Request Add Image")) {
                // Image-add response. The result maps each sent id to an Image that holds the
                // server's image id and URL. Both values are copied onto the local row found by
                // the sent id, and that row is saved under the sent id. A sent id with no local
                // row only loses its log.
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof CloneImageParseResult) {
                    CloneImageParseResult parseResult = (CloneImageParseResult) response
                            .getParseResult();

                    HashMap<String, Object> imageAdded = parseResult.getResultMap();

                    if (imageAdded != null && imageAdded.size() > 0) {

                        Set<String> tempIds = imageAdded.keySet();
                        Iterator<String> iterator = tempIds.iterator();

                        while (iterator.hasNext()) {
                            String tempId = iterator.next();
                            DBHandler.getInstance().deleteChangeLog(
                                    tempId, Entity.ENTITY_TABLE_IMAGE);

                            Image newimage = (Image)imageAdded.get(tempId);
                            Image imageObject = DBHandler.getInstance().getImage(""+tempId);
                            
                            if(imageObject != null){
                                imageObject.setImageId(newimage.getImageId());
                                imageObject.setImageURL(newimage.getImageURL());
                                
                                DBHelper helper = new DBHelper();
                                DBHandler.getInstance().updateObject(
                                        tempId, imageObject, helper, false, null);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(1);
                
            } 
            
            else if (identifier.equals("Default_List_Request")) {
                // Download links go on whatever the result. A missing or wrongly typed parse
                // result skips the database write, but the next request is still sent.
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof AttributesParseResult) {
                    AttributesParseResult parseResult = (AttributesParseResult) response
                            .getParseResult();
                    addResponseToDB(parseResult);
                }
                
                Log.i(TAG, "#####, Update items");
                loadSharedList();
                
            } else if (identifier.equals("Request Shared List")) {
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof AttributesParseResult) {
                    AttributesParseResult parseResult = (AttributesParseResult) response
                            .getParseResult();
                    addResponseToDB(parseResult);
                    
                    // Called before updateItems, so two requests, shared items-and-images and
                    // items, are in flight at the same time.
                    updateSharedItemAndImages(parseResult);
                }
                
                Log.i(TAG, "#####, Update items");
                updateItems();
                
            } else if (identifier.equals("Items_Request")) {

                if (response.getParseResult() != null
                        && response.getParseResult() instanceof ItemsParseResult) {
                    ItemsParseResult parseResult = (ItemsParseResult) response.getParseResult();
                    addResponseToDB(parseResult);
                }
                
                // Shared items are requested even when the item result could not be applied.
                updateSharedItems();
                
            } else if (identifier.equals("Request Shared Items")) {
                
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof ItemsParseResult) {
                    ItemsParseResult parseResult = (ItemsParseResult) response.getParseResult();
                    addResponseToDB(parseResult);
                }
                
                // Moves on to the image sync once the shared items are written.
                updateImages();
                
            } else if (identifier.equals("Sync_Image_Request")) {
                
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof ImageSyncParseResult) {
                    ImageSyncParseResult parserResult = (ImageSyncParseResult) response.getParseResult();
                    addImageResponseToDB(parserResult);
                }

                Log.i(TAG, "#####, broadcast");
                // Moves on to the shared image sync whether or not the images were written.
                updateSharedImages();
                
            } else if (identifier.equals("Request Share Image Sync")) {
                
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof ImageSyncParseResult) {
                    ImageSyncParseResult parserResult = (ImageSyncParseResult) response.getParseResult();
                    addImageResponseToDB(parserResult);
                }
                
                Log.i(TAG, "#####, broadcast");
                // Last link. The refresh broadcast goes through broadCastHandler and no further
                // request is sent, so the chain stops here until the next pass.
                broadCastHandler.sendEmptyMessage(0);
                
            } else if (identifier.equals("Request Update Items")) {
                
                // Clears the log of each item whose sync map was sent, using the "itemId" string
                // in each map.
                if(updateItemMap != null && updateItemMap.size() > 0){
                    ArrayList<HashMap<String, Object>> itemids = (ArrayList<HashMap<String, Object>>) updateItemMap.get("items");

                    if (itemids != null && itemids.size() > 0) {
                        for (HashMap<String, Object> listMap : itemids) {
                            DBHandler.getInstance().deleteChangeLog(
                                    (String) listMap. get("itemId"), Entity.ENTITY_TABLE_ITEM_DETAILS);
                        }
                    }
                }
                
                updateItemMap = null;
                handler.sendEmptyMessage(1);
                
            } else if (identifier.equals("Request Update Itemstore")) {
                
                if(itemStoreContent != null){
                    // Clears only the item-store logs that the request's pass read. A 110 log
                    // recorded after the request went out stays, and a later pass sends it.
                    for(ChangeLog log : itemStoreLogs){
                        if(log.getEntityId() == Entity.ENTITY_TABLE_ITEM_STORE){
                            DBHandler.getInstance().deleteChangeLog(log);
                        }
                    }
                }
                
                // Resetting the payload and itemIds lets the next pass gather item ids afresh from
                // the item-store logs still present.
                itemStoreContent = null;
                itemIds = null;
                handler.sendEmptyMessage(1);
                
            } else if (identifier.equals("Request Delete Items")) {
                
                // Clears item logs by the string ids under "items" in the map the pass sent.
                if(deleteItemMap != null && deleteItemMap.size() > 0){
                    ArrayList<String> itemids = (ArrayList<String>) deleteItemMap.get("items");

                    if (itemids != null && itemids.size() > 0) {
                        for (String itemid : itemids) {
                            DBHandler.getInstance().deleteChangeLog(
                                    itemid, Entity.ENTITY_TABLE_ITEM_DETAILS);
                        }
                    }
                }
                
                deleteItemMap = null;

                // This response does not post to handler. It starts the default-list and
                // shared-list downloads directly, so no upload pass follows from it until the
                // Timer fires.
                loadDefaultList();
                loadSharedList();
                
            } else if (identifier.equals("Request delete image")) {
                
                if(deleteImageMap != null && deleteImageMap.size() > 0){
                    ArrayList<String> imageids = (ArrayList<String>) deleteImageMap.get("images");

                    if (imageids != null && imageids.size() > 0) {
                        for (String imageid : imageids) {
                            DBHandler.getInstance().deleteChangeLog(
                                    imageid, Entity.ENTITY_TABLE_IMAGE);
                        }
                    }
                }
                
                deleteImageMap = null;
                
                // Posts the next pass, which finds the item deletes, if any, still waiting.
                handler.sendEmptyMessage(1);
                
            } else if (identifier.equals("Request shared item and images")) {
                // End of the side branch. The items and images of the new lists are inserted and
                // no further request is sent.
                if (response.getParseResult() != null
                        && response.getParseResult() instanceof ItemAndImageParseResult) {
                    ItemAndImageParseResult parserResult = (ItemAndImageParseResult) response.getParseResult();
                    addResponseToDB(parserResult);
                }
            }
        }
    }
}
