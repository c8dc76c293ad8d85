/*
 * Callbacks through which AccelerometerManager reports readings and shakes.
 */
package com.app.rtt.sensors;

public  interface AccelerometerListener
{
    public void onAccelerationChanged(float x, float y, float z);
    public void onShake(float force);
}
