/*
 * Wraps one boolean that starts false and can be set, cleared or flipped in place, so every holder
 * of the same Bool sees each change; toString gives "true" or "false".
 */
package ir.tortezo.app.models;

/**
 * Mutable boolean holder.
 * @see Boolean
 */

public class Bool {
    private boolean mValue = false;

    public Bool() {}
    public Bool(boolean value) {
        setValue(value);
    }

    public void setValue(boolean v) {
        mValue = v;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setTrue() {
        mValue = true;
    }

    public void setFalse() {
        mValue = false;
    }

    public void toggle() {
        mValue = !mValue;
    }

    public boolean isTrue() {
        return mValue;
    }

    public boolean isFalse() {
        return !mValue;
    }

    @Override
    public String toString() {
        return mValue + "";
    }
}
