/*
 * Runs one application update check and schedules the next one a day later. onStartCommand goes to
 * the foreground on API 26+, and exits at once if automatic checks are turned off. Otherwise it
 * saves the next check time and starts a CheckVersionTask. A worker thread then waits for that
 * task, turns the saved time into a delay, and arms either an alarm or a job that restarts the
 * check. The service stops itself either on the early exit or at the end of the worker thread.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.app.rtt.jobs.JobCheckUpdater;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.CheckVersionTask;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class Service_CheckUpdate extends Service
{
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	private CheckVersionTask tsk;
	private final static String TAG = "RTT_CheckUpdate";
	/**
	 * Copy of pref_auto_check_updates, read on each start; it defaults to true when the key is
	 * missing.
	 */
	private boolean isCheck;
	private long update_timestamp;
	private long next_date;
	
	@Override
    protected void attachBaseContext(Context base) 
    {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    super.onStartCommand(intent, flags, startId);
	    settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    isCheck = settings.getBoolean("pref_auto_check_updates", true);
	    
	    if(Build.VERSION.SDK_INT>=26) 
	    {
	    	String CHANNEL_ID = getString(R.string.notification_update_channel_id);
	        String channelName = getString(R.string.notification_update_channel);
	        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
	        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        manager.createNotificationChannel(chan);
		    
	        Intent intent_m = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
			 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			 .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName())
			 .putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, getPackageName());
			 PendingIntent pendingIntent;
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntent = PendingIntent.getActivity(this, 0, intent_m, PendingIntent.FLAG_IMMUTABLE);
			 else pendingIntent = PendingIntent.getActivity(this, 0, intent_m, 0);
		    
		    Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
		    .setCategory(Notification.CATEGORY_SERVICE)
		    .setSmallIcon(R.drawable.ic_launcher)
		    .setContentTitle(getString(R.string.bckg_updatechecker))
		    .setContentText(getString(R.string.notification_go_settings))
		    .setAutoCancel(false)
		    .setWhen(System.currentTimeMillis())
		    .setContentIntent(pendingIntent)
		    .setOngoing(true)
		    .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)))
        	.build();
	        startForeground(3399, notification);
	    }
	    
	    // With automatic checks off, nothing is scheduled, so no further check happens until
	    // something else starts this service.
	    if (!isCheck)
	    {
	    	if(Build.VERSION.SDK_INT>=26) stopForeground(true);
	        stopSelf();
	        return START_NOT_STICKY;
	    }
	    
	    // Because update_timestamp is set to 0 here, the first branch cannot be taken and each
	    // start performs a check.
	    update_timestamp = 0;
	    if (update_timestamp!=0 && update_timestamp>System.currentTimeMillis())
	    {
	    	Logger.i(TAG, "next update check: "+new SimpleDateFormat("dd.MM.yyyy").format(update_timestamp), true);
	    }
	    else
	    {
	    	Logger.i(TAG, "start update check", true);
	    	// 86,400,000 ms is 24 × 60 × 60 × 1000, one day from now. It is committed before the
	    	// task starts, so the worker thread below can read it back.
	    	next_date = System.currentTimeMillis() + 86400000;//24 h
	    	Logger.i(TAG, "next update check: "+new SimpleDateFormat("dd.MM.yyyy").format(next_date), true);
	    	settings_editor.putLong("update_timestamp", next_date);
	    	settings_editor.commit();
	    	
	    	String s_platform = "rtt";
	    	boolean isHosting = false;
	    	// Hosting users are checked under the "hrtt" platform name and everyone else under
	    	// "rtt"; this name is the task's only argument.
	    	if (Commons.isHostingUser(getApplicationContext())){ isHosting = true; s_platform = "hrtt"; }
	    	int version_code = CustomTools.get_version_code(getApplicationContext());
	    	String app_folder = settings.getString("app_folder", "");
	    	boolean pref_update_notification = settings.getBoolean("pref_update_notification", false);
	    	tsk = new CheckVersionTask(getApplicationContext(), version_code, 1, isHosting, app_folder, pref_update_notification, 0);
	    	tsk.execute(new String[] {s_platform});
	    }
	    
	    // The wait below happens on a separate thread so that it does not block the main thread,
	    // where onStartCommand runs.
	    new Thread(new Runnable() {
	        public void run() 
	        {  
	        	// Spins until the update task reaches FINISHED; tsk is always assigned by this
	        	// point because the check branch above always runs.
	        	while (tsk.getStatus() != AsyncTask.Status.FINISHED) {}
	        	
	        	update_timestamp = settings.getLong("update_timestamp", 0);
	        	// Delay in whole seconds until the saved time: a timestamp 86,400,000 ms ahead,
	        	// read 2,000 ms later, gives 86,398 seconds.
	        	int time_interval = (int)((update_timestamp-System.currentTimeMillis())/1000);
	    		
	    		// pref_job chooses the scheduler: false arms an alarm that fires
	    		// Alarm_CheckUpdate, and true schedules JobCheckUpdater with the same delay
	    		// converted back to milliseconds.
	    		if (!settings.getBoolean("pref_job", false))
	    		{
		    		Intent intent = new Intent(getApplicationContext(), Alarm_CheckUpdate.class);
		    		CustomTools.start_alarm(getApplicationContext(), intent, "update", 13, time_interval);
	    		}
	    		else
	    		{
	    			CustomTools.start_job(getApplicationContext(), 
	    					JobCheckUpdater.class, null, 
							TimeUnit.SECONDS.toMillis(time_interval), "update");
	    		}
		    	 
		    	// Ends the service only after the next check has been scheduled.
		    	if(Build.VERSION.SDK_INT>=26) stopForeground(true);
		    	stopSelf();
	        }  
	    }).start();
	    return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
