/*
 * Job that turns its intent_command extra into a broadcast with that action. A missing extras
 * bundle or a null or empty command results in no broadcast.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lib.logger.Logger;

public class JobIntentSender extends JobService {

	private String Tag ="RTTJob_IntentSender";
	private String className = "";
	private Context context;
	private JobParameters mParameters;


	public JobIntentSender(){
		Logger.i(Tag, "Create new job", true);
	}

	@Override
	public boolean onStartJob(JobParameters params) {

		context = getApplicationContext();

		PersistableBundle extras=null;
		String intentFlag="";
		try{
			extras = params.getExtras();
		}catch (NullPointerException e){
			Logger.e(Tag, "", e, false);
		}
		// When extras is null this call throws, the exception is caught and logged, and intentFlag
		// stays "", so nothing is sent.
		try {
			intentFlag = extras.getString("intent_command");
		}catch (NullPointerException e){
			Logger.e(Tag, "", e, false);
		}

		if (intentFlag != null) {
			if (!intentFlag.equals("")) {
				Intent intent = new Intent();
				intent.setAction(intentFlag);
				context.sendBroadcast(intent);
			}
		}

		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Logger.i(Tag, "Stop job", true);

		return false;
	}
}
