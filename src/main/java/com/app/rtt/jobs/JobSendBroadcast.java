/*
 * Job that broadcasts an intent whose action is the intent extra, sent only when extras exist. It
 * then marks itself finished and returns false.
 */
package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

public class JobSendBroadcast extends JobService {
	
	private JobParameters mParameters;

	@Override
	public boolean onStartJob(JobParameters params) {
		
		PersistableBundle extras = params.getExtras();
		
		if(extras != null){
			Intent intent = new Intent();
			intent.setAction(extras.getString("intent"));
			getApplicationContext().sendBroadcast(intent);			
		}
		
		jobFinished(params, false);
		
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}


}
