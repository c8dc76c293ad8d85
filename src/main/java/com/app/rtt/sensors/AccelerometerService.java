/*
 * Runs as a sticky foreground service that starts the accelerometer detector and turns its
 * callbacks into tracker mode changes. Each start command reads sensitivity and interval settings,
 * configures AccelerometerManager, registers the service as its listener, and registers a receiver
 * for screen-off and two internal command actions. Every callback first checks the WiFi block
 * state, then reads pref_acc_mode and related settings to stop, restart or switch the tracker, or
 * to request a single fix. When screen-off sensitivity is on, a shake is deferred by an alarm or
 * job, and the receiver acts on it later. The settings fields are assigned in onStartCommand and
 * read by all callbacks.
 */
package com.app.rtt.sensors;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Intent_Sender;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobIntentSender;
import com.app.rtt.settings.Activity_WiFi;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Implements AccelerometerListener, so AccelerometerManager calls onShake and
 * onAccelerationChanged on this instance after startListening(this).
 */
public class AccelerometerService extends Service implements AccelerometerListener{
	private static final String Tag = "RTT_AccelerometerService";
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	/**
	 * On Android 8 and later the service posts its ongoing notification and enters the foreground
	 * as soon as it is created; onStartCommand repeats the same call.
	 */
	public void onCreate(){
		super.onCreate();
		
		Commons.initLocale(this);
		//Android 8 notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			showNotifications();
		};
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.i(Tag,"onStartCommand",false);

		// notifyReceiver calls showNotifications again whenever the app or a channel is blocked or
		// unblocked.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			showNotifications();

