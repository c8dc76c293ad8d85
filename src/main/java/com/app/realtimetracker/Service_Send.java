/*
 * Runs as an Android service that buffers coordinate strings and sends them in batches to a
 * primary TCP server, then flushes cached items for an optional secondary server. Start intents
 * and the registered broadcasts route each incoming string either to the in-memory coord_queue or
 * to the SQLite table coords_queue, and then call StartSendData. StartSendData starts the
 * SendDataTask thread only while a network is present and no send is already running. That thread
 * runs SendData, which keeps building strings of up to 20 items until none are left, with SQL rows
 * taking priority over memory. The flags is_send_started, break_send, creator and
 * sql_for_send_size, together with coord_queue, are shared between the main thread and the sender
 * thread.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.rtt.protocols.ConnectionParams;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.ProtocolCache.Cache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Must receive a first start (startId 1) before its receivers, queue and settings exist; the
 * stored rows in coords_queue are what let unsent data survive a failed send or service
 * destruction.
 */
public class Service_Send extends Service
{
	private static final String Tag = "RTT_Send_Module";
	private static final int CREATOR_MEM = 0;
	private static final int CREATOR_SQL = 1;

	/**
	 * First field of every batch header, followed by the IMEI from preferences; the failure path
	 * strips exactly this header, so both places must use the same value.
	 */
	private static String PROTOCOL = "rtt006";

	/**
	 * When true, the sender thread stops the service after its send loop ends; it is set from
	 * start or broadcast extras and by the send_and_quite action.
	 */
	private boolean is_stop_self = false;
	/**
	 * Ends the send loop in SendData; StartSendData clears it before each new thread, and stop()
	 * or an empty or failed batch sets it.
	 */
	private boolean break_send = false;
	/**
	 * Guards against a second sender thread: StartSendData only starts one while this is false,
	 * and SendData resets it at the very end.
	 */
	private boolean is_send_started;
	private SendDataTask send_data;
	/**
	 * Static and assigned in onStartCommand, so it is null before the first start; the receivers
	 * and the sender thread all read it.
	 */
	private static SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	/**
	 * Created only on the first start, so methods that touch it assume onStartCommand has run.
	 */
	private Queue<String> coord_queue = null;
	/**
	 * Upper bound on rows in coords_queue; AddValueToSQLQueue deletes the oldest rows once the
	 * count reaches it.
	 */
	private int MAX_QUEUE = 9000;
	/**
	 * Recomputed by SetMaxMemoryQueueSize, so it is at most 18 after initialisation; reaching it
	 * flushes the memory queue to SQL.
	 */
	private int MAX_MEMORY_QUEUE = 20;
	private PowerManager.WakeLock wakelock;

	/**
	 * Records which source built the latest batch (CREATOR_MEM or CREATOR_SQL), so SendData knows
	 * whether success means deleting SQL rows and failure means saving memory items.
	 */
	private int creator = -1;

	/**
	 * Number of SQL rows packed into the current batch; after a successful send, that many of the
	 * oldest rows are deleted.
	 */
	private int sql_for_send_size = 0;
	/**
	 * Lets the first type 4 start send immediately even when custom send settings would otherwise
	 * defer it.
	 */
	private boolean isFirstRun = true;
	/**
	 * Once true, every later coordinate_intent payload is ignored.
	 */
	private boolean isStopEvent = false;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with the app locale before SplitCompat installs, so resources
		// loaded later resolve in that locale.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.v(Tag, "Create", false);

		Commons.initLocale(this);

		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// The wake-lock tag depends on the API level and the device manufacturer.
		String tag = Build.VERSION.SDK_INT == 23 && Build.MANUFACTURER.equalsIgnoreCase("Huawei")
				?"LocationManagerService:LOCK":"com.app.realtimetracker:LOCK";

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
		// Not reference counted, so the single release() in onDestroy frees the lock however many
		// times it was acquired.
		wakelock.setReferenceCounted(false);
		// Acquired without a timeout; it is held for the whole life of the service, until
		// onDestroy.
		wakelock.acquire();

