package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.servers.StandIns;

/** Send queue: at most 20 records a packet, and a refused or unreachable server keeps the queue. */
@RunWith(RobolectricTestRunner.class)
public class SendQueueTest
{
	private static final String IMEI = "356938035643809";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		StandIns.start();
	}

	@AfterClass
	public static void stopStandIns()
	{
		StandIns.stop();
	}

	@Before
	public void server()
	{
		StandIns.tracking().clear();
		prefs.edit().putString("pref_imei", IMEI).putString("server1_port", String.valueOf(StandIns.tracking().port())).commit();
	}

	@Test
	public void packetsCarryAtMostTwentyRecords() throws Exception
	{
		send(records(25), 2);
		assertEquals(25, StandIns.tracking().awaitRecords(25, 10000).size());
		List<String> packets = StandIns.tracking().packets();
		assertEquals(2, packets.size());
		// Each packet splits into two leading fields plus its records. That gives 20 + 2 = 22 for
		// the first packet and the remaining 5 + 2 = 7 for the second.
		assertEquals(22, packets.get(0).split(";").length);
		assertEquals(7, packets.get(1).split(";").length);
		assertTrue(packets.get(1).endsWith(";rec24"));
		// The queue drains to zero once both packets have been accepted.
		awaitQueue(0);
	}

	@Test
	public void refusedOrUnreachableServerKeepsQueue() throws Exception
	{
		// An empty identifier makes the server refuse the packet. The packet is still sent with an
		// empty second field, so the two records stay queued and send_failed is set.
		prefs.edit().putString("pref_imei", "").commit();
		send(records(2), 4);
		awaitQueue(2);
		assertTrue(prefs.getBoolean("send_failed", false));
		assertEquals("[rtt006;;rec0;rec1]", StandIns.tracking().packets().toString());

		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, StandIns.address()))
		{
			closed = socket.getLocalPort();
		}
		prefs.edit().putString("server1_port", String.valueOf(closed)).commit();
		// The new record is queued behind the two kept from the refused send.
		Service_Send down = send(new ArrayList<>(Collections.singletonList("rec9")), 2);
		// Waits up to ten seconds for the service to stop itself after the failed connection.
		for (int i = 0; i < 100 && !shadowOf(down).isStoppedBySelf(); i++)
			Thread.sleep(100);
		assertTrue(shadowOf(down).isStoppedBySelf());
		List<String> queue = new ArrayList<>();
		try (Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT coord_string FROM coords_queue ORDER BY _id", null))
		{
			while (cursor.moveToNext())
				queue.add(cursor.getString(0));
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
		// The rows keep their original order by _id, with the earlier records first and the new
		// one last.
		assertEquals("[rec0, rec1, rec9]", queue.toString());
	}

	/**
	 * Builds count strings, rec0 through rec(count-1). A count of zero gives an empty list.
	 */
	private static ArrayList<String> records(int count)
	{
		ArrayList<String> records = new ArrayList<>();
		for (int i = 0; i < count; i++)
			records.add("rec" + i);
		return records;
	}

	/**
	 * The app's call only starts Service_Send, so the started intent is taken from the queue and
	 * the service is run by hand. The instance is returned so callers can inspect it.
	 */
	private Service_Send send(ArrayList<String> records, int trackerType)
	{
		Commons.SendCoordToServiceSend(app, prefs, records, trackerType, true, false, "SendQueueTest");
		Intent intent = TrackingTest.find(shadowOf(app)::getNextStartedService, Service_Send.class);
		return Robolectric.buildService(Service_Send.class, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Polls the queue's row count up to 100 times, 100 ms apart, before asserting, which allows
	 * about ten seconds.
	 */
	private static void awaitQueue(long size) throws InterruptedException
	{
		for (int i = 0; i < 100 && SQL_DataBaseWrapper.GetCount("coords_queue") != size; i++)
			Thread.sleep(100);
		assertEquals(size, SQL_DataBaseWrapper.GetCount("coords_queue"));
	}
}
