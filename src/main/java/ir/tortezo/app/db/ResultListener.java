/*
 * Callback base for DatabaseHandler's listener overloads; every method is an empty default, so
 * subclasses override only what they need.
 */
package ir.tortezo.app.db;

import android.database.Cursor;

public abstract class ResultListener {
	
	public void onInserted(long row) { }
	public void onUpdated(int rows) { }
	public void onResult(Cursor cursor) { }
	public void onFailed(Exception ex) { }
	public void onDeleted(int rows) { }
	public void onExecute() { }
	
}
