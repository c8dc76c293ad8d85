package com.app.lgtlogin;

// Result of the account request (Connection.TaskAccountInfo): the server's JSON answer, "" on failure
public interface CheckLoginTaskComplete {
    void checkLoginProcessFinish(String output);
}
