package com.app.lgtregistration;

// Result of a registration request (Connection.TaskAddDevice)
public interface AsyncTaskComplete {
    void processFinish(String output);
}
