/*
 * Models a product as a CoreObject whose values are stored and read by string key. Typed getters
 * and setters cover each field, and a static set of key names is shared by every product. Two
 * plain fields sit outside the keyed values: a list of image URLs and a holder of display values.
 * loadValues fills that holder by looking up the product's category, brand, package type, store
 * and images through the DBHandler singleton. getValueHolder therefore returns null until
 * loadValues has run, and afterwards shows data as of the last call.
 */
package com.telvonix.model;

import com.telvonix.database.DBHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Product class whose field values start from productId to updatedDate
 */
public class Product  extends  CoreObject implements Item,User{
	
	public static final String PRODUCT_ID		= "productId";
	public static final String APP_ID 			= "appId";
	public static final String LIST_ID			="listId";
	public static final String UNIT_ID			="unitId";
	public static final String CATEGORY_ID		="categoryId";
	public static final String BRAND_ID			="brandId";
	public static final String PACKAGE_ID		="packageId";
	public static final String PRODUCT_NAME		="productName";
	public static final String QUANTITY			="quantity";
	public static final String PRICE			="price";
	public static final String PRICE_SYMBOL		="priceSymbol";
	public static final String REMARKS			="remarks";
	public static final String BAR_CODE			="barcode";
	public static final String SIZE				="size";
	public static final String TAX1				="tax1";
	public static final String TAX2				="tax2";
	public static final String PURCHACE_STATUS	="purchaseStatus";
	public static final String STATUS			="status";
	public static final String CREATED_DATE		="createdDate";
	public static final String UPDATED_DATE		="updatedDate";
	
	private static final String TAG = Product.class.getSimpleName();
	/**
	 * Not final, and spelled store_id rather than Store.STORE_ID's storeId, so a product's store
	 * id lives under a different key than a Store's own id.
	 */
	public static String STORE_ID = "store_id";

	/**
	 * Shared by every Product and returned as is by getKeyNames, so adding to it through that
	 * getter changes the key set of all products.
	 */
	private static Set<String> keyNames = new HashSet<String>();
	static{
		// UNIT_ID appears twice in this array, but the HashSet keeps one copy, so the set ends up
		// with nineteen keys.
		String[] keys = { PRODUCT_ID, APP_ID, UNIT_ID, CATEGORY_ID, BRAND_ID, UNIT_ID, PACKAGE_ID, PRODUCT_NAME, QUANTITY, PRICE, PRICE_SYMBOL, REMARKS, BAR_CODE, SIZE, TAX1, TAX2, PURCHACE_STATUS, STATUS, CREATED_DATE, UPDATED_DATE };
		for (String key : keys) {
			keyNames.add(key);
		}
	}

	@Override
	public Set<String> getKeyNames() {
		return keyNames;
	}
	
	@Override
	public int getId() {
		return getIntValue(PRODUCT_ID);
	}

	@Override
	public String getName() {
		// Turns a missing name into an empty string so callers need no null check; the other
		// string getters here may still return null.
		String name = getStringValue(PRODUCT_NAME);
		if(name == null) 
			name = "";
		return name;
	}

	public int getQuantity(){
		return getIntValue(QUANTITY);
	}
	
	public float getPrice(){
		return getFloatValue(PRICE);
	}
	
	public String getRemarks(){
		return getStringValue(REMARKS);
	}
	
	public String getBarCode(){
		return getStringValue(BAR_CODE);
	}
	
	public float getTax1(){
		return getFloatValue(TAX1);
	}
	
	public float getTax2(){
		return getFloatValue(TAX2);
	}

	public float getSize(){
		return getFloatValue(SIZE);
	}

	public int getListId(){
		return getIntValue(LIST_ID);
	}
	
	public int getBrandId(){
		return getIntValue(BRAND_ID);
	}
	
	public int getCategoryId(){
		return getIntValue(CATEGORY_ID);
	}
	
	public int getPackageId(){
		return getIntValue(PACKAGE_ID);
	}
	
	public int getUnitTypeId(){
		return getIntValue(UNIT_ID);
	}
	
	@Override
	public void setId(int id) {
		setValue(PRODUCT_ID, id);
	}
	
