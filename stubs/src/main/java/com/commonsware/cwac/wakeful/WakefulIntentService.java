// Small stand-in for cwac-wakeful's WakefulIntentService, written from this project's calls
// (Receiver_Alarm.sendWakefulWork, SignalListenerService.doWakefulWork).
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * The library's alarm scheduling (scheduleAlarms with an AlarmListener) has no counterpart in this
 * stub; only sendWakefulWork and the wake-lock handling around doWakefulWork are imitated.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "com.commonsware.cwac.wakeful:WakefulIntentService";
	private static PowerManager.WakeLock lockStatic = null;

	protected abstract void doWakefulWork(Intent intent);

	public WakefulIntentService(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		getLock(context).acquire();
		context.startService(intent);
	}

	public static void sendWakefulWork(Context context, Class<?> service) {
		sendWakefulWork(context, new Intent(context, service));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager.WakeLock lock = getLock(this);
		// a redelivered intent comes without the lock taken by sendWakefulWork
		if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0)
			lock.acquire();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld())
				lock.release();
		}
	}
}
