/*
 * Keeps the list of alert channels (Telegram, Viber, VK, mail, SMS) and sends location messages
 * through them, either from a settings screen or from static calls made elsewhere. The channel
 * list and a queue of unsent messages are stored as Gson JSON in default SharedPreferences under
 * "alert_channels" and "channel_queue". The screen-facing path runs loadChannels, then
 * loadChannelsFromServer, which fills in server-side addresses and statuses and saves the result.
 * sendChannelMessage first retries the stored queue, then sends one message per enabled channel,
 * and queues whatever could not be confirmed. Leftovers are handed to ChannelQueueWorker through a
 * network-constrained WorkManager job.
 */
package com.app.rtt.settings.extrimchannels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.location.LocationData;
import com.app.rtt.settings.SmsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelViewModel extends AndroidViewModel {

    /**
     * Set to the runtime class name; used as the log tag and passed to
     * CustomTools.haveNetworkConnection.
     */
    private final String Tag;
    /**
     * Observed by the UI; loadChannels and loadChannelsFromServer set it, and saveChannels
     * persists whatever value it holds.
     */
    private MutableLiveData<ArrayList<Channel>> channels;
    /**
     * Receives the raw server answer of a test send, or the literal "[{result:1000}]" after a test
     * SMS.
     */
    private MutableLiveData<String> testResult;

    public static final int CHANNEL_INACTIVE = 0;
    public static final int CHANNEL_ACTIVE = 1;

    public ChannelViewModel(Application application) {
        super(application);
        channels = new MutableLiveData<>();
        testResult = new MutableLiveData<>();
        Tag = this.getClass().getName();
    }

    /**
     * Writes an empty string rather than removing the key; getChannelQueue treats an empty string
     * as an empty queue. commit() writes synchronously, so the clear is finished when this
     * returns.
     */
    public static void clearQueue(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        Logger.v("ChannelViewModel", "Queue was deleted", false);
        pref.edit().putString("channel_queue", "").commit();
    }

    public MutableLiveData<String> getTestResult() {
        return this.testResult;
    }

    /**
     * Returns a new, never-null list: an empty stored string skips parsing, and a null result from
     * Gson is also replaced by an empty list.
     */
    public static ArrayList<QueueItem> getChannelQueue(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String data = pref.getString("channel_queue", "");
        ArrayList<QueueItem> channels = null;
        if(data.length() != 0) {
            Type type = new TypeToken<ArrayList<QueueItem>>() {
            }.getType();
            channels = new Gson().fromJson(data, type);
        }
        if(channels == null) channels = new ArrayList<>();
        return channels;
    }

    /**
     * Overwrites the whole stored queue with the given list; commit() finishes the write before
     * returning.
     */
    public static void saveChannelQueue(Context context, ArrayList<QueueItem> channelQueue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        pref.edit().putString("channel_queue", new Gson().toJson(channelQueue)).commit();
    }

    public MutableLiveData<ArrayList<Channel>> getChannels() {
        return this.channels;
    }

    /**
     * Builds the default list used when nothing is stored yet. The order Telegram, Viber, VK,
     * mail, SMS fixes the positions 0 to 4 that loadChannelsFromServer and the result array of
     * sendChannelMessage rely on. Every channel starts disabled, and only SMS gets its message
     * settings copied from the pref_smsedit_* preferences.
     */
    private ArrayList<Channel> getInitChannelsList(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        ArrayList<Channel> channelArrayList = new ArrayList<>();
        //Telegram
        channelArrayList.add(new Channel(Channel.ChannelType.TELEGRAM, false, new ChannelMessage()));
        //Viber
        channelArrayList.add(new Channel(Channel.ChannelType.VIBER, false, new ChannelMessage()));
        //VK
        channelArrayList.add(new Channel(Channel.ChannelType.VK, false, new ChannelMessage()));
        //EMail
        channelArrayList.add(new Channel(Channel.ChannelType.MAIL, false, new ChannelMessage()));
        //SMS
        ChannelMessage smsMessage = new ChannelMessage();

        boolean sms_save_in_sent = pref.getBoolean("pref_smsedit_saveoutbox", false);
        smsMessage.setSaveInbox(sms_save_in_sent);

        boolean need_coords = pref.getBoolean("pref_smsedit_coordinates", false);
        smsMessage.setCoordsEnabled(need_coords);

        boolean need_add_maplink = pref.getBoolean("pref_smsedit_maplink", true);
        smsMessage.setMapEnabled(need_add_maplink);

        // The map type is stored as a string preference, so it is parsed here. A value such as
        // "abc" throws NumberFormatException and falls back to 2, the same value as the default
        // "2".
        try {
            int value = Integer.parseInt(pref.getString("pref_smsedit_mapslist", "2"));
            smsMessage.setMapType(value);
        }catch (NumberFormatException e) {
            smsMessage.setMapType(2);
        }

        boolean need_text = pref.getBoolean("pref_smsedit_text", false);
        smsMessage.setCustomTextEnabled(need_text);

        String text = pref.getString("pref_editsmstext", "");
        smsMessage.setMessage(text);

        // Same parsing pattern for the text position: an unparsable string yields 0.
        try {
            int position = Integer.parseInt(pref.getString("pref_smsedit_textplace", "0"));
            smsMessage.setMessagePosition(position);
        }catch (NumberFormatException e) {
            smsMessage.setMessagePosition(0);
        }

        channelArrayList.add(new Channel(Channel.ChannelType.SMS, false, smsMessage));

        return channelArrayList;
    }

    /**
     * Returns only what is stored, possibly an empty list, and never null. Unlike loadChannels, it
     * does not fall back to the defaults. An empty string means nothing has been saved yet.
     */
    public static ArrayList<Channel> getChannelsList(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String json = pref.getString("alert_channels", "");
        ArrayList<Channel> channels = new ArrayList<>();

        //load previous settings
        if(json != null && json.length() != 0) {
            Type listType = new TypeToken<ArrayList<Channel>>() {}.getType();
            channels.addAll(new Gson().fromJson(json, listType));
        }

        return channels;
    }

    /**
     * Publishes either the stored channels or, when none are stored, the defaults from
     * getInitChannelsList. setValue requires the main thread.
     */
    public void loadChannels(){
        ArrayList<Channel> chList = getChannelsList(getApplication().getApplicationContext());
        if(chList == null || chList.size() == 0){
            chList = getInitChannelsList();
            channels.setValue(chList);
        }else {
            channels.setValue(chList);
        }
    }

    /**
     * Serialises the current LiveData value as a whole, replacing the stored list; a null value is
     * written as Gson's JSON for null.
     */
    public void saveChannels(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        pref.edit()
                .putString("alert_channels", new Gson().toJson(channels.getValue()))
                .commit();

    }

    /**
     * Without a saved login or password the current list is simply republished. With them, the
     * current list is only updated when a network connection is present at call time. In that case
     * the server is queried off the main thread, and the list is republished whether or not the
     * answer parsed.
     */
    public void loadChannelsFromServer(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

        // chList is the same object held by channels, so the background task edits it in place and
        // onPostExecute saves those edits.
        ArrayList<Channel> chList = channels.getValue();

        if(pref.getString("pref_lgt_login", "").length() == 0 || pref.getString("pref_lgt_passwd", "").length() == 0 ){
            channels.setValue(chList);
        }else {
            if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        saveChannels();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        //Load channels from server
                        String answer = getChannels(getApplication().getApplicationContext());
                        if (answer == null || answer.length() == 0) {
                            Logger.v(Tag, "Load channels data. Request answer: null or empty", false);
                        } else {
                            Logger.v(Tag, "Load channels data. Request answer: " + answer, false);

                            try {
                                JSONArray array = new JSONArray(answer);
                                JSONObject object = array.getJSONObject(0);

                                // Only result 1000 leads to the channel fields being updated. Any
                                // other code is logged, and the list is posted back unchanged.
                                int result = object.getInt("result");

                                if (result == 1000) {

                                    if(!object.isNull("phone_number")){
                                        object.getString("phone_number");
                                    }

                                    // Index 3 is the mail channel in the default order. A missing
                                    // or null "email" clears it to an empty string.
                                    if(!object.isNull("email")){
                                        String data = object.getString("email");
                                        chList.get(3).setChannelInstalled(data);
                                    }else {
                                        chList.get(3).setChannelInstalled("");
                                    }

                                    String data;
                                    // The server can report "0" for an unlinked messenger, which
                                    // is mapped to an empty string. For example, "telegram":"0"
                                    // becomes "" while "telegram":"12345" is stored as is; the
                                    // same mapping is used for Viber and VK below.
                                    if(!object.isNull("telegram")){
                                        data = object.getString("telegram");
                                        data = data.equals("0") ? "" : data;
                                        chList.get(0).setChannelInstalled(data);
                                    }else{
                                        chList.get(0).setChannelInstalled("");
                                    }
                                    // A missing status becomes 0, the value of CHANNEL_INACTIVE;
                                    // Viber and VK follow the same rule.
                                    if(!object.isNull("telegram_status")){
                                        int status = object.getInt("telegram_status");
                                        chList.get(0).setChannelStatus(status);
                                    }else{
                                        chList.get(0).setChannelStatus(0);
                                    }

                                    if(!object.isNull("viber")){
                                        data = object.getString("viber");
                                        data = data.equals("0") ? "" : data;
                                        chList.get(1).setChannelInstalled(data);
                                    }else {
                                        chList.get(1).setChannelInstalled("");
                                    }
                                    if(!object.isNull("viber_status")){
                                        int status = object.getInt("viber_status");
                                        chList.get(1).setChannelStatus(status);
                                    }else {
                                        chList.get(1).setChannelStatus(0);
                                    }

                                    if(!object.isNull("vk")){
                                        data = object.getString("vk");
                                        data = data.equals("0") ? "" : data;
                                        chList.get(2).setChannelInstalled(data);
                                    }else {
                                        chList.get(2).setChannelInstalled("");
                                    }

                                    if(!object.isNull("vk_status")){
                                        int status = object.getInt("vk_status");
                                        chList.get(2).setChannelStatus(status);
                                    }else {
                                        chList.get(2).setChannelStatus(0);
                                    }
                                }else {
                                    Logger.v(Tag, "Load channels data. Request answer: Result error: " + result, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // postValue is used because this runs on the background thread of the
                        // AsyncTask.
                        ChannelViewModel.this.channels.postValue(chList);
                        return null;
                    }
                }.execute();
            }else {
                Logger.v(Tag, "Load channels data. No connection.", false);
                channels.setValue(chList);
            }
        }

    }

    /**
     * Blocking HTTPS POST with act=getchannels, so it must be called off the main thread. The
     * stored password goes through CustomTools.getMD5String and is sent as passmd. Returns the raw
     * response string, which callers parse as a JSON array whose first object holds "result".
     */
    public static String getChannels(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String username = pref.getString("pref_lgt_login", "");
        String password = pref.getString("pref_lgt_passwd", "");

        String pass_md5 = CustomTools.getMD5String(password);

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("passmd", pass_md5);
        params.put("v", "1");
        params.put("act", "getchannels");
        String lang = Commons.getCurrentLocale(context);
        params.put("lang", lang);

        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }

    /**
     * Sends a single test message off the main thread and reports through testResult. SMS goes to
     * the first non-empty number among sos_number1 to sos_number3. Other types go through the
     * server, with a subject only for mail.
     */
    public void sendTestMessage(Channel.ChannelType type, String message){

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                if(type == Channel.ChannelType.SMS){
                    // Stops after the first configured number. If none of the three is set,
                    // nothing is sent and testResult is not updated.
                    for(int i = 0; i < 3; i++){
                        String phonenumber = pref.getString("sos_number"+(i+1), "");
                        if(phonenumber.length() != 0){

                            // Numbers without a plus sign are prefixed, so "123" becomes "+123"; a
                            // number already containing "+" anywhere is left untouched.
                            if(!phonenumber.contains("+"))
                                phonenumber = "+" + phonenumber;

                            SmsHelper.smsSendMessage(getApplication().getApplicationContext(), phonenumber, message);
                            // The success answer is synthesised locally because an SMS send yields
                            // no server response.
                            testResult.postValue("[{result:1000}]");
                            break;
                        }
                    }
                }else {

                    String subject = null;
                    if(type == Channel.ChannelType.MAIL) {
                        subject = getApplication().getApplicationContext().getString(R.string.mail_subject, pref.getString("pref_imei",""));
                    }
                    String answer = sendMessage(getApplication().getApplicationContext(), type.getName(), message, subject);
                    testResult.postValue(answer);

                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns one slot per channel position, indexed like the stored list: -1 means disabled, not
     * attempted or unparsable, 0 means no network or an empty answer, and any other value is the
     * server result code (1000 for SMS sends). Location data with a null location makes it skip
     * all sending. Even then, queue items still pending from earlier are saved and rescheduled at
     * the end.
     */
    public static int[] sendChannelMessage(Context context, String Tag, LocationData locationData, String destPhone, boolean isMessageSos){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        ArrayList<Channel> channelArrayList = ChannelViewModel.getChannelsList(context);
        int[] res = {-1, -1, -1, -1, -1};

        Logger.v(Tag, "Send message to activated channels.", true);

        //check queue
        ArrayList<QueueItem> queue = ChannelViewModel.getChannelQueue(context);
        // Older queued messages are retried before new ones. The worker is cancelled first so it
        // does not send the same queue at the same time as this call.
        if(queue.size() != 0 && CustomTools.haveNetworkConnection(context, Tag)){
            ChannelViewModel.cancelQueueWorker(context);
            boolean isSend = ChannelQueueWorker.sendQueue(context, Tag);
            // On success the local copy is emptied so those items are not written back at the end.
            // On failure it is reloaded from storage, and the worker is rescheduled.
            if(isSend) {
                queue.clear();
            }else{
                queue = ChannelViewModel.getChannelQueue(context);
                ChannelViewModel.setQueueWorker(context);
            }
        }

        if(channelArrayList != null && locationData != null && locationData.getLocation() != null) {
            String phonenumber = destPhone;
            for (int i = 0; i < channelArrayList.size(); i++) {
                Channel channel = channelArrayList.get(i);
                if (channel != null) {
                    if (channel.getType() != Channel.ChannelType.SMS) {
                        if (channel.isSend()) {
                            Logger.v(Tag, "Send message for channel with action "+channel.getType().name(), true);

                            String latitude = String.valueOf(locationData.getLocation().getLatitude());
                            String longitude = String.valueOf(locationData.getLocation().getLongitude());

                            String description = isMessageSos ? "SOS" : "";

                            String message = SmsHelper.createMessage(context, channel, latitude, longitude, description,
                                    Commons.isHostingUser(context));

                            // The message is queued before sending and removed only once a server
                            // answer parses. With no network or an empty answer, it stays and is
                            // saved for the worker at the end.
                            queue.add(new QueueItem(channel.getType(), message));

                            if(CustomTools.haveNetworkConnection(context, Tag)) {

                                // Mail gets a longer body: the stored IMEI, the message and an app
                                // version line are placed into the SOS or non-SOS header template.
                                // The plain message is what was queued above.
                                if(channel.getType() == Channel.ChannelType.MAIL){
                                    String version = "";
                                    try {
                                        // If the package lookup fails, the version stays empty and
                                        // the mail is still sent.
                                        PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                        version = pinfo.versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    String version_string = "";
                                    if(Commons.isHostingUser(context)){
                                        version_string = context.getString(R.string.mainscreen_share_body_p10, version);
                                    }else {
                                        version_string = context.getString(R.string.mainscreen_share_body_p2, version);
                                    }
                                    String subject;
                                    if(isMessageSos) {
                                        subject = pref.getString("pref_imei", "");
                                        message = context.getString(R.string.mail_header, subject, message, version_string);
                                    }else{
                                        subject = pref.getString("pref_imei", "");
                                        message = context.getString(R.string.mail_no_sos_header, subject, message, version_string);
                                    }
                                }
                                Logger.v(Tag, "Message:  " + message, false);

                                // Only mail carries a subject, and its template depends on
                                // isMessageSos. For other channels it stays null, and sendMessage
                                // then omits the subj parameter.
                                String subject = null;
                                if(channel.getType() == Channel.ChannelType.MAIL) {
                                    subject = isMessageSos ?
                                            context.getString(R.string.mail_subject, pref.getString("pref_imei","")) :
                                            context.getString(R.string.mail_no_sos_subject, pref.getString("pref_imei", ""));
                                }

                                String answer = sendMessage(context, channel.getType().getName(), message, subject);

                                if(answer != null && answer.length() != 0) {
                                    Logger.v(Tag, "Server answer:  " + answer, false);


                                    try {
                                        JSONArray array = new JSONArray(answer);
                                        JSONObject res_object = array.getJSONObject(0);
                                        // The result code is recorded and the queued item removed
                                        // for any parsed answer, including error codes other than
                                        // 1000. Only a JSONException leaves the item queued and
                                        // the slot at -1.
                                        int result = res_object.getInt("result");
                                        res[i] = result;
                                        queue.remove(queue.size() - 1);
                                        if (result != 1000) {
                                            Logger.v(Tag, "Error " + result + ". Sent failed", true);
                                        } else {
                                            Logger.v(Tag, "Sent OK.", true);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Logger.v(Tag, "No server answer. Send failure", true);
                                    res[i] = 0;
                                }
                            }else {
                                Logger.v(Tag, "No internet connection. Send failure", true);
                                res[i] = 0;
                            }
                        }else {
                            Logger.v(Tag, "Channel with action " + channel.getType().name() + " not enabled. Send skipped", false);
                        }
                    }else {
                        // SMS messages are never queued. They are sent directly, and their slot is
                        // set to 1000 with no delivery check.
                        if(channel.isSend()) {
                            Logger.v(Tag, "Send message for channel with action "+channel.getType().name(), true);

                            String latitude = String.valueOf(locationData.getLocation().getLatitude());
                            String longitude = String.valueOf(locationData.getLocation().getLongitude());
                            String description = isMessageSos ? "SOS" : "";

                            String message = SmsHelper.createMessage(context, channel, latitude, longitude, description,
                                    Commons.isHostingUser(context));
                            Logger.v(Tag, "Message:  " + message, false);

                            // With no destination phone given, the message goes to every
                            // configured SOS number, not just the first as in sendTestMessage. If
                            // none is set, the slot stays -1.
                            if(phonenumber.length() == 0) {

                                for (int j = 0; j < 3; j++) {
                                    String phone = pref.getString("sos_number" + (j + 1), "");
                                    if (phone.length() != 0) {

                                        if (!phone.contains("+"))
                                            phone = "+" + phone;

                                        SmsHelper.smsSendMessage(context, phone, message);
                                        res[i] = 1000;
                                    }
                                }
                            }else{
                                // phonenumber lives outside the loop, so the plus prefix added
                                // here stays for any later SMS channel in the same call.
                                if (!phonenumber.contains("+"))
                                    phonenumber = "+" + phonenumber;

                                SmsHelper.smsSendMessage(context, phonenumber, message);
                                res[i] = 1000;
                            }
                        }else {
                            Logger.v(Tag, "Channel with action " + channel.getType().name() + " not enabled. Send skipped", false);
                        }
                    }
                }
            }
        }else {
            Logger.v(Tag, "List of channel is null. Send failure", true);
        }
        // Anything unconfirmed, old or new, is written back and handed to the network-constrained
        // worker. An empty queue leaves storage untouched here.
        if(queue.size() != 0){
            ChannelViewModel.saveChannelQueue(context, queue);
            ChannelViewModel.setQueueWorker(context);
        }

        return res;
    }

    /**
     * Blocking HTTPS POST to WebApi.getParamPhpPath; action is the channel type name passed as
     * "act", and the text as "text". Credentials, IMEI, protocol version "1" and the current
     * locale are added on every call. Returns the raw server answer, which may be null or empty on
     * failure.
     */
    public static String sendMessage(Context context, String action, String message, String subject) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String username = pref.getString("pref_lgt_login", "");
        String password = pref.getString("pref_lgt_passwd", "");
        String imei = pref.getString("pref_imei", "");
        String pass_md5 = CustomTools.getMD5String(password);

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("passmd", pass_md5);
        params.put("imei", imei);
        params.put("v", "1");
        String lang = Commons.getCurrentLocale(context);
        params.put("lang", lang);
        params.put("act", action);
        params.put("text", message);
        if(subject != null)
            params.put("subj", subject);

        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }

    /**
     * Schedules one ChannelQueueWorker run that WorkManager starts only when a network is
     * connected. Cancelling the unique work "channelQueue" first means the KEEP policy finds no
     * pending request under that name. The new request is therefore enqueued in place of any
     * earlier one.
     */
    public static void setQueueWorker(Context context) {
        ChannelViewModel.getChannelQueue(context);
        WorkManager.getInstance(context).cancelAllWorkByTag("channelQueue");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest sendList = new OneTimeWorkRequest.Builder(ChannelQueueWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).cancelUniqueWork("channelQueue");
        WorkManager.getInstance(context).enqueueUniqueWork("channelQueue", ExistingWorkPolicy.KEEP, sendList);
    }

    /**
     * Cancels by tag; the request built in setQueueWorker is enqueued under the unique name
     * "channelQueue".
     */
    public static void cancelQueueWorker(Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("channelQueue");
    }

    /**
     * Serialised by Gson into the "channel_queue" preference. Each item holds the channel type and
     * the already-built message text, so a later retry needs no location data.
     */
    public static class QueueItem{
        private Channel.ChannelType type;
        private String message;

        public QueueItem(Channel.ChannelType type, String message) {
            this.type = type;
            this.message = message;
        }

        public Channel.ChannelType getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
