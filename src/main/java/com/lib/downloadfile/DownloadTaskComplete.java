package com.lib.downloadfile;

/** Result of DownloadFileTask: its download status (1 ok, 2 part, 3 interrupted, 4 failed) */
public interface DownloadTaskComplete {
    void download_process_finish(int result);
}
