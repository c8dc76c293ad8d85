/*
 * Runs a foreground service that takes one location reading, delivers it and then stops itself.
 * onStartCommand reads the delivery route from the intent extras and picks GPS, LBS or a plain
 * location request from the econom_sbor_type preference. When it waits for GPS, it arms a timeout
 * that comes back as the wait_gps_stop_intent broadcast, which serviceReceiver handles.
 * LocationHelper reports through the LocationEventListener callbacks below. onLocationUpdate
 * counts readings down from accuracy and hands the last one to sendLocation, which sends it to the
 * messaging channels, the server path or both, according to result_chanel. onDestroy stops the
 * location sources, cancels the timeout and posts the notification and mode broadcasts that fit
 * Service_start_type.
 */
package com.app.realtimetracker;

import android.Manifest;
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
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSendBroadcast;
import com.app.rtt.location.DataProtocol;
import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationEventListener;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.settings.extrimchannels.ChannelBroadcastReceiver;
import com.app.rtt.settings.extrimchannels.ChannelViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Service_OneTimeGps extends Service implements LocationEventListener.OnLocationListener {
	private static final String Tag="RTT_OneTimeGps";
	String	CHANNEL_ID = "Service_TimeGPS";
	/**
	 * Foreground notification id; on Android O and later UpdateViews reuses it, so each status
	 * change replaces the foreground notice instead of adding another one.
	 */
	int                              FOREGROUND_ID = 3377;

	private LocationHelper locHelper;
	private WifiManager.WifiLock wifiLock = null;
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	/**
	 * Collection mode from econom_sbor_type: 10 uses LBS only, while 0 and 1 try GPS first; the
	 * timeout and fix-lost handlers consult it again later in the run.
	 */
	private int sbor_type;
	private boolean external_gps;
	private boolean has_gps_fix;
	/**
	 * Number of readings still to take before one is sent; onLocationUpdate sends when it reaches
	 * 1, and every fallback path resets it to 1 so the next reading is sent at once.
	 */
	private int accuracy = 1;
	/**
	 * Latest reading kept while accuracy is above 1; onGPSOutOfService and onFixLost send it
	 * instead of waiting any longer when it is set.
	 */
	private LocationData last_location = null;
	/**
	 * Delivery route: 0 sends to the server only, 1 to the messaging channels only, and 2 to both,
	 * as tested in sendLocation.
	 */
	private int result_chanel;
	private String result_phone;
	private boolean isSOS;
	/**
	 * Main notification text, set from Service_start_type in onStartCommand; it stays empty for
	 * start types other than 1 and 2.
	 */
	private String notificationText="";
	
	private NotificationManager mNM;
	private Intent stopIntent;
	
	
	 @Override
	 protected void attachBaseContext(Context newBase) {
		 // Wraps the context with the app's locale before attaching it, then installs SplitCompat
		 // so code and resources from installed split modules are reachable from this service.
		 super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		 SplitCompat.install(this);
	 }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(Tag, "onCreate", false);

		stopIntent = new Intent(this, StopService.class);
		
		mNM = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the app's notifications, including the 100005 sleep notice that an earlier
		// onDestroy may have posted.
		mNM.cancelAll();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
 	        CharSequence name = getString(R.string.notification_main_service_channel);

 	        // Low importance shows the notice without sound.
 	        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW );

 	      mNM.createNotificationChannel(mChannel);

 	      
 			Intent intent = new Intent(this, Activity_RealTimeTracker.class);
		  Notification notification   = CustomTools.get_chanel_notification (this, CHANNEL_ID,
		          intent, 
		          R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, 
		          this.getText(R.string.notification_gps_wait).toString(),
		          "",
		          false, true,
		          stopIntent);
                  // Keeps the service in the foreground, with the yellow waiting icon, until a
                  // reading is sent and stopForeground is called.
                  startForeground(FOREGROUND_ID, notification);
		}

		
	}

	@Override
	public int onStartCommand(Intent f, int flags, int startId) {
			super.onStartCommand(f, flags, startId);

		// stopSelfResult stops the service only if startId is the latest start request. On this
		// path locHelper and the receiver are never set up, which is why onDestroy wraps its
		// cleanup calls in try blocks.
		if (f != null &&  f.getAction() != null && f.getAction().equals("stop_service")) {
			Logger.v(Tag, "Received Stop Foreground Intent for One Time GPS", false);
			stopForeground(true);
			stopSelfResult(startId);
			
		} else {
			Logger.v(Tag, "Start One Time GPS", true);
			
			Intent mI = new Intent();
			mI.setAction("com.app.rtt.changemode");
			mI.putExtra("mode", 1);
			// Announces mode 1 to the rest of the app; onDestroy later broadcasts mode 2 or 3.
			sendBroadcast(mI);

			settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

			settings_editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
			// Resets both session counters and stamps the live time; commit writes synchronously,
			// so the values are stored before any location work starts.
			settings_editor.putInt("service_session", 0);
			settings_editor.putInt("send_session", 0);

			settings_editor.putLong("live_timestamp", System.currentTimeMillis());
			settings_editor.commit();

			Bundle extras = null;
			try {
				// If f is null, the NullPointerException is caught and extras stays null, so the
				// three values below keep their defaults.
				extras = f.getExtras();
			} catch (NullPointerException e) {
				Logger.e(Tag, "extras", e, true);
			}


			result_chanel = 0;
			try {
				result_chanel = ((extras!=null) ? extras.getInt("result_chanel", 0) : 0);
			} catch (NullPointerException  e) {
				Logger.e(Tag, "",  e, false);
			}


			isSOS = false;
			try {
				isSOS = ((extras!=null) ? extras.getBoolean("sos_mode") : false);
			} catch (NullPointerException  e) {
				Logger.e(Tag, "",  e, false);
			}

			result_phone = "";

				try {
					// Bundle.getString returns null for a missing key, so result_phone can end up
					// null here rather than the empty default.
					if (extras!=null) result_phone = extras.getString("result_phone");
					Logger.v(Tag, "SOS phone: " + result_phone, false);
				} catch (NullPointerException  e) {
					Logger.e(Tag, "",  e, false);
					Logger.v(Tag, "SOS phone get failed ", false);
				}


			// The helper is set up and this service is registered as the listener before any
			// location request below, so the callbacks from those requests reach this service.
			locHelper = new LocationHelper(this);
			locHelper.setFirstCoord(false);
			locHelper.initTelephonyManager();
			locHelper.initLocationObject();
			LocationEventListener.getInstance().setListener(this);
			try {
				// Readings to take per run; a missing or non-numeric value falls back to 1, which
				// sends the first reading. With 3, the first two readings only update
				// last_location and the third is sent.
				accuracy = Integer.valueOf(settings.getString("accuracy_econom", "1"));
			} catch (NumberFormatException e) {
				Logger.e(Tag, "",  e, false);
				accuracy = 1;
			}


			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("get_states_intent");
			intentFilter.addAction("wait_gps_stop_intent");
			intentFilter.addAction("request_notification");

			// Not exported, so other apps cannot deliver these actions to it; onDestroy
			// unregisters it.
			ContextCompat.registerReceiver(this, serviceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

			int tr_type = settings.getInt("Service_start_type", 0);

			if (tr_type == 2)	notificationText = this.getText(R.string.mode_onetime).toString();
			else if (tr_type == 1)	notificationText = this.getText(R.string.mode_onetime_request).toString();
			  
			sbor_type = 1;
			try {
				sbor_type = Integer.valueOf(settings.getString("econom_sbor_type", String.valueOf(1)));
			} catch (NumberFormatException  e) {
				Logger.e(Tag, "",  e, true);
			}


			// Mode 10 uses LBS only and shows the blue icon with status 5.
			if (sbor_type == 10) {
				Logger.i(Tag, "init LBS mode", true);
				locHelper.init_lbs_mode();

				locHelper.startLBS(true);
				UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, this.getText(R.string.notification_lbs).toString());

				} else {

				// Mode 0 without fine-location permission makes a plain request with accuracy 1.
				// With permission but GPS off, it either opens the GPS-off activity or, when
				// notgps_alert is false, makes the plain request. With GPS on, it arms the timeout
				// and waits for a fix.
				if (sbor_type == 0) {
					if (!CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						Logger.i(Tag, "Not GPS prmissions.", true);
						accuracy = 1;
						locHelper.getLocation();
					} else {
						locHelper.init_gps_mode();

						if (!locHelper.isGPSAvailable()) {
							if (settings.getBoolean("notgps_alert", true)) {
								Intent gps_intent = new Intent(getApplicationContext(), Activity_GPS_LBS_off.class);
								gps_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								gps_intent.putExtra("who", 0);
								getApplicationContext().startActivity(gps_intent);
							} else {
								Logger.i(Tag, "GPS off.", true);
								accuracy = 1;
								locHelper.getLocation();
							}
						} else {
							external_gps = true;
							start_wait_gps();
							UpdateViews(1, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, this.getText(R.string.notification_gps_wait).toString());
						}
					}
				} else {

					// Mode 1 falls back to LBS, not to a plain request, when the permission is
					// missing or GPS is unavailable.
					if (sbor_type == 1) {
						locHelper.init_lbs_mode();
						if (!CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
							Logger.i(Tag, "Not GPS prmissions.", true);

							UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, this.getText(R.string.notification_lbs).toString());
							locHelper.startLBS(true);
						} else {
							Logger.i(Tag, "init mode " + String.valueOf(sbor_type), true);
							external_gps = true;
							locHelper.init_gps_mode();
							if (!locHelper.isGPSAvailable()) {
								UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, this.getText(R.string.notification_lbs).toString());
								locHelper.startLBS(true);
							} else {
								start_wait_gps();
								UpdateViews(1, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, this.getText(R.string.notification_gps_wait).toString());
							}
						}
					}
				}
			}
			// The Wi-Fi lock is held for the whole run and released in onDestroy.
			wifiLock = CustomTools.keepWiFiConnection(this);
		}
		// If the system kills the service, it does not recreate it; only a new start intent runs
		// it again.
		return  START_NOT_STICKY;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(Tag, "Destroy one time gps module", true);

		// Unregistering a receiver that was never registered, as after a stop_service start,
		// throws IllegalArgumentException, a RuntimeException, which is logged here.
		try {
			unregisterReceiver(serviceReceiver);
		} catch (RuntimeException e) {
			Logger.e(Tag, "Destroy one time gps module. RuntimeException", e, true);
		}
		
		// Each source is stopped in its own try block, so a failure or a null locHelper in one
		// does not skip the others.
		try {
		locHelper.stopGPS();
		} catch (IllegalArgumentException e) {
			Logger.e(Tag,  "", e, false);
		} catch (NullPointerException e) {
			Logger.e(Tag,  "", e, false);
		}

		try {
		locHelper.stopLBS();
		} catch (IllegalArgumentException e) {
			Logger.e(Tag,  "", e, false);
		} catch (NullPointerException e) {
			Logger.e(Tag,  "", e, false);
		}

		
		try {
			locHelper.stopTelephony();
		} catch (IllegalArgumentException e) {
			Logger.e(Tag,  "", e, false);
		} catch (NullPointerException e) {
			Logger.e(Tag,  "", e, false);
		}
		

		// Withdraws a pending GPS timeout using the same action and the same alarm-or-job choice
		// as start_wait_gps.
		Intent intent = new Intent();
		intent.setAction("wait_gps_stop_intent");

		// settings is only set on the start path, so it is loaded here when the service was
		// stopped through stop_service first.
		if (settings == null) settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		if (!this.settings.getBoolean("pref_job", false)) {
			CustomTools.stop_alarm(this, intent, this.Tag);
		} else {
			CustomTools.stop_job(this, JobSendBroadcast.class, "wait_gps_stop_intent");
		}

		CustomTools.releaseWiFiConnection(wifiLock);
		// Paired with startForeground, which is only called on Android O and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		int tr_type = 0;
		if (settings!=null) tr_type = settings.getInt("Service_start_type", 0);

	    // Start type 2 puts the tracker to sleep with status 3, a grey sleep notice with id
	    // 100005, a mode 2 broadcast and a TRACKER_WORK_WAIT_START event. Start type 1 stops the
	    // tracker and broadcasts mode 3.
	    if (tr_type == 2) {
	    	Commons.UpdateActivity(this, 3);

	    	if (settings.getBoolean("pref_notification", false)) {
	    		// Before Android O the sleep notice and the mode 2 broadcast depend on
	    		// pref_notification; from O on, both are always sent in the block below.
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Intent mIntent = new Intent(this, Activity_RealTimeTracker.class);
				CustomTools.ShowNotification(this, mIntent, mNM, R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, this.getText(R.string.mode_onetime).toString(),
						this.getText(R.string.notification_gps_sleep).toString(),  100005, false, true,    stopIntent);
	    		
				  Intent mI = new Intent();
					mI.setAction("com.app.rtt.changemode");
					mI.putExtra("mode", 2);
					sendBroadcast(mI);
	    	}
	    }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mNM.notify(100005, CustomTools.get_chanel_notification (this, CHANNEL_ID,
				new Intent(this, Activity_RealTimeTracker.class),
		          R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, 
		          this.getText(R.string.mode_onetime).toString(),
		          this.getText(R.string.notification_gps_sleep).toString(),
		          false, true,
		          stopIntent));
			  Intent mI = new Intent();
				mI.setAction("com.app.rtt.changemode");
				mI.putExtra("mode", 2);
				sendBroadcast(mI);
		}

			// Uses the application's event handler when one exists, otherwise posts the message
			// through the static path.
			EventHandler eventHandler = App_Application.getInstance().getEventHandler();
			if (eventHandler!=null) eventHandler.add(new EventMessage(getApplicationContext(), EventMessage.Event.TRACKER_WORK_WAIT_START));
			else EventHandler.postMessage(getApplicationContext(), new EventMessage(getApplicationContext(), EventMessage.Event.TRACKER_WORK_WAIT_START));

	    } else if (tr_type == 1) {
	    	Commons.StopTracker (this, true, Tag, "0");

			  Intent mI = new Intent();
				mI.setAction("com.app.rtt.changemode");
				mI.putExtra("mode", 3);
				sendBroadcast(mI);

	    }
	    
	    // A pending set_alarm_again flag switches scheduling from jobs back to alarms and is then
	    // removed, so the switch happens only once.
	    if (settings.getBoolean("set_alarm_again", false)) {
	    	settings.edit().putBoolean("pref_job", false).commit();
	    	settings.edit().putBoolean("pref_alarm", true).commit();
	    	settings.edit().remove("set_alarm_again").commit();
	    }

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	 /**
	  * Registered for each start in onStartCommand; its handlers run on the main thread and read
	  * and change the service's fields directly.
	  */
	 BroadcastReceiver serviceReceiver = new BroadcastReceiver(){

   		@Override
	 		public void onReceive(Context contex, Intent intent) {
   			// Reports status 5 for LBS mode, otherwise 0 or 1 depending on has_gps_fix. The mode
   			// is re-read from settings into a local variable that hides the field.
   			if(intent.getAction().equals("get_states_intent")) {

   	    		int sbor_type = Integer.valueOf(settings.getString("econom_sbor_type", String.valueOf(1)));

   				if (sbor_type == 10) {
   	    			Commons.UpdateActivity(Service_OneTimeGps.this, 5);
   	    		} else if (sbor_type == 1 || sbor_type == 0) {
   	    			if (has_gps_fix) Commons.UpdateActivity(Service_OneTimeGps.this, 0);
   	    			else Commons.UpdateActivity(Service_OneTimeGps.this, 1);

   	    		}

	    	} else if(intent.getAction().equals("wait_gps_stop_intent")) {
   		    		// GPS timeout: GPS is stopped and the run falls back to LBS in mode 1 or to a
   		    		// plain request in mode 0. Accuracy is reset to 1 so the first fallback
   		    		// reading is sent.
   		    		Logger.i(Tag, "wait GPS time off", true);
   		    		if (sbor_type == 1) {
   		    			accuracy = 1;
	    		    	locHelper.stopGPS();
	    		    	locHelper.startLBS(true);
					} else if (sbor_type == 0) {
   		    			accuracy = 1;
	    		    	locHelper.stopGPS();
	    		    	locHelper.getLocation();
	    		    } 
   		    	} else if(intent.getAction().equals("request_notification")) {
					int chanel = 0;
					try {
						chanel = intent.getIntExtra("result_chanel", 0);
					} catch (NullPointerException  e) {
						Logger.e(Tag, "",  e, false);
					}

					// Merges a later request with the current route: 0 plus 1, or 1 plus 0, gives
					// 2, and a request for 2 always gives 2; otherwise the route stays. A run
					// started for the server (0) that then receives a channel request (1) ends up
					// sending to both.
					if (Service_OneTimeGps.this.result_chanel == 0 && chanel == 1) Service_OneTimeGps.this.result_chanel = 2;
					else if (Service_OneTimeGps.this.result_chanel == 1 && chanel == 0) Service_OneTimeGps.this.result_chanel = 2;
					else if (chanel == 2) Service_OneTimeGps.this.result_chanel = chanel;

					// The SOS flag and phone are replaced by the latest request; a missing extra
					// gives false and null.
					try {
						isSOS = intent.getBooleanExtra("sos_mode", false);
					} catch (NullPointerException e) {
						Logger.e(Tag, "",  e, false);
					}

					try {
						Service_OneTimeGps.this.result_phone = intent.getStringExtra("result_phone");
					} catch (NullPointerException  e) {
						Logger.e(Tag, "",  e, false);
					}

					}

   		}
   		
	 };	

	
	
	
	
	
	
	
	
	
	private void start_wait_gps() {
		// Timeout in seconds from wait_interval_econom; a non-numeric value keeps the default of
		// 60.
		int gps_wait_intervel = 60;
		try {
			gps_wait_intervel = Integer.valueOf(settings.getString("wait_interval_econom", "60"));
		} catch (NumberFormatException  e) {
		}
		Logger.i(Tag, "waiting GPS signal " + String.valueOf(gps_wait_intervel) + " sec", true);

		Intent intent = new Intent();
		intent.setAction("wait_gps_stop_intent");
		// The same pref_job flag chooses between alarm and job here and when cancelling in
		// onDestroy and onFixAcuired. The job path takes milliseconds, so 60 seconds becomes
		// 60000. Both paths carry the wait_gps_stop_intent action that serviceReceiver handles.
		if (!settings.getBoolean("pref_job", false)) {
			  CustomTools.start_alarm(this, intent, this.Tag, 13, gps_wait_intervel);
        } else {
        	PersistableBundle bundle = new PersistableBundle();
        	  bundle.putString("intent", "wait_gps_stop_intent");
        	CustomTools.start_job (this, JobSendBroadcast.class, bundle, TimeUnit.SECONDS.toMillis(gps_wait_intervel), "wait_gps_stop_intent");
        }
	}
	
	
	  /**
	   * Reports status_id to the activity and redraws the notice. On Android O and later it
	   * replaces the foreground notification through FOREGROUND_ID; before O it shows id 100005,
	   * and only when pref_notification is set.
	   */
	  private void UpdateViews(int status_id, int status_icon, int status_large, String addText) {
		  Commons.UpdateActivity(this, status_id);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mNM.notify(FOREGROUND_ID, CustomTools.get_chanel_notification (this, CHANNEL_ID,
			new Intent(this.getApplicationContext(), Activity_RealTimeTracker.class),
			          status_icon, status_large, 
			          notificationText,
			          addText,
			          false, true,
			          stopIntent));	
			  } else {
				  if (settings.getBoolean("pref_notification", false)) {
				CustomTools.ShowNotification(this, new Intent(this.getApplicationContext(), Activity_RealTimeTracker.class),
						mNM, status_icon, status_large,
						notificationText, 
						addText, 100005, false, true,
						  stopIntent);
				  }
			  }
	  }

	private void sendLocation(LocationData loc) {
			ArrayList<Wialon.Param> users_params_filter = new ArrayList<Wialon.Param>();
			// The event name and the SOS parameter are used only by the secondary-server packets
			// below: Mt60 takes tracker_event and Wialon takes the parameter list.
			String tracker_event = "Timer";

        if (isSOS) {
			tracker_event = "Sos";
        	users_params_filter.add(new Wialon.Param("SOS", "1", "1"));
        }

			int sbor_type = 1;
			try {
				sbor_type = Integer.valueOf(settings.getString("econom_sbor_type", String.valueOf(1)));
			} catch (NumberFormatException  e) {
				Logger.e(Tag, "",  e, true);
			}

			// In mode 0, a reading of type V is relabelled P before it is sent or written to file.
			if (sbor_type == 0 && loc.getLocationType().equalsIgnoreCase("V")) loc.setLocationType("P");

			if (result_chanel == 1 || result_chanel == 2) {
				Logger.i(Tag, "Send SMS notification", true);

					// Channel messages are sent off the main thread; onPostExecute then runs on
					// the main thread with one result code per channel.
					new AsyncTask<Void, Void, Void>(){
						private int[] results;

						@Override
						protected Void doInBackground(Void... params) {
									results=ChannelViewModel.sendChannelMessage(Service_OneTimeGps.this.getApplicationContext(), Service_OneTimeGps.this.Tag, loc, result_phone, isSOS);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							if (results!=null)	{
								boolean send_error = false;
								int count = 0;
								int error_count = 0;
								int channel_id = 0;
								String error_msg = "";

								// results is read by position, and indexes 0 to 4 select the
								// channel's display name. A code of -1 is not counted, and 0 and
								// 1000 are not errors, though 1000 also sets send_error. Any other
								// code is added to error_msg and counted in error_count.
								for (int result_n : results) {
									String channel_name = "";
									switch (channel_id) {
										case 0: {
												channel_name = getString(R.string.telegram_channel);
											break;
										}
										case 1: {
											channel_name = getString(R.string.viber_channel);
											break;
										}
										case 2: {
											channel_name = getString(R.string.vkontakte);
											break;
										}
										case 3: {
											channel_name = getString(R.string.email_channel);
											break;
										}
										case 4: {
											channel_name = getString(R.string.sms_channel);
											break;
										}
									}
									if (result_n != -1) {
										count++;
									}
									if (result_n == -1 || result_n == 1000 || result_n == 0) {
										if (result_n == 1000) send_error = true;
									} else {
										//send error
										error_msg += ( channel_name + ": " + Commons.getTparamError(getApplicationContext(), result_n) + "\n");
										error_count++;
									}

									channel_id++;
								}
								if (count == error_count) {
									//every selected channel failed, or none was selected
									if (!send_error) send_error = true;
								}
								// A report is made when any channel failed or when send_error
								// stayed false. Codes 0,-1,-1,-1,1000 give count 2, no errors and
								// send_error true, so nothing is reported. Codes 0,-1,-1,-1,-1
								// give count 1 and send_error false, so the queue message is
								// reported. Codes 7,-1,-1,-1,1000 give one error, which is
								// reported with its text.
								if (error_count != 0 || !send_error) {
									// While the app is running, the outcome goes to it as a
									// broadcast; otherwise a notification with id 99999 is posted
									// with a delete action that clears the queue.
									if (App_Application.getInstance().isAppStart()) {
										Intent queue_error_intent = new Intent("send_sos_message_error");
										queue_error_intent.putExtra("message", error_msg);
										queue_error_intent.putExtra("sendresult", send_error);
										sendBroadcast(queue_error_intent);
									} else {

										String notificationMessage;

										if (!send_error) notificationMessage = getString(R.string.sos_send_queue_error);
										else {
											notificationMessage = getString(R.string.sos_send_error) + error_msg;
										}

										Intent result_intent = new Intent(getApplicationContext(), ChannelBroadcastReceiver.class);
										result_intent.setAction("com.app.rtt.clear_queue");
										PendingIntent pIntent;
										// Android 12 and later require an explicit mutability flag
										// on a PendingIntent, so FLAG_IMMUTABLE is set there.
										if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
											pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, result_intent, PendingIntent.FLAG_IMMUTABLE);
										else {
											pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, result_intent, 0);
										}

										Notification n;

										// From Android O on, the builder needs a channel id, and
										// it reuses CHANNEL_ID created in onCreate.
										n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(Service_OneTimeGps.this, CHANNEL_ID) : new Notification.Builder(Service_OneTimeGps.this))
												.setContentText(getString(R.string.sos_notify_title))
												.setSmallIcon(R.drawable.ic_sos_modes)
												.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_sos_button))
												.setStyle(new Notification.BigTextStyle().bigText(notificationMessage))
												.addAction(R.drawable.ic_action_stop, getString(R.string.menu_delete), pIntent).build();

										if (mNM != null) {
											mNM.notify(99999, n);
										}
									}
								}
							}
						}
					}.execute();
			}



			// Server route: in offline mode nothing is sent, and the events table is cleared
			// instead.
			if (result_chanel == 0 || result_chanel == 2) {
				if (!Commons.is_offline_mode(this, settings)) {
					Logger.i(Tag, "Send site notification", true);
					boolean gps_data = true;
					DataProtocol data_rtt = new DataProtocol(this, loc);

					ConnectionParams connectionParams = new ConnectionParams(getApplicationContext());

					// When a secondary server is enabled, a packet for its protocol (0 Wialon, 1
					// Mt60, 2 Tk102, 3 Gl200) is built and stored in ProtocolCache under 2 before
					// data_rtt's string is sent. Any other protocol value adds no packet.
					if (connectionParams.isSecondaryServerEnable()) {
						String cache_data = "";
						if (connectionParams.getSecondaryProtocol() == 0) {
							cache_data = new Wialon(getApplicationContext(),
									connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
									Integer.parseInt(connectionParams.getSecondaryPort())).createDataPacket(loc, "", "", "", "", users_params_filter);

								ProtocolCache.insertCaheItem(2, "wialon", cache_data);
						}
						if (connectionParams.getSecondaryProtocol() == 1) {
							cache_data = new Mt60(getApplicationContext(),
									connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
									Integer.parseInt(connectionParams.getSecondaryPort())
							).createDataPacket(
									connectionParams.getSecondaryImei(),
									connectionParams.getSecondaryImei(),
									"S",
									loc, tracker_event);

								ProtocolCache.insertCaheItem(2, "mt_60", cache_data);
						}
						if (connectionParams.getSecondaryProtocol() == 3) {
							cache_data = new Gl200(getApplicationContext(),
									connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
									Integer.parseInt(connectionParams.getSecondaryPort())
							).createDataPacket(
									connectionParams.getSecondaryImei(),
									loc);
								ProtocolCache.insertCaheItem(2, "gl_200", cache_data);
						}
						if (connectionParams.getSecondaryProtocol() == 2) {
							cache_data = new Tk102(getApplicationContext(),
									connectionParams.getServerName(ConnectionParams.ServerType.SECONDARY),
									Integer.parseInt(connectionParams.getSecondaryPort())
							).createDataPacket(
									connectionParams.getSecondaryImei(),
									loc, "");
								ProtocolCache.insertCaheItem(2, "tk_102", cache_data);
						}
					}

					boolean check_send = Commons.check_send(this, settings);
					Commons.SendCoordToServiceSend(getApplicationContext(), settings, data_rtt.CreateProtocolString(), 2, gps_data, check_send, this.Tag);

					// Tells listeners that the send queue has changed.
					Intent mI = new Intent();
					mI.setAction("com.app.rtt.changequeue");
					sendBroadcast(mI);
				} else {
					Logger.i(Tag, "offline mode on", true);
					Events.clearEventsTable();
				}
			}


			// settings_editor is created in onStartCommand, so this step relies on a start having
			// run; it stores the sent coordinates as strings.
			settings_editor.putString("last_lat", String.valueOf(loc.getLocation().getLatitude()));
			settings_editor.putString("last_lon", String.valueOf(loc.getLocation().getLongitude()));
			settings_editor.commit();

			
			// File writing needs both the preference and the storage permission. Readings of type
			// V or P are written only when pref_file_write_lbs is set; all other types are always
			// written.
			if (settings.getBoolean("pref_file_activate_write", false)) {
				if (CustomTools.check_permission (this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					boolean write_file_force = true;
					
					if (loc.getLocationType().equalsIgnoreCase("V") || loc.getLocationType().equalsIgnoreCase("P")) {
						write_file_force = settings.getBoolean("pref_file_write_lbs", false);
					if (!write_file_force) {
						Logger.i(Tag, "Write LBS data off", true);
					}
					} 
					
					if (write_file_force) {
						Logger.i(Tag, "write to file", true);
						TrackTools.write_in_file(TrackTools.make_coord_string(loc.getSatellites(), loc.getLocation()));
					}
				}
			}
	}

	@Override
			public void onNotication(int msg_type) {

	}

	@Override
	public void onLocationUpdate(LocationData loc) {
		// Counts readings down: with accuracy 2, the first reading is stored in last_location and
		// another is requested, then the second is sent and the service stops, which runs
		// onDestroy.
		if (accuracy == 1) {
			sendLocation(loc);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true);
			}
			stopSelf();
		} else {
			last_location = loc;
			accuracy--;
			locHelper.getLocation();
		}
	}

	@Override
	public void onGPSOutOfService() {
		// When GPS drops out, a stored reading is sent and the run ends; with none stored, a plain
		// location request is made instead.
		if (last_location == null) {
			locHelper.getLocation();
		} else {
			sendLocation(last_location);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true);
			}
			stopSelf();
		}
	}

	@Override
	public void onGPSInService() {

	}

	@Override
	public void onFixLost() {
		// Without a stored reading, this falls back the same way as the timeout in
		// serviceReceiver; with one, that reading is sent and the service stops.
		if (last_location == null) {
			if (sbor_type == 1) {
				accuracy = 1;
				locHelper.stopGPS();
				locHelper.startLBS(true);
			} else {
			if (sbor_type == 0) {
					accuracy = 1;
					locHelper.stopGPS();
					locHelper.getLocation();
				}
			}
		} else {
			sendLocation(last_location);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(true);
			}
			stopSelf();
		}
	}

	@Override
	public void onFixAcuired() {
		// A fix arrived, so the pending timeout is cancelled with the same alarm-or-job choice
		// used to arm it, and then a reading is requested.
		Intent intent = new Intent();
		intent.setAction("wait_gps_stop_intent");
		if (!settings.getBoolean("pref_job", false)) {
			CustomTools.stop_alarm(this, intent, this.Tag);
		} else {
			CustomTools.stop_job(this, JobSendBroadcast.class, "wait_gps_stop_intent");
		}
		locHelper.getLocation();
	}

}
