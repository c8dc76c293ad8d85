/*
 * Holds the options for starting tracking. The context and tag are fixed at construction, while
 * the start delay, event parameter, result channel, phone number, one-time flag and SOS flag can
 * be changed through setters.
 */
package com.app.realtimetracker;

import android.content.Context;

public class StartSettings 
{
	private Context context;
	private String tag;
	private int pause_before_start;
	private String event_param;
	private int resultChanel;
	private String phone;
	private boolean oneTimeRequest;
	private boolean isSOS;
	
	public StartSettings(Context cntx, String t)
	{
		context = cntx;
		tag = t;
		// Defaults: a pause of 1, event parameter "0", result channel 0, an empty phone, not a
		// one-time request, and no SOS.
		pause_before_start = 1;
		event_param = "0";
		resultChanel = 0;
		phone = "";
		oneTimeRequest = false;
		isSOS = false;
	}
	
	public Context getContext(){ return context; }
	
	public String getTag(){ return tag; }
	
	public void setPauseTime(int pause){ pause_before_start = pause; }
	
	public int getPauseTime(){ return pause_before_start; }
	
	public void setEventParam(String ev_p){ event_param = ev_p; }
	
	public String getEventParam(){ return event_param; }
	
	public void setResultChanel(int resultChanel){ this.resultChanel = resultChanel; }
	
	public int getResultChanel(){ return resultChanel; }
	
	public void setPhone(String phone){ this.phone = phone; }
	
	public String getPhone(){ return phone; }
	
	public void setOneTimeRequest(boolean oneTimeRequest){ this.oneTimeRequest = oneTimeRequest; }
	
	public boolean getOneTimeRequest(){ return oneTimeRequest; }
	
	public void setSOS(boolean is_sos){ this.isSOS = is_sos; }
	
	public boolean getSOS(){ return isSOS; }
}
