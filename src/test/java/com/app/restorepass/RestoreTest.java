/*
 * Walks the two-step password restore against the StandIns site server. The login form's restore
 * link starts RestorePasswordActivity for a result, and the account name is sent. The answer taken
 * from the site's first mail is then confirmed together with a new password. The restore screen's
 * result is handed back to the login form, which must fill in both fields. The await and
 * newViewModelFactory helpers come from ServerSettingsTest.
 */
package com.app.restorepass;

import static com.app.rtt.settings.ServerSettingsTest.await;
import static com.app.rtt.settings.ServerSettingsTest.newViewModelFactory;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.realtimetracker.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.servers.StandIns;

/** Job: restoring the password from the login form (code by mail, then the new password). */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stop()
	{
		StandIns.stop();
	}

	@Test
	public void passwordRestoredInTwoSteps() throws Exception
	{
		// Called before any activity is built; its effect is defined in ServerSettingsTest.
		newViewModelFactory();
		// Clears earlier mails and accounts, so mails().get(0) below is the mail this test caused.
		StandIns.site().clear();
		StandIns.site().addAccount("anna@mail.example", "forgotten");
		Activity_LoginForm login = Robolectric.buildActivity(Activity_LoginForm.class).setup().get();
		login.findViewById(R.id.login_form_restore).performClick();
		// The login form's intent for a result; it is used both to build the restore screen and to
		// route the result back.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();

		RestorePasswordActivity restore = Robolectric.buildActivity(RestorePasswordActivity.class, started.intent).setup().get();
		((TextView) restore.findViewById(R.id.name_edit)).setText("anna@mail.example");
		restore.findViewById(R.id.send_button).performClick();
		// Polls until the confirm layout shows, that is, until the server has answered the first
		// step.
		await(() -> restore.findViewById(R.id.confirm_layout).getVisibility() == View.VISIBLE);
		// The whole text of the first mail is used as the answer.
		String answer = StandIns.site().mails().get(0).text;
		((TextView) restore.findViewById(R.id.answer_edit)).setText(answer);
		((TextView) restore.findViewById(R.id.newpass_edit)).setText("remembered");
		restore.findViewById(R.id.confirm_button).performClick();
		// The second step ends in an alert dialog; pressing its positive button and idling
		// finishes the flow before the password is checked on the server.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("remembered", StandIns.site().account("anna@mail.example").password);

		// Hands the restore screen's result intent to the login form as RESULT_OK; the form must
		// then show the name and the new password.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(restore).getResultIntent());
		assertEquals("anna@mail.example", ((TextView) login.findViewById(R.id.login_form_login)).getText().toString());
		assertEquals("remembered", ((TextView) login.findViewById(R.id.login_form_password)).getText().toString());
	}
}
