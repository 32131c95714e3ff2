/*
 * Creates the local SQLite schema and seeds its default lookup rows, lists, items and templates in
 * one transaction. importDataBase opens or creates the file and runs each CREATE TABLE IF NOT
 * EXISTS. It then gives each seed array to insertRows together with an INSERT OR IGNORE statement
 * whose column order matches that array's row layout. Either every statement succeeds and all of
 * it commits, or nothing does. The connection is closed in every case.
 */
package com.telvonix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the local database the app reads and writes through DBHandler: every hhi_ table, and
 * the default rows owned by userId 1 that guests and new users start from. The server's catalogue
 * uses the same default ids.
 */
public class DataBaseHelper {

	/**
	 * The name passed to openOrCreateDatabase, which puts the file in the app's private database
	 * folder.
	 */
	public static final String DATABASE_NAME = "ilist.db";

	/**
	 * Every id column is a real primary key, because an upsert relies on the insert of an existing
	 * id failing. Every column has a type, because DBHelper binds ids as strings and the type turns
	 * them back into numbers.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS hhi_list (listId INTEGER PRIMARY KEY, listName TEXT, listDescription TEXT, modifiedDate TEXT, permission INTEGER, shredFrom TEXT, sharedTo TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_item (itemId INTEGER PRIMARY KEY, itemName TEXT, quantity INTEGER, price TEXT, remarks TEXT, barcode TEXT, tax1 REAL, tax2 REAL, size REAL, listId INTEGER, brandId INTEGER, categoryId INTEGER, packageId INTEGER, unitId INTEGER, favorite INTEGER DEFAULT 0, affiliateId TEXT, purchaseStatus INTEGER DEFAULT 0)",
		"CREATE TABLE IF NOT EXISTS hhi_category (categoryId INTEGER PRIMARY KEY, categoryName TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_brand (brandId INTEGER PRIMARY KEY, brandName TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_packagetype (packageId INTEGER PRIMARY KEY, packageName TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_unittype (unitId INTEGER PRIMARY KEY, unitName TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_store (storeId INTEGER PRIMARY KEY, storeName TEXT, checkvalue INTEGER, address TEXT, storeLogoURL TEXT, storeLogoOfflineURL TEXT, latitude REAL, longitude REAL, userId INTEGER)",
		// Links from the server carry no map id, so the id is SQLite's own row id.
		"CREATE TABLE IF NOT EXISTS hhi_item_store (itemStoreMapId INTEGER PRIMARY KEY, itemId INTEGER, storeId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_image (imageId INTEGER PRIMARY KEY, itemId INTEGER, imagePath TEXT, imageCaption TEXT, offlineURL TEXT)",
		"CREATE TABLE IF NOT EXISTS hhi_changeLog (logId INTEGER PRIMARY KEY AUTOINCREMENT, entityId INTEGER, entityRowId INTEGER, changeType INTEGER, modifiedDate TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_invitation (invitationId INTEGER PRIMARY KEY, eventName TEXT, venue TEXT, inviteText TEXT, eventFromDate TEXT, eventToDate TEXT, receiverEmail TEXT, templateId INTEGER, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_guests (guestID INTEGER PRIMARY KEY, invitationId INTEGER, guestName TEXT, guestEmail TEXT)",
		"CREATE TABLE IF NOT EXISTS hhi_invitation_template (templateId INTEGER PRIMARY KEY, imageURL TEXT, offlineImageURL TEXT, userId INTEGER)",
		"CREATE TABLE IF NOT EXISTS hhi_background_image (imageId INTEGER PRIMARY KEY, viewName TEXT, offlineImageURL TEXT, userId INTEGER)"
	};

	/**
	 * Written into every seeded row that has a userId column; hhi_item has no such column, so
	 * ITEMS rows carry no owner.
	 */
	private static final int DEFAULT_OWNER = 1;

