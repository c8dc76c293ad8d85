package com.app.rtt.events;

import android.content.Context;

import com.app.realtimetracker.R;

/*

 Message for messages queue

 */

public class EventMessage {

    /**
     * The code, text and creation time are plain fields, so they survive Gson storage. The enum
     * itself is not stored: getEvent() rebuilds it from errorCode.
     */
    private long time;
    private final int errorCode;
    private String message;
    private String description;
    private String startEvent;

    /**
     * The enum order matches the positions in R.array.event_messages and R.array.event_codes. A
     * new value needs entries at the same index in both arrays, a case in each position switch,
     * and a case in getEvent().
     */
    public enum Event {TRACKER_START, TRACKER_WORK, GPS_GET_COORDS, TRACKER_STOP, TRACKER_OFF,
        GPS_LOST, GPS_LOST_LBS_GET_COORDS, GPS_LOST_PING_PACKET, GPS_OFF_PING_PACKET,
        PERMISSION_LOCATION_ERROR, PERMISSION_STORAGE_ERROR, PERMISSION_ALL_ERROR,
        IMEI_ERROR, GPS_GET_COORDS_SEND_BLOCK, TRACKER_WORK_WRITE_FILE, TRACKER_WORK_WAIT_START}

    public EventMessage(Context context, Event event) {
        // Arrays must be same size
        int position = 0;
        // Both arrays are indexed by the same position, so a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] msgArray = context.getResources().getStringArray(R.array.event_messages);
        String[] descrArray = context.getResources().getStringArray(R.array.event_messages);
        int[] errorCodes = context.getResources().getIntArray(R.array.event_codes);
        switch (event) {

            case TRACKER_START: position = 0; break; // Tracker in main activity start working
            case TRACKER_WORK: position = 1; break; // Tracker in main activity working
            case GPS_GET_COORDS: position = 2; break; // GPS/GNSS get coordinates
            case TRACKER_STOP: position = 3; break; // Tracker in main activity stop working
            case TRACKER_OFF: position = 4; break; // Tracker in main activity waiting for event
            case GPS_LOST: position = 5; break; // GPS/GNSS problem is receiver not installed on device or not supported
            case GPS_LOST_LBS_GET_COORDS: position = 6; break; // system location get coordinates
            case GPS_LOST_PING_PACKET: position = 7; break; // GPS/GNSS lost send ping packet
            case GPS_OFF_PING_PACKET: position = 8; break; // Tracker in GPS off mode send ping packet
            case PERMISSION_LOCATION_ERROR: position = 9; break; // Location permission problem
            case PERMISSION_STORAGE_ERROR: position = 10; break; // Storage permission problem
            case PERMISSION_ALL_ERROR: position = 11; break; // All permission problem
            case IMEI_ERROR: position = 12; break; // IMEI get problem, problem with service
            case GPS_GET_COORDS_SEND_BLOCK: position = 13; break;
            case TRACKER_WORK_WRITE_FILE: position = 14; break;
            case TRACKER_WORK_WAIT_START: position = 15; break;

        }
        // getEvent() maps codes back to events, so event_codes must hold the codes listed there at
        // matching positions. For example, position 9 must hold 2000 and position 13 must hold
        // 1009.
        errorCode = errorCodes[position];
        message = msgArray[position];
        description = descrArray[position];
        // Creation time in epoch milliseconds. translateMessage() leaves it unchanged.
        this.time = System.currentTimeMillis();
        this.startEvent = "";
    }

