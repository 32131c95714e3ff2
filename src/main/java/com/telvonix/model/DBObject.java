/*
 * Storage contract: a table name, a primary key column and access to the full value map.
 */
package com.telvonix.model;

import java.util.HashMap;

public interface DBObject extends Entity {

	String getPrimaryKey();

	String getTableName();

	Object getValue(String key);

	HashMap<String, Object> getDictionary();

	void setDictionary(HashMap<String, Object> dictionary);
}
