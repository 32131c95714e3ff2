/*
 * Gathers what a shared list brings along: new lists, categories, brands, package types, unit
 * types and stores. Unlike the attribute sync result, it holds only additions, with no updated or
 * deleted groups, and its error methods store nothing.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Brand;
import com.telvonix.model.Category;
import com.telvonix.model.List;
import com.telvonix.model.PackageType;
import com.telvonix.model.Store;
import com.telvonix.model.UnitType;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

public class SharedListParserResult implements LLIParseResult{
	
	/**
	 * Each list starts empty, so a kind absent from the response reads as an empty list rather
	 * than null.
	 */
	ArrayList<List> newListArray = new ArrayList<List>();
	ArrayList<Category> newCategory = new ArrayList<Category>();
	ArrayList<Brand> newBrandArray = new ArrayList<Brand>();
	ArrayList<PackageType> newPackageArray = new ArrayList<PackageType>();
	ArrayList<UnitType> newUnitArray = new ArrayList<UnitType>();
	/**
	 * Stores are private while the other groups are package-private, so same-package code can
	 * reach those others without accessors.
	 */
	private ArrayList<Store> newStoreArray = new ArrayList<Store>();
	
	/**
	 * Getters return the live list, and setters replace it with the caller's reference, which may
	 * be null.
	 */
	public ArrayList<List> getNewListArray() {
		return newListArray;
	}
	
	public void setNewListArray(ArrayList<List> newListArray) {
		this.newListArray = newListArray;
	}
	
	public ArrayList<Category> getNewCategoryArray() {
		return newCategory;
	}
	
	public void setNewCategoryArray(ArrayList<Category> newCategory) {
		this.newCategory = newCategory;
	}
	
	public ArrayList<Brand> getNewBrandArray() {
		return newBrandArray;
	}
	
	public void setNewBrandArray(ArrayList<Brand> newBrandArray) {
		this.newBrandArray = newBrandArray;
	}
	
	public ArrayList<PackageType> getNewPackageArray() {
		return newPackageArray;
	}
	
	public void setNewPackageArray(ArrayList<PackageType> newPackageArray) {
		this.newPackageArray = newPackageArray;
	}

	public ArrayList<UnitType> getNewUnitArray() {
		return newUnitArray;
	}
	
	public void setNewUnitArray(ArrayList<UnitType> newUnitArray) {
		this.newUnitArray = newUnitArray;
	}

	public ArrayList<Store> getNewStoreArray() {
		return newStoreArray;
	}

	public void setNewStoreArray(ArrayList<Store> newStoreArray) {
		this.newStoreArray = newStoreArray;
	}
	
	@Override
	public void setErrorDetails(Error errorDetails) {

	}

	@Override
	public Error getErrorDetails() {

		return null;
	}

}
