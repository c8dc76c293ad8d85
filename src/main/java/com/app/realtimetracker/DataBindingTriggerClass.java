/*
 * Declares an empty public class with no members of its own.
 */
package com.app.realtimetracker;

public class DataBindingTriggerClass {
}