	@Override
	public void setName(String name) {
		setValue(PRODUCT_NAME, name);
	}
	
	public void setQuantity(int quantity){
		setValue(QUANTITY, quantity);
	}
	
	public void setPrice(float price){
		setValue(PRICE, price);
	}
	
	public void setRemarks(String remarks){
		setValue(REMARKS, remarks);
	}

	public void setBarcode(String barCode){
		setValue(BAR_CODE, barCode);
	}
	
	public void setTax1(float tax1){
		setValue(TAX1, tax1);
	}
	
	public void setTax2(float tax2){
		setValue(TAX2, tax2);
	}

	public void setSize(float size){
		setValue(SIZE, size);
	}

	public void setListId(int listId){
		setValue(LIST_ID, listId);
	}
	
	public void setBrandId(int brandId){
		setValue(BRAND_ID, brandId);
	}
	
	public void setCategoryId(int categoryId){
		setValue(CATEGORY_ID, categoryId);
	}
	
	public void setPackageId(int packageId){
		setValue(PACKAGE_ID, packageId);
	}
	
	public void setUnitTypeId(int unitTypeId){
		setValue(UNIT_ID, unitTypeId);
	}

	@Override
	public int getUserId() {
		return getIntValue(USER_ID);
	}

	@Override
	public void setUserId(int userId) {
		setValue(USER_ID, userId);
	}


	/**
	 * A plain field, not a keyed value, so it is not in the key set and stays null until
	 * setImageUrls is called.
	 */
	private ArrayList<String> imageUrls = null;
	
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public int getStoreId() {
		return getIntValue(STORE_ID);
	}

	public void setStoreId(int storeId) {
		setValue(STORE_ID, storeId);
	}

	/**
	 * Temporary object to get the values from other entities 
	 */
	private ItemValueHolder valueHolder;

	public ItemValueHolder getValueHolder(){
		return valueHolder;
	}
	/**
	 * Inner, non-static class, so each holder belongs to one Product; loadValues sets its
	 * package-visible fields directly. Each getter swaps a null field for an empty string and
	 * stores it, so later calls return that same value.
	 */
	public class ItemValueHolder{
		String categoryName;
		String brandName;
		String packgaeName;
		String storeName; 
		ArrayList<String> imageArray;

	public String getCategoryName() {
		if(categoryName==null)
			categoryName="";
		return categoryName;
	}
	public String getBrandName() {
		if(brandName==null)
			brandName="";
		return brandName;
	}
	public String getPackageName() {
		if(packgaeName==null)
			packgaeName="";
		return packgaeName;
	}
	public String getStoreName() {
		if(storeName==null)
			storeName="";
		return storeName;
	}
	public ArrayList<String> getImageArray() {
		// With no images loaded, returns a one-element list holding an empty string rather than an
		// empty list, so index 0 can always be read.
		if(imageArray==null){
			imageArray=new ArrayList<String>();
			imageArray.add("");
		}
		return imageArray;
	}
	}
	public void loadValues(){
		// A new holder on every call, so names from an earlier load are dropped, not merged; a
		// lookup that finds nothing leaves its field null, and the getters then give an empty
		// string.
		valueHolder = new ItemValueHolder();
		DBHandler db = DBHandler.getInstance();
		
		Category category = db.getcategory(getCategoryId());
		if(category!=null)
			valueHolder.categoryName = category.getName();
		
		Brand brand = db.getBrand(getBrandId());
		if(brand!=null)
			valueHolder.brandName = brand.getName();
		
		PackageType packageType = db.getPackageType(getPackageId());
		if(packageType!=null)
			valueHolder.packgaeName = packageType.getName();
		
		// The store is looked up by this product's own id, not by getStoreId.
		Store store = db.getItemStore(getId());
		if(store != null)
			valueHolder.storeName = store.getName();
		
		// URLs are copied in the order DBHandler returns them; a null result leaves imageArray
		// null, so getImageArray falls back to its single empty entry.
		ArrayList<Image> images =  DBHandler.getInstance().getImageArray(getId());
		if(images!=null){
			valueHolder.imageArray = new ArrayList<String>();
			for (Image image: images)
				valueHolder.imageArray.add(image.getImageURL());
		}
	}
}
