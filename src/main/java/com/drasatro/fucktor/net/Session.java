/*
 * Declares an empty class with no fields or methods.
 */
package com.drasatro.fucktor.net;

public class Session 
{
}
