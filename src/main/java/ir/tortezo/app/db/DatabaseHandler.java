/*
 * Wraps SQLiteOpenHelper for the database DB_NAME at version 1; onCreate only logs and onUpgrade
 * does nothing, so callers set up tables through exec. Each operation fetches
 * getWritableDatabase() and runs on the caller's thread. Plain overloads return the result, while
 * listener overloads report through a ResultListener with mixed delivery: insert and exec results
 * are posted to the main thread, and query, update and delete results are called directly.
 * Failures caught in the try-wrapped overloads are always posted. getInstance(Context) keeps one
 * shared instance, and the public constructors can build others, only the second storing a
 * GlobalDatabaseHandler.
 */
package ir.tortezo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Helper around SQLiteOpenHelper. The methods share the helper's one cached writable database
 * and leave it open, since cursors and other threads may be using it.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	public static final String TAG = "DatabaseHandler";
	public static final String DB_NAME = "xbbx_x_232y6hxxJ";
	public static final int CURRENT_VERSION = 1;
	
	/**
	 * Filled by the first getInstance(Context); getInstance() returns null before that.
	 */
	private static DatabaseHandler instance = null;
	
	/**
	 * Main-thread handler that every post* method uses, so those callbacks run on the UI thread.
	 */
	private Handler looper = new Handler(Looper.getMainLooper());
	
	public interface GlobalDatabaseHandler {
		void onCreate();
		void onUpgrade();
		void onError();
	}
	
	private GlobalDatabaseHandler handler = null;
	private SQLiteDatabase db;
	
	public DatabaseHandler(Context context) {
		super(context, DB_NAME, null, CURRENT_VERSION);
	}
	
	/**
	 * Later calls return the same object whatever context they pass.
	 */
	public static DatabaseHandler getInstance(Context ctx) {
		if(instance == null)
			synchronized (DatabaseHandler.class) {
				instance = new DatabaseHandler(ctx);
			}
		return instance;
	}
	
	public static DatabaseHandler getInstance() {
		return instance;
	}
	
	public DatabaseHandler(Context context, GlobalDatabaseHandler handler) {
		super(context, DB_NAME, null, CURRENT_VERSION);
		this.handler = handler;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int prev, int current) {
		
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
	 */
	public long insert(String table, String nullColHack, ContentValues values) {
		Log.d(TAG, "insert()");
		SQLiteDatabase db = getWritableDatabase();
		long row = db.insert(table, nullColHack, values);
		return row;
	}
	
	/**
	 * The insert runs on the caller's thread, and the result or failure is posted to the main
	 * thread.
	 */
	public void insert(String table, String nullColHack, ContentValues values, ResultListener l) {
		// SQLiteDatabase.insert catches SQL errors itself and returns -1, so a failed insert
		// usually arrives as onInserted(-1), not onFailed.
		SQLiteDatabase db = getWritableDatabase();
		try {
			long row = db.insert(table, nullColHack, values);
			if(l != null)
				postInserted(row, l);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(l != null)
				postFailed(ex, l);
		}
	}
	
	public void exec(String sql) {
		Log.d(TAG, sql);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}
	
	/**
	 * There is no try here: an SQL error throws to the caller and onExecute is never posted. l
	 * must be non-null, or the posted callback throws on the main thread.
	 */
	public void exec(String sql, ResultListener l) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		postOnExecute(l);
	}
	
	public void exec(String sql, Object[] bindArgs) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, bindArgs);
	}
	
	public void exec(String sql, Object[] bindArgs, ResultListener l) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, bindArgs);
		postOnExecute(l);
	}
	
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}
	
	/**
	 * onResult runs synchronously on the caller's thread, while failures are posted. The database
	 * stays open, so the cursor stays usable.
	 */
	public void rawQuery(String sql, String[] selectionArgs, ResultListener l) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if(l != null)
				l.onResult(cursor);
		} catch(Exception ex) {
			ex.printStackTrace();
			if(l != null)
				postFailed(ex, l);
		}
	}
	
	/**
	 * Returns the number of rows changed.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs);
	}
	
	/**
	 * onUpdated runs synchronously on the caller's thread, unlike insert's posted result.
	 */
	public void update(String table, ContentValues values, String whereClause, String[] whereArgs, ResultListener l) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			int rows = db.update(table, values, whereClause, whereArgs);
			if(l != null)
				l.onUpdated(rows);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(l != null) 
				postFailed(ex, l);
		}
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int rows = db.delete(table, whereClause, whereArgs);
		return rows;
	}
	
	/**
	 * A null whereClause deletes every row, and onDeleted then receives that total, called
	 * directly on the caller's thread.
	 */
	public void delete(String table, String whereClause, String[] whereArgs, ResultListener l) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			int rows = db.delete(table, whereClause, whereArgs);
			if(l != null)
				l.onDeleted(rows);
		} catch (Exception ex) {
			ex.printStackTrace();
			if(l != null)
				postFailed(ex, l);
		}
	}
	
	/**
	 * Each post* method wraps one callback in a Runnable on the main looper, so it runs after the
	 * calling method has returned, in the order posted.
	 */
	public void postFailed(final Exception ex, final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onFailed(ex);
			}
		});
	}
	
	public void postUpdated(final int rows, final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onUpdated(rows);
			}
		});
	}
	
	public void postDeleted(final int rows, final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onDeleted(rows);
			}
		});
	}
	
	public void postInserted(final long row, final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onInserted(row);
			}
		});
	}
	
	/**
	 * The cursor is used later on the main thread, so it must stay open until that callback has
	 * run.
	 */
	public void postResult(final Cursor cursor, final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onResult(cursor);
			}
		});
	}
	
	public void postOnExecute(final ResultListener l) {
		looper.post(new Runnable() {
			@Override
			public void run() {
				l.onExecute();
			}
		});
	}

}