	/**
	 * Each row is categoryId, categoryName, userId, in the order of the hhi_category insert;
	 * BRANDS, PACKAGE_TYPES and UNIT_TYPES use the same three-value layout.
	 */
	private static final Object[][] CATEGORIES = {
		{ 1, "Produce", DEFAULT_OWNER },
		{ 2, "Dairy", DEFAULT_OWNER },
		{ 3, "Bakery", DEFAULT_OWNER },
		{ 4, "Beverages", DEFAULT_OWNER },
		{ 5, "Household", DEFAULT_OWNER }
	};
	private static final Object[][] BRANDS = {
		{ 1, "Generic", DEFAULT_OWNER },
		{ 2, "Fresh Farms", DEFAULT_OWNER },
		{ 3, "Sunny Day", DEFAULT_OWNER }
	};
	private static final Object[][] PACKAGE_TYPES = {
		{ 1, "Box", DEFAULT_OWNER },
		{ 2, "Bottle", DEFAULT_OWNER },
		{ 3, "Bag", DEFAULT_OWNER },
		{ 4, "Can", DEFAULT_OWNER }
	};
	private static final Object[][] UNIT_TYPES = {
		{ 1, "kg", DEFAULT_OWNER },
		{ 2, "g", DEFAULT_OWNER },
		{ 3, "litre", DEFAULT_OWNER },
		{ 4, "ml", DEFAULT_OWNER },
		{ 5, "piece", DEFAULT_OWNER }
	};
	/**
	 * storeId, storeName, address, latitude, longitude, checkvalue, userId
	 */
	private static final Object[][] STORES = {
		{ 1, "Corner Market", "12 Main Street", 40.7128, -74.0060, 0, DEFAULT_OWNER },
		{ 2, "City Supermarket", "40 Park Avenue", 40.7306, -73.9866, 0, DEFAULT_OWNER }
	};
	/**
	 * listId, listName, listDescription, permission, userId. Nobody shares them.
	 */
	private static final Object[][] LISTS = {
		{ 1, "Groceries", "Weekly shopping", 2, DEFAULT_OWNER },
		{ 2, "Party", "Things for the party", 2, DEFAULT_OWNER }
	};
	/**
	 * itemId, itemName, listId, categoryId, brandId, packageId, unitId, quantity. Each has all four
	 * attributes; an unset one would be -998.
	 */
	private static final Object[][] ITEMS = {
		{ 1, "Milk", 1, 2, 1, 2, 3, 2 },
		{ 2, "Bread", 1, 3, 1, 3, 5, 1 },
		{ 3, "Apples", 1, 1, 2, 3, 1, 1 },
		{ 4, "Juice", 2, 4, 3, 2, 3, 3 }
	};
	/**
	 * templateId, imageURL, offlineImageURL (a drawable name), userId
	 */
	private static final Object[][] INVITATION_TEMPLATES = {
		{ 1, "", "invitation_template_01", DEFAULT_OWNER },
		{ 2, "", "invitation_template_02", DEFAULT_OWNER },
		{ 3, "", "invitation_template_03", DEFAULT_OWNER }
	};

	/**
	 * Creates the database at context.getDatabasePath(DATABASE_NAME) with its tables and default
	 * rows. Running it again adds only what is missing and keeps every existing row.
	 */
	public void importDataBase(Context context) {
		// Creates the file when it is absent; MODE_PRIVATE keeps it readable by this app only.
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// One transaction covers both schema and seed data. If any statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back, so no
		// tables are left half-seeded.
		db.beginTransaction();
		try {
			// Tables are created before any insert names them. IF NOT EXISTS leaves an existing
			// table as it is, so a column added to an entry in TABLES does not reach a database
			// that already has that table.
			for (String table : TABLES) {
				db.execSQL(table);
			}
			// OR IGNORE skips a row whose primary-key id is already present, so a rerun neither
			// duplicates a default nor overwrites a row that has since been edited under the same
			// id.
			insertRows(db, "INSERT OR IGNORE INTO hhi_category (categoryId, categoryName, userId) VALUES (?, ?, ?)", CATEGORIES);
			insertRows(db, "INSERT OR IGNORE INTO hhi_brand (brandId, brandName, userId) VALUES (?, ?, ?)", BRANDS);
			insertRows(db, "INSERT OR IGNORE INTO hhi_packagetype (packageId, packageName, userId) VALUES (?, ?, ?)", PACKAGE_TYPES);
			insertRows(db, "INSERT OR IGNORE INTO hhi_unittype (unitId, unitName, userId) VALUES (?, ?, ?)", UNIT_TYPES);
			// STORES rows follow this statement's column order, not the table's: latitude and
			// longitude come before checkvalue.
			insertRows(db, "INSERT OR IGNORE INTO hhi_store (storeId, storeName, address, latitude, longitude, checkvalue, userId) VALUES (?, ?, ?, ?, ?, ?, ?)", STORES);
			insertRows(db, "INSERT OR IGNORE INTO hhi_list (listId, listName, listDescription, permission, userId) VALUES (?, ?, ?, ?, ?)", LISTS);
			// Items point at the seeded rows by id. For example, Milk {1, "Milk", 1, 2, 1, 2, 3,
			// 2} is in list 1 Groceries, with category 2 Dairy, brand 1 Generic, package 2 Bottle,
			// unit 3 litre and quantity 2. Columns not named here become NULL, or 0 where the
			// table gives a DEFAULT.
			insertRows(db, "INSERT OR IGNORE INTO hhi_item (itemId, itemName, listId, categoryId, brandId, packageId, unitId, quantity) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", ITEMS);
			insertRows(db, "INSERT OR IGNORE INTO hhi_invitation_template (templateId, imageURL, offlineImageURL, userId) VALUES (?, ?, ?, ?)", INVITATION_TEMPLATES);
			// Reached only after every statement above has succeeded; without it, endTransaction
			// rolls back.
			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits or rolls back, and close follows it in finally, so the
			// connection is released even when a statement throws; the exception still reaches the
			// caller.
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Runs sql once per row, binding the row's values to the ? placeholders in order, so each row
	 * must have exactly as many values as there are placeholders; an empty array runs nothing.
	 */
	private void insertRows(SQLiteDatabase db, String sql, Object[][] rows) {
		for (Object[] row : rows) {
			db.execSQL(sql, row);
		}
	}
}
