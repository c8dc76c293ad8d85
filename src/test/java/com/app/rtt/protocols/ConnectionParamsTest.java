/*
 * Checks how ConnectionParams picks the servers from resources and preferences, making a new
 * instance after preferences change so the new values are read.
 */
package com.app.rtt.protocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the server choice: main server by domain and server1_addr, default port, second server from its prefs. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionParamsTest
{
	@Test
	public void serverChoice()
	{
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		ConnectionParams params = new ConnectionParams(app);
		String main = params.getServerName(ConnectionParams.ServerType.PRIMARY);
		// With no preferences set, the primary server is the first entry of server_type, its
		// address the first of server_ip, the port 3349, and no second server is enabled.
		assertEquals(res.getStringArray(R.array.server_type)[0], main);
		assertEquals(res.getStringArray(R.array.server_ip)[0], params.getServerIp(main));
		assertEquals("3349", params.getPrimaryPort());
		assertFalse(params.isSecondaryServerEnable());
		// A name that is not in the arrays gives an empty address.
		assertEquals("", params.getServerIp("unknown.example"));

		// pref_domain ".RU" switches to the _ru arrays, server1_port replaces the default port,
		// and the server2 preferences enable and name the second server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_domain", ".RU").putString("server1_port", "3350")
				.putBoolean("server2_enabled", true).putString("server2_addr", "gps.example").commit();
		params = new ConnectionParams(app);
		main = params.getServerName(ConnectionParams.ServerType.PRIMARY);
		assertEquals(res.getStringArray(R.array.server_type_ru)[0], main);
		assertEquals(res.getStringArray(R.array.server_ip_ru)[0], params.getServerIp(main));
		assertEquals("3350", params.getPrimaryPort());
		assertTrue(params.isSecondaryServerEnable());
		assertEquals("gps.example", params.getServerName(ConnectionParams.ServerType.SECONDARY));
	}
}
