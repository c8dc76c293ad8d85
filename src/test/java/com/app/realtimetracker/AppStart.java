package com.app.realtimetracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.servers.StandIns;

/**
 * Starts the program the way Android would: the application, then the manifest's launcher activity
 * through create, start and resume; prints the texts that screen shows. The stand-in servers run meanwhile.
 * Not part of the test run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	/**
	 * This asserts nothing and only prints. The servers are started and stopped inside this single
	 * method.
	 */
	@Test
	public void start() throws Exception
	{
		StandIns.start();
		System.out.println("Stand-ins: site " + StandIns.address().getHostAddress() + ":443, tracking port " + StandIns.tracking().port());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher match. If the manifest has none, get(0) throws
		// IndexOutOfBoundsException.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		String name = found.get(0).activityInfo.name;
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Launcher activity: " + name);
		// The launcher intent gets the found class, so the activity receives the same intent
		// Android would send it.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		System.out.println("Title: " + activity.getTitle());
		printTexts(activity.getWindow().getDecorView());
		StandIns.stop();
	}

	/**
	 * Walks the view tree depth-first. A view that is not VISIBLE hides its whole subtree, and
	 * empty texts are skipped.
	 */
	private static void printTexts(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
