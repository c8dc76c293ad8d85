/*
 * Keeps a newest-first queue of at most ten event messages, persisted as JSON under error_messages
 * in default shared preferences. An instance loads the queue once in its constructor, and each
 * change through add, remove, removeBycode or clear rewrites the stored JSON. One optional
 * listener is told about the new head message. The static postMessage updates the stored list
 * directly, so an instance created earlier keeps the list it loaded.
 */
package com.app.rtt.events;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*

 Error handler class for messages

 */

public class EventHandler {
    private static final String Tag = "ErrorHandler";

    private static final int MAX_QUEUE_SIZE = 10;

    /**
     * Index 0 always holds the newest message, which getLastMessage relies on.
     */
    private ArrayList<EventMessage> errorMessages;

    private SharedPreferences preferences;
    private Context context;
    private OnPostErrorListener listener;

    public EventHandler(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        String value = preferences.getString("error_messages","");
        // An empty string is how an empty queue is stored, so it is not parsed; a null parse
        // result also falls back to an empty list below.
        if (value.length() != 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<EventMessage>>(){}.getType();
            errorMessages = gson.fromJson(value, type);
        }

        if (errorMessages == null) {
            errorMessages = new ArrayList<>();
        }

        Logger.v(Tag, "Create ErrorHandler. Queue of messages count: " + errorMessages.size(), false);

    }

    public void add(EventMessage eventMessage) {
        if (errorMessages.size() != 0) {
            // A repeat of the head's code replaces the head without notifying the listener, while
            // a different code is pushed on top and reported. For example, codes 1001 then 1001
            // leave one entry, but 1001 then 1002 leave two.
            if (errorMessages.get(0).getErrorCode() == eventMessage.getErrorCode()) {
                errorMessages.set(0, eventMessage);
            } else {
                errorMessages.add(0, eventMessage);
                if (listener != null) {
                    listener.onPostError(eventMessage);
                }

            }
        } else {
            errorMessages.add(0,eventMessage);
            if (listener != null) {
                listener.onPostError(eventMessage);
            }

        }

        // Each call adds at most one entry, so dropping one is enough: an eleventh message pushes
        // out the oldest, at index 10.
        if (errorMessages.size() > MAX_QUEUE_SIZE) {
            errorMessages.remove(errorMessages.size() - 1);
        }
        // An empty list is saved as an empty string, which the constructor check treats as no
        // data.
        preferences.edit().
                putString("error_messages", errorMessages.size() != 0 ?
                        new Gson().toJson(errorMessages) : "").commit();

        Logger.v(Tag,"Add new message to queue. Code = " + eventMessage.getErrorCode(), false);

    }

    public void remove(int i) {
        if (errorMessages.size() != 0) {
            errorMessages.remove(i);
            preferences.edit().
                    putString("error_messages", errorMessages.size() != 0 ?
                            new Gson().toJson(errorMessages) : "").commit();

            if (listener != null) {
                // The listener gets the new head, which is null once the queue is empty.
                listener.onPostError(getLastMessage());
            }
        }
    }

    public void removeBycode(int errorCode) {
        boolean isRemove = false;
        // The loop walks backwards so a removal does not shift the indices still to be visited,
        // and it removes every entry with the code.
        for(int i = errorMessages.size() - 1; i >= 0; i--) {
            if (errorMessages.get(i).getErrorCode() == errorCode) {
                errorMessages.remove(i);
                isRemove = true;
            }
        }

        preferences.edit().
                putString("error_messages", errorMessages.size() != 0 ?
                        new Gson().toJson(errorMessages) : "").commit();

        // The listener is told only when something was removed, though the list is saved either
        // way.
        if ((listener != null) && (isRemove == true)) {
            listener.onPostError(getLastMessage());
        }
    }

    public int getCount() {
        return errorMessages.size();
    }

    public EventMessage getLastMessage() {
        if (errorMessages.size() != 0) {
            return errorMessages.get(0);
        }
        return null;
    }

    public ArrayList<EventMessage> getAllMessages() {
        // Returns a shallow copy: callers can reorder or trim it without touching the queue, but
        // the message objects are shared.
        return (ArrayList<EventMessage>)errorMessages.clone();
    }

    public void clear() {
        errorMessages.clear();
        preferences.edit().
                putString("error_messages", "").commit();
    }

    /**
     * Uses the same replace-or-push and cap rules as add on a freshly parsed copy of the stored
     * list, and calls no listener.
     */
    public static void postMessage(Context mContext, EventMessage errorMessage) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        ArrayList<EventMessage> errorMessages = null;

        String value = mPreferences.getString("error_messages","");
        if (value.length() != 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<EventMessage>>(){}.getType();
            errorMessages = gson.fromJson(value, type);
        }
        if (errorMessages == null) {
            errorMessages = new ArrayList<>();
        }

        if (errorMessages.size() != 0) {
            if (errorMessages.get(0).getErrorCode() == errorMessage.getErrorCode()) {
                errorMessages.set(0, errorMessage);
            } else {
                errorMessages.add(0, errorMessage);
            }
        } else {
            errorMessages.add(0,errorMessage);
        }

        if (errorMessages.size() > MAX_QUEUE_SIZE) {
            errorMessages.remove(errorMessages.size() - 1);
        }
        mPreferences.edit().
                putString("error_messages", errorMessages.size() != 0 ?
                        new Gson().toJson(errorMessages) : "").commit();

        Logger.v(Tag,"Post new message to queue. Code = " + errorMessage.getErrorCode(), false);
    }

    public interface OnPostErrorListener {
        public void onPostError(EventMessage eventMessage);
    }

    public void addOnPostErrorListener(OnPostErrorListener listener) {
        // Only one listener is kept; a later call replaces it, and passing null turns notification
        // off.
        this.listener = listener;
    }

}
