/*
 * Runs account and device requests against the tracking server on background AsyncTasks and hands
 * each result to the UI through a MutableLiveData field exposed by a getter. Most paths follow the
 * same order: a public method starts a task, the task calls a blocking static helper that posts
 * the stored login and the MD5 of the stored password, and the response is set or posted to
 * LiveData. getTrackerState also scans the returned device list for the IMEI saved in preferences
 * and records the server's creation time for a test device. Country data is cached in the default
 * SharedPreferences along with the time it was fetched.
 */
package com.app.lgtlogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.lgtregistration.AsyncTaskComplete;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.customtools.Country;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceViewModel  extends AndroidViewModel {

    private final String Tag = this.getClass().getName();
    private MutableLiveData<String> addDeviceResult = new MutableLiveData<>();
    private MutableLiveData<DeviceState> testTrackerState = new MutableLiveData<>();
    private MutableLiveData<String> payData = new MutableLiveData<>();
    private MutableLiveData<String> balances = new MutableLiveData<>();
    private MutableLiveData<Intent> recevierAction = new MutableLiveData<>();
    private MutableLiveData<Boolean> validImeiState = new MutableLiveData<>();
    private MutableLiveData<Boolean> mapVisible = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Country>> countryList = new MutableLiveData<>();
    private MutableLiveData<String> checkImei = new MutableLiveData<>();

    /**
     * Codes carried in DeviceState.result: OK means the stored IMEI was found with test mode 1,
     * FAIL means no usable "ok" response, and EPSENT means the list came back but no entry matched
     * in test mode.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_EPSENT = 3;
    /**
     * Preference key under which the raw country response is saved whenever the server reports
     * code 1000.
     */
    public static final String COUNTRY_LIST = "country_list";


    public MutableLiveData<String> getAddDeviceResult() {
        return addDeviceResult;
    }

    public MutableLiveData<DeviceState> getTestTrackerState() {
        return testTrackerState;
    }

    public MutableLiveData<String> getPayData() {
        return payData;
    }

    public DeviceViewModel(Application application) {
        super(application);
    }

    /**
     * The model value is always sent as 262. The server response reaches observers of
     * addDeviceResult through onPostExecute.
     */
    public void regDevice(Context context, String imei, String name, int testdevice) {
        int model = 262;
        new CreateTrackerTask(context, imei, model, name, testdevice).execute();
    }

    public MutableLiveData<String> getBalances() {
        return balances;
    }

    /**
     * Blocking HTTPS post, so it must be called off the main thread, as CreateTrackerTask does.
     * Missing preferences are sent as an empty login and the hash of an empty password, and no
     * local check is made first.
     */
    public static String addTracker(Context context, String operimei, int model, String name, int testdevice) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String login = prefs.getString("pref_lgt_login", "");
        String password = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));
        Map<String, String> postParamsCont = new HashMap<String, String>();
        postParamsCont.put("username", login);
        postParamsCont.put("passmd", password);
        postParamsCont.put("v", "1");
        postParamsCont.put("act", "tracker_add");
        postParamsCont.put("imei", operimei);
        postParamsCont.put("model", String.valueOf(model));
        postParamsCont.put("name", name);
        postParamsCont.put("testdevice", String.valueOf(testdevice));
        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), postParamsCont);
    }

    /**
     * Worked example: if Data holds two entries and the second has the stored IMEI with testdev
     * "1", the state is (OK, true). With testdev "0" it is (EPSENT, false). An empty response or a
     * result other than "ok" gives (FAIL, false).
     */
    public void getTrackerState() {
        new AsyncTask<Void, Void, Void>() {

            private SharedPreferences preferences;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Preferences are loaded in onPreExecute, before doInBackground starts, so the
                // background loop can read pref_imei from them.
                preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
            }

            @Override
            protected Void doInBackground(Void... params) {
                int result = RESULT_FAIL;
                boolean isTest = false;
                Logger.v(Tag, "Get devices list from server", false);
                String resultrequest = getDevicesList(getApplication().getApplicationContext());
                if(resultrequest != null && resultrequest.length() != 0){
                    try {
                        JSONObject obj = new JSONObject(resultrequest);
                        // If the "result" key is missing, getString throws a JSONException, which
                        // is caught below, and the state stays FAIL.
                        if(obj.getString("result").equalsIgnoreCase("ok")){
                            JSONArray array = obj.getJSONArray("Data");
                            // device not found in the list
                            result = RESULT_EPSENT;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject trackerjObject = array.getJSONObject(i);
                                if(trackerjObject != null && !trackerjObject.isNull("imei")){
                                    String trackerimei = trackerjObject.getString("imei");
                                    // Matching uses exact, case-sensitive equality with the IMEI
                                    // saved under pref_imei.
                                    if(trackerimei.equals(preferences.getString("pref_imei", ""))){
                                        Logger.v(Tag, "Device " + trackerimei +" was found.", false);
                                        if(!trackerjObject.isNull("testdev")){
                                            String testdev = trackerjObject.getString("testdev");
                                            if(testdev != null && testdev.length() != 0){
                                                try{
                                                    int runmode = Integer.parseInt(testdev);
                                                    // A matching entry that is not in test mode is
                                                    // skipped, and the loop keeps looking for another
                                                    // entry with the same IMEI.
                                                    if(runmode != 1){
                                                        continue;
                                                    }
                                                    result = RESULT_EPSENT;
                                                    isTest = true;
                                                    // Zero means no date is stored, so the creation time
                                                    // is written only once and later calls keep the
                                                    // first value.
                                                    if(preferences.getLong("test_tracker_created", 0) == 0){
                                                        //save date for run test version
                                                        Logger.v(Tag, "Test date value is 0. Set from request for device.", false);
                                                        if(!trackerjObject.isNull("dt")){
                                                            String createInfo = trackerjObject.getString("dt");
                                                            // The pattern is parsed in the device's default time
                                                            // zone, and the stored value is epoch milliseconds.
                                                            // A malformed "dt" is only logged and leaves the
                                                            // preference at 0.
                                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            try {
                                                                long testdate = format.parse(createInfo).getTime();
                                                                preferences.edit().putLong("test_tracker_created", testdate).commit();
                                                                Logger.v(Tag, "Test date set to " + testdate, false);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    // Setting OK and breaking ends the scan at the first
                                                    // matching test-mode entry.
                                                    result = RESULT_OK;
                                                    break;
                                                }catch(NumberFormatException e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // postValue is needed because this runs on the background thread. The state is
                // posted on every path, including failures.
                testTrackerState.postValue(new DeviceState(result, isTest));
                return null;
            }
        }.execute();
    }

    /**
     * Inner, non-static holder pairing one of the RESULT_* codes with the test-mode flag found for
     * the stored IMEI.
     */
    public class DeviceState{
        public int result;
        public boolean isTest;

        public DeviceState(int result, boolean isTest) {
            this.result = result;
            this.isTest = isTest;
        }
    }

    /**
     * Holds the caller's Context for the duration of the request. The result is delivered with
     * setValue in onPostExecute, which runs on the main thread, so observers may receive null when
     * the request yields no response.
     */
    private class CreateTrackerTask extends AsyncTask<Void,Void, String> {

        private String addResult;
        private int model;
        private String name;
        private int testdevice;
        private Context context;
        private String imei;

        public CreateTrackerTask(Context context, String imei, int model, String name, int testdevice){
            this.context = context;
            this.model = model;
            this.name = name;
            this.testdevice = testdevice;
            this.imei = imei;
        }

        @Override
        protected String doInBackground(Void... params) {
            Logger.i(Tag, "Save tracker task started", true);
            addResult = addTracker(context, imei, model, name, testdevice);
            return addResult;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logger.i(Tag, "Save tracker task result: " + result, true);
            addDeviceResult.setValue(result);
        }
    }

    /**
     * Unlike the other helpers, this one uses the device-view endpoint with protocol version 3 and
     * an app marker, and sends no IMEI. The caller filters the response itself.
     */
    private static String getDevicesList(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String login = prefs.getString("pref_lgt_login", "");
        String password = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));

        Map<String, String> postParamsCont = new HashMap<String, String>();
        postParamsCont.put("username", login);
        postParamsCont.put("passmd", password);
        postParamsCont.put("v", "3");
        postParamsCont.put("app", "mda");
        return HttpTools.get_https_post_response(context, WebApi.getViewDevicePhpPath(context), postParamsCont);
    }

    /**
     * The IMEI and locale are captured in the constructor, on the thread that creates the task,
     * and not when the request runs.
     */
    private class PayTrackerTask extends AsyncTask<Void, Void, Void> {

        private SharedPreferences preferences;
        private String imei, lang;
        private Context context;

        public PayTrackerTask(Context context){
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            imei = preferences.getString("pref_imei", "");
            lang = Connection.getCurrentLocale(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String result = setPayTracker(context, imei, lang);
            // Whatever setPayTracker returns, including null, is posted without being checked, and
            // the caller interprets it.
            payData.postValue(result);
            return null;
        }
    }

    public void setPaymentTracker(Context context){
        new PayTrackerTask(context).execute();
    }

    /**
     * Asks the server to enable the tracker as a paid one (notfree is 1) for the given IMEI,
     * passing the language code. This is a blocking call, so it must run off the main thread.
     */
    public static String setPayTracker(Context context, String operimei, String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String login = prefs.getString("pref_lgt_login", "");
        String password = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));
        Map<String, String> postParamsCont = new HashMap<String, String>();
        postParamsCont.put("username", login);
        postParamsCont.put("passmd", password);
        postParamsCont.put("v", "1");
        postParamsCont.put("act", "tracker_enable");
        postParamsCont.put("imei", operimei);
        postParamsCont.put("notfree", "1");
        postParamsCont.put("lang", lang);
        String result = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), postParamsCont);
        return result;
    }

    /**
     * The login and password passed in go to Connection.TaskAccountInfo, together with a fixed
     * "ru" language and the stored IMEI. The task's result string is set into balances.
     */
    public void loadAccountBalance(String login, String password){
        getApplication().getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        String lastReqLogin = preferences.getString("last_req_" + preferences.getString("pref_lgt_login", ""), "");
        Connection.Account account = null;
        if(lastReqLogin != null && lastReqLogin.length() != 0){
            Gson gson = new Gson();
            account = gson.fromJson(lastReqLogin, Connection.Account.class);
        }
        // Without a network connection no request is made, and balances receives an empty string
        // so that observers still get a value.
        if(CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)){
            Connection.TaskAccountInfo task = new Connection.TaskAccountInfo(getApplication().getApplicationContext());
            task.delegate = new CheckLoginTaskComplete() {

                @Override
                public void checkLoginProcessFinish(String result) {
                    balances.setValue(result);
                }
            };
            task.execute(login, password, "ru", preferences.getString("pref_imei", ""));
        }else{
            balances.setValue("");
        }
    }

    public MutableLiveData<Intent> getRecevierAction() {
        return recevierAction;
    }

    public MutableLiveData<Boolean> getValidImeiState() {
        return validImeiState;
    }

    public MutableLiveData<Boolean> getMapVisible() {
        return mapVisible;
    }

    public MutableLiveData<ArrayList<Country>> getCountryList() {
        return countryList;
    }

    /**
     * The hosting flag is only forwarded to Country.getCountry. The loaded list arrives through
     * countryList.
     */
    public void loadCountries(boolean hosting) {
        new GetCountryTask(hosting).execute();
    }


    private class GetCountryTask extends AsyncTask<Void, Void, Void> {

        private boolean hosting;

        public GetCountryTask(boolean hosting){
            this.hosting = hosting;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocking request, using the current locale, made on the task's background thread.
            String result = Country.getCountry(getApplication().getApplicationContext(), Connection.getCurrentLocale(getApplication().getApplicationContext()), hosting);
            Logger.d(Tag, "Get country list request result: " + result, false);
            int errorCode = Country.getRequestResult(result);
            // Only error code 1000 counts as success. Any other code posts nothing, so countryList
            // keeps its previous value.
            if(errorCode == 1000){
                ArrayList<Country> countries = Country.getAllCountryFromJson(result);
                String currentCode = Country.getCurrentCountry(result);
                if(countries != null){
                    // Marks the first country whose code equals the server's current country. No
                    // entry is marked when the code is empty or has no match.
                    if(currentCode != null && currentCode.length() != 0){
                        for (Country country : countries) {
                            if(country.getCode().equals(currentCode)){
                                country.setCurrent(true);
                                break;
                            }
                        }
                    }
                    countryList.postValue(countries);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                    // The cache time is updated only when the list parsed successfully.
                    preferences.edit().putLong("country_cache_time", System.currentTimeMillis()).commit();
                    Logger.v(Tag, "Load currency from server completed. Result: " + errorCode + " size: " + countries.size(), false);
                }else{
                    Logger.v(Tag, "Load currency from server completed. Result: " + errorCode + " List is null", false);
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                // The raw response is saved under COUNTRY_LIST whenever the code is 1000, even if
                // the list parsed to null.
                preferences.edit().putString(COUNTRY_LIST, result).commit();
            }else{
                Logger.v(Tag, "Load currency from server completed. Result: " + errorCode, false);
            }
            return null;
        }
    }

    public MutableLiveData<String> getCheckImei() {
        return checkImei;
    }

    /**
     * Value placed in checkImei when no network connection is available, so observers can tell
     * that no request was made.
     */
    public static final String NO_INTERNER_REQUEST = "1";

    /**
     * A non-empty result is passed straight to checkImei without any request. Only an empty result
     * starts a server check, and only when a network connection is available.
     */
    public void checkImei(Activity context, String imei, String result){
        if(result.length() == 0){
            if(CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)){
                Connection.TaskAddDevice handler = new Connection.TaskAddDevice(context, context);
                handler.delegate = new AsyncTaskComplete() {

                    @Override
                    public void processFinish(String result) {
                        checkImei.setValue(result);
                    }
                };
                // An empty IMEI starts no request, and checkImei receives no value in that case.
                if(!imei.equals("") ){
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                    // Unlike the static helpers, this passes the stored password as is rather than
                    // its MD5 hash. The trailing arguments are "1" and "check".
                    handler.execute(preferences.getString("pref_lgt_login", ""), preferences.getString("pref_lgt_passwd", ""), imei, "1", "check");
                }
            }else{
                checkImei.setValue(NO_INTERNER_REQUEST);
            }
        }else{
            checkImei.setValue(result);
        }
    }
}
