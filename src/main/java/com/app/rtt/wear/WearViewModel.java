/*
 * Connects the phone app to a paired watch over the Wearable message API and exposes the results
 * as LiveData. Outgoing commands are wrapped as a type/message pair, turned into JSON and sent by
 * a MessageThread on path /rtt_wear; its callbacks post a SendMessageResult to data. Messages
 * arriving from the watch are posted to receivedData by a listener registered in the constructor.
 * A preference snapshot taken by loadPrefs lets saveParams send only settings changed since then.
 * manageTrackerFromPhone applies a start command to local preferences and to the tracker.
 */
package com.app.rtt.wear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.jobs.JobSwitchChecker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WearViewModel extends AndroidViewModel {
    /**
     * Values for WearMesssage.type; manageTrackerFromPhone acts only on SET_START_TRACKER, and
     * saveParams sends its changes as SET_ALL_PARAMS.
     */
    public static final String SET_ALL_PARAMS = "set_params";
    public static final String GET_ALL_PARAMS = "all_params";
    public static final String SET_START_TRACKER = "start_tracker";
    public static final String SET_STOP_TRACKER = "stop_tracker";
    public static final String SET_TRACKER_BUTTONS = "tracker_buttons";
    public static final String EMPTY_MESSAGE = "";
    public static final String REQUEST_PERMISSION = "request_permission";
    public static final String COMPANION_INSTALL_COMPLETED = "companion_installed";
    public static final String POLICY_CONFIRM = "policy_confirm";
    private final String Tag = getClass().getName();
    /**
     * Values of SendMessageResult.result: OK after a successful send, FAIL when a send failed,
     * EMPTY when no watch node was connected, and SEND for text passed back through the thread's
     * Handler.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_EMPTY = 2;
    public static final int RESULT_SEND = 3;
    private MutableLiveData<SendMessageResult> data;
    private MutableLiveData<MessageEvent> receivedData;
    private MessageClient messageClient;
    private Context context;
    /**
     * Preference snapshot from the last loadPrefs call. saveParams compares against it but never
     * refreshes it, so a change is resent in every later batch until loadPrefs runs again.
     */
    private Map<String, ?> oldPrefs;

    public Map<String, ?> getOldPrefs() {
        return oldPrefs;
    }

    /**
     * Method load preferences in memory. Preferences use for send messages about changes to wear side.
     */
    public void loadPrefs(){
        oldPrefs = Commons.getAllPreferences(getApplication().getApplicationContext());
    }

    /**
     * Acts only when Commons.isWearable returns true and the message type is SET_START_TRACKER;
     * anything else does nothing. The message text selects eco mode, and a stored
     * Service_start_type of 0 starts the tracker directly, while any other value switches mode.
     * startButton and ecoButton may be null, in which case their UI steps are skipped.
     */
    public static void manageTrackerFromPhone(Context context, WearMesssage message, ImageButton startButton, ImageView ecoButton){
        if(Commons.isWearable(context)){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The default of 4 means eco mode off, and any other parsed number turns it on. For
            // example, "" or "abc" keep 4 and give eco off, while "2" gives eco on.
            int eco_start = 4;

            if (message.getType().equals(WearViewModel.SET_START_TRACKER)){
                int serviceType = prefs.getInt("Service_start_type",0);
                try {
                    if(!message.getMessage().isEmpty())
                        eco_start = Integer.parseInt(message.getMessage());
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }
                if(serviceType == 0){
                    if(eco_start == 4){
                        if(ecoButton != null)
                            ecoButton.setImageResource(R.drawable.ic_eco_empty_watch);
                        // The key is read with a default of -1, so econom_mode is written only
                        // when Service_start_type is actually stored as 0, not when serviceType
                        // merely fell back to its default of 0.
                        if(prefs.getInt("Service_start_type", -1)==0)
                            prefs.edit().putBoolean("econom_mode",false).commit();
                    }else {
                        if(ecoButton != null)
                            ecoButton.setImageResource(R.drawable.ic_eco_full_watch);
                        if(prefs.getInt("Service_start_type", -1)==0)
                            prefs.edit().putBoolean("econom_mode",true).commit();
                    }

                    // With a button present, starting is left to its click handler; without one,
                    // the preference checks below decide.
                    if(startButton != null){
                        startButton.callOnClick();
                    }else {
                        // Starting needs either the imei_valid flag or both file-writing flags,
                        // and buttons must not be blocked. If neither condition holds, nothing
                        // starts and nothing is shown; only the blocked case tells the user.
                        if (prefs.getBoolean("imei_valid", false)
                                || ((prefs.getBoolean("pref_file_activate_write", false))&&(prefs.getBoolean("pref_file_offline", false)))) {
                            if (!prefs.getBoolean("is_buttons_blocked", false)) {
                                StartSettings startSettings = new StartSettings(context,"PhoneStartTracker");
                                startSettings.setEventParam("1");
                                Commons.StartTracker(startSettings);
                                // Records the start moment and resets stop_time to 0, after the
                                // tracker start call.
                                prefs.edit().putLong("start_time", System.currentTimeMillis()).commit();
                                prefs.edit().putLong("stop_time", 0).commit();
                            }else {
                                CustomTools.ShowToast(context, context.getString(R.string.buttonsblocked));
                                Logger.i("PhoneStartTracker", "Not permitions for start/stop", true);
                            }
                        }
                    }
                }else {
                    Logger.i("PhoneStartTracker", "Switch mode", true);
                    // switch_mode serves as an in-progress flag and is set before switching
                    // begins, so a second start command during a switch only logs.
                    if(!prefs.getBoolean("switch_mode", false)) {
                        if(ecoButton != null) {
                            ecoButton.setEnabled(false);
                            ecoButton.setImageResource(R.drawable.ic_eco_disabled_watch);
                        }
                        prefs.edit().putBoolean("switch_mode", true).commit();
                        Commons.SwitchEcoMode(context, "PhoneStartTracker","1");

                        // The follow-up checker is scheduled as an alarm, or as a job delayed by 2
                        // seconds when pref_job is set.
                        if (!prefs.getBoolean("pref_job", false)) {
                            CustomTools.start_alarm(context, new Intent(context, Alarm_Switch_Checker.class),
                                    "PhoneStartTracker", 13, 2);
                        } else
                            CustomTools.start_job(context, JobSwitchChecker.class, null,
                                    TimeUnit.SECONDS.toMillis(2), "PhoneStartTracker");
                    }else {
                        Logger.i("PhoneStartTracker", "swith mode is already in progress", true);
                    }
                }
            }
        }
    }

    /**
     * Receives every message from any node for as long as it stays registered with the
     * MessageClient.
     */
    MessageClient.OnMessageReceivedListener messageReceivedListener = new
            MessageClient.OnMessageReceivedListener() {
                @Override
                public void onMessageReceived(@NonNull MessageEvent messageEvent) {
                    Logger.v(Tag, "Start on received message", true);
                    // postValue is used because the callback may arrive off the main thread; if
                    // several events arrive before delivery, observers see only the latest one.
                    receivedData.postValue(messageEvent);
                }
            };


    /**
     * The listener is registered on the application-context MessageClient, so it outlives any
     * activity; only removeMessageListener unregisters it, since nothing else in this class does.
     */
    public WearViewModel(@NonNull Application application) {
        super(application);
        data = new MutableLiveData<>();
        receivedData = new MutableLiveData<>();
        // The snapshot is taken at creation, so a saveParams call right after construction sends
        // only later changes.
        loadPrefs();
        this.context = application.getApplicationContext();
        messageClient = Wearable.getMessageClient(this.context);
        messageClient.addListener(messageReceivedListener);
    }

    public void removeMessageListener(){
        messageClient.removeListener(messageReceivedListener);
    }

    public MutableLiveData<SendMessageResult> getData() {
        return data;
    }

    public MutableLiveData<MessageEvent> getReceivedData() {
        return receivedData;
    }

    public static class WearMesssage{
        private String type;
        private String message;

        public WearMesssage(String type, String message) {
            this.type = type;
            this.message = message;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * command holds the JSON string that was sent, or the Handler's text for RESULT_SEND; result
     * is one of the RESULT_ constants.
     */
    public static class  SendMessageResult{
        public String command;
        public int result;

        public SendMessageResult(String command, int result) {
            this.command = command;
            this.result = result;
        }
    }

    public void sendMesasage(Context context, WearMesssage message){
        // Gson serializes the two fields, e.g. type start_tracker with message 4 becomes
        // {"type":"start_tracker","message":"4"}; a null field is left out.
        String msg = new Gson().toJson(message);
        Logger.v(Tag,"Send message for wear. Message: " + msg, true);
        MessageThread thread = new MessageThread(context, "/rtt_wear", msg);
        // Handler(Callback) binds to the calling thread's Looper, so this method must be called
        // from a thread that has one, such as the main thread. A Bundle carrying a "message" key
        // is posted as RESULT_SEND.
        thread.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                if(message != null && message.getData() != null){
                    Logger.v(Tag,"Start handle message", true);
                    if(message.getData().containsKey("message")){
                        data.postValue(new SendMessageResult(message.getData().getString("message"), RESULT_SEND));
                    }
                }
                return true;
            }
        }));
        // Each callback posts the whole JSON as the command. With several nodes, one result is
        // posted per node, and a failed send can post RESULT_FAIL twice.
        thread.addSendMessageListener(new MessageThread.OnSendMessageListener() {
            @Override
            public void onError(Task<Integer> task) {
                Logger.v(Tag,"Send message failure.", true);
                data.postValue(new SendMessageResult(msg, RESULT_FAIL));
            }

            @Override
            public void onEmptyWear() {
                Logger.v(Tag,"Wear not connected. Message not sended,", true);
                data.postValue(new SendMessageResult(msg, RESULT_EMPTY));

            }

            @Override
            public void onComplete(Task<Integer> task) {
                Logger.v(Tag,"Send message completed.", true);
                data.postValue(new SendMessageResult(msg, RESULT_OK));
            }

            @Override
            public void OnRecivedMessage(MessageEvent messageEvent) {
            }
        });

        // Returns at once; results arrive later through data.
        thread.start();
    }

    /**
     * Method sends the preferences changed since they were loaded to wear.
     */
    public void saveParams(){
        // Compares current preferences with the snapshot key by key. A new key or a changed value
        // goes into the batch, while keys removed since the snapshot are not reported.
        Map<String, ?> allSettings = Commons.getAllPreferences(context);
        Map<String, Object> execute = new HashMap<>();
        if(allSettings != null && allSettings.size() != 0){
            for (Map.Entry<String, ?> row: allSettings.entrySet()) {
                // For example, a snapshot econom_mode of false with a current value of true makes
                // compare return false, so econom_mode true is sent.
                if(oldPrefs.containsKey(row.getKey())){
                    boolean equals = compare(oldPrefs.get(row.getKey()), row.getValue());
                    Logger.v(Tag,"Save params to wear.", true);
                    if(!compare(oldPrefs.get(row.getKey()), row.getValue())){
                        Logger.v(Tag, row.getKey() + " set to " + row.getValue().toString(), true);
                        execute.put(row.getKey(), row.getValue());
                    }
                }else {
                    Logger.v(Tag, row.getKey() + " set to " + row.getValue().toString(), true);
                    execute.put(row.getKey(), row.getValue());
                }
            }
        }

        // All changes go in one SET_ALL_PARAMS message whose text is itself JSON, so the map ends
        // up JSON-encoded inside the outer JSON; nothing is sent when no change was found.
        if(execute.size() != 0){
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_ALL_PARAMS, new Gson().toJson(execute)));
        }
    }

    /**
     * Treats two values as equal only when both share the same boxed type among Boolean, String,
     * Integer, Long, Float and Double and their values match. A null or a type mismatch gives
     * false, e.g. Integer 5 against Long 5 counts as a change.
     */
    private boolean compare(Object v1, Object v2){
        boolean result = false;

        if((v1 instanceof Boolean && v2 instanceof Boolean) || (v1 instanceof String && v2 instanceof String)){
            result = v1.toString().equals(v2.toString());
        }else if(v1 instanceof Integer && v2 instanceof Integer){
            result = v1.equals(v2);
        }else if(v1 instanceof Long && v2 instanceof Long){
            result = v1.equals(v2);
        }else if((v1 instanceof Float && v2 instanceof Float) || (v1 instanceof Double && v2 instanceof Double)){
            double Item1 = ((Number) v1).doubleValue();
            double Item2 = ((Number) v2).doubleValue();
            result= (Item1==Item2);
        }
            return result;
    }
}
