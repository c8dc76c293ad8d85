/*
 * Loads and saves, through the app's HTTPS parameter endpoint, the list of user names that the
 * tracker identified by imei is shared with, and exposes it to the UI as LiveData. Construction
 * starts a background fetch that posts the parsed list to friendRequestData after setting the
 * status code in result, so result is current by the time the list observer runs. When a fetch is
 * not OK, the last good raw response, cached in default SharedPreferences under imei + "_friends",
 * is parsed instead. uploadFriends sends the names flagged visible in the current list and posts
 * the server reply to upload.
 */
package com.app.rtt.settings.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.settings.ShareSettingsActivity;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSettingsViewModel extends AndroidViewModel {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR  = 1;
    public static final int RESULT_EMPTY  = 2;
    public static final int RESULT_NO_CONNECTION  = 3;
    /**
     * Means the shown list came from the cached response rather than from the network.
     */
    public static final int RESULT_BUFFER_READ  = 4;

    private MutableLiveData<ArrayList<ShareSettingsActivity.Friend>> friendRequestData;
    private MutableLiveData<String> upload;
    private String imei = "";
    /**
     * Reset to RESULT_OK at the start of every load, then overwritten by the load task and by
     * parseFriends.
     */
    private int result = RESULT_OK;
    private final String Tag = "TrackerFriendViewModel";

    /**
     * Loading starts immediately, so the list arrives shortly after construction. Build instances
     * through ShareSettingsViewModelFactory so that the imei reaches this constructor.
     */
    public ShareSettingsViewModel(@NonNull Application application, String imei) {
        super(application);
        this.friendRequestData = new MutableLiveData<>();
        this.upload = new MutableLiveData<>();
        this.imei = imei;
        loadData();
    }

    private void loadData() {
        new GetFriendTask().execute();
    }

    public MutableLiveData<ArrayList<ShareSettingsActivity.Friend>> getFriendsData() {
        return friendRequestData;
    }

    public int getResult() {
        return result;
    }

    public MutableLiveData<String> getUploadResult() {
        return upload;
    }

    public void reload() {
        loadData();
    }

    /**
     * Posts the stored login and the MD5 hash of the stored password with act friend_tracker_get.
     * Without a context it returns null, which parseFriends reports as RESULT_EMPTY.
     */
    public static String getFriendByTrack(Context context, String imei, String act_lng) {
        String response = null;
        Map<String, String> map;
        SharedPreferences snrPreferences;

        if (context != null) {
            snrPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String username = snrPreferences.getString("pref_lgt_login", "");
            String passwdmd =
                    CustomTools.getMD5String(snrPreferences.getString("pref_lgt_passwd", ""));
            map = new HashMap<>();
            map.put("username", username);
            map.put("passmd", passwdmd);
            map.put("v", "1");
            map.put("act", "friend_tracker_get");
            map.put("imei", imei);
            map.put("lang", act_lng);
            response = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), map);
        }

        return response;
    }

    public void uploadFriends() {
        new UploadFriendsTask().execute();
    }

    private class UploadFriendsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            String result = "0";
            ShareSettingsActivity.Friend friend;
            String rawString = "";
            // A list that is missing or empty posts "0" without contacting the server.
            if(friendRequestData.getValue() == null || friendRequestData.getValue().size() == 0){
                upload.postValue(result);
                return null;
            }
            Logger.i(Tag, "Changing tracker friends", true);
            for (Iterator<ShareSettingsActivity.Friend> i = friendRequestData.getValue().iterator();
                 i.hasNext(); ) {
                friend = i.next();
                // Builds a comma-joined list of the visible names. For example, visible a, hidden
                // b and visible c give "a,c", because a comma is added only before a visible name
                // that follows an earlier one.
                if (friend.isVisible() && rawString.length() > 0) {
                    rawString += ",";
                }
                if (friend.isVisible()) {
                    rawString += friend.getName();
                }
            }
            // The language is fixed to "ru", the same value the load uses.
            result = setFriendByTrack(getApplication().getApplicationContext(),
                    imei, rawString, "ru");
            Logger.i(Tag, "result: " + result, true);
            upload.postValue(result);
            return null;
        }
    }

    private class GetFriendTask extends AsyncTask<Void, Void, Void> {

        private SharedPreferences preferences;

        public GetFriendTask() {
            preferences =
                    PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Clears any status left by an earlier load, so a fresh success reports RESULT_OK.
            result = RESULT_OK;
            ArrayList<ShareSettingsActivity.Friend> buffer;
            ArrayList<ShareSettingsActivity.Friend> buffer_edit;
            String response = "";
            Logger.i(Tag, "Get friends task started", true);
            buffer = new ArrayList<>();
            buffer_edit = new ArrayList<>();
            if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
                response = getFriendByTrack(getApplication().getApplicationContext(), imei, "ru");
                Logger.i(Tag, "Get friends task complete. Result: " + response, true);
                // parseFriends may lower result to RESULT_EMPTY or RESULT_ERROR even when the
                // network was reachable.
                buffer = parseFriends(response, buffer_edit);
            }
            else {
                response = "";
                result = RESULT_NO_CONNECTION;
            }
            // Both network failure and a bad response fall back to the cache. Parsing the cached
            // text can set result to RESULT_EMPTY or RESULT_ERROR again, replacing
            // RESULT_BUFFER_READ.
            if (result != RESULT_OK) {
                // fall back to the last successfully loaded list
                String data;
                data =
                        preferences.getString(imei + "_friends",
                                "");
                // With no cached text, the list from the failed attempt is kept and the failure
                // code stays. That list is empty after no connection or a bad status.
                if (data.length() != 0) {
                    result = RESULT_BUFFER_READ;
                    buffer = parseFriends(data, buffer_edit);
                }
            }
            else {
                // Only OK responses are cached, including ones whose data is empty. commit writes
                // synchronously, which this background thread can afford.
                preferences.edit().
                        putString(imei + "_friends", response).commit();
            }
            friendRequestData.postValue(buffer);
            return null;
        }

        /**
         * Expects text such as [{"result":1000,"data":{"alice":1,"bob":0}}], which yields
         * Friend("alice", true) and Friend("bob", false). The same entries are also appended to
         * buffer_edit as separate objects.
         */
        private ArrayList<ShareSettingsActivity.Friend> parseFriends(String result,
                                                                     ArrayList<ShareSettingsActivity.Friend> buffer_edit) {
            JSONArray ar;
            JSONArray json_loader = null;
            ArrayList<ShareSettingsActivity.Friend> buffer = new ArrayList<>();
            JSONObject jobj;
            if (result == null || result.length() == 0) {
                ShareSettingsViewModel.this.result = RESULT_EMPTY;
                return buffer;
            }
            try {
                ar = new JSONArray(result);
                jobj = ar.getJSONObject(0);
                int status = jobj.getInt("result");
                if (status == 1000) {
                    // An empty data value arrives as the array "[]" rather than an object, and
                    // getJSONObject would throw on it. The check skips it, which leaves an empty
                    // list with result still OK.
                    if (!(jobj.get("data").toString().equals("[]"))) {
                        json_loader = jobj.getJSONObject("data").names();
                    }
                    if(json_loader != null) {
                        for (int i = 0; i < json_loader.length(); i++) {
                            // The flag is true only when the value under the key is exactly 1, so
                            // 0 or 2 both give false.
                            buffer.add(new ShareSettingsActivity.Friend(json_loader.getString(i),
                                    jobj.getJSONObject("data").getInt(json_loader.getString(i)) == 1));
                            buffer_edit.add(new ShareSettingsActivity.Friend(json_loader.getString(i),
                                    jobj.getJSONObject("data").getInt(json_loader.getString(i)) == 1));
                        }
                    }
                } else {
                    Logger.i(Tag, "Get friends task error loading. request code: " + status, true);
                    ShareSettingsViewModel.this.result = RESULT_ERROR;
                }
            } catch (JSONException e) {
                Logger.e(Tag, "Json error: " + e.getMessage(), true);
                e.printStackTrace();
                // Entries added before the exception stay in the returned list, so a partly parsed
                // response can still be shown with RESULT_ERROR.
                ShareSettingsViewModel.this.result = RESULT_ERROR;
            }

            return buffer;
        }
    }

    /**
     * Mirrors getFriendByTrack with act friend_tracker_set and the comma-joined names in users. It
     * has no context check and returns the raw server reply.
     */
    public static String setFriendByTrack(Context context, String imei, String trackers, String act_lng) {
        HashMap<String, String> map;
        SharedPreferences snrPreferences;

        snrPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String username = snrPreferences.getString("pref_lgt_login", "");
        String passwdmd =
                CustomTools.getMD5String(snrPreferences.getString("pref_lgt_passwd", ""));
        map = new HashMap<>();

        map.put("username", username);
        map.put("passmd", passwdmd);
        map.put("v", "1");
        map.put("act", "friend_tracker_set");
        map.put("imei", imei);
        map.put("users", trackers);
        map.put("lang", act_lng);

        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), map);
    }

    /**
     * Carries the imei that the default provider cannot pass to the constructor.
     */
    public static class ShareSettingsViewModelFactory implements ViewModelProvider.Factory {
        private Application mApplication;
        private String imei;

        public ShareSettingsViewModelFactory(Application application, String imei){
            this.mApplication = application;
            this.imei = imei;
        }

        /**
         * Returns a ShareSettingsViewModel whatever modelClass is requested; the cast is
         * unchecked.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareSettingsViewModel(mApplication, imei);
        }
    }
}
