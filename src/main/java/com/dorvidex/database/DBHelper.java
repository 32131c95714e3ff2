/*
 * Maps query objects onto SQLite calls through the DatabaseManager singleton. Cursor rows become
 * maps of column name to value, and value maps become ContentValues for writes. Insert, update and
 * delete each change the main table first and then each association table, all in one transaction,
 * and return false if any step fails or touches no row. Select adds, for each association, a list
 * of matching rows from the other table under that table's name. The multipleTransaction flag
 * hands transaction control to the caller, who then brackets several calls with beginTransaction,
 * setTransactionSuccessful and endTransaction.
 */
package com.dorvidex.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dorvidex.database.model.association.Association;
import com.dorvidex.database.model.association.DeleteAssociation;
import com.dorvidex.database.model.association.InsertAssociation;
import com.dorvidex.database.model.association.SelectAssociation;
import com.dorvidex.database.model.association.UpdateAssocaition;
import com.dorvidex.database.model.query.DeleteQuery;
import com.dorvidex.database.model.query.InsertQuery;
import com.dorvidex.database.model.query.SelectQuery;
import com.dorvidex.database.model.query.UpdateQuery;

import java.sql.SQLTransactionRollbackException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBHelper {

	private final static String TAG = DBHelper.class.getSimpleName();
	
	private final static String DELETED_FAILED = "Delete failed in ";
	private final static String INSERT_FAILED = "Insert failed in ";
	private final static String UPDATED_FAILED = "Update failed in ";
	private final static String TABLE = " table";

	/**
	 * When true, the three update* helpers do nothing, so insert, update and delete run inside
	 * whatever transaction the caller opened through the public transaction methods. A failed call
	 * then just returns false and leaves the commit or rollback to the caller.
	 */
	private boolean multipleTransaction = false;

	/**
	 * Returns one map per result row, keyed by column name, with blob cells as byte arrays and all
	 * others as strings (a NULL cell gives null); no matching rows gives an empty list.
	 */
	@TargetApi(11)
	public ArrayList<HashMap<String, Object>> selectRecords(SelectQuery selectQuery)

	{
		ArrayList<Association> associationList = selectQuery.getAssociationList();

		ArrayList<HashMap<String, Object>> valueList = new ArrayList<HashMap<String, Object>>();
		String[] columns;
		// Keys are matched to cursor columns by position, so when no column list is given the
		// declared order from getColumns must line up with the all-columns query below.
		if (selectQuery.getColumns() != null) {
			columns = selectQuery.getColumns();
		} else {
			columns = getColumns(selectQuery.getTableName());
		}
		String limit = null;
		// A limit of 0 or less means no limit; otherwise SQLite reads the text as "offset, count",
		// e.g. offset 20 and limit 10 give " 20, 10", rows 21 to 30.
		if (selectQuery.getLimit() > 0) {
			limit = " " + selectQuery.getOffset() + ", " + selectQuery.getLimit();
		}
		// The query object's own column array is passed, so a null array here asks SQLite for
		// every column in table order.
		Cursor cursor = DatabaseManager.getInstance().getRecords(selectQuery.isDistinct(), selectQuery.getTableName(), selectQuery.getColumns(), selectQuery.getSelection(), selectQuery.getSelectionArgs(),
				limit);
		HashMap<String, Object> valueHash;
		while (cursor.moveToNext()) {
			valueHash = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String key = columns[i];
				// getType needs API 11, which is why the method is annotated for it.
				valueHash.put(key, cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i));
			}
			if (associationList != null) {
				for (int i = 0; i < associationList.size(); i++) {
					// Every entry must be a SelectAssociation, or the cast throws
					// ClassCastException.
					SelectAssociation association = (SelectAssociation) associationList.get(i);
					String associationTable = association.getAssociationTableName();
					String associationField = association.getAssociationTableField();
					// The association field must be one of the fetched columns; otherwise the
					// lookup value is null. A null value, like SQL's "= NULL", matches no rows.
					String associationValue = (String) valueHash.get(associationField);
					ArrayList<HashMap<String, Object>> associationValuelist = associationValue == null ? new ArrayList<HashMap<String, Object>>() : getAssociationValue(association, associationValue);
					// Child rows go into the same map as the row's columns, under the association
					// table's name, so a column with that same name is overwritten.
					valueHash.put(associationTable, associationValuelist);
				}
			}
			valueList.add(valueHash);
		}
		cursor.close();
		return valueList;
	}

	public String[] getColumns(String TableName) {
		Cursor cursor = DatabaseManager.getInstance().getColumnNames(TableName);
		String[] columns = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			columns[i] = cursor.getString(1);
			i++;
		}
		cursor.close();
		return columns;
	}

	@TargetApi(11)
	private ArrayList<HashMap<String, Object>> getAssociationValue(SelectAssociation association, String associationValue) {
		ArrayList<HashMap<String, Object>> associationValuelist = new ArrayList<HashMap<String, Object>>();
		String associationTable = association.getAssociationTableName();
		String[] columns = getColumns(associationTable);
		String selection = association.getAssociationTableField() + "=?";
		String[] selectionArgs = { associationValue };
		Cursor cursor = DatabaseManager.getInstance().getRecords(associationTable, null, selection, selectionArgs);
		HashMap<String, Object> valueHash;
		while (cursor.moveToNext()) {
			valueHash = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String key = columns[i];
				valueHash.put(key, cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i));
			}
			associationValuelist.add(valueHash);
		}
		cursor.close();
		return associationValuelist;
	}

	/**
	 * Inserts the main row, then one row per InsertAssociation. SQLite's insert returns -1 on
	 * failure, which is turned into an exception so setTransactionSuccessful is skipped and
	 * endTransaction rolls the whole group back.
	 */
	public boolean insertRecord(InsertQuery insertQuery) {
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		String tableName = insertQuery.getTableName();
		HashMap<String, Object> valueHash = insertQuery.getValuesHash();
		ArrayList<Association> associationList = insertQuery.getAssociationList();
		ContentValues values = getContentValues(valueHash);
		boolean insertFlag = false;
		updateBeginTransaction();
		try {
			long rowInserted = databaseManager.insert(tableName, values);
			if (rowInserted == -1) {
				throw new SQLTransactionRollbackException(INSERT_FAILED + tableName + TABLE);
			}
			Log.d(TAG, insertQuery.getTableName() + " Insert Row Id: " + rowInserted + "");
			if (associationList != null) {
				for (int i = 0; i < associationList.size(); i++) {
					InsertAssociation association = (InsertAssociation) associationList.get(i);
					String associationTable = association.getAssociationTableName();
					String associationField = association.getAssociationTableField();
					HashMap<String, Object> associationValueHash = association.getValueHash();
					// The link value comes from the parent's value map, not from the new row id,
					// so valueHash must hold associationField or null is stored; this writes into
					// the map the association returns.
					associationValueHash.put(associationField, valueHash.get(associationField));
					ContentValues associationValues = getContentValues(associationValueHash);
					long associationRowInserted = databaseManager.insert(associationTable, associationValues);
					if (associationRowInserted == -1) {
						throw new SQLTransactionRollbackException(INSERT_FAILED + associationTable);
					}
					Log.d(TAG, association.getAssociationTableName() + " Insert Row Id: " + associationRowInserted + "");
				}
			}
			insertFlag = true;
			updateTransactionSuccessful();
		} catch (SQLTransactionRollbackException e) {
			e.printStackTrace();
			insertFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
			insertFlag = false;
		} finally {
			// Without a prior setTransactionSuccessful, SQLiteDatabase.endTransaction rolls back
			// every change made since beginTransaction.
			updateEndTransaction();
		}
		return insertFlag;
	}

	/**
	 * Updates matching main rows, then, in each association table, the rows whose field equals
	 * getAssociationValue. Zero affected rows counts as failure, so a missing main row or an
	 * association with no matching child rolls everything back and returns false.
	 */
	public boolean updateRecords(UpdateQuery updateQuery) {
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		String tableName = updateQuery.getTableName();
		HashMap<String, Object> valueHash = updateQuery.getValuesHash();
		ArrayList<Association> associationList = updateQuery.getAssociationList();

		String whereClause = updateQuery.getWhereClause();
		String[] whereArgs = updateQuery.getWhereArgs();

		ContentValues values = getContentValues(valueHash);

		boolean updateFlag = false;
		updateBeginTransaction();
		try {
			int rowAffected = databaseManager.update(tableName, values, whereClause, whereArgs);
			if (rowAffected == 0) {
				throw new SQLTransactionRollbackException(UPDATED_FAILED + tableName + TABLE);
			}
			Log.d(TAG, updateQuery.getTableName() + " Update Rows Affected: " + rowAffected + "");
			if (associationList != null) {
				for (int i = 0; i < associationList.size(); i++) {
					UpdateAssocaition association = (UpdateAssocaition) associationList.get(i);
					String associationTable = association.getAssociationTableName();
					String associationField = association.getAssociationTableField();
					HashMap<String, Object> associationValueHash = association.getValueHash();
					// Only the association's own value filters the child rows; the main where
					// clause plays no part here.
					String associationWhereClause = associationField + "=?";
					String[] associationWhereArgs = { association.getAssociationValue() };

					ContentValues associationValues = getContentValues(associationValueHash);
					int associationRowAffected = databaseManager.update(associationTable, associationValues, associationWhereClause, associationWhereArgs);
					if (associationRowAffected == 0) {
						throw new SQLTransactionRollbackException(UPDATED_FAILED + associationTable);
					}
					Log.d(TAG, association.getAssociationTableName() + " Update Rows Affected: " + associationRowAffected + "");
				}
			}
			updateFlag = true;
			updateTransactionSuccessful();
		} catch (SQLTransactionRollbackException e) {
			e.printStackTrace();
			updateFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
			updateFlag = false;
		} finally {
			updateEndTransaction();
		}
		return updateFlag;
	}

	/**
	 * Deletes matching main rows, then each association's rows where its field equals
	 * getAssociationValue. An association with no matching child rows makes the whole delete fail
	 * and roll back, even when the main rows existed.
	 */
	public boolean deleteRecords(DeleteQuery deleteQuery) {
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		String tableName = deleteQuery.getTableName();
		String whereClause = deleteQuery.getWhereClause();
		String[] whereArgs = deleteQuery.getWhereArgs();
		ArrayList<Association> associationList = deleteQuery.getAssociationList();
		boolean deleteFlag = false;
		updateBeginTransaction();
		try {
			int rowAffected = databaseManager.delete(tableName, whereClause, whereArgs);
			if (rowAffected == 0) {
				throw new SQLTransactionRollbackException(DELETED_FAILED + tableName + TABLE);
			}
			Log.d(TAG, deleteQuery.getTableName() + " Delete Rows Affected: " + rowAffected + "");
			if (associationList != null) {
				for (int i = 0; i < associationList.size(); i++) {
					DeleteAssociation association = (DeleteAssociation) associationList.get(i);
					String associationTable = association.getAssociationTableName();
					String associationField = association.getAssociationTableField();
					String associationWhereClause = associationField + "=?";
					String[] associationWhereArgs = { association.getAssociationValue() };
					int associationRowAffected = databaseManager.delete(associationTable, associationWhereClause, associationWhereArgs);
					if (associationRowAffected == 0) {
						throw new SQLTransactionRollbackException(DELETED_FAILED + associationTable);
					}
					Log.d(TAG, association.getAssociationTableName() + " Delete Rows Affected: " + associationRowAffected + "");
				}
			}
			deleteFlag = true;
			updateTransactionSuccessful();
		} catch (SQLTransactionRollbackException e) {
			e.printStackTrace();
			deleteFlag = false;
		} catch (Exception e) {
			e.printStackTrace();
			deleteFlag = false;
		} finally {
			updateEndTransaction();
		}
		return deleteFlag;
	}

	/**
	 * Chooses the typed ContentValues.put for each value. Anything other than Integer, Boolean,
	 * byte[], Float or Double goes through the String cast, so a null value is stored as NULL.
	 */
	private ContentValues getContentValues(HashMap<String, Object> valueHash) {
		ContentValues values = new ContentValues();
		Iterator<Map.Entry<String, Object>> iterator = valueHash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> pair = iterator.next();
			String key = pair.getKey();
			Object value = pair.getValue();
			if (value instanceof Integer) {
				values.put(key, (Integer) value);
			} else if (value instanceof Boolean) {
				values.put(key, (Boolean) value);
			} else if (value instanceof byte[]) {
				values.put(key, (byte[]) value);
			} else if (value instanceof Float) {
				values.put(key, (Float) value);
			} else if (value instanceof Double) {
				values.put(key, (Double) value);
			} else {
				values.put(key, (String) value);
			}
		}
		return values;
	}

	/**
	 * Opens a transaction only when the caller is not managing one.
	 */
	private void updateBeginTransaction() {
		if (!multipleTransaction) {
			Log.d(TAG, "Begin Transaction");
			beginTransaction();
		}
	}

	private void updateEndTransaction() {
		if (!multipleTransaction) {
			Log.d(TAG, "End Transaction");
			endTransaction();
		}
	}

	private void updateTransactionSuccessful() {
		if (!multipleTransaction) {
			Log.d(TAG, "Transaction Successful");
			setTransactionSuccessful();
		}

	}

	public boolean isMultipleTransaction() {
		return multipleTransaction;
	}

	/**
	 * Set to true before calling beginTransaction to group several writes, and back to false
	 * afterwards; while true the helpers skip their transaction calls.
	 */
	public void setMultipleTransaction(boolean multipleTransaction) {
		this.multipleTransaction = multipleTransaction;
	}

	public void beginTransaction() {
		DatabaseManager.getInstance().beginTransaction();
	}

	public void endTransaction() {
		DatabaseManager.getInstance().endTransaction();
	}

	public void setTransactionSuccessful() {
		DatabaseManager.getInstance().setTransactionSuccessful();
	}
	
	/**
	 * The returned cursor is left open; the caller must close it.
	 */
	public Cursor executeRawQuery(String sqlQuery, String[] selectionArgs){
		return DatabaseManager.getInstance().executeRawQuery(sqlQuery, selectionArgs);
	}

}
