/*
 * Holds the settings of one outgoing notification channel: its type, whether sending is on, a
 * ChannelMessage with the message layout options, a status code and an installed string. Every
 * constructor sets the status to 0 and the installed string to empty. The two shorter constructors
 * also create a fresh default ChannelMessage, and only the one-argument form forces sending off.
 * ChannelQueueWorker uses the type's getName key to pick the send target.
 */
package com.app.rtt.settings.extrimchannels;

public class Channel {
    /**
     * Each constant carries a send key. ChannelQueueWorker passes getName to the view model's
     * sendMessage and also reads the field directly for logging.
     */
    public enum ChannelType {
        VK("sendvk"),
        TELEGRAM("sendtelegram"),
        VIBER("sendviber"),
        MAIL("sendemail"),
        SMS("sendsms"),
        LOG("sendlog");

        String name;

        ChannelType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private ChannelType type;
    private boolean send;
    private ChannelMessage message;
    private int channelStatus;
    private String channelInstalled;

    public Channel(ChannelType type) {
        this.type = type;
        send = false;
        message = new ChannelMessage();
        channelInstalled = "";
        channelStatus = 0;
    }

    public Channel(ChannelType type, boolean checked) {
        this.type = type;
        send = checked;
        message = new ChannelMessage();
        channelInstalled = "";
        channelStatus = 0;
    }

    /**
     * The given message reference is stored as is and may be null, unlike the other constructors,
     * which always build a new ChannelMessage.
     */
    public Channel(ChannelType type, boolean checked, ChannelMessage message) {
        this.type = type;
        send = checked;
        this.message = message;
        channelInstalled = "";
        channelStatus = 0;
    }

    public String getChannelInstalled() {
        // The setter accepts null, so the getter returns an empty string instead of null.
        return channelInstalled != null ? channelInstalled : "";
    }

    public void setChannelInstalled(String channelInstalled) {
        this.channelInstalled = channelInstalled;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public ChannelMessage getMessage() {
        return message;
    }

    public void setMessage(ChannelMessage message) {
        this.message = message;
    }

    public ChannelType getType() {
        return type;
    }
}
