/*
 * A callback told when an Attribute has been updated or deleted.
 */
package com.telvonix.model;

public interface AttributeUpdateListener {

	void onAttributeUpdated(Attribute attribute);
	void onAttributeDeleted(Attribute attribute);
}
