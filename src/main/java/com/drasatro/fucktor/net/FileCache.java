/*
 * Declares an empty class; each BitmapDownloader constructs one instance.
 */
package com.drasatro.fucktor.net;

public class FileCache {
}