    /**
     * Same lookup as the two-argument constructor, but it also keeps startEvent exactly as given.
     */
    public EventMessage(Context context, Event event, String startEvent) {
        // Arrays must be same size
        int position = 0;
        String[] msgArray = context.getResources().getStringArray(R.array.event_messages);
        String[] descrArray = context.getResources().getStringArray(R.array.event_messages);
        int[] errorCodes = context.getResources().getIntArray(R.array.event_codes);
        switch (event) {

            case TRACKER_START: position = 0; break; // Tracker in main activity start working
            case TRACKER_WORK: position = 1; break; // Tracker in main activity working
            case GPS_GET_COORDS: position = 2; break; // GPS/GNSS get coordinates
            case TRACKER_STOP: position = 3; break; // Tracker in main activity stop working
            case TRACKER_OFF: position = 4; break; // Tracker in main activity waiting for event
            case GPS_LOST: position = 5; break; // GPS/GNSS problem is receiver not installed on device or not supported
            case GPS_LOST_LBS_GET_COORDS: position = 6; break; // system location get coordinates
            case GPS_LOST_PING_PACKET: position = 7; break; // GPS/GNSS lost send ping packet
            case GPS_OFF_PING_PACKET: position = 8; break; // Tracker in GPS off mode send ping packet
            case PERMISSION_LOCATION_ERROR: position = 9; break; // Location permission problem
            case PERMISSION_STORAGE_ERROR: position = 10; break; // Storage permission problem
            case PERMISSION_ALL_ERROR: position = 11; break; // All permission problem
            case IMEI_ERROR: position = 12; break; // IMEI get problem, problem with service
            case GPS_GET_COORDS_SEND_BLOCK: position = 13; break;
            case TRACKER_WORK_WRITE_FILE: position = 14; break;
            case TRACKER_WORK_WAIT_START: position = 15; break;

        }
        errorCode = errorCodes[position];
        message = msgArray[position];
        description = descrArray[position];
        this.time = System.currentTimeMillis();
        this.startEvent = startEvent;
    }


    public String getStartEvent() {
        return startEvent;
    }

    public void setStartEvent(String startEvent) {
        this.startEvent = startEvent;
    }

    /**
     * Codes without a case fall back to TRACKER_OFF rather than failing.
     */
    public EventMessage.Event getEvent() {

        EventMessage.Event errorValue = EventMessage.Event.TRACKER_OFF;

        switch (errorCode) {
            case 1000: errorValue = EventMessage.Event.TRACKER_START; break;
            case 1001: errorValue = EventMessage.Event.TRACKER_WORK; break;
            case 1002: errorValue = EventMessage.Event.GPS_GET_COORDS; break;
            case 1003: errorValue = EventMessage.Event.TRACKER_STOP; break;
            case 1004: errorValue = EventMessage.Event.TRACKER_OFF; break;
            case 1005: errorValue = EventMessage.Event.GPS_LOST; break;
            case 1006: errorValue = EventMessage.Event.GPS_LOST_LBS_GET_COORDS; break;
            case 1007: errorValue = EventMessage.Event.GPS_LOST_PING_PACKET; break;
            case 1008: errorValue = EventMessage.Event.GPS_OFF_PING_PACKET; break;
            case 2000: errorValue = EventMessage.Event.PERMISSION_LOCATION_ERROR; break;
            case 2001: errorValue = EventMessage.Event.PERMISSION_STORAGE_ERROR; break;
            case 2002: errorValue = EventMessage.Event.PERMISSION_ALL_ERROR; break;
            case 2003: errorValue = EventMessage.Event.IMEI_ERROR; break;
            // Codes do not follow position order. Positions 9 to 12 map to 2000 to 2003, and
            // positions 13 to 15 map to 1009 to 1011.
            case 1009: errorValue = EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK; break;
            case 1010: errorValue = EventMessage.Event.TRACKER_WORK_WRITE_FILE; break;
            case 1011: errorValue = EventMessage.Event.TRACKER_WORK_WAIT_START; break;

        }

        return errorValue;
    }


