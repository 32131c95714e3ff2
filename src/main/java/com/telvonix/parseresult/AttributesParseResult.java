/*
 * Collects the result of an attribute sync as separate new, updated and deleted lists for each of
 * six kinds: lists, categories, brands, package types, unit types and stores. A parser fills the
 * lists through the setters or by adding to what the getters return, and a consumer then reads
 * each group back to apply it. Every list starts empty, so a kind the response never mentioned
 * reads as an empty list, not null. The error methods hold nothing.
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

public class AttributesParseResult implements LLIParseResult{
	/**
	 * The list, category, brand, package and unit groups are package-private, so code in the same
	 * package may also reach them directly without the accessors.
	 */
	ArrayList<List> newListArray = new ArrayList<List>();
	ArrayList<List> updatedListArray = new ArrayList<List>();
	ArrayList<List> deletedListArray = new ArrayList<List>();
	
	ArrayList<Category> newCategory = new ArrayList<Category>();
	ArrayList<Category> updatedCategory = new ArrayList<Category>();
	ArrayList<Category> deletedCategory = new ArrayList<Category>();
	
	ArrayList<Brand> newBrandArray = new ArrayList<Brand>();
	ArrayList<Brand> updatedBrandArray = new ArrayList<Brand>();
	ArrayList<Brand> deletedBrandArray = new ArrayList<Brand>();
	
	ArrayList<PackageType> newPackageArray = new ArrayList<PackageType>();
	ArrayList<PackageType> updatedPackageArray = new ArrayList<PackageType>();
	ArrayList<PackageType> deletedPackageArray = new ArrayList<PackageType>();
	
	ArrayList<UnitType> newUnitArray = new ArrayList<UnitType>();
	ArrayList<UnitType> updatedUnitArray = new ArrayList<UnitType>();
	ArrayList<UnitType> deletedUnitArray = new ArrayList<UnitType>();
	
	/**
	 * The store groups are private, so only the accessors below reach them.
	 */
	private ArrayList<Store> updatedStoreArray  = new ArrayList<Store>();
	private ArrayList<Store> newStoreArray = new ArrayList<Store>();
	private ArrayList<Store> deletedStoreArray = new ArrayList<Store>();
	
	/**
	 * Getters hand back the live list, not a copy: adding to the returned list changes this
	 * result, which lets a parser fill it without calling a setter.
	 */
	public ArrayList<UnitType> getUpdatedUnitArray() {
		return updatedUnitArray;
	}
	
	/**
	 * Setters replace the stored reference with the one passed, so the caller keeps sharing that
	 * list, and passing null makes the matching getter return null afterwards.
	 */
	public void setUpdatedUnitArray(ArrayList<UnitType> updatedUnitArray) {
		this.updatedUnitArray = updatedUnitArray;
	}
	
	public ArrayList<List> getNewListArray() {
		return newListArray;
	}
	
	public void setNewListArray(ArrayList<List> newListArray) {
		this.newListArray = newListArray;
	}
	
	public ArrayList<List> getUpdatedListArray() {
		return updatedListArray;
	}
	
	public void setUpdatedListArray(ArrayList<List> updatedListArray) {
		this.updatedListArray = updatedListArray;
	}
	
	public ArrayList<List> getDeletedListArray() {
		return deletedListArray;
	}
	
	public void setDeletedListArray(ArrayList<List> deletedListArray) {
		this.deletedListArray = deletedListArray;
	}
	
	/**
	 * The category accessors add an Array suffix the fields lack: newCategory and updatedCategory
	 * are reached through getNewCategoryArray and getUpdatedCategoryArray.
	 */
	public ArrayList<Category> getNewCategoryArray() {
		return newCategory;
	}
	
	public void setNewCategoryArray(ArrayList<Category> newCategory) {
		this.newCategory = newCategory;
	}
	
	public ArrayList<Category> getUpdatedCategoryArray() {
		return updatedCategory;
	}
	
	public void setUpdatedCategoryArray(ArrayList<Category> updatedCategory) {
		this.updatedCategory = updatedCategory;
	}
	
	public ArrayList<Brand> getNewBrandArray() {
		return newBrandArray;
	}
	
	public void setNewBrandArray(ArrayList<Brand> newBrandArray) {
		this.newBrandArray = newBrandArray;
	}
	
	public ArrayList<Brand> getUpdatedBrandArray() {
		return updatedBrandArray;
	}
	
	public void setUpdatedBrandArray(ArrayList<Brand> updatedBrandArray) {
		this.updatedBrandArray = updatedBrandArray;
	}
	
	public ArrayList<Brand> getDeletedBrandArray() {
		return deletedBrandArray;
	}
	
	public void setDeletedBrandArray(ArrayList<Brand> deletedBrandArray) {
		this.deletedBrandArray = deletedBrandArray;
	}
	
	public ArrayList<PackageType> getNewPackageArray() {
		return newPackageArray;
	}
	
	public void setNewPackageArray(ArrayList<PackageType> newPackageArray) {
		this.newPackageArray = newPackageArray;
	}
	
	public ArrayList<PackageType> getUpdatedPackageArray() {
		return updatedPackageArray;
	}
	
	public void setUpdatedPackageArray(ArrayList<PackageType> updatedPackageArray) {
		this.updatedPackageArray = updatedPackageArray;
	}
	
	public ArrayList<PackageType> getDeletedPackageArray() {
		return deletedPackageArray;
	}
	
	public void setDeletedPackageArray(ArrayList<PackageType> deletedPackageArray) {
		this.deletedPackageArray = deletedPackageArray;
	}
	
	/**
	 * The deleted-category pair, unlike its siblings, has no Array in its name, so look for
	 * getDeletedCategory when handling category deletions.
	 */
	public ArrayList<Category> getDeletedCategory() {
		return deletedCategory;
	}
	
	public void setDeletedCategory(ArrayList<Category> deletedCategory) {
		this.deletedCategory = deletedCategory;
	}
	
	public ArrayList<UnitType> getNewUnitArray() {
		return newUnitArray;
	}
	
	public void setNewUnitArray(ArrayList<UnitType> newUnitArray) {
		this.newUnitArray = newUnitArray;
	}
	
	public ArrayList<UnitType> getDeletedUnitArray() {
		return deletedUnitArray;
	}
	
	public void setDeletedUnitArray(ArrayList<UnitType> deletedUnitArray) {
		this.deletedUnitArray = deletedUnitArray;
	}
	
	/**
	 * Store accessors follow the same live-reference rule as the others and are the only way to
	 * reach the private store fields.
	 */
	public ArrayList<Store> getNewStoreArray() {
		return newStoreArray;
	}

	public void setNewStoreArray(ArrayList<Store> newStoreArray) {
		this.newStoreArray = newStoreArray;
	}

	public ArrayList<Store> getUpdatedStoreArray() {
		return updatedStoreArray;
	}

	public void setUpdatedStoreArray(ArrayList<Store> updatedStoreArray) {
		this.updatedStoreArray = updatedStoreArray;
	}
	
	public ArrayList<Store> getDeletedStoreArray() {
		return deletedStoreArray;
	}
	
	public void setDeletedStoreArray(ArrayList<Store> deletedStoreArray) {
		this.deletedStoreArray = deletedStoreArray;
	}
	
	/**
	 * Discards the error passed in; this result keeps no error state.
	 */
	@Override
	public void setErrorDetails(Error errorDetails) {
		
	}

	/**
	 * Returns null for every instance, because no error is ever stored.
	 */
	@Override
	public Error getErrorDetails() {
		return null;
	}
}
