/*
 * Declares an empty class with no fields or methods.
 */
package ir.tortezo.app.adapters;

public class DialogAdapter {
}
