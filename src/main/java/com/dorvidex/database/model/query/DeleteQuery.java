package com.dorvidex.database.model.query;

import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;

/**
 * Deletes the rows the where clause selects; a null where clause selects every row.
 */
public class DeleteQuery {

	private String tableName;
	private String whereClause;
	private String[] whereArgs;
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

	public ArrayList<Association> getAssociationList() {
		return associationList;
	}

	public void setAssociationList(ArrayList<Association> associationList) {
		this.associationList = associationList;
	}
}
