/*
 * Completion callback with one string-result method and one boolean-result method.
 */
package com.app.realtimetracker;

public interface AsyncTaskComplete
{
    void processFinish(String output);
    void processYandexFinish(boolean output);
}
