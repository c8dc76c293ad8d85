/*
 * Static server helpers that share no state. ConnetToLGT reads credentials from default shared
 * preferences on each call and posts them, with the link parameters, as a form to the web API
 * address. isLinkCorrect classifies plain-text replies. TranslateServerAnswer turns a JSON result
 * code into a localized error message.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection
{
    public static String ConnetToLGT(Context context, String link, String action, String link_name, String link_pass, String date_start, String date_stop, String time_start, String time_stop)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String imei = settings.getString("pref_imei", "");

        String login = settings.getString("pref_lgt_login", "");
        String password = settings.getString("pref_lgt_passwd", "");
        // Only the MD5 hash of the stored password goes into the request, under "passmd"; the
        // plain value is not put in the map.
        String passwd = CustomTools.getMD5String(password);

        // All eleven parameters are sent as given, so empty strings from missing preferences reach
        // the server unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("login", login);
        map.put("passmd", passwd);
        map.put("imei", imei);

        map.put("link", link);
        map.put("action", action);

        map.put("linkname", link_name);
        map.put("linkpass", link_pass);
        map.put("datestart", date_start);
        map.put("datestop", date_stop);
        map.put("timestart", time_start);
        map.put("timestop", time_stop);

        String link_php = WebApi.getLinkPhpPath(context);

         return HttpTools.get_https_post_response(context, link_php, map);
    }

    public static boolean isLinkCorrect(String link)
    {
        // The reply has to be non-null, and case is ignored. Only "ok" and "delete ok" give true,
        // so these four error strings return false, just as any unrecognised text does below.
        if (   link.equalsIgnoreCase("error 1001")
            || link.equalsIgnoreCase("error 1002")
            || link.equalsIgnoreCase("error 1003")
            || link.equalsIgnoreCase("error 1004")
            )
        {
            return false;
        }

        if (   link.equalsIgnoreCase("ok")
            || link.equalsIgnoreCase("delete ok")
            )
        {
            return true;
        }

        return false;
    }

    // Преобразуем ответ от сервера
    public static String TranslateServerAnswer(Context context, String result)
    {
        String return_text = "";

        // Text that does not parse as a JSON object leaves json null, and the method returns an
        // empty string.
        JSONObject json = null;
        try
        {
            json = new JSONObject(result);
        }
        catch(JSONException e)
        {

        }

        if(json != null)
        {
            String old_id = "";
            try
            {
                // A missing "result" key is caught here and leaves old_id empty, which matches no
                // code.
                old_id = json.getString("result");

            }
            catch (JSONException e)
            {

            }

            // Codes "001" to "008" map to the resource strings ending in 1001 to 1008; for
            // example, {"result":"003"} returns the text of pref_link_lgt_error_1003. The codes
            // are distinct, so at most one branch assigns, and unknown codes keep the empty
            // default.
            if(old_id.equalsIgnoreCase("001"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1001);
            }

            if(old_id.equalsIgnoreCase("002"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1002);
            }

            if(old_id.equalsIgnoreCase("003"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1003);
            }

            if(old_id.equalsIgnoreCase("004"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1004);
            }

            if(old_id.equalsIgnoreCase("005"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1005);
            }

            if(old_id.equalsIgnoreCase("006"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1006);
            }

            if(old_id.equalsIgnoreCase("007"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1007);
            }

            if(old_id.equalsIgnoreCase("008"))
            {
                return_text = context.getString(R.string.pref_link_lgt_error_1008);
            }
        }

        return return_text;
    }
}
