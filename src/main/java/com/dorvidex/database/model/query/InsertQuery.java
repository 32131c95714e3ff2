package com.dorvidex.database.model.query;

import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inserts one row, valuesHash keyed by column name. No caller adds associations to an insert.
 */
public class InsertQuery {

	private String tableName;
	private HashMap<String, Object> valuesHash;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public HashMap<String, Object> getValuesHash() {
		return valuesHash;
	}

	public void setValuesHash(HashMap<String, Object> valuesHash) {
		this.valuesHash = valuesHash;
	}

	public ArrayList<Association> getAssociationList() {
		return null;
	}
}
