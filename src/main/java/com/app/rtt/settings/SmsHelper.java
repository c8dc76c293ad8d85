/*
 * Builds the text of location messages from a Channel's message settings: coordinates rounded to
 * six decimals, an optional map link and an optional custom text, ordered by the channel's message
 * position. Each builder exists as an instance method, which uses the constructor's context and
 * hosting flag, and as a static method that takes them as arguments; the paired link and code
 * helpers contain the same logic. The hosting flag chooses between an encoded-path link and a
 * query-string link under WebApi's HTTPS domain. The overloads without a Channel, and
 * smsSendMessage, only log that SMS is unavailable.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.settings.extrimchannels.Channel;
import com.app.rtt.settings.extrimchannels.ChannelMessage;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SmsHelper{

    private final static String Tag= "RTT_SmsHelper";
    private Context context;
    private SharedPreferences settings;
    private String local_master = "";
    private boolean isHosting = false;

    public SmsHelper(Context context, boolean _isHosting)
    {
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        isHosting = _isHosting;
        local_master = "";
    }

    //Format message
    public String createMessage(String str_lat, String str_lon, String prefix){

        // Returns an empty string without building anything.
        Logger.i(Tag, "SMS not available for market version", true);
        return "";
    }

    public String createMessage(Channel channel, String str_lat, String str_lon, String prefix){

        // RoundingMode.UP rounds away from zero, so "12.3456781" becomes 12.345679 and
        // "-1.0000001" becomes -1.000001. A non-numeric string throws NumberFormatException.
        double lat = new BigDecimal(str_lat).setScale(6, RoundingMode.UP).doubleValue();
        double lon = new BigDecimal(str_lon).setScale(6, RoundingMode.UP).doubleValue();
        ChannelMessage channelMessage = channel.getMessage();

        String message = "";
        int position = 0;
        String text_message = "";
        String coord = "";
        String map = "";
        if(channelMessage.isCoordsEnabled())
            coord = " " + String.valueOf(lat)+","+String.valueOf(lon);
        if(channelMessage.isMapEnabled()) {

            int map_code = channelMessage.getMapType();
            // Values above 2 are capped at 2; negative values pass through as they are and get the
            // helpers' default code.
            if(map_code > 2) map_code = 2;
            String coords = String.valueOf(lat) + "," + String.valueOf(lon);

            if(isHosting)
                map = " " + createMMapsLink(coords,		String.valueOf(map_code));
            else
                map = " " + createLGTLink(coords,		String.valueOf(map_code));
        }

        if(channelMessage.isCustomTextEnabled()) {
            text_message = channelMessage.getMessage();

            // An empty custom text gets no leading space, so it adds nothing to the message.
            if(!text_message.equals(""))
                text_message = " " + text_message;

            // Read only when custom text is enabled; otherwise position stays 0.
            position = channelMessage.getMessagePosition();
        }

        // Position 0 puts the text before the coordinates and map, position 1 puts it after them,
        // and any other value leaves message empty. For example, prefix "SOS", text "help",
        // coordinates enabled, map disabled and position 1 give "SOS 55.5,37.25 help".
        if(position == 0) { message = prefix + text_message + coord + map;
        } else if(position == 1) { message = prefix + coord + map + text_message;
        }

        Logger.i(Tag, message, false);

        return message;
    }

    /**
     * Same steps as the instance overload, but the hosting flag and context come from the
     * arguments and the static link helpers are used.
     */
    public static String createMessage(Context context, Channel channel, String str_lat, String str_lon, String prefix, boolean isHosting){

            double lat = new BigDecimal(str_lat).setScale(6, RoundingMode.UP).doubleValue();
            double lon = new BigDecimal(str_lon).setScale(6, RoundingMode.UP).doubleValue();
            ChannelMessage channelMessage = channel.getMessage();

            String message = "";
            int position = 0;
            String text_message = "";
            String coord = "";
            String map = "";
            if(channelMessage.isCoordsEnabled())
                coord = " " + String.valueOf(lat)+","+String.valueOf(lon);
            if(channelMessage.isMapEnabled()) {

                int map_code = channelMessage.getMapType();
                if(map_code > 2) map_code = 2;
                String coords = String.valueOf(lat) + "," + String.valueOf(lon);

                if(isHosting)
                    map = " " + createMapsLink(coords,		String.valueOf(map_code));
                else
                    map = " " + createLgtLink(context, coords,		String.valueOf(map_code));
            }

            if(channelMessage.isCustomTextEnabled()) {
                text_message = channelMessage.getMessage();

                if(!text_message.equals(""))
                    text_message = " " + text_message;

                position = channelMessage.getMessagePosition();
            }

            if(position == 0) { message = prefix + text_message + coord + map;
            } else if(position == 1) { message = prefix + coord + map + text_message;
            }

            Logger.i(Tag, message, false);

        return message;
    }

    public String createMMapsLink (String _coords, String m_code){

        // The code from GetMapCode and the fixed "16r" come before the encoded coordinates.
        String url = "http://mmaps.net/"+GetMapCode(m_code)+"16r";
        // Commas become "c", dots "d" and minus signs "m", so "55.5,-37.25" becomes "55d5cm37d25".
        // The encoded pair is written twice, joined by "~", before ".html".
        String coords=_coords.replace(",","c");
        coords=coords.replaceAll("\\.","d");
        coords=coords.replaceAll("-","m");
        url = url +coords+"~"+coords+".html";
        return url;
    }

    public static String createMapsLink (String _coords, String m_code){

        String url = "http://mmaps.net/"+getMapCode(m_code)+"16r";
        String coords=_coords.replace(",","c");
        coords=coords.replaceAll("\\.","d");
        coords=coords.replaceAll("-","m");
        url = url +coords+"~"+coords+".html";
        return url;
    }

    private String GetMapCode(String m_name){
        // "0", "1" and "2" each map to their own code, and any other string, e.g. "-1", returns
        // the default, which equals the result for "0".
        String res="ya";
        if(m_name.equals("0"))res="ya";
        if(m_name.equals("1"))res="g";
        if(m_name.equals("2"))res="o";
        return res;
    }

    public static String getMapCode(String m_name){
        String res="ya";
        if(m_name.equals("0"))res="ya";
        if(m_name.equals("1"))res="g";
        if(m_name.equals("2"))res="o";
        return res;
    }

    /**
     * Static overload that logs and returns the fixed text "message_text" instead of an empty
     * string; settings and hosting are not read.
     */
    public static String createMessage(String str_lat, String str_lon, String prefix, SharedPreferences settings, boolean hosting){

        Logger.i(Tag, "SMS not available for market version", true);
        return "message_text";
    }

    /**
     * Only logs; no message is sent.
     */
    public static void smsSendMessage(Context context, String phone_number, String message){
        Logger.i(Tag, "SMS not available for market version", true);
    }


    public String createLGTLink(String _coords, String m_code) {

        // url first holds the map code and is then replaced by the domain path, so the code
        // survives only inside url_t.
        String url = GetLGTMapCode(m_code);
        String url_z ="&z=16";
        String url_t ="&t="+url;
        url = WebApi.getHttpsDomainPath(context);
        // The result is the domain path plus "/default.php?ch=maps&coo=", then the raw coordinates
        // with their comma, "&z=16", and "&t=" with the code. For example, coordinates
        // "55.5,37.25" and code "1" end in "coo=55.5,37.25&z=16&t=ggl".
        url = url +"/default.php?ch=maps&coo="+
                _coords+
                url_z+
                url_t;
        return url;
    }

    public static String createLgtLink(Context context, String _coords, String m_code) {

        String url = getLGTMapCode(m_code);
        String url_z ="&z=16";
        String url_t ="&t="+url;
        url = WebApi.getHttpsDomainPath(context);
        url = url +"/default.php?ch=maps&coo="+
                _coords+
                url_z+
                url_t;
        return url;
    }

    private String GetLGTMapCode(String m_name){
        // Same pattern as GetMapCode: unknown values fall back to the result for "0".
        String res="yndx";
        if(m_name.equals("0"))res="yndx";
        if(m_name.equals("1"))res="ggl";
        if(m_name.equals("2"))res="osm";
        return res;
    }

    private static String getLGTMapCode(String m_name){
        String res="yndx";
        if(m_name.equals("0"))res="yndx";
        if(m_name.equals("1"))res="ggl";
        if(m_name.equals("2"))res="osm";
        return res;
    }
}
