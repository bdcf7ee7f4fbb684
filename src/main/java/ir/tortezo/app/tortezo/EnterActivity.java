/*
 * Activity that adds no behavior to the platform Activity.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;

public class EnterActivity extends Activity {
}
