/*
 * Holds two int constants, ID = 1 and TITLE = 2, and nothing else.
 */
package ir.tortezo.app.models;

public final class Vars {
    public static final         int                     ID                          = 1;
    public static final         int                     TITLE                       = 2;
}
