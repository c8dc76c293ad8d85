/*
 * Asks the server which monitoring platform belongs to this device's IMEI, and stores the answer
 * in the default shared preferences. On API 26+, onCreate first puts the service in the foreground
 * with a low-importance notification. onStartCommand then runs GetPlatformTask once, and the
 * task's onPostExecute passes the server reply to processFinish through the delegate field.
 * processFinish writes m_platform and platform_confirm, then leaves the foreground and stops the
 * service, so each instance lives for a single request.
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

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class Service_CheckPlatform extends Service implements AsyncTaskComplete
{
	/**
	 * Both are assigned in onStartCommand on the first start, before the task runs; processFinish
	 * relies on settings_editor being set by then.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	private final static String Tag = "RTT_CheckPlatform";
	
	@Override
    protected void attachBaseContext(Context base) 
    {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }
	
	@Override
	public void onCreate() 
	{
	    super.onCreate(); 
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
	    {
	    	String CHANNEL_ID = getString(R.string.notification_update_channel_id);
	        String channelName = getString(R.string.notification_update_channel);
	        NotificationChannel chan = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
	        chan.setDescription(getString(R.string.notification_update_channel_desc));
	        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        manager.createNotificationChannel(chan);
	        // Tapping the notification opens the system settings screen for the app's notification
	        // channel.
	        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
			 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			 .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName())
			 .putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, getPackageName());
			 PendingIntent pendingIntent;
			 // From Android 12 (API S) a PendingIntent must declare its mutability, so
			 // FLAG_IMMUTABLE is passed there; older versions get no flags.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			 else pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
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
	        // Going to the foreground right in onCreate covers starts made through
	        // startForegroundService, which must be followed by startForeground soon after.
	        startForeground(3388, notification);
	    }
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		// Only the first start of this instance launches the request; later starts while it is
		// still running just return without issuing another one.
		if (startId==1)
		{
	        settings = PreferenceManager.getDefaultSharedPreferences(this);
	    	settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	String s_imei = settings.getString("pref_imei", "");
	    	GetPlatformTask getp_t = new GetPlatformTask(this, s_imei);
	    	getp_t.delegate = Service_CheckPlatform.this;
	    	getp_t.execute();
	    }
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public void processFinish(String output)
    {
    	// A null or empty reply leaves the stored platform untouched; the service still stops
    	// below.
    	if (output!=null && !output.equals(""))
       	{
		 	String ret_code = "";
		 	// The first four characters are the result code; a reply shorter than four characters
		 	// is logged and leaves ret_code empty, so nothing is written.
		 	try { ret_code = output.substring(0, 4); }
		 	catch(StringIndexOutOfBoundsException e) { Logger.e(Tag, "", e, true); }
	       		  
		 	if (!ret_code.equals(""))	
	    	{
	    		// Code 1000 carries the platform after one separator character: for the reply
	    		// "1000|abc", ret_code is "1000" and s_platform is "abc".
	    		if (ret_code.equals("1000"))
	    		{
	    			String s_platform = output.substring(5, output.length());
	    			settings_editor.putString("m_platform", s_platform);
	    			settings_editor.putBoolean("platform_confirm", true);
					settings_editor.commit();
	    		}
	    		else
	    		{
	    			// Any other code falls back to the domain from WebApi.getDomain and marks the
	    			// platform as unconfirmed.
	    			settings_editor.putString("m_platform", WebApi.getDomain(this));
	    			settings_editor.putBoolean("platform_confirm", false);
					settings_editor.commit();
	    		}
	    	}
       	}
    	
    	// Runs whatever the reply was, so one request always ends the service.
    	if(Build.VERSION.SDK_INT>=26) stopForeground(true);
        stopSelf();
    }
    
    /**
     * Static, so it holds no implicit reference to the service; the result reaches the service
     * only through delegate, which must be set before execute.
     */
    public static class  GetPlatformTask extends AsyncTask<Void, String, String>
	{
		private Context context;
		public AsyncTaskComplete delegate = null;
		private String imei;
	
		public GetPlatformTask(Context contx, String s_imei)
		{
			context = contx;
			imei = s_imei;
		}

		@Override
		protected String doInBackground(Void...params) 
		{
		    Map<String, String> postParams = new HashMap<String, String>();
		    postParams.put("imei", imei);
		    // Runs on a background thread; the IMEI is the only POST field.
		    String server_answer = HttpTools.get_https_post_response(context, WebApi.getPlatformPhpPath(context), postParams);
		    Logger.d("RTT_GetPlatformTask", "Monitoring platform request: "+server_answer, false);
		    return server_answer;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// If delegate was never set, the NullPointerException is swallowed and the reply goes
			// nowhere.
			try{ delegate.processFinish(result); } 
			catch(NullPointerException e) {}
			return;
		}
	}

	@Override
	public void processYandexFinish(boolean has_confirm) {
	}
}
