/*
 * A SQLiteOpenHelper over one database with four tables: apps for saved records, threats for the
 * last result set, ignored for the ignore list and sig for a single version row. apps and threats
 * share one column list, so toValues and readApps serve both. Ignore entries are queued by
 * addRecord, written by save, and removed by setTarget followed by apply. getThreats filters the
 * threats table by the ignore keys, using the same key rule as the writes.
 */
package com.cyroza.engine.security;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyroza.engine.security.content.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's own store: the saved scan records (apps), the last scan's threats and the ignore
 * list. An entry's key is its package name, or its path for a file.
 */
public class ResolveOperation extends SQLiteOpenHelper {
	/**
	 * readApps finds columns by name, so the order of columns here does not matter to it.
	 */
	private static final String COLUMNS = "(package TEXT, path TEXT, name TEXT, virus TEXT, description TEXT,"
			+ " source TEXT, scan_type TEXT, sig_version TEXT, cached_virus TEXT, cached_time TEXT, risk INTEGER,"
			+ " scan_model INTEGER, scan_state INTEGER, app_type INTEGER, legitimate INTEGER, install_time INTEGER,"
			+ " file INTEGER)";

	private final Context context;
	private final List<ContentValues> pending = new ArrayList<ContentValues>();
	private String target;
	private AppInfo appInfo;

	public ResolveOperation(Context context) {
		// Every instance opens the same database file at schema version 1.
		super(context.getApplicationContext(), "avl_engine.db", null, 1);
		this.context = context.getApplicationContext();
	}

	/**
	 * The scan threads and the main thread may open the store at once, so both may get here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS apps " + COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS threats " + COLUMNS);
		// key is the primary key, so save can replace an existing entry instead of adding a second
		// row.
		db.execSQL("CREATE TABLE IF NOT EXISTS ignored (key TEXT PRIMARY KEY, type INTEGER, virus TEXT, risk INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sig (version TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static ContentValues toValues(AppInfo info) {
		ContentValues values = new ContentValues();
		values.put("package", info.getPackageName());
		values.put("path", info.getPath());
		values.put("name", info.getAppName());
		values.put("virus", info.getVirusName());
		values.put("description", info.getDescription());
		values.put("source", info.getSource());
		values.put("scan_type", info.getScanType());
		values.put("sig_version", info.getSigVersion());
		values.put("cached_virus", info.getCachedVirusName());
		values.put("cached_time", info.getCachedScanTime());
		values.put("risk", info.getRiskLevel());
		values.put("scan_model", info.getScanModel());
		values.put("scan_state", info.getScanState());
		values.put("app_type", info.getAppType());
		values.put("legitimate", info.getLegitimateType());
		values.put("install_time", info.getInstallTime());
		// The boolean file flag is stored as 1 or 0 and read back by comparing with 1.
		values.put("file", info.isApkFile() ? 1 : 0);
		return values;
	}

	private List<AppInfo> readApps(String table) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		// Reads every row, in no set order, and closes the cursor after the loop.
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, null);
		while (c.moveToNext()) {
			AppInfo info = new AppInfo();
			info.setPackageName(c.getString(c.getColumnIndex("package")));
			info.setPath(c.getString(c.getColumnIndex("path")));
			info.setAppName(c.getString(c.getColumnIndex("name")));
			info.setVirusName(c.getString(c.getColumnIndex("virus")));
			info.setDescription(c.getString(c.getColumnIndex("description")));
			info.setSource(c.getString(c.getColumnIndex("source")));
			info.setScanType(c.getString(c.getColumnIndex("scan_type")));
			info.setSigVersion(c.getString(c.getColumnIndex("sig_version")));
			info.setCachedVirusName(c.getString(c.getColumnIndex("cached_virus")));
			info.setCachedScanTime(c.getString(c.getColumnIndex("cached_time")));
			info.setRiskLevel(c.getInt(c.getColumnIndex("risk")));
			info.setScanModel(c.getInt(c.getColumnIndex("scan_model")));
			info.setScanState(c.getInt(c.getColumnIndex("scan_state")));
			info.setAppType(c.getInt(c.getColumnIndex("app_type")));
			info.setLegitimateType(c.getInt(c.getColumnIndex("legitimate")));
			info.setInstallTime(c.getLong(c.getColumnIndex("install_time")));
			info.setFile(c.getInt(c.getColumnIndex("file")) == 1);
			list.add(info);
		}
		c.close();
		return list;
	}

	/**
	 * Writes info over the row with its package name (or path), or adds it.
	 */
	private static void updateOrInsert(SQLiteDatabase db, AppInfo info, boolean update) {
		// The key and its column follow one rule: package when set, else path. Example: a null
		// package with path /sdcard/a.apk updates the row where path equals /sdcard/a.apk.
		String key = info.getPackageName() != null ? info.getPackageName() : info.getPath();
		String where = info.getPackageName() != null ? "package = ?" : "path = ?";
		// With update false the row is always inserted, even when one exists; with update true an
		// insert happens only when the update changed no row.
		if (!update || db.update("apps", toValues(info), where, new String[] { key }) == 0)
			db.insert("apps", null, toValues(info));
	}

