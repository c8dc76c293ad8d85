/*
 * Holds a single integer constant, _all, equal to zero.
 */
package com.app.realtimetracker;

public class BR {
    public static final int _all = 0;
}