			IntentFilter filter= new IntentFilter();
			filter.addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED);
			filter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED );
			registerReceiver(notifyReceiver,filter);
		}
		//getting preferences
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// commit() on this editor writes synchronously, so flags such as econom_mode are stored
		// before the tracker is stopped or started.
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (AccelerometerManager.isSupported(this)) {
			Logger.i(Tag,"Accelerometer Supported",false);
			// These defaults stay in effect when a preference string does not parse: a threshold
			// of 1 and 2000 ms.
			float threshold = 1;
			int interval = 2000;
			try{
				threshold = Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
			}
			catch(NumberFormatException e){
				Logger.e(Tag,"",e,false);
			}
			
			try{
				// The preference holds seconds, so "2" gives 2 * 1000 = 2000 ms and "5" gives 5000
				// ms; a non-numeric value keeps 2000.
				interval = Integer.valueOf(settings.getString("pref_acc_time_sense", "2")) *1000;
			}
			catch(NumberFormatException e){
				Logger.e(Tag,"",e,false);
			}
						
			//Configure
			AccelerometerManager.configure_threshold(threshold);
			AccelerometerManager.configure_interval(interval);
			// Both callbacks return early in test mode, so it is switched off here to let events
			// through.
			AccelerometerManager.configure_test_mode(false);

			AccelerometerManager.startListening(this);

			//Registering receiver
			IntentFilter filter = new IntentFilter("acc_screen_intent");
			filter.addAction("android.intent.action.SCREEN_OFF");
			filter.addAction("acc_screen_off_intent");
			// The receiver is registered only when an accelerometer exists; onDestroy catches the
			// RuntimeException that unregistering raises when it was never registered.
			ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		// START_STICKY lets the system recreate the service after killing it; the intent is not
		// read here, so a null intent on restart is harmless.
		return START_STICKY;
	}
	/**
	 * Handles three actions: the deferred shake command, system screen-off, and the delayed
	 * restart command scheduled on screen-off.
	 */
	BroadcastReceiver serviceReceiver =  new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				//just ignore accelerometer, if it blocked
				Activity_WiFi.NetworkEvent mLastBlockState = Commons.getBlockEvent(getApplicationContext());
				byte block = 0;
				if (mLastBlockState != null) block = mLastBlockState.getBlock();
				if (Commons.isModeBlocked(getApplicationContext(), block, 1)) {
					Logger.i(Tag, "Accelerometer receiver is ignored. Blocked by WiFi state", true);
					return;
				}

				// Delivered by the alarm or job that onShake schedules; the shake is acted on only
				// if the screen is still off when it arrives.
				if (intent.getAction().equals("acc_screen_intent")){
					//Waiting for screen
					
				    if (CustomTools.isScreenOn(AccelerometerService.this)) Logger.i(Tag, "Screen on. Ignore shake event",true);
				    else {
				    	Logger.i(Tag, "Screen off. Shake event",true);
				    	shake_event();
				    }
				}
				else	
					//Screen off event. Set new state for detector
					if (intent.getAction().equals("android.intent.action.SCREEN_OFF")){
						// pref_job chooses the scheduler: the alarm path when false, JobScheduler
						// when true; both carry "acc_screen_off_intent" as intent_command.
						if (settings.getBoolean("pref_acc_screen",false)){
							//If got off screen event when work with off screen sensitive
							if (!settings.getBoolean("pref_job",false)){
								//Use Alarm Manager
								Intent alarmIntent = new Intent(AccelerometerService.this, Alarm_Intent_Sender.class);
								alarmIntent.putExtra("intent_command", "acc_screen_off_intent");
								CustomTools.start_alarm(AccelerometerService.this, alarmIntent, Tag, 13, 10);										
							} else {
								//Using Job Scheduler
								PersistableBundle extras = new PersistableBundle();
								extras.putString("intent_command", "acc_screen_off_intent");
								// The job runs after TimeUnit.SECONDS.toMillis(10) = 10000 ms.
								CustomTools.start_job(context, JobIntentSender.class, extras, TimeUnit.SECONDS.toMillis(10), Tag);
							}
						}
					} else {
						// When the delayed command arrives and screen-off sensitivity is still on,
						// the detector's first-run flag is set again; onAccelerationChanged clears
						// it.
						if (intent.getAction().equals("acc_screen_off_intent"))
						{
							//Detect off screen sensor finished. Time to restart
							if (settings.getBoolean("pref_acc_screen",false)) AccelerometerManager.configure_first_run(true);
						}
					}
			}
		};
		
		@Override
		public IBinder onBind(Intent arg0) {
			// The service is only started, never bound.
			return null;
		}

		/**
		 * Creating a channel whose id already exists does not duplicate it, so this method can run
		 * on every start and on every block-state change.
		 */
		private void showNotifications(){
			String channelId = getString(R.string.notification_accel_channel_id);
			String channelName = getString(R.string.notification_accel_channel);
			
			NotificationChannel channel = new NotificationChannel(
					channelId,
					channelName, NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(getString(R.string.bckg_accelerometr_description));

			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


			notificationManager.createNotificationChannel(channel);

			Intent notificationIntent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName())
					.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, getPackageName());
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			PendingIntent pIntent;
			// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
			// passed there and no flags before it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			}

			// A fixed id means each call replaces the same ongoing notification instead of adding
			// another.
			final int NOTIFICATION_ID = 4477;
			Notification.Builder builder  =  new Notification.Builder(getApplicationContext(),channelId)
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.notification_accel_channel))
					.setContentText(getString(R.string.notification_go_settings))
					.setAutoCancel(false)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pIntent)
					.setOngoing(true)
					.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)));
			startForeground(NOTIFICATION_ID, builder.build());
		}
		
		@Override
		public void onDestroy() {
			Logger.i(Tag,"onDestroy",false);
			//Stop accelerometer detector			
		    if (AccelerometerManager.isListening()) AccelerometerManager.stopListening();
			//Unregister receiver
		    try{
		    	unregisterReceiver(serviceReceiver);
		    }
		    catch(RuntimeException ex){
		    	//exclude errors
		    }

			try {
				unregisterReceiver(notifyReceiver);
				Logger.i(Tag, "Unregister notify receiver", true);
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.i(Tag, "Unregister notify receiver error " + ex.getMessage(), true);
			}

		    // Passing true also removes the ongoing notification.
		    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
				stopForeground(true);
		}
		/**
		 * Handles the sleep case. Example: acc_mode=1, acc_sleep=1, start_type=3 stores
		 * econom_mode=true, stops the tracker (start_type is not 0), schedules the event and
		 * restarts it with event param "0". With start_type=2 nothing changes, and acc_sleep=2
		 * simply stops the tracker with "9".
		 */
		@Override
		public void onAccelerationChanged(float x, float y, float z) {
			Logger.i(Tag,"onAccelerationChanged",false);
			
			Logger.i(Tag, "Accelerometer sleep", true);
			//just ignore accelerometer, if it blocked
			Activity_WiFi.NetworkEvent mLastBlockState = Commons.getBlockEvent(getApplicationContext());
			byte block = 0;
			if (mLastBlockState!=null) block = mLastBlockState.getBlock();
			if (Commons.isModeBlocked(getApplicationContext(),block, 1)) {
				Logger.i(Tag, "Accelerometer change is ignored. Blocked by WiFi state", true);
				return;
			}
			if (AccelerometerManager.is_test_mode()) return;
			// Clears the flag that the receiver sets on "acc_screen_off_intent".
			AccelerometerManager.configure_first_run(false);
			
			int start_type = 0;
			int acc_mode = 0;
			int acc_sleep = 0;
			
			try
			{
				// If the value does not parse, acc_mode stays 0 and the method ends without
				// changing the tracker.
				acc_mode = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
			}
			catch(NumberFormatException e)
			{
				Logger.e(Tag,"",e,false);
			}
			
			if (acc_mode>0){
				
				try
				{
					acc_sleep = Integer.valueOf(settings.getString("pref_acc_sleep", "0"));
				}
				catch(NumberFormatException e)
				{
					Logger.e(Tag,"",e,false);
				}			
				//get previous service state
				start_type = settings.getInt("Service_start_type", 0);								
				if (acc_sleep==0){
					//Sleep off
					//Nothing to do
				} else if (acc_sleep==1){
					//Sleep on. Activate economy mode
					if (acc_mode==1){
						//if start type in last minute not for sleep mode then activate economy mode
						// while accelerometer not on even shake
						if (start_type!=2){
							Logger.i(Tag, "start econom", true);
							settings_editor.putBoolean("econom_mode", true);
							settings_editor.commit();
							//switch mode
							if (start_type!=0){
								// stop tracker only, if it not off in point
								Commons.StopTracker(this, false, Tag, "0");
							}
							// 60*2 evaluates to 120; the same call follows every mode switch in
							// this class.
							Events.makeEvent(this, 6, 60*2, "9");							
							StartSettings startSettings = new StartSettings(this, Tag);
							startSettings.setEventParam("0");
							Commons.StartTracker(startSettings);
						}
					} else if (acc_mode==2){
						//Switch tracker into Sleep Mode
						if (start_type!=0){
							// if start type not for sleep mode, then switch to economy mode 
							if (start_type!=2){
								Logger.i(Tag, "start econom", true);
								settings_editor.putBoolean("econom_mode", true);
								settings_editor.commit();
								//switch mode
								Commons.StopTracker(this, false, Tag, "0");
								Events.makeEvent(this, 6, 60*2, "9");							
								StartSettings startSettings = new StartSettings(this, Tag);
								startSettings.setEventParam("0");
								Commons.StartTracker(startSettings);
							}
						}
					}
				} else if (acc_sleep == 2){
					Logger.i(Tag, "stop tracker", true);
					Commons.StopTracker(this, true, Tag, "9");
				}
			}			
		}
		/**
		 * The block state is read before logging, but the method still returns before any tracker
		 * change when blocked.
		 */
		@Override
		public void onShake(float force) {
			Activity_WiFi.NetworkEvent mLastBlockState = Commons.getBlockEvent(getApplicationContext());
			byte block = 0;
			if (mLastBlockState!=null) block = mLastBlockState.getBlock();
			boolean blocked = Commons.isModeBlocked(getApplicationContext(), block, 1);
			Logger.i(Tag,"onShake",false);
			
			Logger.i(Tag, "Accelerometer shake", true);					
			
			if (blocked){
				Logger.i(Tag, "Accelerometer shake is ignored. Blocked by WiFi state", true);
				return;
			}
			
			//just ignore accelerometer, if it used for testing
			if (AccelerometerManager.is_test_mode()) return;
			
			// Without screen-off sensitivity the shake is handled at once; with it, a shake while
			// the screen is on is dropped and one while it is off is rechecked by serviceReceiver
			// after the delay.
			if (!settings.getBoolean("pref_acc_screen",false))
				shake_event();
			else{			
			    if (CustomTools.isScreenOn(this)) Logger.i(Tag, "Screen on. Ignore shake event",true);
			    else {
			    	Logger.i(Tag, "Screen off. Wait for screen on",true);				    	
					if (!settings.getBoolean("pref_job",false)){
					    //Schedule sending intent
						Intent intent = new Intent(this, Alarm_Intent_Sender.class);
						intent.putExtra("intent_command", "acc_screen_intent");
						CustomTools.start_alarm(this, intent, Tag, 13, 10);
					} else {
						//Using Job Scheduler
						PersistableBundle extras = new PersistableBundle();
						extras.putString("intent_command", "acc_screen_intent");
						// Same 10000 ms delay as the screen-off job in serviceReceiver.
						CustomTools.start_job(this, JobIntentSender.class, extras, TimeUnit.SECONDS.toMillis(10), Tag);
					}
			    }
			}
		}
		
		/**
		 * Applies the shake setting. Example: acc_mode=2, acc_shake=1, start_type=0 only logs
		 * "Tracker off"; with start_type=3 it stores econom_mode=false, stops the tracker and
		 * restarts it. start_type 4 is left as it is, and acc_shake=2 starts a one-time request
		 * with event param "9" whatever the state.
		 */
		private void shake_event(){
			int start_type;
			int acc_mode;
			int acc_shake;
			
			try
			{
				acc_mode = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
			}
			catch(NumberFormatException e)
			{
				Logger.e(Tag,"",e,false);
				// The locals have no initial value, so each parse failure must assign a fallback
				// for the code to compile.
				acc_mode = 0;
			}
			
			if (acc_mode>0){
				
				try
				{
					acc_shake = Integer.valueOf(settings.getString("pref_acc_shake", "0"));
				}
				catch(NumberFormatException e)
				{
					Logger.e(Tag,"",e,false);
					acc_shake = 0;
				}		
				
				start_type =  settings.getInt("Service_start_type", 0);
				if (acc_shake == 0){
					//Do nothing
					Logger.i(Tag, "shake off", true);
				}
				else if (acc_shake == 1){
					if (acc_mode == 1){
						//Turn off power save mode
						//check mode in last minute
						if (start_type!=4){
							//tracker is on at this time
							settings_editor.putBoolean("econom_mode", false);
							settings_editor.commit();							
							//switch mode
							if (start_type!=0) Commons.StopTracker(this, false, Tag, "0");
							Events.makeEvent(this, 6, 60*2, "9");							
							StartSettings startSettings = new StartSettings(this, Tag);
							startSettings.setEventParam("0");
							Commons.StartTracker(startSettings);
						}
					} else if (acc_mode == 2){
						// Start monitoring
						// if tracker off - stay off
						// if tracker in monitoring - stay on
						// if tracker in economy or continue - switch to continue
						if (start_type != 0){
							if (start_type!=4){
								Logger.i(Tag, "Switch to all time mode", true);
								settings_editor.putBoolean("econom_mode", false);
								settings_editor.commit();							
								//switch mode
								Commons.StopTracker(this, false, Tag, "0");
								Events.makeEvent(this, 6, 60*2, "9");							
								StartSettings startSettings = new StartSettings(this, Tag);
								startSettings.setEventParam("0");
								Commons.StartTracker(startSettings);
							}
						} else Logger.i(Tag, "Tracker off. Do nothing.", true);				
					}
				} else if (acc_shake == 2){
					Logger.i(Tag, "One Time Request", true);
					StartSettings startSettings = new StartSettings(this, Tag);
					startSettings.setEventParam("9");
					startSettings.setOneTimeRequest(true);
					Commons.StartTracker(startSettings);
				}
			}
		}
	/**
	 * Registered only on Android 8 and later, in onStartCommand; onDestroy logs the error if it
	 * was never registered.
	 */
	BroadcastReceiver notifyReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.v(Tag, "Change notification policy " + intent.getAction(), false);
			showNotifications();
		}
	};
}