	public List<AppInfo> getSavedApps() {
		return readApps("apps");
	}

	/**
	 * A matched record updates the row of its package or path; any other is inserted.
	 */
	public void saveRecords(List<ScanRecord> records) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction: endTransaction commits only if setTransactionSuccessful was reached, so
		// a failing record leaves apps unchanged.
		db.beginTransaction();
		try {
			for (ScanRecord record : records)
				updateOrInsert(db, record.info, record.matched);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void saveAppInfo(AppInfo info) {
		updateOrInsert(getWritableDatabase(), info, true);
	}

	/**
	 * Replaces the stored threats with these.
	 */
	public void saveThreats(List<AppInfo> threats) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so the table holds either the old
			// set or the whole new one; an empty list clears it.
			db.delete("threats", null, null);
			for (AppInfo info : threats)
				db.insert("threats", null, toValues(info));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The stored threats less the ignored ones.
	 */
	public List<AppInfo> getThreats() {
		// The ignore keys are read once, and each threat's key is then found by a linear scan of
		// that list. Example: a threat with package com.a is left out when com.a is ignored.
		List<String> ignored = getIgnoredPackages();
		List<AppInfo> threats = new ArrayList<AppInfo>();
		for (AppInfo info : readApps("threats")) {
			if (!ignored.contains(info.getPackageName() != null ? info.getPackageName() : info.getPath()))
				threats.add(info);
		}
		return threats;
	}

	public void removeThreat(String key) {
		// The key is matched against both columns, so either a package name or a file path removes
		// the entry.
		getWritableDatabase().delete("threats", "package = ? OR path = ?", new String[] { key, key });
	}

	public List<String> getIgnoredPackages() {
		List<String> keys = new ArrayList<String>();
		// Returns every ignore key, file paths included.
		Cursor c = getReadableDatabase().rawQuery("SELECT key FROM ignored", null);
		while (c.moveToNext())
			keys.add(c.getString(0));
		c.close();
		return keys;
	}

	/**
	 * Queues an entry for the ignore list; save() writes the queue.
	 */
	public void addRecord(String key, int type, String virusName, int riskLevel) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("type", type);
		values.put("virus", virusName);
		values.put("risk", riskLevel);
		// The entry lives only in this instance's pending list, and a new ResolveOperation starts
		// with an empty queue.
		pending.add(values);
	}

	public void save() {
		SQLiteDatabase db = getWritableDatabase();
		for (ContentValues values : pending)
			db.insertWithOnConflict("ignored", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		pending.clear();
	}

	public void setTarget(String key) {
		// apply reads this, so set it first.
		target = key;
	}

	public void setAppInfo(AppInfo info) {
		appInfo = info;
	}

	/**
	 * Takes the target off the ignore list.
	 */
	public void apply() {
		getWritableDatabase().delete("ignored", "key = ?", new String[] { target });
	}

	/**
	 * The ignored entries; a key starting with "/" is a file's path. An app is named by its label
	 * while it is installed, else by its package name.
	 */
	public List<AppInfo> getIgnoredApps() {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> list = new ArrayList<AppInfo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT key, virus, risk FROM ignored", null);
		while (c.moveToNext()) {
			AppInfo info = new AppInfo();
			String key = c.getString(0);
			if (key.startsWith("/")) {
				info.setPath(key);
				info.setFile(true);
			} else {
				info.setPackageName(key);
				try {
					info.setAppName(pm.getApplicationLabel(pm.getApplicationInfo(key, 0)).toString());
				} catch (PackageManager.NameNotFoundException e) {
					info.setAppName(key);
				}
			}
			info.setVirusName(c.getString(1));
			info.setRiskLevel(c.getInt(2));
			// The description comes from the library AVLA has loaded; a null name or one not in
			// the library gives null.
			info.setDescription(AVLA.getInstance().getDescription(c.getString(1)));
			list.add(info);
		}
		c.close();
		return list;
	}

	public void setSigVersion(String version) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first leaves sig holding just this one version row.
		db.delete("sig", null, null);
		ContentValues values = new ContentValues();
		values.put("version", version);
		db.insert("sig", null, values);
	}
}
