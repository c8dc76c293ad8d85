package com.app.rtt.location;

/**
 * Singleton listener to pass location updates and status events to a registered listener.
 */
public class LocationEventListener {

    private static LocationEventListener mInstance = null;
    private OnLocationListener mListener = null;
    private boolean mState;

    private LocationEventListener() {}

    /**
     * Created lazily on the first call. All callers share this one instance and its single
     * listener slot.
     */
    public static LocationEventListener getInstance() {

        if (mInstance == null) {

            mInstance = new LocationEventListener();
        }
        return mInstance;
    }

    /**
     * Replaces any previous listener. Passing null detaches it, after which every dispatch method
     * silently drops its event.
     */
    public void setListener(OnLocationListener listener) {

        mListener = listener;
    }

    /**
     * The listener is called directly on the caller's thread.
     */
    public void sendLocation(LocationData newData) {

        // Send data to sender class.
        if (mListener != null) {

            mListener.onLocationUpdate(newData);
        }
    }

    public void fixLost() {

        if (mListener != null) {

            mListener.onFixLost();
        }
    }

    public void fixAcuired() {

        if (mListener != null) {

            mListener.onFixAcuired();
        }
    }

    public void GPSOutOfService() {

        if (mListener != null) {

            mListener.onGPSOutOfService();
        }
    }

    /**
     * Method to send notification callback to the listener
     * @param code Notification code
     */
    public void sendNotification(int code) {

        if (mListener != null) {

            mListener.onNotication(code);
        }
    }

    public void GPSInService() {
        // Send data to sender class.
        if (mListener != null) {
            mListener.onGPSInService();
        }
    }

    public interface OnLocationListener {

        /**
         * Location update callback.
         * @param data Data (location, status, etc...)
         */
        void onLocationUpdate(LocationData data);

        /**
         * Location fix lost callback.
         */
        void onFixLost();

        /**
         * Location fix acquired callback.
         */
        void onFixAcuired();

        /**
         * GPS out of service callback.
         */
        void onGPSOutOfService();

        /**
         * Notification callback.
         * @param code Notification code
         */
        void onNotication(int code);

        void onGPSInService();
    }
}
