/*
 * Performs the two password-reset requests on AsyncTask background threads and reports each
 * outcome through a single LiveData. Each public call builds a parameter map, posts it over HTTPS
 * to the WebApi parameter script, and wraps the raw reply. A null or empty reply becomes an
 * ErrorRequest, anything else a CompleteRequest. Both kinds are tagged with ACTION_GET_CODE or
 * ACTION_SET_PASSWORD so the observer can tell them apart.
 */
package com.app.restorepass;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class RestoreViewModel extends AndroidViewModel {
    /**
     * Shared by both actions and holding only the latest value, so overlapping requests overwrite
     * each other's result.
     */
    private MutableLiveData<RequestResult> request;
    private String Tag = getClass().getName();
    public static final int ACTION_GET_CODE = 1;
    public static final int ACTION_SET_PASSWORD = 2;
    private Context context;

    public RestoreViewModel(Application application) {
        super(application);
        request = new MutableLiveData<>();
        // The application context outlives the activity, so background tasks never hold the
        // screen.
        context = getApplication().getApplicationContext();
    }

    public void getRequestCode(String name, String address) {
        Logger.v(Tag, "Get password code", false);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... arg0) {
                String res = getCode(name, address);
                if ((res == null) || (res.length() == 0)) {
                    Logger.v(Tag, "Get code request answer: null", false);
                    // postValue is required because doInBackground runs off the main thread; the
                    // observer receives it on the main thread.
                    request.postValue(new ErrorRequest(ACTION_GET_CODE, ""));
                } else {
                    Logger.v(Tag, "Get code request answer: " + res, false);
                    request.postValue(new CompleteRequest(ACTION_GET_CODE, res));
                }
                return null;
            }
        };
        task.execute();
    }

    public MutableLiveData<RequestResult> getRequest() {
        return request;
    }

    private String getCode(String name, String address) {
        String result = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String user = preferences.getString("pref_lgt_login", "");
        String pass = CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", ""));
        Map<String, String> parameters = new HashMap<>();
        // Both requests use the same act value; the code request adds mod, getusername and
        // hostname, while the password request sends tpassd, p and passwd instead.
        parameters.put("act", "getpass");
        parameters.put("v", "1");
        parameters.put("mod", "1");
        parameters.put("getusername", name);
        parameters.put("hostname", address);
        parameters.put("lang", Connection.getCurrentLocale(context));
        // Whatever this returns is passed up unchanged; the caller treats only null or empty as
        // failure.
        result = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), parameters);
        return result;
    }

    public void changePassword(String code, String answer, String newpass, String address) {
        Logger.v(Tag, "Set new password", false);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... arg0) {
                String res = setPassword(code, answer, newpass, address);
                if ((res == null) || (res.length() == 0)) {
                    Logger.v(Tag, "Set password request answer: null", false);
                    request.postValue(new ErrorRequest(ACTION_SET_PASSWORD, ""));
                } else {
                    Logger.v(Tag, "Set password request answer: " + res, false);
                    // res is the raw reply body; the activity parses it as a JSON array.
                    request.postValue(new CompleteRequest(ACTION_SET_PASSWORD, res));
                }
                return null;
            }
        };
        task.execute();
    }

    private String setPassword(String code, String answer, String newpass, String address) {
        String result = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String user = preferences.getString("pref_lgt_login", "");
        String pass = CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", ""));
        Map<String, String> parameters = new HashMap<>();
        parameters.put("act", "getpass");
        parameters.put("v", "1");
        parameters.put("tpassd", code);
        parameters.put("p", answer);
        parameters.put("passwd", newpass);
        parameters.put("hostname", address);
        parameters.put("lang", Connection.getCurrentLocale(context));
        result = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), parameters);
        return result;
    }

    /**
     * Base result carrying the action constant and the raw reply; the subclass type signals
     * success or failure, and data is "" for errors.
     */
    public class RequestResult {
        public int action;
        public String data;

        public RequestResult(int action, String data) {
            this.action = action;
            this.data = data;
        }
    }

    /**
     * Inner, non-static classes, so every instance is tied to this ViewModel instance.
     */
    public class CompleteRequest extends RequestResult {
        public CompleteRequest(int action, String data) {
            super(action, data);
        }
    }

    public class ErrorRequest extends RequestResult {
        public ErrorRequest(int action, String data) {
            super(action, data);
        }
    }
}
