/*
 * Sends a zone request for this device to the server. onStartCommand goes to the foreground on API
 * 26+, reads the zone parameters from the intent extras and turns them into a zone size and an
 * alert type. It hands these to SendZoneInfo, which posts them with the stored login, processed
 * password and IMEI when a network connection exists. settings is assigned in onStartCommand
 * before the task starts, because doInBackground reads it. The task's onPostExecute logs the reply
 * and leaves the foreground.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class Service_SetZone extends Service 
{
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	private final static String Tag = "RTT_SetZone";
	
	@Override
	public void onCreate() 
	{
	    super.onCreate(); 
	    Logger.i(Tag, "onCreate", false);
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	super.onStartCommand(intent, flags, startId);
    	Logger.v(Tag, "Start SetZone", true);
    	
	    if(Build.VERSION.SDK_INT>=26)
		{
    		String CHANNEL_ID = getString(R.string.notification_send_service_channel_id);
	        CharSequence name = getString(R.string.notification_send_service_channel);
	        int importance = NotificationManager.IMPORTANCE_LOW;
	        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
		    NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		    notificationManager.createNotificationChannel(channel);
	        
	        Notification notification =  new Notification.Builder(getApplicationContext(), CHANNEL_ID)
	        .setCategory(Notification.CATEGORY_SERVICE)
		    .setSmallIcon(R.drawable.ic_launcher)
		    .setContentText(getString(R.string.bckg_zone))
		    .setAutoCancel(false)
	        .setWhen(System.currentTimeMillis())
	        .setContentTitle(getApplicationContext().getText(R.string.app_name))
	        .setOngoing(true)
		    .build();
	        startForeground(3380, notification);
		}
    	
    	settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
    	Bundle b = null;
    	String zone_data = "", alert_type = "", q_phone = "";
    	// Stays -1 only when there are no extras; with extras but no is_answer key, Bundle.getInt
    	// yields 0.
    	int asnwer = -1;
    	
    	// A null intent makes getExtras throw here; the error is logged and b stays null, so all
    	// defaults apply.
    	try{ b = intent.getExtras();} catch(NullPointerException e){ Logger.e(Tag, "", e, true);}
    	if (b!=null)
    	{
    		try{ zone_data = b.getString("cparam", "");} catch(NullPointerException e){ Logger.e(Tag, "", e, true);}
    		try{ asnwer = b.getInt("is_answer");} catch(NullPointerException e){ Logger.e(Tag, "", e, true);}
    		try{ q_phone = b.getString("phone_number");} catch(NullPointerException e){ Logger.e(Tag, "", e, true);}
    	}
    	
    	// "9" clears the zone; otherwise "cparam" is "<size>,<s|e>"
    	String zone_size = "1";
   		// Deletion sends zone size "9" with an empty alert type.
   		if (zone_data.equalsIgnoreCase("del")){ zone_size = "9"; }
   		else
   		{
	   		// No zone data keeps the default size "1" with alert type "1".
	   		if (zone_data.equals("")) alert_type = "1"; 
   			else
   			{
   				// For example, "3,s" gives size "3" and alert type "2", while "3,e" gives size "3"
   				// and type "1"; any other second part leaves the type empty.
   				String[] s_zone_data = zone_data.split(",");
   				zone_size = "";
   				try
	   			{
	   				// With "3" alone, the size is kept, reading index 1 throws and is logged, and
	   				// the type stays empty.
	   				zone_size = s_zone_data[0];
	   				String sd = s_zone_data[1];
				   	if (sd.equalsIgnoreCase("s")){ alert_type = "2"; }
				   	else if (sd.equalsIgnoreCase("e")){ alert_type = "1"; }
	   			} 
	   			catch(ArrayIndexOutOfBoundsException e){ Logger.e(Tag, "", e, true); }
	   			catch(NullPointerException e){ Logger.e(Tag, "", e, true);  }
   			}
   		}
    	
    	SendZoneInfo send_info = new SendZoneInfo();
    	// The arguments are positional (size, alert type, answer flag, phone number), and
    	// doInBackground reads them in this order.
    	send_info.execute(new String[] {zone_size, alert_type, String.valueOf(asnwer), q_phone});
    	return START_NOT_STICKY;
    }
 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class SendZoneInfo extends AsyncTask<String, Void, String> 
	{	
		private String zone_size = "";
		private String zone_alert_type = "";
		private String answer_to = "";
		private String phone_number = "";
	
	    @Override
		protected String doInBackground(String...args) 
		{
	    	String server_answer = "";
	    	// Without a connection no request is made, and the task returns an empty string.
	    	if (CustomTools.haveNetworkConnection(Service_SetZone.this, Tag))
	    	{
				if (args.length>0)
				{
					// Each missing position falls back to an empty string.
					try{zone_size = args[0];}catch(IndexOutOfBoundsException e){ zone_size = ""; }
					try{zone_alert_type = args[1];}catch(IndexOutOfBoundsException e){ zone_alert_type = ""; }
					try{answer_to = args[2];}catch(IndexOutOfBoundsException e){ answer_to = "";}
					try{phone_number = args[3];}catch(IndexOutOfBoundsException e){ phone_number = "";}
				}
			
				String s_imei = settings.getString("pref_imei", "");
				String login = settings.getString("pref_lgt_login", "");
				String pwd_m = settings.getString("pref_lgt_passwd", "");
				// The stored password is sent only after passing through CustomTools.getMD5String,
				// under the key passmd.
				pwd_m = CustomTools.getMD5String(pwd_m);
				
				Map<String, String> postParams = new HashMap<String, String>();
			    postParams.put("username", login);
				postParams.put("passmd", pwd_m);
				postParams.put("imei", s_imei);
				postParams.put("type", zone_alert_type);
				// ztype carries the zone size, and type carries the alert type.
				postParams.put("ztype", zone_size);
		      
		        server_answer = HttpTools.get_https_post_response(Service_SetZone.this, WebApi.getZonePhpPath(getApplicationContext()), postParams);
	    	}
			return server_answer;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Logger.i(Tag, result, false);
		    // Runs on the main thread once the request completes, removing the foreground
		    // notification after the reply is logged.
		    stopForeground(true);
		}
	} 
}
