package com.lib.downloadfile;

/** A file to download: its URL and the folder to save it in */
public class DownloadParam {

    private String url = "";
    private String folder = "";

    public String get_url() { return url; }

    public void set_url(String url) { this.url = url; }

    public String get_folder() { return folder; }

    public void set_folder(String folder) { this.folder = folder; }
}
