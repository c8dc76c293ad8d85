package com.lib.holdwakelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** Hold-wake-lock alarm: the alarm's get_signal runs SignalListenerService under a wake lock, released after;
 * with location allowed it is held while the listener waits for the cell, until the service stops. */
@RunWith(RobolectricTestRunner.class)
public class HoldWakeLockTest
{
	@Test
	public void alarmSignalRunsListenerUnderWakeLock() throws InterruptedException
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		Alarmer.startHoldAlarm(app, 30);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

		new Receiver_Alarm().onReceive(app, alarm);
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals(SignalListenerService.class.getName(), work.getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		ServiceController<SignalListenerService> service = Robolectric.buildService(SignalListenerService.class, work).create().startCommand(0, 1);
		for (int i = 0; i < 100 && lock.isHeld(); i++)
			Thread.sleep(50);
		assertFalse(lock.isHeld());
		service.destroy();

		// with location allowed the listener waits for the cell under the lock, until the service is stopped
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		new Receiver_Alarm().onReceive(app, alarm);
		service = Robolectric.buildService(SignalListenerService.class, work).create().startCommand(0, 2);
		Thread.sleep(500);
		assertTrue(lock.isHeld());
		service.destroy();
		for (int i = 0; i < 100 && lock.isHeld(); i++)
			Thread.sleep(50);
		assertFalse(lock.isHeld());
	}
}
