/*
 * Models one shopping item as a key/value record whose column names are the constants below. It
 * also carries view-only state (selection, edit mode, store id and header) that sits in plain
 * fields rather than under those keys. An item is built blank or copied from a Product. After
 * loadValues it holds an ItemValueHolder with category, brand, package, unit and store names
 * resolved through DBHandler, and inStore and OrderByCategory depend on that holder.
 * getSyncValueMap turns the record into the map used for syncing, and getNextItemId hands out new
 * negative ids from a counter kept in AppPreferences.
 */
package com.telvonix.model;

import android.text.TextUtils;

import com.telvonix.database.DBHandler;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;
import com.telvonix.util.Log;
import com.telvonix.util.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ItemDetails extends CoreObject implements Item,DBObject,Syncable, Comparable<ItemDetails> {
	private static final String TAG = ItemDetails.class.getSimpleName();
	public static final String TABLE_NAME 	= "hhi_item";
	
	public static final String ITEM_ID ="itemId";
	public static final String ITEM_NAME = "itemName";
	public static final String QUANTITY = "quantity";
	public static final String PRICE = "price";
	public static final String REMARKS = "remarks";
	public static final String BAR_CODE = "barcode";
	public static final String TAX1 = "tax1";
	public static final String TAX2 = "tax2";
	public static final String SIZE = "size";
	public static final String LIST_ID = "listId";
	public static final String BRAND_ID = "brandId";
	public static final String CATEGORY_ID = "categoryId";
	public static final String PACKAGE_ID = "packageId";
	public static final String UNIT_ID = "unitId";
	private static final String AFFILIATE_ID = "affiliateId";
	public static final String FAVORITE = "favorite";
	public static final String PURCHASE_STATUS = "purchaseStatus";
	private ArrayList<Image> imageArray;
	/**
	 * One static set shared by every instance; getKeyNames returns it directly, so a change made
	 * through any item is seen by all of them.
	 */
	private static Set<String> keyNames = new HashSet<String>();
	private static final String NEXT_ITEM_ID = "next item id";
	/**
	 * This flag, storeId, selected and storeHeader live in plain fields rather than under a key
	 * name, and are changed only through their setters.
	 */
	private boolean edit_mode;
	private int storeId;
	static {
		
		keyNames.add(ITEM_ID);
		keyNames.add(ITEM_NAME);
		keyNames.add(QUANTITY);
		keyNames.add(PRICE);
		keyNames.add(REMARKS);
		keyNames.add(BAR_CODE);
		keyNames.add(TAX1);
		keyNames.add(TAX2);
		keyNames.add(SIZE);
		keyNames.add(LIST_ID);
		keyNames.add(BRAND_ID);
		keyNames.add(CATEGORY_ID);
		keyNames.add(PACKAGE_ID);
		keyNames.add(UNIT_ID);
		keyNames.add(FAVORITE);
		keyNames.add(AFFILIATE_ID);
	}
	public ItemDetails() {
		
	}
	
	/**
	 * Copies every key the product reports except priceSymbol, createdDate, updatedDate, status
	 * and appId. productId and productName are renamed to itemId and itemName, and every other key
	 * is copied under the same name. A null product leaves a blank item.
	 */
	public ItemDetails(Product productDetails) {
		if(productDetails != null) {
			Set<String> set = productDetails.getKeyNames();
			Iterator<String> keyIte = set.iterator();
			while(keyIte.hasNext()){
				String keyVal = keyIte.next();		
				if(keyVal.equals("priceSymbol") || keyVal.equals("createdDate") || 
						keyVal.equals("updatedDate") || keyVal.equals("status") || 
						keyVal.equals("appId")) {
					continue;
				}
				else if (keyVal.equals("productId")) {
					setValue(ItemDetails.ITEM_ID, productDetails.getId());
				}
				else if (keyVal.equals("productName")) {
					setValue(ItemDetails.ITEM_NAME, productDetails.getName());
				}
				else {
					setValue(keyVal, productDetails.getValue(keyVal));
				}
			}
			
			// Each image URL becomes an Image tagged with the product id. Only this branch runs
			// loadValues, so a product with no image URL list yields an item whose value holder is
			// still null.
			if(productDetails.getImageUrls() != null) {
				ArrayList<Image> argumentImageArray = new ArrayList<Image>();
				Iterator<String> imageIte = productDetails.getImageUrls().iterator();
				while(imageIte.hasNext()){
					String imageLink = imageIte.next();
					Image image = new Image();
					image.setImageURL(imageLink);
					image.setItemId(productDetails.getId());
					argumentImageArray.add(image);
				}
				// loadValues looks up the category, brand, package and unit ids, so it has to run
				// after the key copy above.
				loadValues();
				setImageArray(argumentImageArray);
			}
		}
	}
	
	
	/**
	 * Counts down from the stored value, which is 0 when nothing is stored yet, and saves the
	 * result before returning it. The first call gives -2 because -1 is skipped, and later calls
	 * give -3, -4 and so on.
	 */
	public static int getNextItemId() {
		AppPreferences appPrefs = AppPreferences.getInstance(null);
		int itemId = appPrefs.getIntSharedPreferences(NEXT_ITEM_ID,0);
		itemId = itemId - 1 ;
		if(itemId == -1 ){
			itemId = -2;
		}
		appPrefs.setIntSharedPreferences(NEXT_ITEM_ID, itemId);
		return itemId;
	}

	@Override
	public Set<String> getKeyNames() {
		return keyNames;
	}

	@Override
	public int getId() {
		return getIntValue(ITEM_ID);
	}

	@Override
	public String getName() {
		String name = getStringValue(ITEM_NAME );
		
		// A missing name becomes an empty string, so compareTo and getSyncValueMap never call
		// methods on a null name.
		if(name == null ) {
			name = "";
		}
		return name;
	}
	
	public int getQuantity() {
		return getIntValue(QUANTITY);
	}
	
	public String getPrice() {
		// Returns an empty string rather than null when no price is stored.
		return getStringValue(PRICE, "");
	}
	
	public String getAffliateId() {
		// Unlike getPrice, this returns null when no value is stored.
		return getStringValue(AFFILIATE_ID, null);
	}
	
	public String getRemarks() {
		return getStringValue(REMARKS);
	}
	
	public String getBarCode() {
		return getStringValue(BAR_CODE);
	}
	
	public float getTax1() {
		return getFloatValue(TAX1);
	}

	public float getTax2() {
		return getFloatValue(TAX2);
	}

	public float getSize() {
		return getFloatValue(SIZE);
	}

	public int getListId() {
		return getIntValue(LIST_ID);
	}
	
	public int getBrandId() {
		// The four lookup ids default to Constants.NOT_SET_ID when absent. loadValues passes that
		// value straight to DBHandler, and getSyncValueMap sends it as null.
		return getIntValue(BRAND_ID,Constants.NOT_SET_ID);
	}
	
	public int getCategoryId() {
		return getIntValue(CATEGORY_ID,Constants.NOT_SET_ID);
	}
	
	public int getPackageId() {
		return getIntValue(PACKAGE_ID,Constants.NOT_SET_ID);
	}
	
	public int getUnitTypeId() {
		return getIntValue(UNIT_ID,Constants.NOT_SET_ID);
	}

	public boolean getEditMode() {
		return this.edit_mode;
	}
	
	public void setEditMode(boolean editFlag) {
		 this.edit_mode = editFlag;	
	}
	@Override
	public void setId(int id) {
		setValue(ITEM_ID,id);
	}
	
	public void setAffliateId(String afid) {
		setValue(AFFILIATE_ID,afid);
	}

	@Override
	public void setName(String name) {
		setValue(ITEM_NAME,name);
	}
	
	public void setQuantity(int quantity) {
		setValue(QUANTITY, quantity);
	}
	
	public void setPrice(String price) {
		setValue(PRICE, price);	
	}
	public void setRemarks(String remarks) {
		setValue(REMARKS, remarks);	
	}
	
	public void setBarcode(String barCode) {
		setValue(BAR_CODE, barCode);	
	}
	
	public void setTax1(float tax1) {
		setValue(TAX1, tax1);	
	}
	
	public void setTax2(float tax2) {
		setValue(TAX2, tax2);	
	}
	
	public void setSize(float size) {
		setValue(SIZE, size);	
	}
	
	public void setListId(int listId) {
		setValue(LIST_ID, listId);	
	}
	
	public void setBrandId(int brandId) {
		setValue(BRAND_ID, brandId);	
	}
	
	public void setCategoryId(int categoryId) {
		setValue(CATEGORY_ID, categoryId);	
	}
	
	public void setPackageId(int packageId) {
		setValue(PACKAGE_ID, packageId);	
	}
	
	public void setUnitTypeId(int unitTypeId) {
		setValue(UNIT_ID, unitTypeId);	
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private boolean selected;
	
	/**
	 * Returns whether the product was selected by user while populating the list
	 */
	public boolean isSelected() {
		return selected;
	}

	@Override
	public String getTableName() {
		return ItemDetails.TABLE_NAME;
	}
	
	public void setPurchaseStatus(int purchaseStatus) {
		setValue(PURCHASE_STATUS, purchaseStatus);
	}
	
	public int getPurchaseStatus() {
		// An item with no stored status reads as 0.
		int val = getIntValue(PURCHASE_STATUS,    0);
		return val;
	}

	public void setImageArray(ArrayList<Image> argumentImageArray) {
		imageArray = argumentImageArray;
	}
	
	public ArrayList<Image> getImageArray() {
		return imageArray;
	}
	
	public ItemValueHolder getValueHolder() {
		return valueHolder;
	}
	private ItemValueHolder valueHolder;
	
	/**
	 * Holds the display names that loadValues resolves. Each name getter replaces a null with "Not
	 * Set" and keeps that replacement, so later reads return the same string.
	 */
	public class ItemValueHolder{
		String categoryName;
		ArrayList<String> storeNames;
		String packgaeName;
		String brandName;
		ArrayList<Image> imageArray;
		String unitType;
		
		public String getCategoryName() {
			if(categoryName == null){
				categoryName = "Not Set";
			}
			return categoryName;
		}
		
		public String getBrandName() {
			if(brandName == null){
				brandName = "Not Set";
			}
			return brandName;
		}
		
		public String getPackageName() {
			if(packgaeName == null){
				packgaeName = "Not Set";
			}
			return packgaeName;
		}
		public String getUnitName() {
			if(unitType == null){
				unitType = "Not Set";
			}
			return unitType;
		}
		
		public ArrayList<String> getStoreNameArray() {
			return storeNames;
		}
		
		/**
		 * Joins store names with bare commas, so ["A", "B"] gives "A,B". A null list gives "", and
		 * a single name comes back unchanged.
		 */
		public String getStoreName() {
			String string = "";
			if( storeNames == null   ) {
				string = "";
			}
			else {
				for(int index =0;index<storeNames.size();index++) {
					if(index>0) {
						string = string+",";
					}
					String name = storeNames.get(index);
					string += name;
				}
			}
			return string;
		}
		public ArrayList<Image> getImageArray() {
			
			return imageArray;
		}
		
		public void setImageArray(ArrayList<Image> sharedImageObjects) {
			imageArray = sharedImageObjects;
		}
		/**
		 * When there is at least one store name, this is true only on an exact, case-sensitive
		 * match; with no names, only "Not Set" matches. str must not be null, because equals is
		 * called on it.
		 */
		protected boolean inStore(String str) {
			boolean result = false;
			if(storeNames != null && storeNames.size() > 0){
				for(String storeName : storeNames) {
					if(str.equals(storeName)){
						result = true;
						break;
					}
				}

			}else {
				if(str.equals("Not Set")){
					return true;
				}
			}
			return result;
		}
	}
	
	/**
	 * Loads the brand, category, package, unit type and store names for the item.
	 */
	public void loadValues() {
		// Each call replaces the holder, so images loaded earlier by loadImages are dropped and
		// must be loaded again.
		valueHolder = new ItemValueHolder();
		DBHandler db = DBHandler.getInstance();
		Category category = db.getcategory(getCategoryId());
		// A lookup that returns null leaves the name null, and the holder's getters then report it
		// as "Not Set".
		if(category != null) {
			valueHolder.categoryName = category.getName();
		}
		Brand brand = db.getBrand(getBrandId());
		if(brand != null) {
			valueHolder.brandName= brand.getName();
		}
		PackageType packageType = db.getPackageType(getPackageId());
		if(packageType != null) {
			valueHolder.packgaeName= packageType.getName();
		}
		UnitType uType = db.getUnitType(getUnitTypeId());
		if(uType != null) {
			valueHolder.unitType= uType.getName();
		}
		valueHolder.storeNames = DBHandler.getInstance().getStoreNames(getId());
		// An item with no stores gets the single name "Not Set", so getStoreName shows it and
		// inStore("Not Set") matches through the first branch.
		if(valueHolder.storeNames == null || valueHolder.storeNames.size() == 0){
			ArrayList<String> list = new ArrayList<String>();
			list.add("Not Set");
			valueHolder.storeNames = list;
		}
	}
	
	/**
	 * Needs loadValues to have run first, because the images go into valueHolder. Entries are
	 * copied into a new list, and when DBHandler returns null the holder keeps its current images.
	 */
	public void loadImages() {
		ArrayList<Image> images = DBHandler.getInstance().getImageArray(getId());
		if(images == null) {
			return;
		}
		valueHolder.imageArray = new ArrayList<Image>();
		Iterator<Image> iterator = images.iterator();
		while (iterator.hasNext()) {
			Image image = iterator.next();
			valueHolder.imageArray.add(image);
			
		}
	}
	
	/**
	 * Orders items by category name, ignoring case, and items without a category sort as "not
	 * set". Both items need loadValues first, since valueHolder is read directly.
	 */
	public static class OrderByCategory implements Comparator<ItemDetails> {
		
		@Override
	    public int compare(ItemDetails c1, 
				ItemDetails c2) {
			String category1 = c1.valueHolder.getCategoryName().toLowerCase();
			String category2 = c2.valueHolder.getCategoryName().toLowerCase();
			return category1.compareTo(category2);
		}
	}
	/**
	 * Reports every pair as equal, so a stable sort such as Collections.sort leaves the list order
	 * unchanged.
	 */
	public static class OrderByStore implements Comparator<ItemDetails> {
		@Override
		public int compare(ItemDetails c1, 
				ItemDetails c2) {
			return 0;
		}
	}

	@Override
	public int compareTo(ItemDetails another) {
		Log.i(TAG, "$$$ "+this.getName()+" >< "+another.getName());
		return (this.getName().toLowerCase()).compareTo(another.getName().toLowerCase());
	}

	@Override
	public String getPrimaryKey() {
		return ItemDetails.ITEM_ID;
	}

	@Override
	public int getEntityId() {
		return Entity.ENTITY_TABLE_ITEM_DETAILS;
	}
	
	public boolean isFavorite() {
		// Only a stored 1 counts as a favourite; any other value reads as false.
		return getIntValue(FAVORITE) == 1;
	}
	
	public void setFavorite(boolean isFavorite) {
		if( isFavorite) {
			setValue(FAVORITE,1);
		}else {
			setValue(FAVORITE,0);
		}

	}

	@Override
	public String getSyncableKey() {
		return "items";
	}

	@Override
	public HashMap<String, Object> getSyncValueMap() {
		// Starts from a copy of getDictionary, so the edits below do not change the stored record.
		// The name and any non-empty remarks pass through StringUtil.encodeSpace, and empty or
		// null remarks become null.
		HashMap<String, Object> valueMap = new HashMap<String, Object>(getDictionary());

		valueMap.put(ITEM_NAME, StringUtil.encodeSpace(getName()));
		String remarks=getRemarks();
		
		if(TextUtils.isEmpty(remarks)){
			valueMap.put(REMARKS, null);
		}else{
			valueMap.put(REMARKS, StringUtil.encodeSpace(remarks));
		}
		String price = getPrice();
		float size = getSize();
		int id = getBrandId();
		// An id of 0 or NOT_SET_ID is sent as null. For example, a brandId of 0 puts brandId=null
		// in the map, and the same rule follows for package, unit and category.
		if(id == 0||id==Constants.NOT_SET_ID ){
			valueMap.put(BRAND_ID, null);
		}
		id = getPackageId();
		if(id == 0||id==Constants.NOT_SET_ID ){
			valueMap.put(PACKAGE_ID, null);
		}
		id = getUnitTypeId();
		if(id == 0||id==Constants.NOT_SET_ID ){
			valueMap.put(UNIT_ID, null);
		}
		id = getCategoryId();
		if(id == 0||id==Constants.NOT_SET_ID ){
			valueMap.put(CATEGORY_ID, null);
		}
		// Size and price are rewritten from their getters, so a missing price is sent as "".
		// priceSymbol is fixed to "$", and the purchase status is sent as text, so 3 becomes "3".
		valueMap.put(SIZE, size);
		valueMap.put(PRICE, price);
		valueMap.put("priceSymbol","$");
		valueMap.put(PURCHASE_STATUS, ""+getPurchaseStatus());
		// The map, including the entries set to null above, goes through
		// StringUtil.removeEmptyValues before it is returned.
		StringUtil.removeEmptyValues(valueMap);
		return valueMap;
	}
	public int getStoreId() {
		return storeId;
	}
	
	public void setStoreId(int id) {
		this.storeId = id;
	}
	public boolean inStore(String str) {
		// Delegates to the holder, so loadValues must have run first.
		return valueHolder.inStore(str);
	}
	
	public void setStoreHeader(String str) {
		this.storeHeader= str;
	}
	private String storeHeader;
	public String getStoreHeader() {
		return storeHeader;
	}
}
