package com.telvonix.parser;

import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.UnitType;
import com.telvonix.parseresult.SharedListParserResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a shared-list sync: new lists plus new categories, brands, packages, units and stores.
 */
public class SharedListParser extends LLIParser{

	public SharedListParser(){
		parseResult = new SharedListParserResult();
	}

	@Override
	public void parse(InputStream inputStream) throws Exception {
		String responseString = inputStreamToString(inputStream);
		JSONObject jsonRootObject = new JSONObject(responseString);
		if(jsonRootObject!=null)
		{
			JSONObject jsonObject=jsonRootObject.getJSONObject("result");
			if(jsonObject!=null)

			{
				String syncdate="";
				// Guest users keep an empty sync date. For anyone else "lastSyncDate" is required,
				// and getString throws without it.
				if(!IListProperties.guestUser){
					syncdate =jsonObject.getString("lastSyncDate");
				}
				// Saved even when empty, under "Default_List_Request" followed by the user id.
				AppPreferences.getInstance(null).setStringSharedPreference("Default_List_Request"+IListProperties.userId, syncdate);
				// "lists" is required; getJSONObject throws if it is absent, unlike the optional
				// sections below.
				JSONObject listObject = jsonObject.getJSONObject("lists");
				JSONObject categoryObject=null;
				JSONObject brandObject=null;
				JSONObject unitObject=null;
				JSONObject storeObject=null;
				JSONObject packageObject=null;
				// The other sections are optional. Once a section is present, its "new..." array
				// is required and getJSONArray throws without it.
				if(jsonObject.has("categories"))
					categoryObject = jsonObject.getJSONObject("categories");
				if(jsonObject.has("brands"))
					brandObject = jsonObject.getJSONObject("brands");
				if(jsonObject.has("packages"))
					packageObject = jsonObject.getJSONObject("packages");
				if(jsonObject.has("units"))
					unitObject = jsonObject.getJSONObject("units");
				if(jsonObject.has("stores"))
					storeObject = jsonObject.getJSONObject("stores");

				if(listObject != null){
					JSONArray newArray = null;
					// A missing "newLists" is only logged. The null array then reaches
					// getListModelArray, which returns null.
					try
					{
						newArray = listObject.getJSONArray("newLists");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
					((SharedListParserResult)parseResult).setNewListArray(getListModelArray(newArray));
				}
				if(categoryObject != null){
					JSONArray newArray = categoryObject.getJSONArray("newCategories");
					((SharedListParserResult)parseResult).setNewCategoryArray(getCategoryModelArray(newArray));
				}

				if(brandObject != null){
					JSONArray newArray = brandObject.getJSONArray("newBrands");
					((SharedListParserResult)parseResult).setNewBrandArray(getBrandModelArray(newArray));
				}
				if(packageObject != null){
					JSONArray newArray = packageObject.getJSONArray("newPackages");
					((SharedListParserResult)parseResult).setNewPackageArray(getPackageModelArray(newArray));
				}

				if(unitObject != null){
					JSONArray newArray = unitObject.getJSONArray("newUnits");
					((SharedListParserResult)parseResult).setNewUnitArray(getUnitModelArray(newArray));
				}

				if(storeObject != null){
					JSONArray newArray = storeObject.getJSONArray("newStores");
					((SharedListParserResult)parseResult).setNewStoreArray(getStoreModelArray(newArray));
				}

			}
		}

	}

	/**
	 * Returns null for a null or empty array. Before filling, it renames updatedDate to
	 * modifiedDate, listDesc to listDescription and elementId to listId.
	 */
	private ArrayList<List> getListModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<List> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<List>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate")){
						obj.put("modifiedDate", obj.getString("updatedDate"));
					}
					if(obj.has("listDesc"))
						obj.put("listDescription", obj.getString("listDesc"));
                    if(obj.has("elementId"))
						obj.put("listId", obj.getString("elementId"));
					// Every list is stamped with the current user id as sharedTo, overwriting any
					// value the server sent.
					obj.put("sharedTo", IListProperties.userId);
					List itemList = new List();
					fillModel(obj, itemList);
					list.add(itemList);
				}
			}
		}
		return list;

	}

	/**
	 * Returns null for a null or empty array. updatedDate becomes modifiedDate and elementId
	 * becomes categoryId before fillModel runs.
	 */
	private ArrayList<Category> getCategoryModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Category> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Category>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate"))
						obj.put("modifiedDate", obj.getString("updatedDate"));
					if(obj.has("elementId"))
						obj.put("categoryId", obj.getString("elementId"));
					Category model = new Category();
					fillModel(obj, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	/**
	 * Same mapping as categories, with elementId copied to brandId.
	 */
	private ArrayList<Brand> getBrandModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Brand> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Brand>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate"))
						obj.put("modifiedDate", obj.getString("updatedDate"));
						
					if(obj.has("elementId"))
							obj.put("brandId", obj.getString("elementId"));
					Brand model = new Brand();
					fillModel(obj, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	/**
	 * Same mapping as categories, with elementId copied to packageId.
	 */
	private ArrayList<PackageType> getPackageModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<PackageType> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<PackageType>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate"))
						obj.put("modifiedDate", obj.getString("updatedDate"));	
					if(obj.has("elementId"))
						obj.put("packageId", obj.getString("elementId"));
					PackageType model = new PackageType();
					fillModel(obj, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	/**
	 * Same mapping as categories, with elementId copied to unitId.
	 */
	private ArrayList<UnitType> getUnitModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<UnitType> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<UnitType>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate"))
						obj.put("modifiedDate", obj.getString("updatedDate"));
					if(obj.has("elementId"))
						obj.put("unitId", obj.getString("elementId"));
					UnitType model = new UnitType();
					fillModel(obj, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	/**
	 * Same mapping as categories, with elementId copied to storeId.
	 */
	private ArrayList<Store> getStoreModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Store> list = null;
		JSONObject obj;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Store>();
			for(int i= 0 ; i<arrayObject.length();i++){
				obj=arrayObject.getJSONObject(i);
				if(obj!=null){
					if(obj.has("updatedDate"))
						obj.put("modifiedDate", obj.getString("updatedDate"));
					if(obj.has("elementId"))
						obj.put("storeId", obj.getString("elementId"));
					Store model = new Store();
					fillModel(obj, model);
					System.out.println("test store"+model.getDictionary());
					list.add(model);
				}
			}
		}
		return list;

	}

}
