/*
 * Holds the main screen's location data as LiveData: loadData records the given broadcast intent
 * at once, then reads the last stored location and the full history from the DAO on one background
 * thread and posts both. The three getters expose these values, and the worker thread is shut down
 * when the ViewModel is cleared.
 */
package com.app.rtt.fragments;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationDatabase;
import com.app.rtt.dao.LocationHistory;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Current location and location history (lochistory) for the main screen pages
public class LocationViewModel extends ViewModel {
    private static final String Tag = "RTT_LocationViewModel";
    /**
     * One worker thread, so overlapping loadData calls run their queries in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final MutableLiveData<LocationHistory> location = new MutableLiveData<>();
    private final MutableLiveData<List<LocationDao.LocationFull>> history = new MutableLiveData<>();
    private final MutableLiveData<Intent> state = new MutableLiveData<>();

    public LiveData<LocationHistory> getLocation() {
        return location;
    }

    // all stored points, oldest first
    public LiveData<List<LocationDao.LocationFull>> getHistory() {
        return history;
    }

    // the last location broadcast (extras sat, gps), null after a mode change
    public LiveData<Intent> getState() {
        return state;
    }

    public void loadData(LocationDatabase db, Intent intent) {
        if (db == null) return;
        // setValue must run on the main thread, so loadData must be called there; a null db
        // returns before this line and leaves the old state in place.
        state.setValue(intent);
        executor.execute(() -> {
            try {
                LocationDao dao = db.locationDao();
                location.postValue(dao.getLastLocation());
                // Date 0 as the lower bound takes every stored point; a null result is posted as
                // an empty list, so a successful load posts a list, not null.
                List<LocationDao.LocationFull> list = dao.getAllAfterDate(0);
                history.postValue(list != null ? list : new ArrayList<>());
            } catch (Exception e) {
                Logger.e(Tag, "Load location history error", e, false);
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
