/*
 * Holds an item sync outcome: new, updated and deleted item details plus a list of item-store
 * entries, each set by a parser and read by the consumer.
 */
package com.telvonix.parseresult;

import com.telvonix.model.ItemDetails;
import com.telvonix.model.ItemStore;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

public class ItemsParseResult implements LLIParseResult {
	/**
	 * The item lists start null, not empty, so a group the parser never set reads as null; getters
	 * return the stored reference itself.
	 */
	ArrayList<ItemDetails> newItems;
	ArrayList<ItemDetails> updatedItems;
	ArrayList<ItemDetails> deletedItems;
	
	/**
	 * Item-store entries are kept apart from the three item groups and have their own accessor
	 * pair.
	 */
	ArrayList<ItemStore> itemStoreArray;
	
	public ArrayList<ItemDetails> getNewItems() {
		return newItems;
	}
	
	public void setNewItems(ArrayList<ItemDetails> newItems) {
		this.newItems = newItems;
	}
	
	public ArrayList<ItemDetails> getUpdatedItems() {
		return updatedItems;
	}
	
	public void setUpdatedItems(ArrayList<ItemDetails> updatedItems) {
		this.updatedItems = updatedItems;
	}
	
	public ArrayList<ItemDetails> getDeletedItems() {
		return deletedItems;
	}
	
	public void setDeletedItems(ArrayList<ItemDetails> deletedItems) {
		this.deletedItems = deletedItems;
	}

	public ArrayList<ItemStore> getItemStoreArray() {
		return itemStoreArray;
	}

	public void setItemStoreArray(ArrayList<ItemStore> itemStoreArray) {
		this.itemStoreArray = itemStoreArray;
	}

	@Override
	public void setErrorDetails(Error errorDetails) {		
	}
	
	@Override
	public Error getErrorDetails() {
		return null;
	}
}
