/*
 * Parses a shared-list sync response into a SharedListParserResult: new lists plus any new
 * categories, brands, packages, units and stores. parse saves the sync date in app preferences,
 * then sends each section's array to a matching private builder. Each builder copies server keys
 * such as updatedDate and elementId to the names the models use, then fills a model with the
 * inherited fillModel. The constructor must run before parse, which casts parseResult to
 * SharedListParserResult.
 */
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
				// Guest users store an empty date; for others lastSyncDate is required, and
				// getString throws without it.
				if(!IListProperties.guestUser){
					syncdate =jsonObject.getString("lastSyncDate");
				}
				// The preferences key is the fixed prefix followed by the current user id.
				AppPreferences.getInstance(null).setStringSharedPreference("Default_List_Request"+IListProperties.userId, syncdate);
				// lists is required, and getJSONObject throws if it is missing; the other five
				// sections are optional.
				JSONObject listObject = jsonObject.getJSONObject("lists");
				JSONObject categoryObject=null;
				JSONObject brandObject=null;
				JSONObject unitObject=null;
				JSONObject storeObject=null;
				JSONObject packageObject=null;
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
					try
					{
						// A missing newLists array is caught and printed, so setNewListArray
						// receives null instead of parse failing.
						newArray = listObject.getJSONArray("newLists");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
					((SharedListParserResult)parseResult).setNewListArray(getListModelArray(newArray));
				}
				if(categoryObject != null){
					// When a section is present its inner array is required; for example, a
					// categories object without newCategories makes getJSONArray throw and ends
					// parse.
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

	private ArrayList<List> getListModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<List> list = null;
		JSONObject listObject;
		// Null or empty input returns null, not an empty list.
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<List>();
			for(int i= 0 ; i<arrayObject.length();i++){
				listObject=arrayObject.getJSONObject(i);
				if(listObject!=null){
					// updatedDate, listDesc and elementId are copied to modifiedDate,
					// listDescription and listId before the model is filled.
					if(listObject.has("updatedDate")){
						listObject.put("modifiedDate", listObject.getString("updatedDate"));
					}
					if(listObject.has("listDesc"))
						listObject.put("listDescription", listObject.getString("listDesc"));
                    if(listObject.has("elementId"))
						listObject.put("listId", listObject.getString("elementId"));
					// sharedTo is always set to the current user id, replacing any value the
					// server sent.
					listObject.put("sharedTo", IListProperties.userId);
					List listModel = new List();
					fillModel(listObject, listModel);
					list.add(listModel);
				}
			}
		}
		return list;

	}

	private ArrayList<Category> getCategoryModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Category> list = null;
		JSONObject categoryObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Category>();
			for(int i= 0 ; i<arrayObject.length();i++){
				categoryObject=arrayObject.getJSONObject(i);
				if(categoryObject!=null){
					// For categories, updatedDate becomes modifiedDate and elementId becomes
					// categoryId.
					if(categoryObject.has("updatedDate"))
						categoryObject.put("modifiedDate", categoryObject.getString("updatedDate"));
					if(categoryObject.has("elementId"))
						categoryObject.put("categoryId", categoryObject.getString("elementId"));
					Category model = new Category();
					fillModel(categoryObject, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	private ArrayList<Brand> getBrandModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Brand> list = null;
		JSONObject brandObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Brand>();
			for(int i= 0 ; i<arrayObject.length();i++){
				brandObject=arrayObject.getJSONObject(i);
				if(brandObject!=null){
					// For brands, updatedDate becomes modifiedDate and elementId becomes brandId.
					if(brandObject.has("updatedDate"))
						brandObject.put("modifiedDate", brandObject.getString("updatedDate"));
						
					if(brandObject.has("elementId"))
							brandObject.put("brandId", brandObject.getString("elementId"));
					Brand model = new Brand();
					fillModel(brandObject, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	private ArrayList<PackageType> getPackageModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<PackageType> list = null;
		JSONObject packageObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<PackageType>();
			for(int i= 0 ; i<arrayObject.length();i++){
				packageObject=arrayObject.getJSONObject(i);
				if(packageObject!=null){
					// For packages, updatedDate becomes modifiedDate and elementId becomes
					// packageId.
					if(packageObject.has("updatedDate"))
						packageObject.put("modifiedDate", packageObject.getString("updatedDate"));	
					if(packageObject.has("elementId"))
						packageObject.put("packageId", packageObject.getString("elementId"));
					PackageType model = new PackageType();
					fillModel(packageObject, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	private ArrayList<UnitType> getUnitModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<UnitType> list = null;
		JSONObject unitObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<UnitType>();
			for(int i= 0 ; i<arrayObject.length();i++){
				unitObject=arrayObject.getJSONObject(i);
				if(unitObject!=null){
					// For units, updatedDate becomes modifiedDate and elementId becomes unitId.
					if(unitObject.has("updatedDate"))
						unitObject.put("modifiedDate", unitObject.getString("updatedDate"));
					if(unitObject.has("elementId"))
						unitObject.put("unitId", unitObject.getString("elementId"));
					UnitType model = new UnitType();
					fillModel(unitObject, model);
					list.add(model);
				}
			}
		}
		return list;

	}

	private ArrayList<Store> getStoreModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Store> list = null;
		JSONObject storeObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Store>();
			for(int i= 0 ; i<arrayObject.length();i++){
				storeObject=arrayObject.getJSONObject(i);
				if(storeObject!=null){
					// For stores, updatedDate becomes modifiedDate and elementId becomes storeId.
					if(storeObject.has("updatedDate"))
						storeObject.put("modifiedDate", storeObject.getString("updatedDate"));
					if(storeObject.has("elementId"))
						storeObject.put("storeId", storeObject.getString("elementId"));
					Store model = new Store();
					fillModel(storeObject, model);
					System.out.println("test store"+model.getDictionary());
					list.add(model);
				}
			}
		}
		return list;

	}

}
