/*
 * Layout options for a channel's message: save to inbox, include coordinates, include a map link
 * of a chosen map type, and custom text placed at a chosen position. By default the map is on with
 * type 2 (MAP_OSMDROID), the custom text is off and empty, and the position is 0 (BEGIN_SECTION).
 * ChannelMessageActivity stores spinner indexes directly in mapType and messagePosition. These
 * constants must therefore follow the order of its map and position arrays.
 */
package com.app.rtt.settings.extrimchannels;

public class ChannelMessage {
    public static final int MAP_YANDEX = 0;
    public static final int MAP_GOOGLE = 1;
    public static final int MAP_OSMDROID = 2;
    /**
     * Values for messagePosition, placing the custom text at the start (0) or the end (1) of the
     * message.
     */
    public static final int BEGIN_SECTION = 0;
    public static final int END_SECTION = 1;

    private boolean saveInbox;
    private boolean coordsEnabled;
    private boolean mapEnabled;
    private int mapType;
    private boolean customTextEnabled;
    private String message;
    private int messagePosition;

    public ChannelMessage() {
        saveInbox = false;
        coordsEnabled = false;
        mapEnabled = true;
        // 2 equals MAP_OSMDROID.
        mapType = 2;
        customTextEnabled = false;
        message = "";
        messagePosition = 0;
    }

    public boolean isSaveInbox() {
        return saveInbox;
    }

    public void setSaveInbox(boolean saveInbox) {
        this.saveInbox = saveInbox;
    }

    public boolean isCoordsEnabled() {
        return coordsEnabled;
    }

    public void setCoordsEnabled(boolean coordsEnabled) {
        this.coordsEnabled = coordsEnabled;
    }

    public boolean isMapEnabled() {
        return mapEnabled;
    }

    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isCustomTextEnabled() {
        return customTextEnabled;
    }

    public void setCustomTextEnabled(boolean customTextEnabled) {
        this.customTextEnabled = customTextEnabled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessagePosition() {
        return messagePosition;
    }

    public void setMessagePosition(int messagePosition) {
        this.messagePosition = messagePosition;
    }
}
