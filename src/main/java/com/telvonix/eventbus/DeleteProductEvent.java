/*
 * Event bus message carrying the ItemDetails of the product to delete.
 */
package com.telvonix.eventbus;

import com.telvonix.model.ItemDetails;

public class DeleteProductEvent {
	public ItemDetails itemObject;
}
