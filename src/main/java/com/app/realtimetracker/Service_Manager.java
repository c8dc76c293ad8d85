/*
 * Static helpers that ask ActivityManager for the list of running services and match entries by
 * class name, optionally also by package. The three methods differ in what they compare and what
 * they return.
 */
package com.app.realtimetracker;

import android.app.ActivityManager;
import android.content.Context;

import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Service_Manager
{
	private static final String Tag = "RTT_ServiceManager";
	
	/**
	 * True if any running service has the given class name, whatever its package and whether it
	 * was started or only bound.
	 */
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) 
	{
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (serviceClass.getName().equals(service.service.getClassName())) return true;
	    }
	    return false;
	}
	
	
	/**
	 * Matches both package and class name and stops at the first match. It returns true only if
	 * that service was started rather than only bound; no match gives false.
	 */
	public static boolean isServiceRunning(Context context, String packName, String service_name) 
	{ 
		Logger.i(Tag, "Checking if service "+service_name+" is running", false);
		boolean isServiceRunning = false;
		List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		for (int i= 0; i<runningServices.size(); i++) 
		{
			if (packName.equals(runningServices.get(i).service.getPackageName()) && service_name.equals(runningServices.get(i).service.getClassName())) 
			{
				if (runningServices.get(i).started) 
				{
					isServiceRunning=true;
				}
				break;
			}	
		}
		Logger.i(Tag, "Service "+service_name+" was"+(isServiceRunning?"":" not")+" running", false);
		return isServiceRunning; 
	}
	
	/**
	 * Returns the names from services that match a running service of packName. Each running entry
	 * adds at most one name, in the order of the running list. An empty array or no match gives an
	 * empty list.
	 */
	public static ArrayList<String> isServicesRunning(Context context, String packName, String[] services) 
	{ 
		ArrayList<String> arl_services = new ArrayList<String>();
		List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		for (int i= 0; i<runningServices.size(); i++) 
		{
			for (int j= 0; j<services.length; j++)
			{
				if (packName.equals(runningServices.get(i).service.getPackageName()) && services[j].equals(runningServices.get(i).service.getClassName())) 
				{
					arl_services.add(services[j]);
					break;
				}	
			}
		}
		return arl_services; 
	} 
}