		//!!!! версия 26 !!!!
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// On API 26 and above the service must enter the foreground soon after starting, so
			// the notification is posted here and again on each start command.
			showNotifications();
			sendBroadcast(new Intent("show_notification_intent").putExtra("sendservice", true));
		}
		//!!!! версия 26 !!!!

	}

	//!!!! версия 26 !!!!
	private void showNotifications(){
		String channelId = getString(R.string.notification_send_service_channel_id);
		// IMPORTANCE_LOW keeps the ongoing notification silent; creating a channel that already
		// exists just updates its name and description.
		NotificationChannel chan = new NotificationChannel(channelId,
				getString(R.string.notification_send_service_channel), NotificationManager.IMPORTANCE_LOW);
		chan.setDescription(getString(R.string.notification_send_service_channel_desc));
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(chan);

		Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
				.putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());

		PendingIntent pendingIntent;
		// Android 12 and above reject PendingIntents that declare no mutability flag, so
		// FLAG_IMMUTABLE is added only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(this,0, intent,0);
		}

		Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.bckg_datasend))
				.setContentText(getString(R.string.notification_go_settings))
				.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)));
		Notification notification = builder.build();
		// Reusing the same id makes repeated calls replace the existing notification instead of
		// adding new ones.
		startForeground(13377, notification);
	}
	//!!!! версия 26 !!!!

	private boolean isCoordinatesReceiver = false;

	/**
	 * Handles every action registered in onStartCommand, runs on the main thread, and only queues
	 * data or triggers StartSendData; the network work happens on the sender thread.
	 */
	BroadcastReceiver coordinatesReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.i(Tag, "Get message", true);

			try
			{
				// Copies the current service session into send_session on every message; a
				// NullPointerException here is logged and the message is still processed.
				int session = settings.getInt("service_session", 0);
				settings_editor.putInt("send_session", session);
				settings_editor.commit();
			}
			catch (NullPointerException e)
			{
				Logger.i(Tag, "check send null exception", true);
			}

			if (intent.getAction().equals("coordinate_intent"))
			{
				ArrayList<String> to_send = new ArrayList<String>();
				to_send.addAll(intent.getStringArrayListExtra("data_to_queue"));

				// Defaults to 2 (store in SQL) when the extra is missing; 4 and 1/3 go to memory,
				// and any other value is only logged.
				int type = intent.getIntExtra("tracker_type", 2);
				is_stop_self = intent.getBooleanExtra("stopself", false);
				Logger.i(Tag, "stop after send - " + String.valueOf(is_stop_self), true);

				// Read before the payload is handled but applied after it, so the message that
				// carries stopevent is still queued and only later messages are dropped.
				boolean isStopEventPRef = settings.getBoolean("stopevent", false);

				if(!isStopEvent){
					if (!to_send.equals(""))
					{
						if (type == 4)
						{
							Logger.i(Tag, "message from full gps module ", true);
							Logger.i(Tag, "request string: " + to_send, false);

							// Only type 4 messages record the time of the last received batch.
							settings_editor.putLong("sendtime_session", System.currentTimeMillis());
							settings_editor.commit();

							for (String coord_string : to_send)
							{
								AddValueToMemQueue(coord_string);
							}

							// When either custom send mode is on, type 4 data waits in memory
							// until send_by_alarm_intent or another trigger starts a send.
							if (!settings.getBoolean("custom_send_all", false) && !settings.getBoolean("custom_send_dev", false))
							{
								StartSendData();
							}

						}
						else if (type == 2)
						{
							Logger.i(Tag, "message from one gps module", true);
							for (String coord_string : to_send)
							{
								// Count 1 makes AddValueToSQLQueue insert the string as a single
								// value, not run it as SQL.
								AddValueToSQLQueue(coord_string, 1);
							}
							StartSendData();
						}
						else
						{
							if (type == 1 || type == 3)
							{
								Logger.i(Tag, "message from one time request", true);
								for (String coord_string : to_send)
								{
									AddValueToMemQueue(coord_string);
								}
								StartSendData();
							}
							else
							{
								Logger.i(Tag, "incorrect type - " + String.valueOf(type), true);
							}
						}
					}
					else
					{
						Logger.i(Tag, "empty content", true);
					}
				}


				if(isStopEventPRef){
					// Removing the preference after latching the field makes the stop event take
					// effect once and stay in force for the life of this service instance.
					isStopEvent = true;
					settings_editor.remove("stopevent").commit();
				}

			}
			else
			{
				if (intent.getAction().equals("send_by_alarm_intent"))
				{
					Logger.i(Tag, "Message from CustomSendAlarm. Send data.", true);
					StartSendData();
				}
				else
				{
					if (intent.getAction().equals("update_queue_size_intent"))
					{
						Logger.v(Tag, "Update queue broadcast for package " + intent.getPackage(), false);
						// Recomputes the memory limit after the send interval setting changes;
						// items already queued stay where they are.
						SetMaxMemoryQueueSize();
					}
					else
					{
						if (intent.getAction().equals("inet_connected_intent"))
						{
							// Starts a send only when something is waiting in memory or in
							// coords_queue, so reconnects with nothing to send open no socket.
							if ((coord_queue.size() > 0) || (SQL_DataBaseWrapper.GetCount("coords_queue") > 0))
							{
								Logger.i(Tag, "Internet connection again. Send data.", true);
								StartSendData();
							}
						}
						else
						{
							if (intent.getAction().equals("send_and_quite"))
							{
								Logger.i(Tag, "Send all data and quite", true);
								// Setting the flag before StartSendData means the service stops
								// after the thread finishes, or at once if there is no network.
								is_stop_self = true;
								StartSendData();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Calls showNotifications again when the app or channel block state changes, so the foreground
	 * notification reflects the new policy.
	 */
	BroadcastReceiver notifyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.v(Tag, "Change notification policy " + intent.getAction(), false);
			showNotifications();
		}
	};

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// The notification and foreground state are refreshed on every start command, including
		// the stop_service request handled below.
		super.onStartCommand(intent, flags, startId);

		//!!!! версия 26 !!!!
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			showNotifications();
			sendBroadcast(new Intent("show_notification_intent").putExtra("sendservice", true));
		}
		//!!!! версия 26 !!!!

		if(intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")){
			Logger.v(Tag, "Received Stop Foreground Intent", false);
			stopForeground(true);
			// stopSelfResult stops the service only if startId is the latest start, so a newer
			// pending start keeps it running.
			stopSelfResult(startId);
		}
		else{
			Logger.v(Tag, "Init Send Module startID = " + String.valueOf(startId), true);
			// Initialisation and extras handling happen only on the first start of this instance;
			// later start intents just refresh the notification, and their payloads are not read
			// here.
			if(startId == 1){

				settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

				try
				{
					int session = settings.getInt("service_session", 0);
					settings_editor.putInt("send_session", session);
					settings_editor.commit();
				}
				catch (NullPointerException e)
				{
					Logger.i(Tag, "check send null exception", true);
				}

				// A single task object is reused; each StartSendData call makes it create a fresh
				// Thread.
				send_data = new SendDataTask(getApplicationContext());
				is_send_started = false;

				is_stop_self = false;
				break_send = false;

				coord_queue = new LinkedList<String>();

				SetMaxMemoryQueueSize();

				Bundle bundle = null;
				if (intent != null)
				{
					try
					{
						bundle = intent.getExtras();
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "extras", e, true);
					}
				}

				ArrayList<String> to_send = new ArrayList<String>();
				if (bundle != null)
				{
					try
					{
						ArrayList<String> tmp = bundle.getStringArrayList("data_to_queue");
						if (tmp != null)
						{
							if (tmp.size() != 0)
							{
								to_send.addAll(tmp);
							}
						}
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "to_send", e, true);
						to_send.clear();
					}
				}

				// Under START_STICKY a restart may deliver a null intent; type then stays 2 with
				// an empty list, so the call only triggers a send of any stored SQL rows.
				int type = 2;

				if (intent != null)
				{
					try
					{
						type = intent.getIntExtra("tracker_type", 2);
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "type", e, true);
					}
				}

				if (intent != null)
				{
					try
					{
						is_stop_self = intent.getBooleanExtra("stopself", false);
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "is_stop_self", e, true);
					}
				}

				try
				{
					if (type == 4)
					{
						Logger.i(Tag, "bundle message from full gps module ", true);
						for (String coord_string : to_send)
						{
							AddValueToMemQueue(coord_string);
						}

						// && binds tighter than ||, so the condition is isFirstRun OR (neither
						// custom mode enabled): the first type 4 start always sends.
						if (isFirstRun || !settings.getBoolean("custom_send_all", false) && !settings.getBoolean("custom_send_dev", false))
						{
							StartSendData();
						}
						isFirstRun = false;
					}
					else
					{
						if (type == 2)
						{
							Logger.i(Tag, "bundle message from one time request", true);
							for (String coord_string : to_send)
							{
								AddValueToSQLQueue(coord_string, 1);
							}
							StartSendData();
						}
						else
						{
							if (type == 1 || type == 3)
							{
								Logger.i(Tag, "bundle one time request", true);
								for (String coord_string : to_send)
								{
									AddValueToMemQueue(coord_string);
								}
								StartSendData();
							}
							else
							{
								// Type 5 carries no data and only triggers a send of whatever is
								// already queued.
								if (type == 5)
								{
									Logger.i(Tag, "bundle just send action", true);
									StartSendData();
								}
							}
						}
					}
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}

				// Receivers are registered after the initial payload is processed, so broadcasts
				// arriving earlier are not delivered to this service.
				IntentFilter mIntentFilter = new IntentFilter("coordinate_intent");
				mIntentFilter.addAction("update_queue_size_intent");
				mIntentFilter.addAction("inet_connected_intent");
				mIntentFilter.addAction("send_by_alarm_intent");
				mIntentFilter.addAction("send_and_quite");
				registerReceiver(coordinatesReceiver, mIntentFilter);
				isCoordinatesReceiver = true;

				IntentFilter notifyIntentFilter = new IntentFilter();
				notifyIntentFilter.addAction("android.app.action.APP_BLOCK_STATE_CHANGED");
				notifyIntentFilter.addAction("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED");
				registerReceiver(notifyReceiver, notifyIntentFilter);

			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// the null-intent path above matters.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Logger.i(Tag, "Destroy Send Module", true);

		// Announces the queue change and clears the application's last send time before teardown.
		Intent tmp = new Intent();
		tmp.setAction("com.app.rtt.changequeue");
		sendBroadcast(tmp);

		App_Application app = App_Application.getInstance();

		if (app != null)
		{
			app.setSendTime(-1);
		}

		try
		{
			if (isCoordinatesReceiver)
			{
				unregisterReceiver(coordinatesReceiver);
				isCoordinatesReceiver = false;
			}
		}
		catch (RuntimeException e)
		{
			Logger.e(Tag, "", e, true);
		}

		try
		{
			if (send_data != null)
			{
				// stop() sets break_send and interrupts the thread; a send already in progress
				// ends when it next checks the flag.
				send_data.stop();
			}
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}

		try{
			unregisterReceiver(notifyReceiver);
			Logger.i(Tag, "Unregister notify receiver", true);
		}
		catch (Exception e){
			e.printStackTrace();
			Logger.i(Tag, "Unregister notify receiver error " + e.getMessage(), true);
		}

		try
		{
			// Memory items are moved to coords_queue so they are sent after the next start instead
			// of being lost with the service.
			if (coord_queue != null && coord_queue.size() > 0)
			{
				MemQueueToSql();
			}
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}

		//!!!! версия 26 !!!!
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			stopForeground(true);
		}
		//!!!! версия 26 !!!!

		if (wakelock != null)
		{
			// A single release suffices because the lock is not reference counted.
			wakelock.release();
		}

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Wraps SendData in a thread; runner is volatile so stop() on the main thread sees the latest
	 * thread started.
	 */
	class SendDataTask implements Runnable
	{
		private Context context;
		private volatile Thread runner;

		SendDataTask(Context ctx)
		{
			this.context = ctx;
		}

		/**
		 * A new Thread is created on each call, so the IllegalThreadStateException catch covers
		 * only the rare case where the same thread is started twice.
		 */
		public synchronized void start()
		{
			this.runner = new Thread(this);
			try
			{
				this.runner.start();
				Logger.i(Tag, "The Send Thread start", true);
			}
			catch (IllegalThreadStateException ex)
			{
				Logger.e(Tag, "The Send Thread has been started before.", ex,true);
			}
		}

		public synchronized void stop()
		{
			if (this.runner != null)
			{
				break_send = true;

				this.runner.interrupt();
				Logger.i(Tag, "The Send Thread end", true);
			}
		}

		/**
		 * After SendData returns, the service stops itself if asked to, or if it was started with
		 * Service_start_type 0 and neither GPS service is still running.
		 */
		public void run()
		{
			Logger.i(Tag, "run begin", false);

			SendData(context);

			Logger.i(Tag, "run end", false);

			if (is_stop_self)
			{
				Logger.i(Tag, "Send finished. Stop self.", true);
				//!!!! версия 26 !!!!
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					stopSelfService();
				}
				//!!!! версия 26 !!!!
				else
				{
					stopSelf();
				}
			}
			else
			{
				if (settings.getInt("Service_start_type", -1) == 0)
				{
					if (!Service_Manager.isServiceRunning(this.context, this.context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps"))
					{
						if (!Service_Manager.isServiceRunning(this.context, this.context.getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
						{
							Logger.i(Tag, "Force stop the service. Tracker stopped.", true);
							//!!!! версия 26 !!!!
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
							{
								stopSelfService();
							}
							//!!!! версия 26 !!!!
							else
							{
								stopSelf();
							}
						}
					}
				}
			}
		}
	}

	//!!!! версия 26 !!!!
	private void stopSelfService(){
		// Leaves the foreground before stopping, so the ongoing notification is removed together
		// with the service.
		stopForeground(true);
		stopSelf();
	}
	//!!!! версия 26 !!!!

	private int SendData(Context context)
	{
		Socket socket_to_SC = null;
		DataOutputStream dos = null;

		Logger.i(Tag, "Start send data", true);

		String current_thread = (Looper.getMainLooper().getThread() == Thread.currentThread())?"Main":"Not main";
		Logger.v(Tag, "Thread is " + current_thread, false);

		ConnectionParams connParams = new ConnectionParams(getApplicationContext());
		String server_address = connParams.getServerName(ConnectionParams.ServerType.PRIMARY);
		String server_ip = connParams.getServerIp(server_address);
		// The primary port comes from ConnectionParams as a string and is parsed here.
		int port = Integer.parseInt(connParams.getPrimaryPort());

		if (!server_address.equals("") && port >= 0)
		{
			try
			{
				socket_to_SC = new Socket();

				// An empty stored IP, or one equal to the host name, means no address has been
				// resolved yet, so a DNS lookup is done only when the network is available; any
				// failure leaves the IP empty.
				if ((server_ip.length() == 0) || (server_ip.equals(server_address)))
				{
					try
					{
						if (CustomTools.haveNetworkConnection(context, "RTT_Send_Module"))
						{
							InetAddress server = InetAddress.getByName(server_address);
							server_ip = server.getHostAddress();
						}
						else
						{
							server_ip = "";
						}
					}
					catch (UnknownHostException e2)
					{
						server_ip = "";
						e2.printStackTrace();
					}
				}

				Logger.d(Tag, "Server address = " + server_ip, false);

				// With no usable IP the connection is skipped, but the method still goes on to the
				// secondary server and the final bookkeeping.
				if ((server_ip == null) || (server_ip.isEmpty()))
				{
				}
				else
				{
					// Waits up to 10000 ms for the TCP connect; a timeout surfaces as an
					// IOException handled below.
					socket_to_SC.connect(new InetSocketAddress(server_ip, port), 10000);
					dos = new DataOutputStream(socket_to_SC.getOutputStream());
					DataInputStream dis = new DataInputStream(socket_to_SC.getInputStream());

					// One socket carries many batches: each pass builds the next string of up to
					// 20 items, and an empty string or a failed send ends the loop.
					while (!break_send)
					{
						String send_string = CreateServerString();

						if ((send_string == null) || (send_string.equals("")))
						{
							break_send = true;
							Logger.i(Tag, "Protocol string empty or null", true);
						}
						else
						{
							Logger.d(Tag, "Protocol string: " + send_string, false);

							if (SendCoordinates(send_string, dos, dis))
							{
								Logger.i(Tag, "Result of sending - true", true);

								settings_editor.putBoolean("send_failed", false);
								settings_editor.commit();

								if (creator == CREATOR_SQL)
								{
									long sql_queue_size = SQL_DataBaseWrapper.GetCount("coords_queue");
									// Deletes no more rows than exist: for example, if 20 rows
									// were sent but the table now holds only 15, 15 are deleted.
									int delete_items_count = (sql_queue_size >= sql_for_send_size) ? sql_for_send_size : (int) sql_queue_size;
									sql_for_send_size = 0;
									// Deletes the oldest rows by _id, the same rows
									// get_protocol_string_from_sql read with ORDER BY _id LIMIT
									// 20; rows added in the meantime have higher ids and are kept.
									SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue WHERE _id in (SELECT _id FROM coords_queue ORDER BY _id LIMIT " + String.valueOf(delete_items_count) + ")");
									Logger.i(Tag, "creator - SQL, delete " + String.valueOf(delete_items_count) + "coordinates", true);
									LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("odm_update_queue"));
								}
								// Continuing sends the next batch on the same connection, so a
								// large backlog drains in groups of 20 while each reply succeeds.
								continue;
							}

							Logger.i(Tag, "Result of sending - fail.", true);

							break_send = true;

							settings_editor.putBoolean("send_failed", true);
							settings_editor.commit();

							// Memory batches were already polled off coord_queue, so on failure
							// the only copy is send_string; it is parsed back into items and
							// stored in SQL. SQL batches need no such step because their rows were
							// never deleted.
							if (creator == CREATOR_MEM)
							{
								Logger.i(Tag, "Move memory queue to sql", true);
								String onevalue = "";
								// strip the 7-digit length prefix and the protocol/imei header
								send_string = send_string.substring(7);
								send_string = send_string.replace(PROTOCOL + ";" + this.settings.getString("pref_imei", "") + ";", "");
								String queue[] = send_string.split(";");
								// With several items, one multi-row INSERT ... UNION SELECT
								// statement is built, with single quotes doubled for SQL literals;
								// AddValueToSQLQueue runs it as raw SQL because the count passed
								// is greater than 1.
								if (queue.length > 1)
								{
									for (String value : queue)
									{
										if (!value.equals(""))
										{
											if (onevalue.equals(""))
											{
												onevalue = "INSERT INTO coords_queue SELECT null AS _id,'" + value.replace("'", "''") + "' AS coord_string";
											}
											else
											{
												onevalue = onevalue + " UNION SELECT null,'" + value.replace("'", "''") + "'";
											}
										}
									}
								}

								// A single item is passed as a plain value, which
								// AddValueToSQLQueue inserts with AddNewValue because its count is
								// 1.
								if (queue.length == 1)
								{
									onevalue = queue[0];
								}
								if ((onevalue != null) && (!onevalue.equals("")))
								{
									Logger.i(Tag, onevalue, false);
									AddValueToSQLQueue(onevalue, queue.length);
								}
								// Moves whatever is still in memory to SQL as well, so the next
								// attempt starts from coords_queue.
								MemQueueToSql();
							}
						}

					}

				}
			}
			catch (UnknownHostException e)
			{
				Logger.e(Tag, "UnknownHostException", e, true);
				// Clearing is_send_started here makes the end of SendData record send_failed.
				is_send_started = false;
				send_data.stop();
			}
			catch (IOException e)
			{
				Logger.e(Tag, "socket IOException", e, true);
				is_send_started = false;
				send_data.stop();
			}
			finally
			{
				// The socket is shut down only if it connected, and only then is the application's
				// send time updated.
				if ((socket_to_SC != null) && (socket_to_SC.isConnected()))
				{
					try
					{
						socket_to_SC.shutdownInput();
						socket_to_SC.shutdownOutput();
						socket_to_SC.close();
						App_Application app = App_Application.getInstance();
						if (app != null)
						{
							app.setSendTime(System.currentTimeMillis());
						}
					}
					catch (IOException e)
					{
						Logger.e(Tag, "", e, true);
					}
				}
			}
			if (dos != null)
			{
				try
				{
					dos.close();
				}
				catch (IOException e1)
				{
					Logger.e(Tag, "", e1, true);
				}
			}
		}

		// The secondary server is used only when it is enabled and its server, port and IMEI are
		// all non-empty; the matching protocol is chosen by getSecondaryProtocol.
		if ((connParams.isSecondaryServerEnable()) && (!connParams.getSecondaryServer().equals("")) && (!connParams.getSecondaryPort().equals("")) && (!connParams.getSecondaryImei().equals("")))
		{


			if (connParams.getSecondaryProtocol() == 0)
			{
				// Items are read from ProtocolCache under key 2 and deleted only after the server
				// confirms them, so unconfirmed items stay for the next run.
				ArrayList<Cache> list = ProtocolCache.getAllCacheItems(2, "wialon");
				if ((list != null) && (list.size() != 0))
				{
					Wialon wialon = new Wialon(getApplicationContext(), connParams.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(connParams.getSecondaryPort()));
					Socket socket = wialon.openConnection();
					if (socket != null)
					{
						String login_strin_reply = wialon.sendLoginPacket(connParams.getSecondaryImei(), connParams.getWialonPassword());
						// Data is sent only when the login result is 1; otherwise the connection
						// is closed and the cache is kept.
						if (wialon.getLoginResult(login_strin_reply) == 1)
						{
							String data_string_reply;
							String command = "";
							if (list.size() == 1)
							{
								data_string_reply = wialon.sendDataPacket(list.get(0).data);
								// A single item is sent as a data packet, and a result of 6 counts
								// as accepted.
								if (wialon.getDataResult(data_string_reply) == 6)
								{
									Logger.i(Tag, "Wialon send data ok.", true);
									ProtocolCache.deleteAllCacheItems(2, "wialon");
								}
								else
								{
									Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + data_string_reply, true);
								}

							}
							else
							{
								// Between 2 and 14 items are joined with '|' into one box packet;
								// protocol version 1 also gets a trailing '|'. For example, items
								// A, B, C become "A|B|C" (or "A|B|C|" for version 1).
								if (list.size() < 15)
								{
									for (int i = 0; i < list.size(); i++)
									{
										if (i > 0)
										{
											command = command + "|";
										}
										command = command + list.get(i).data;
									}
									if (connParams.getWialonProtocolVersion() == 1)
									{
										if (command.length()!=0){
											command = command + "|";
										}
									}
									data_string_reply = wialon.sendBoxPacket(command);
									// getBoxResult returns -1 on error; otherwise it gives the
									// number of items accepted, and only that prefix is deleted:
									// for 10 items with 7 accepted, items 0 to 6 are removed.
									if (wialon.getBoxResult(data_string_reply) == -1)
									{
										Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
									}
									else
									{
										Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(data_string_reply), true);

										if (wialon.getBoxResult(data_string_reply) == list.size())
										{
											ProtocolCache.deleteAllCacheItems(2, "wialon");
										}
										else
										{
											ProtocolCache.deleteCacheItems(2, "wialon", list.subList(0, Math.min(wialon.getBoxResult(data_string_reply), list.size())));
										}
									}
								}
								else
								{
									// From 15 items upward, the list is sent in chunks of 15 with
									// a new login before each further chunk; 32 items go out as
									// 15, 15 and 2. A failed re-login ends the loop.
									do
									{
										ArrayList<Cache> sended_array = new ArrayList<Cache>();
										command = "";
										for (int i = 0; i < Math.min(15, list.size()); i++)
										{
											if (i > 0)
											{
												command = command + "|";
											}
											command = command + list.get(i).data;
											sended_array.add(list.get(i));
										}
										if (connParams.getWialonProtocolVersion() == 1)
										{
											if (command.length()!=0){
												command = command + "|";
											}
										}
										data_string_reply = wialon.sendBoxPacket(command);
										if (wialon.getBoxResult(data_string_reply) == -1)
										{
											Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
										}
										else
										{
											Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(data_string_reply), true);

											// Only the accepted prefix of the chunk is deleted
											// from the cache, but the whole chunk is removed from
											// the local list so the loop always moves forward.
											ProtocolCache.deleteCacheItems(2, "wialon", sended_array.subList(0, Math.min(wialon.getBoxResult(data_string_reply), sended_array.size())));
										}
										list.removeAll(sended_array);
										sended_array.clear();
										if (list.size() != 0)
										{
											login_strin_reply = wialon.sendLoginPacket(connParams.getSecondaryImei(), connParams.getWialonPassword());
											if (wialon.getLoginResult(login_strin_reply) != 1)
											{
												Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + login_strin_reply, true);
												break;
											}
										}
									}
									while (list.size() > 0);
								}
							}
						}
						else
						{
							Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + login_strin_reply, true);
						}

						wialon.closeConnection();
					}
				}
			}
			if (connParams.getSecondaryProtocol() == 1)
			{
				ArrayList<Cache> list = ProtocolCache.getAllCacheItems(2, "mt_60");
				if ((list != null) && (list.size() != 0))
				{
					Mt60 mt = new Mt60(getApplicationContext(), connParams.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(connParams.getSecondaryPort()));
					Socket socket = mt.openConnection();
					if (socket != null)
					{
						// MT60 items are sent one by one, and each is deleted only when the reply
						// is exactly "DATA ACCEPT".
						for (Cache item : list)
						{
							String command = mt.sendDataPacket(item.data);
							if (command.equals("DATA ACCEPT"))
							{
								Logger.i(Tag, "MT60 send data complete ok. " + command, true);

								ProtocolCache.deleteCacheItems(2, "mt_60", Collections.singletonList(item));
							}
							else
							{
								Logger.e(Tag, "MT60 send data error. " + command, true);
							}
						}
						mt.closeConnection();
					}
				}
			}
			if (connParams.getSecondaryProtocol() == 3)
			{
				ArrayList<Cache> list = ProtocolCache.getAllCacheItems(2, "gl_200");
				if ((list != null) && (list.size() != 0))
				{
					Gl200 gl200 = new Gl200(getApplicationContext(), connParams.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(connParams.getSecondaryPort()));
					Socket socket = gl200.openConnection();
					if (socket != null)
					{
						for (Cache item : list)
						{
							String command = gl200.sendDataPacket(item.data);
							// For GL200 an empty reply means success and deletes the item; any
							// other reply is logged as an error.
							if (command.equals(""))
							{
								Logger.i(Tag, "GL200 send data complete ok. " + command, true);

								ProtocolCache.deleteCacheItems(2, "gl_200", Collections.singletonList(item));
							}
							else
							{
								Logger.e(Tag, "GL200 send data error. " + command, true);
							}
						}
						gl200.closeConnection();
					}
				}
			}
			if (connParams.getSecondaryProtocol() == 2)
			{
				ArrayList<Cache> list = ProtocolCache.getAllCacheItems(2, "tk_102");
				if ((list != null) && (list.size() != 0))
				{
					Tk102 tk102 = new Tk102(getApplicationContext(), connParams.getServerName(ConnectionParams.ServerType.SECONDARY), Integer.parseInt(connParams.getSecondaryPort()));
					Socket socket = tk102.openConnection();
					if (socket != null)
					{
						for (Cache item : list)
						{
							// TK102 uses the same per-item "DATA ACCEPT" rule as MT60.
							String command = tk102.sendDataPacket(item.data);
							if (command.equals("DATA ACCEPT"))
							{
								Logger.i(Tag, "TK102 send data complete ok. " + command, true);

								ProtocolCache.deleteCacheItems(2, "tk_102", Collections.singletonList(item));
							}
							else
							{
								Logger.e(Tag, "TK102 send data error. " + command, true);
							}
						}
						tk102.closeConnection();
					}
					else
					{
						Logger.e(Tag, "TK102 send data error. Connection is close.", true);
					}
				}
			}
		}
		// is_send_started is still true after a normal run, so send_failed is set here only when a
		// socket exception cleared it.
		if (!is_send_started)
		{
			settings_editor.putBoolean("send_failed", true);
			settings_editor.commit();
		}

		// Clearing the flag lets the next StartSendData start a new thread.
		is_send_started = false;
		Logger.i(Tag, "send data finished", true);

		if (Commons.isTimerPrefSelected(getApplicationContext()))
		{
			// Only when the timer preference is selected is the completion time broadcast.
			Intent i = new Intent("com.app.realtimetracker.senddata");
			i.putExtra("time", System.currentTimeMillis());
			sendBroadcast(i);
		}

		return -1;
	}

	/**
	 * Starts at most one sender thread; data queued while a thread runs is picked up by that
	 * thread's loop, which keeps building batches until both queues are empty.
	 */
	private void StartSendData()
	{
		Logger.i(Tag, "is send already started: " + String.valueOf(is_send_started), true);

		boolean isNetworkConnected = CustomTools.haveNetworkConnection(this, "RTT_Send_Module");
		if(isNetworkConnected)
		{
			if(!is_send_started)
			{
				try
				{
					break_send = false;
					is_send_started = true;
					// Throws NullPointerException if called before onStartCommand created
					// send_data; the catch resets the flag so a later call can try again.
					send_data.start();
				}
				catch (NullPointerException e)
				{
					is_send_started = false;
					Logger.e(Tag, "", e, true);
				}
			}
		}
		else{
			// Without a network nothing is sent; the failure is recorded, and a pending stop
			// request takes effect at once.
			settings_editor.putBoolean("send_failed", true);
			settings_editor.commit();
			if(is_stop_self){
				Logger.i(Tag, "Stop self.", true);
				//!!!! версия 26 !!!!
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					stopSelfService();
				}
				//!!!! версия 26 !!!!
				else
				{
					stopSelf();
				}
			}
		}
	}

	/**
	 * Polls available() once a second for up to 15 tries (about 15 s) and reads only the first
	 * chunk that arrives, up to 1024 bytes. If nothing arrives it returns an empty string, which
	 * SendCoordinates treats as failure.
	 */
	private String GetServerResponse(DataInputStream dis)
	{
		byte[] buffer = new byte[1024];
		String server_reply = "";
		int buff_in_bytes = -1;
		boolean has_response = false;
		int a = 0;
		while ((!has_response) && (a < 15))
		{
			Logger.i(Tag, "Wait for server answer", true);
			try
			{
				Thread.sleep(1000L);
			}
			catch (Exception ex)
			{
				Logger.e(Tag, "Sleep thread throw exception: " + ex.getMessage(), true);
			}
			try
			{
				buff_in_bytes = dis.available();
			}
			catch (IOException e)
			{
				Logger.e(Tag, "", e, true);
			}
			if (buff_in_bytes > 0)
			{
				has_response = true;

				try
				{
					dis.read(buffer);
				}
				catch (IOException e)
				{
					Logger.e(Tag, "", e, true);
				}
				try
				{
					// The whole 1024-byte buffer is decoded, so the string carries trailing zero
					// characters after the reply; callers trim it or match with contains.
					server_reply = new String(buffer, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					Logger.e(Tag, "", e, true);
				}
				Logger.i(Tag, server_reply.trim(), false);
			}
			a++;
		}

		return server_reply;
	}

	/**
	 * Chooses SQL when coords_queue has rows, otherwise memory, and records the choice in creator.
	 * It returns an empty string when both are empty, which ends the send loop.
	 */
	private String CreateServerString()
	{
		String send_string = "";
		String length_string = "";

		Logger.i(Tag, "Create protocol string", true);

		long sql_queue_size = SQL_DataBaseWrapper.GetCount("coords_queue");

		if (sql_queue_size > 0)
		{
			Logger.i(Tag, "SQL not empty. Create from SQL", true);
			Logger.i(Tag, "SQL size = " + String.valueOf(sql_queue_size), true);
			sql_for_send_size = 0;
			send_string = get_protocol_string_from_sql();
			creator = CREATOR_SQL;
		}
		else
		{
			Logger.i(Tag, "Mem not empty. Create from Mem", true);
			send_string = get_protocol_string_from_mem();
			creator = CREATOR_MEM;
		}

		if (!send_string.equals(""))
		{
			Logger.i(Tag, "String not empty", true);
			// byte length, left-padded with zeros to 7 digits
			length_string = String.valueOf(send_string.getBytes().length);
			// Lengths of 7 digits or more are left as they are; for example, a 152-byte payload
			// gets the prefix 0000152.
			if (length_string.length() < 7)
			{
				int insert_count = 7 - length_string.length();
				for (int a = 0; a < insert_count; a++)
				{
					length_string = "0" + length_string;
				}
			}
		}
		else
		{
			Logger.i(Tag, "string for send is empty - " + send_string, true);
		}
		// When send_string is empty, length_string is also empty, so the result is exactly "".
		return length_string + send_string;
	}

	/**
	 * The reply is matched in order: 0 or 1 means success, 2 means failure, 3 and 4 also mean
	 * success but first store tarif_type, and 4 additionally re-runs the interval, adaptive and
	 * server-control checks. Any other reply, or an IOException, returns false.
	 */
	private boolean SendCoordinates(String coord_string, DataOutputStream dos, DataInputStream dis)
	{
		boolean result = false;
		String server_reply = "";
		try
		{
			Logger.v(Tag, "coord_string: " + coord_string, false);

			// Writes the string in the platform default charset, the same encoding
			// CreateServerString used to count bytes for the prefix.
			dos.write(coord_string.getBytes());

			server_reply = GetServerResponse(dis);

			Logger.i(Tag, "Server answer - " + server_reply.trim(), false);

			// The 0/1 test comes first, so a reply containing both "1\r\n" and "3\r\n" counts as
			// success without changing tarif_type.
			if ((server_reply.contains("0\r\n")) || (server_reply.contains("1\r\n")))
			{
				result = true;
			}
			else
			{
				if (server_reply.contains("2\r\n"))
				{
				}
				else
				{
					if (server_reply.contains("3\r\n"))
					{
						settings_editor.putInt("tarif_type", 1);
						settings_editor.commit();

						result = true;
					}
					else
					{
						if (server_reply.contains("4\r\n"))
						{
							settings_editor.putInt("tarif_type", 2);
							settings_editor.commit();

							result = true;

							Commons.check_intervals(this, settings, "RTT_Send_Module");
							Commons.check_adaptive(this, settings, "RTT_Send_Module");
							Commons.check_servercontrol(this, settings, "RTT_Send_Module");
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			Logger.e(Tag, "", e, true);
		}

		return result;
	}

	/**
	 * Sets the memory limit to 180 divided by the send time, clamped to 1..18: 30 gives 6, 5 gives
	 * 36 which is capped to 18, and 200 gives 0 which becomes 18. A send time of zero or less also
	 * gives 18.
	 */
	private void SetMaxMemoryQueueSize()
	{
		String send_time_string = "-1";
		int send_time = Commons.GetSendTime(getApplicationContext(), settings, send_time_string);

		if (send_time <= 0)
		{
			MAX_MEMORY_QUEUE = 18;
		}
		else
		{
			MAX_MEMORY_QUEUE = 180 / send_time;
			if ((MAX_MEMORY_QUEUE <= 0) || (MAX_MEMORY_QUEUE > 18))
			{
				MAX_MEMORY_QUEUE = 18;
			}
		}

		Logger.i(Tag,String.valueOf(MAX_MEMORY_QUEUE), false);
	}

	/**
	 * The new item is always added; once the queue already held the limit before adding, the whole
	 * queue, including the new item, is moved to SQL. With a limit of 6 and 6 queued, the 7th add
	 * flushes 7 items.
	 */
	private void AddValueToMemQueue(String to_send_string)
	{
		Logger.i(Tag, "AddValueToMemQueue: coord_queue size = " + String.valueOf(coord_queue.size()) + " MAX_MEMORY_QUEUE = " + String.valueOf(MAX_MEMORY_QUEUE), true);
		if (coord_queue.size() >= MAX_MEMORY_QUEUE)
		{
			synchronized (this)
			{
				try
				{
					coord_queue.add(to_send_string);
				}
				catch (UnsupportedOperationException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (ClassCastException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (IllegalArgumentException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
			MemQueueToSql();
		}
		else
		{
			synchronized (this)
			{
				try
				{
					coord_queue.add(to_send_string);
				}
				catch (UnsupportedOperationException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (ClassCastException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (IllegalArgumentException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
		}
	}

	/**
	 * coord_queue_size decides what to_send_string is: 1 means a single value to insert, more than
	 * 1 means a complete SQL statement to run as is, and 0 inserts nothing. The same count is used
	 * to trim old rows first.
	 */
	private void AddValueToSQLQueue(String to_send_string, int coord_queue_size)
	{
		try
		{
			long sql_queue_size = SQL_DataBaseWrapper.GetCount("coords_queue");

			if (sql_queue_size >= MAX_QUEUE)
			{
				synchronized (this)
				{
					// When the table has reached MAX_QUEUE, the oldest rows are deleted, as many
					// as are about to be added, so the newest data is kept.
					SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue WHERE _id in (SELECT _id FROM coords_queue ORDER BY _id LIMIT " + String.valueOf(coord_queue_size) + ")");
					Logger.i(Tag, "sql_queue_size >= " + String.valueOf(MAX_QUEUE) + ". Delete " + String.valueOf(coord_queue_size), true);
				}
			}

			if (coord_queue_size == 1)
			{
				Logger.i(Tag, "AddValueToSQLQueue, coord_queue_size = 1 Sql queue size = " + sql_queue_size, true);
				SQL_DataBaseWrapper.AddNewValue(to_send_string, "coord_string", "coords_queue");
			}

			if (coord_queue_size > 1)
			{
				Logger.i(Tag, "AddValueToSQLQueue, coord_queue_size = " + String.valueOf(coord_queue_size) + " Sql queue size = " + sql_queue_size, true);
				SQL_DataBaseWrapper.ExecuteQuery(to_send_string);
			}

			// The local broadcast lets queue-size displays refresh after every insert.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("odm_update_queue"));
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Drains coord_queue into coords_queue; with items a, b, c it builds INSERT INTO coords_queue
	 * SELECT null AS _id,'a' AS coord_string UNION SELECT null,'b' UNION SELECT null,'c' and
	 * passes count 3.
	 */
	private void MemQueueToSql()
	{
		Logger.i(Tag, "MemQueueToSql()", false);

		String sql_string = "";

		int coord_queue_size = coord_queue.size();

		Logger.i(Tag, "MemQueueToSql: coord_queue_size = " + String.valueOf(coord_queue_size), true);

		if (coord_queue_size > 1)
		{
			synchronized (this)
			{
			while (coord_queue.peek() != null)
			{
				String coord_string = coord_queue.peek();
				// Empty entries are removed from the queue but left out of the statement; the
				// count passed on is still the original queue size.
				if ((coord_string != null) && (!coord_string.equals("")))
				{
					if (sql_string.equals(""))
					{
						sql_string = "INSERT INTO coords_queue SELECT null AS _id,'" + coord_string.replace("'", "''") + "' AS coord_string";
					}
					else
					{
						sql_string = sql_string + " UNION SELECT null,'" + coord_string.replace("'", "''") + "'";
					}
				}
				try
				{
					synchronized (this)
					{
						coord_queue.remove();
					}
				}
				catch (RuntimeException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
			}
		}
		else
		{
			if (coord_queue_size == 1)
			{
				try
				{
					sql_string = "";
					synchronized (this)
					{
						// A single item is passed as a raw value, not as SQL, matching the count-1
						// branch of AddValueToSQLQueue.
						sql_string = coord_queue.poll();
					}
				}
				catch (RuntimeException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
		}
		if ((sql_string != null) && (!sql_string.equals("")))
		{
			Logger.i(Tag, "MemQueueToSQL: string " + sql_string, false);
			AddValueToSQLQueue(sql_string, coord_queue_size);
		}
	}

	/**
	 * Copies up to the 20 oldest coord_string values into a new queue, in _id order; neither the
	 * table nor coord_queue is changed.
	 */
	private Queue<String> getSQLQueueInMem()
	{
		Queue<String> sql_queue = new LinkedList<String>();
		String row[] = { "coord_string" };
		Cursor my_cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(), row, "1 order by _id LIMIT 20", "coords_queue");
		if (my_cursor.getCount() > 0)
		{
			my_cursor.moveToFirst();
			String value = my_cursor.getString(0);
			synchronized (this)
			{
				try
				{
					sql_queue.add(value);
				}
				catch (UnsupportedOperationException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (ClassCastException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (IllegalArgumentException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}
			while (my_cursor.moveToNext())
			{
				value = my_cursor.getString(0);
				synchronized (this)
				{
					try
					{
						sql_queue.add(value);
					}
					catch (UnsupportedOperationException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (ClassCastException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (IllegalArgumentException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "", e, true);
					}
				}
			}
		}
		my_cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();
		return sql_queue;
	}

	/**
	 * Rebuilds coord_queue as all SQL rows in _id order followed by the items already in memory;
	 * the SQL rows are not deleted.
	 */
	private void SqlQueueToMem()
	{
		Logger.i(Tag, "SqlQueueToMem()", false);

		Queue<String> sqlQueueValues = new LinkedList<String>();
		String row[] = { "coord_string" };
		Cursor my_cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(), row, "1 order by _id", "coords_queue");
		if (my_cursor.getCount() > 0)
		{
			my_cursor.moveToFirst();
			String value = my_cursor.getString(0);
			synchronized (this)
			{
				try
				{
					sqlQueueValues.add(value);
				}
				catch (UnsupportedOperationException e)
				{
				}
				catch (ClassCastException e)
				{
				}
				catch (IllegalArgumentException e)
				{
				}
				catch (NullPointerException e)
				{
				}
			}
			while (my_cursor.moveToNext())
			{
				value = my_cursor.getString(0);
				synchronized (this)
				{
					try
					{
						sqlQueueValues.add(value);
					}
					catch (UnsupportedOperationException e)
					{
					}
					catch (ClassCastException e)
					{
					}
					catch (IllegalArgumentException e)
					{
					}
					catch (NullPointerException e)
					{
					}
				}
			}
		}
		my_cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();
		Queue<String> new_queue = new LinkedList<String>();
		new_queue.addAll(sqlQueueValues);
		synchronized (this)
		{
			try
			{
				new_queue.addAll(coord_queue);
				coord_queue.clear();
				coord_queue.addAll(new_queue);
			}
			catch (UnsupportedOperationException e)
			{
			}
			catch (ClassCastException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (NullPointerException e)
			{
			}
		}
	}

	/**
	 * Builds the batch header followed by up to 20 of the oldest stored values, joined with ';'.
	 * It records the row count in sql_for_send_size for the delete after success, and returns ""
	 * with a count of 0 when the table is empty.
	 */
	private String get_protocol_string_from_sql()
	{
		String result = "";
		String row[] = { "coord_string" };
		String imei = this.settings.getString("pref_imei", "");

		// The selection "1 order by _id LIMIT 20" must stay in step with the delete in SendData,
		// which removes the oldest rows by _id.
		Cursor my_cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(), row, "1 order by _id LIMIT 20", "coords_queue");
		sql_for_send_size = my_cursor.getCount();
		if (sql_for_send_size > 0)
		{
			my_cursor.moveToFirst();
			String value = my_cursor.getString(0);

			synchronized (this)
			{
				try
				{
					result = PROTOCOL + ";" + imei + ";" + value;
				}
				catch (UnsupportedOperationException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (ClassCastException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (IllegalArgumentException e)
				{
					Logger.e(Tag, "", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "", e, true);
				}
			}

			while (my_cursor.moveToNext())
			{
				value = my_cursor.getString(0);
				synchronized (this)
				{
					try
					{
						result = result + ";" + value;
					}
					catch (UnsupportedOperationException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (ClassCastException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (IllegalArgumentException e)
					{
						Logger.e(Tag, "", e, true);
					}
					catch (NullPointerException e)
					{
						Logger.e(Tag, "", e, true);
					}
				}
			}
		}
		my_cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();

		return result;
	}

	/**
	 * Polls items off coord_queue until 20 non-empty ones are packed or the queue is empty; empty
	 * entries are consumed and not counted. Because the items leave the queue here, a failed send
	 * has to restore them from the returned string.
	 */
	private String get_protocol_string_from_mem()
	{
		String result = "";
		String imei = this.settings.getString("pref_imei", "");

		boolean get_all = false;
		int count = 0;
		while ((coord_queue.peek() != null) && (!get_all))
		{
			synchronized (this)
			{
				try
				{
					String coord_string = coord_queue.poll();
					if ((coord_string == null) || (coord_string.equals("")))
					{
						Logger.i(Tag, "value in queue is empty", true);

					}
					else
					{
						Logger.i(Tag, "coord_string = " + coord_string, false);

						if (result.equals(""))
						{
							result = PROTOCOL + ";" + imei + ";" + coord_string;
						}
						else
						{
							result = result + ";" + coord_string;
						}
						count++;
						// Stops at 20 items, so a larger queue is sent over several passes of the
						// send loop.
						if (count == 20)
						{
							get_all = true;
						}
					}
				}
				catch (UnsupportedOperationException e)
				{
					Logger.e(Tag, "Create string for send. UnsupportedOperationException", e, true);
				}
				catch (ClassCastException e)
				{
					Logger.e(Tag, "Create string for send. ClassCastException", e, true);
				}
				catch (IllegalArgumentException e)
				{
					Logger.e(Tag, "Create string for send. IllegalArgumentException", e, true);
				}
				catch (NullPointerException e)
				{
					Logger.e(Tag, "Create string for send. NullPointerException", e, true);
				}
			}
		}

		return result;
	}
}
