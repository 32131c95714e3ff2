package com.dorvidex.database.model.query;

import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes valuesHash, keyed by column name, into the rows the where clause selects.
 */
public class UpdateQuery {

	private String tableName;
	private String whereClause;
	private String[] whereArgs;
	private HashMap<String, Object> valuesHash;
	private ArrayList<Association> associationList;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}

	public HashMap<String, Object> getValuesHash() {
		return valuesHash;
	}

	public void setValuesHash(HashMap<String, Object> valuesHash) {
		this.valuesHash = valuesHash;
	}

	public ArrayList<Association> getAssociationList() {
		return associationList;
	}

	public void setAssociationList(ArrayList<Association> associationList) {
		this.associationList = associationList;
	}
}
