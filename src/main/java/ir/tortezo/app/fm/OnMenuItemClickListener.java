/*
 * Receives leaf menu clicks; MenuView passes the clicked item's parent and its id.
 */
package ir.tortezo.app.fm;

public interface OnMenuItemClickListener {

	void onItemClicked(MenuItem item, int itemId);
}