    public long getTime() {
        return time;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null, empty or "0" gives an empty string. Any other value is wrapped as " (text)", and codes
     * without a case, such as "14" or "16", give " ()".
     */
    public static String getEventMessage(Context context, String e) {
        String eventMessage = "";
        if ((e != null) && (!e.isEmpty()) && (!e.equals("0"))) {
            switch (e) {
                case "1": eventMessage = context.getString(R.string.start_button_mesage); break;
                case "2": eventMessage = context.getString(R.string.sms_start_message); break;
                case "3": eventMessage = context.getString(R.string.intent_message); break;
                case "4": eventMessage = context.getString(R.string.widget_message); break;
                case "5": eventMessage = context.getString(R.string.remote_message); break;
                case "6": eventMessage = context.getString(R.string.after_fail_message); break;
                case "7": eventMessage = context.getString(R.string.after_reboot_message); break;
                case "8": eventMessage = context.getString(R.string.scheduler_message); break;
                case "9": eventMessage = context.getString(R.string.acc_message); break;
                case "10": eventMessage = context.getString(R.string.power_message); break;
                case "11": eventMessage = context.getString(R.string.interface_message); break;
                case "12": eventMessage = context.getString(R.string.before_reboot_message); break;
                case "13": eventMessage = context.getString(R.string.wifi_message); break;
                case "15": eventMessage = context.getString(R.string.alarm_off_message); break;
                case "17": eventMessage = context.getString(R.string.location_off_message); break;
            }
            eventMessage = " " + "(" + eventMessage + ")";
        }
        return eventMessage;
    }

    /**
     * Reloads the text in the current resource locale, for example after a message is read back
     * from storage. errorCode and time stay unchanged. An unknown code takes the text at position
     * 4 through the TRACKER_OFF fallback.
     */
    public void translateMessage(Context context) {
        int position = 0;
        String[] msgArray = context.getResources().getStringArray(R.array.event_messages);
        String[] descrArray = context.getResources().getStringArray(R.array.event_messages);
        int[] errorCodes = context.getResources().getIntArray(R.array.event_codes);

        Event event = this.getEvent();
        switch (event) {

            case TRACKER_START: position = 0; break; // Tracker in main activity start working
            case TRACKER_WORK: position = 1; break; // Tracker in main activity working
            case GPS_GET_COORDS: position = 2; break; // GPS/GNSS get coordinates
            case TRACKER_STOP: position = 3; break; // Tracker in main activity stop working
            case TRACKER_OFF: position = 4; break; // Tracker in main activity waiting for event
            case GPS_LOST: position = 5; break; // GPS/GNSS problem is receiver not installed on device or not supported
            case GPS_LOST_LBS_GET_COORDS: position = 6; break; // system location get coordinates
            case GPS_LOST_PING_PACKET: position = 7; break; // GPS/GNSS lost send ping packet
            case GPS_OFF_PING_PACKET: position = 8; break; // Tracker in GPS off mode send ping packet
            case PERMISSION_LOCATION_ERROR: position = 9; break; // Location permission problem
            case PERMISSION_STORAGE_ERROR: position = 10; break; // Storage permission problem
            case PERMISSION_ALL_ERROR: position = 11; break; // All permission problem
            case IMEI_ERROR: position = 12; break; // IMEI get problem, problem with service
            case GPS_GET_COORDS_SEND_BLOCK: position = 13; break;
            case TRACKER_WORK_WRITE_FILE: position = 14; break;
            case TRACKER_WORK_WAIT_START: position = 15; break;

        }

        message = msgArray[position];
        description = descrArray[position];

    }

    /**
     * Looks up by code rather than by enum. A code missing from event_codes falls back to position
     * 0, the first message.
     */
    public String getLocaleMessage(Context context) {
        int position = 0;
        String[] msgArray = context.getResources().getStringArray(R.array.event_messages);
        int[] errorCodes = context.getResources().getIntArray(R.array.event_codes);

        for (int i = 0; i < errorCodes.length; i++) {
            if (errorCodes[i] == errorCode) {
                position = i;
                break;
            }
        }
        return msgArray[position];
    }

    /**
     * Uses the same lookup as getLocaleMessage(), including the fallback to position 0.
     */
    public String getLocaleDescription(Context context) {
        int position = 0;
        String[] msgArray = context.getResources().getStringArray(R.array.event_messages);
        int[] errorCodes = context.getResources().getIntArray(R.array.event_codes);

        for (int i = 0; i < errorCodes.length; i++) {
            if (errorCodes[i] == errorCode) {
                position = i;
                break;
            }
        }
        return msgArray[position];
    }

    public String getDescription() {
        return description;
    }

}
