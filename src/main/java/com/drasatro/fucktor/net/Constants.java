/*
 * Integer error codes: zero means unknown, and the negative values mark session and device errors.
 */
package com.drasatro.fucktor.net;

public class Constants {
    public static final int
            ERROR_CODE_UNKNOWN = 0,
            ERROR_SESSION_NOT_ESTABLISHED = -1,
            ERROR_SESSION_EXPIRED = -2,
            ERROR_DEVICE_NOT_VALID = -3;
}
