/*
 * Declares an Activity subclass with no members, so it keeps all default Activity behavior.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;

public class RequestActivity extends Activity {
}
