package com.dorvidex.database.model.association;

import java.util.HashMap;

/**
 * A second table changed together with a query's main table. DBHelper matches the association's
 * rows by associationTableField: against associationValue for an update or delete, and against
 * the main row's value of that field for an insert.
 */
public abstract class Association {

	private String associationTableName;
	private String associationTableField;
	private String associationValue;
	private HashMap<String, Object> valueHash = new HashMap<String, Object>();

	public String getAssociationTableName() {
		return associationTableName;
	}

	public void setAssociationTableName(String associationTableName) {
		this.associationTableName = associationTableName;
	}

	public String getAssociationTableField() {
		return associationTableField;
	}

	public void setAssociationTableField(String associationTableField) {
		this.associationTableField = associationTableField;
	}

	public String getAssociationValue() {
		return associationValue;
	}

	public void setAssociationValue(String associationValue) {
		this.associationValue = associationValue;
	}

	/**
	 * The live map of column values an insert or update writes into the association table.
	 */
	public HashMap<String, Object> getValueHash() {
		return valueHash;
	}
}
