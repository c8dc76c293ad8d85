/*
 * Handles broadcast commands from outside the app that start, stop or reconfigure the tracker,
 * chosen by the intent action and compared without regard to case. Most branches read extras from
 * the intent, write them into the default shared preferences, and then restart the running tracker
 * so it picks up the new values. A restart is always the same sequence: Commons.StopTracker, an
 * Events.createEvent record, then Commons.startPostDelayd. The file-writing and custom-parameter
 * branches delegate to the two private helpers, which work on the preferences and the intent
 * bundle that onReceive sets up first.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.customparams.CustomParams;
import com.app.rtt.events.Events;
import com.lib.logger.Logger;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

/**
 * Each receiver call is independent; the only state kept across calls is in shared preferences,
 * not in this object.
 */
public class ExControl extends BroadcastReceiver {

	/**
	 * Both preference fields are reassigned at the start of every onReceive. parse_file_command
	 * writes through settings_editor, so it must only be called after onReceive has set it.
	 */
	private SharedPreferences settings;
	private static final String Tag = "RTT_External_Control";
	private SharedPreferences.Editor settings_editor;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		Logger.i(Tag, "external control", true);
		
		String action = intent.getAction();
	
		if (action!=null){
			// The tracker's start type is read once, before any branch changes preferences.
			// Branches treat 0 as stopped and compare against 2 or 4 to decide whether a restart
			// is needed.
			int curr_start_type = settings.getInt("Service_start_type",Integer.valueOf(0));
			
			if (action.equalsIgnoreCase("rtt_start")){
		    	
					Logger.i(Tag, "INTENT_START", true);
					StartSettings start_settings = new StartSettings(context, Tag);
					// The event parameter "3" is passed with every start, stop and event that this
					// receiver raises on behalf of an external command; internal restarts below
					// use "0".
					start_settings.setEventParam("3");
					Commons.StartTracker(start_settings);
					
			}else if (action.equalsIgnoreCase("rtt_stop")){
				
				Logger.i(Tag, "INTENT_STOP", true);
				Commons.StopTracker(context, true, Tag, "3");
				    				
			}else if (action.equalsIgnoreCase("rtt_mode")){
				
				Logger.i(Tag, "INTENT_MODE", true);
				
				String mode = "";
	    		Bundle bundle = intent.getExtras();
	    		try{
	    			mode = bundle.getString("mode");
	    			Logger.i(Tag, "switch to mode: " + mode, true);
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "Get mode value. NullPointerException",e1, true);
	    		}
	    		// An empty or missing "mode" extra does nothing. Both accepted modes only flip
	    		// econom_mode, stop the tracker if it is running, and schedule a fresh start so
	    		// the new mode takes effect.
	    		if (mode!=null && !mode.equals("")){
		    		if (mode.equalsIgnoreCase("standart")){
		    			settings_editor.putBoolean("econom_mode", false);
		    			settings_editor.commit();
		    			if (curr_start_type != 0){
		    				Commons.StopTracker(context, false, Tag, "0");
		    			}
		    			Events.createEvent(120, "3");
	    				Commons.startPostDelayd(context,Tag,0,"3"); 
		    			
		    		}else if (mode.equalsIgnoreCase("econom")){
		    			settings_editor.putBoolean("econom_mode", true);
		    			settings_editor.commit();
		    			if (curr_start_type != 0){
		    				Commons.StopTracker(context, false, Tag, "0");
		    			}
		    			Events.createEvent(120, "3");
	    				Commons.startPostDelayd(context,Tag,0,"3"); 
		    			
		    		}else{
		    			Logger.i(Tag, "wrong parameter for command mode", true);
		    		}
	    		}
			}else if (action.equalsIgnoreCase("rtt_mode_type")){
				
				Logger.i(Tag, "INTENT_MODE_TYPE", true);
				
				// The "s" extra sets the source for custom mode (custom_sbor_type) and takes
				// priority. Only if it is missing or empty is the "e" extra used, for econom mode
				// (econom_sbor_type). param stays empty when neither could be read.
				String source = "";
				String param = "";
	    		Bundle bundle = intent.getExtras();
	    		try{
	    			source = bundle.getString("s");
	    			param = "custom_sbor_type";
	    		}catch(NullPointerException e1){}
	    		
	    		if (source==null || source.equals("")){
	    			param = "";
	    			try{
	    				source = bundle.getString("e");
	    				param = "econom_sbor_type";
	    			}catch(NullPointerException e1){}
	    		}
	    		// "gps" stores 0 and "gpslbs" stores 1. Any other non-empty value stores nothing,
	    		// yet the restart below still runs when the start type is 4 or 2.
	    		if (!param.equals("") && source!=null && !source.equals("")){
	    			if (source.equals("gps")){
	    				settings_editor.putString(param, String.valueOf(0));
	    				settings_editor.commit();
	    			}else if(source.equals("gpslbs")){
	    				settings_editor.putString(param, String.valueOf(1));
	    				settings_editor.commit();
	    			}else if(source.equals("lbs")){
	    				// lbs source is not stored
	    			}
	    			// The start type is read again here with -1 as the default, so an unset value
	    			// never matches 4 or 2.
	    			int curr_mode = settings.getInt("Service_start_type",Integer.valueOf(-1));
	    			if (curr_mode==4 || curr_mode==2){
	    				Commons.StopTracker(context, false, Tag, "0");
	    				Events.createEvent(107, "3");
	    				Commons.startPostDelayd(context,Tag,0,"0"); 
	    			}
	    		}
	    		
			}else if (action.equalsIgnoreCase("rtt_delayed_send")){
				
				Logger.i(Tag, "INTENT_CUSTOM_SEND", true);
				String singleCommandsTime = "";
				Bundle bundle = intent.getExtras();
	    		try{
	    			// A missing "state" extra throws NullPointerException at equalsIgnoreCase.
	    			// That skips the whole block, including the restart.
	    			String state = bundle.getString("state");
	    			if (state.equalsIgnoreCase("on")){
		    			settings_editor.putBoolean("custom_send_all", true);
		    			settings_editor.commit();
		    			
		    			singleCommandsTime = settings.getString("custom_send_time_all", "1");
		    			// Switching on re-checks the stored send time against
		    			// Commons.GetMinSendTime with mode 4. The result is written back only when
		    			// it is positive; otherwise the old value stays.
		    			int checked_time = Commons.GetMinSendTime(singleCommandsTime, 4, settings);
		    			if (checked_time>0){
		    				settings_editor.putString("custom_send_time_all", String.valueOf(checked_time));
		    				settings_editor.commit();
		    			}
		    			
	    			}else if (state.equalsIgnoreCase("off")){
	    				settings_editor.putBoolean("custom_send_all", false);
		    			settings_editor.commit();
	    			}
	    			// The restart happens for any state value once it has been read, but only
	    			// while the tracker runs with start type 4.
	    			if (curr_start_type==4){
	    				Commons.StopTracker(context, false, Tag, "0");
	    				Events.createEvent(120, "3");
	    				Commons.startPostDelayd(context,Tag,0,"0"); 
	    			}
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "Set new custom send state. NullPointerException",e1, true);
	    		}
	    		
			}else if (action.equalsIgnoreCase("rtt_set_time")){
				
				Logger.i(Tag, "INTENT_SETTIME", true);
				
				// "time", "send" and "econom" are handled in three separate try blocks. A missing
				// or bad extra only skips its own block, and one intent can update any subset of
				// the three.
				Bundle bundle = intent.getExtras();
	    		try{
	    			String time = bundle.getString("time");
	    			// Quotes are stripped so a value sent as "\"30\"" parses as 30.
	    			time = time.replaceAll("\"", "");
	    			int value = Integer.parseInt(time);
	    			// The custom interval is accepted only in the range 1..119. For example, 120
	    			// is rejected here, while the econom interval below requires at least 120.
	    			if (value >= 1 && value <= 119){
	    				
	    				settings_editor.putString("send_interval_custom", String.valueOf(value));
	    				settings_editor.commit();
	    				
	    				// The new custom interval can change the minimum allowed send time, so
	    				// custom_send_time_all is checked again with GetMinSendTime and replaced
	    				// only by a positive result.
	    				String singleCommandsTime = settings.getString("custom_send_time_all", "1");
		    			int checked_time = Commons.GetMinSendTime(singleCommandsTime, 4, settings);
		    			if (checked_time>0){
		    				settings_editor.putString("custom_send_time_all", String.valueOf(checked_time));
		    				settings_editor.commit();
		    			}
	    				if (curr_start_type==4){
	    					Commons.StopTracker(context, false, Tag, "0");
	    					Events.createEvent(107, "3");
		    				Commons.startPostDelayd(context,Tag,0,"0"); 
	    				}
	    			}else{
	    				Logger.e(Tag, "Set new standart time value. Incorrect value.", true);
	    			}
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "Set new standart time value. NullPointerException",e1, true);
	    		}catch(NumberFormatException e1){
	    			Logger.e(Tag, "Set new standart time value. NumberFormatException",e1, true);
				} 
	    		
	    		try {
	    			String time = bundle.getString("send");
	    			time = time.replaceAll("\"", "");
					int check = Commons.GetMinSendTime(time, 4, settings);
					// A positive checked value is stored. Otherwise the quote-stripped text is
					// stored exactly as given, without a numeric check.
					if (check > 0){
						settings_editor.putString("custom_send_time_all", String.valueOf(check));
	    				settings_editor.commit();
					}else{
						settings_editor.putString("custom_send_time_all", String.valueOf(time));
	    				settings_editor.commit();
					}

					// Only a tracker running in type 4 with custom_send_all enabled is restarted
					// for a new send time.
					if (curr_start_type==4 && settings.getBoolean("custom_send_all", false)){
						Commons.StopTracker(context, false, Tag, "0");
						Events.createEvent(107, "3");
	    				Commons.startPostDelayd(context,Tag,0,"0"); 
					}
					
				} catch(NullPointerException e1){
					Logger.e(Tag, "Set new send time value. NullPointerException",e1, true);
				}  
		    
		    	try{
		    		String time = bundle.getString("econom");
		    		time = time.replaceAll("\"", "");
		    		int value = Integer.parseInt(time);
	    			// Econom intervals below 120 are rejected and logged. Accepted values restart
	    			// only a tracker in start type 2.
	    			if (value >= 120){
	    			
	    				settings_editor.putString("send_interval_econom", String.valueOf(value));
	    				settings_editor.commit();
	    			
	    				if (curr_start_type==2){
	    					Commons.StopTracker(context, false, Tag, "0");
	    					Events.createEvent(107, "3");
		    				Commons.startPostDelayd(context,Tag,0,"0"); 
	    				}
	    			
	    			}else{
	    				Logger.e(Tag, "Set new econom time value. Incorrect value.", true);
	    			}
				}catch(NullPointerException e1){
					Logger.e(Tag, "Set new econom time value. NullPointerException",e1, true);
		    	}catch(NumberFormatException e1){
					Logger.e(Tag, "Set new econom time value. NumberFormatException",e1, true);
				} 
		    	
			}else if (action.equalsIgnoreCase("rtt_sos")){
				
				Logger.i(Tag, "INTENT_SOS", true);
				
				String phone = "";
	    		Bundle bundle = intent.getExtras();
	    		try{
	    			phone = bundle.getString("phone");
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "Get phone value. NullPointerException",e1, true);
	    		}	
	    		// SOS asks the tracker for a one-time request with result channel 1. A non-empty
	    		// "phone" extra is passed along; otherwise the phone is left unset.
	    		StartSettings start_settings = new StartSettings(context, Tag);
				start_settings.setEventParam("0");
				start_settings.setOneTimeRequest(true);
				start_settings.setResultChanel(1);
	    		if (phone!=null && !phone.equals("")){
	    			start_settings.setPhone(phone);
	    		}
	    		Commons.StartTracker(start_settings);
	    		
			}else if (action.equalsIgnoreCase("rtt_send")){
			  	
					Logger.i(Tag, "INTENT_SEND", true);
					
					// If the send service is not running, it is started with stopself and
					// tracker_type 5. If it is already running, it is triggered instead by the
					// send_by_alarm_intent broadcast.
					if(!Service_Manager.isServiceRunning(context, context.getPackageName(),"com.app.realtimetracker.Service_Send")){
						Logger.i(Tag, "init Send", true);
						ComponentName service;
						service = new ComponentName(context.getPackageName(), Service_Send.class.getName());	
						Intent i = new Intent();
						i.putExtra("stopself", true);
						i.putExtra("tracker_type", 5);
						i.setComponent(service);
						// From API 26 a service started from the background must be started as a
						// foreground service, so ContextCompat.startForegroundService is used
						// there.
						if (Build.VERSION.SDK_INT >= 26){
							ContextCompat.startForegroundService(context, i);
						}else{
							context.startService(i);
						}
				    }else{
				    	Logger.i(Tag, "Send is already started. Send message.", true);
				    	Intent myIntent = new Intent();
					    myIntent.setAction("send_by_alarm_intent");
					    context.sendBroadcast(myIntent);
				    }
					
					
			}else if (action.equalsIgnoreCase("rtt_file_start")){
				
				String write_command = "";
	    		Bundle bundle = intent.getExtras();
	    		try{
	    			write_command = bundle.getString("set");
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "File set. NullPointerException",e1, true);
	    		}
	    		// The file settings are written before the start or restart, so the tracker reads
	    		// the new values. A stopped tracker (type 0) is started; a running one is
	    		// restarted with event 107.
	    		parse_file_command(write_command);
	    		if (curr_start_type==0){
	    			StartSettings start_settings = new StartSettings(context, Tag);
	    			start_settings.setEventParam("3");
	    			Commons.StartTracker(start_settings);
	    		}else{
	    			Commons.StopTracker(context, false, Tag, "0");
	    			Events.createEvent(107, "3");
		    		Commons.startPostDelayd(context,Tag,0, "0");
	    		}
			}else if (action.equalsIgnoreCase("rtt_file_stop")){
				
				String write_command = "";
	    		Bundle bundle = intent.getExtras();
	    		try{
	    			write_command = bundle.getString("set");
	    		}catch(NullPointerException e1){
	    			Logger.e(Tag, "File set. NullPointerException",e1, true);
	    		}
	    		// Stopping file writing stops the tracker only if it is running.
	    		parse_file_command(write_command);
	    		if (curr_start_type != 0){
	    			Commons.StopTracker(context, false, Tag, "3");
	    		}
			}else if (action.equalsIgnoreCase("rtt_custom_param")){
				
				int tarif_type = settings.getInt("tarif_type", 0);
				// Custom parameters are processed only when tarif_type is 0 or 1.
				if (tarif_type==1 || tarif_type==0){
			    				
					Bundle bundle = intent.getExtras();
			    		
					try{
						Set<String> elem = bundle.keySet();
						Iterator<String> it = elem.iterator();
						while(it.hasNext()){
							
							String type_command = "";
							String value = "";
						
							String field = it.next();
							// key format: name or name#type (type: int, double, event)
							int data_type = 3;
							try{
								// "speed#int" gives name "speed" and type 1, and "note" gives type
								// 3. A key with more than one '#', such as "a#b#c", gives an empty
								// name and type 3.
								String field_parser[] = field.split("#");
								if (field_parser.length == 1){
									type_command = field_parser[0];
									data_type = 3;
								}else if (field_parser.length == 2){
									type_command = field_parser[0];
									String type_name = field_parser[1];
			    					if (type_name.equalsIgnoreCase("int")){
			    						data_type = 1;
			    					}else if(type_name.equalsIgnoreCase("double")){
			    						data_type = 2;
			    					}else if(type_name.equalsIgnoreCase("event")){
			    						data_type = 3;
			    					}else{
			    						data_type = 3;
			    					}
								}else{
									type_command = "";
				    				data_type = 3;
				    				
								}
							}catch(ArrayIndexOutOfBoundsException e1){
				    			Logger.e(Tag, "",e1, true);
				    			data_type = 3;
				    		}
							value = getValueFromBundle(bundle,field);
							if (data_type == 3){
			    				// Event type: the name is cut to 10 characters and the value to
			    				// 140. The separators #, comma, | and ; are turned into spaces.
			    				// Each is then hex-encoded from its bytes as an unsigned number,
			    				// for example "ab" becomes "6162", and the two are joined with
			    				// '#'.
			    				if (type_command.length()>10) type_command = type_command.substring(0, 10);
			    				if (value.length()>140) value = value.substring(0, 140);
			    				value = value.replaceAll("#", " ");
					        	value = value.replaceAll(",", " ");
					        	value = value.replaceAll("\\|", " ");
					        	value = value.replaceAll(";", " ");
			    				// event payload: hex-encoded name and value
			    				Events.makeEvent(context,curr_start_type, 121, new BigInteger(1, type_command.getBytes()).toString(16) + "#" + new BigInteger(1, value.getBytes()).toString(16));
							}else if (data_type == 2 || data_type == 1){
			    				// The decimal comma becomes a point first. For int, "12" stays
			    				// "12", while "3,7" becomes "3.7", fails Integer.valueOf and is
			    				// replaced with "0".
			    				value = value.replaceAll(",", ".");
			    				if (data_type == 1){  //parsing check
			    					try{
			    						Integer.valueOf(value);
			    					}catch(NumberFormatException e1){
			    						value = "0";
			    					}
			    					try{
			    						if (value.contains(".")) value = value.substring(0,value.indexOf("."));
			    					}catch(RuntimeException e1){
			    						value = "0"; 
			    					}
			    				}
			    				// For double, a value that parses gets ".0" appended when it has
			    				// no point, so "5" becomes "5.0". An unparsable value becomes
			    				// "0.0".
			    				if (data_type == 2){
			    					try{
			    						Float.valueOf(value);
			    					}catch(NumberFormatException e1){
			    						value = "0.0";
			    					}
			    					try{
				    					if (!value.contains(".")) value+=".0";
			    					}catch(RuntimeException e1){}
			    				}
			    				// Each numeric parameter is saved, and a packet is built at once
			    				// for the current start type, so a bundle with several keys
			    				// produces several packets.
			    				CustomParams.saveCustomParam(type_command, value, String.valueOf(data_type));
			    				CustomParams.createParamsPacket(context,curr_start_type);
							}
						}
					}catch(NullPointerException e1){
						Logger.e(Tag, "Keys set. NullPointerException",e1, true);
					}
				}
			}else if (action.equalsIgnoreCase("rtt_state")){
				Commons.startCheckState(context, Tag);
			}
		}else{
			Logger.i(Tag, "Action is empty", true);
		}
	}

	/**
	 * Reads a comma-separated file command. Field 0 switches file writing (0/1), field 1 selects
	 * file_change_type (1-3), field 3 selects file_format (0-3), field 4 switches LBS writing and
	 * field 5 switches offline mode. Each field is read in its own try block, so a short command
	 * such as "1,2" sets only fields 0 and 1 and logs the out-of-range indexes. Values outside a
	 * field's allowed set leave that preference unchanged. A null or empty command changes
	 * nothing.
	 */
	private void parse_file_command(String write_command){
		String param[] = null;
		if (write_command!=null && !write_command.equals("")){
			param = write_command.split(",");
			try{
				if (param[0].equals("0")){
					settings_editor.putBoolean("pref_file_activate_write", false);
					settings_editor.commit();
				}else if (param[0].equals("1")){
					settings_editor.putBoolean("pref_file_activate_write", true);
					settings_editor.commit();
				}
			}catch(ArrayIndexOutOfBoundsException e1){
    			Logger.e(Tag, "",e1, true);
    		}catch(NullPointerException e1){
    			Logger.e(Tag, "",e1, true);
    		}
			try{
				if (param[1].equals("1")){
					settings_editor.putString("file_change_type", "1");
					settings_editor.commit();
				}else if (param[1].equals("2")){
					settings_editor.putString("file_change_type", "2");
					settings_editor.commit();
				}else if (param[1].equals("3")){
					settings_editor.putString("file_change_type", "3");
					settings_editor.commit();
				}
			}catch(ArrayIndexOutOfBoundsException e1){
    			Logger.e(Tag, "",e1, true);
    		}catch(NullPointerException e1){
    			Logger.e(Tag, "",e1, true);
    		}
			try{
				if (param[3].equals("0")){
					settings_editor.putString("file_format", "0");
					settings_editor.commit();
				}else if (param[3].equals("1")){
					settings_editor.putString("file_format", "1");
					settings_editor.commit();
				}else if (param[3].equals("2")){
					settings_editor.putString("file_format", "2");
					settings_editor.commit();
				}else if (param[3].equals("3")){
					settings_editor.putString("file_format", "3");
					settings_editor.commit();
				}
			}catch(ArrayIndexOutOfBoundsException e1){
    			Logger.e(Tag, "",e1, true);
    		}catch(NullPointerException e1){
    			Logger.e(Tag, "",e1, true);
    		}
			try{
				if (param[4].equals("0")){
					settings_editor.putBoolean("pref_file_write_lbs", false);
					settings_editor.commit();
				}else if (param[4].equals("1")){
					settings_editor.putBoolean("pref_file_write_lbs", true);
					settings_editor.commit();
				}
			}catch(ArrayIndexOutOfBoundsException e1){
    			Logger.e(Tag, "",e1, true);
    		}catch(NullPointerException e1){
    			Logger.e(Tag, "",e1, true);
    		}
			try{
				if (param[5].equals("0")){
					settings_editor.putBoolean("pref_file_offline", false);
					settings_editor.commit();
				}else if (param[5].equals("1")){
					settings_editor.putBoolean("pref_file_offline", true);
					settings_editor.commit();
				}
			}catch(ArrayIndexOutOfBoundsException e1){
    			Logger.e(Tag, "",e1, true);
    		}catch(NullPointerException e1){
    			Logger.e(Tag, "",e1, true);
    		}
		}
	}
	
	/**
	 * Bundle getters return their default on a missing key or a wrong type, so the type is found
	 * by fallbacks. A String is returned as is. An int 5 gives "5". A float 2.5 gives a getInt
	 * result of "0", which triggers getFloat and yields "2.5". An int 0 or a missing key ends as
	 * "0.0" from the float default.
	 */
	private String getValueFromBundle(Bundle bundle, String key) {
        String value = null;
        try {
            value = bundle.getString(key);
        } catch (NullPointerException ex) {
        } catch (ClassCastException ex) {
        }
        if (value == null) {
            try {
                value = String.valueOf(bundle.getInt(key));
            } catch (NullPointerException ex) {
            } catch (NumberFormatException ex) {
            } catch (ClassCastException ex) {
            }
        }
        if (value == null || value.equals("0")) {
            value = null;
            try {
                value = String.valueOf(bundle.getFloat(key));
            } catch (NullPointerException ex) {
            } catch (NumberFormatException ex) {
            } catch (ClassCastException ex) {
            }
        }
        return value == null ? "" : value;
    }
	
}
