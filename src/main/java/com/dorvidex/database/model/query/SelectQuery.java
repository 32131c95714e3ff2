package com.dorvidex.database.model.query;

import com.dorvidex.database.model.association.Association;

import java.util.ArrayList;

/**
 * A select on one table. No caller narrows the columns, limits the rows or adds associations, so
 * those getters give the values DBHelper reads as "all columns, no limit, no associations".
 */
public class SelectQuery {

	private String tableName;
	private String selection;
	private String[] selectionArgs;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public void setSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
	}

	public String[] getColumns() {
		return null;
	}

	public int getLimit() {
		return 0;
	}

	public int getOffset() {
		return 0;
	}

	public boolean isDistinct() {
		return false;
	}

	public ArrayList<Association> getAssociationList() {
		return null;
	}
}
