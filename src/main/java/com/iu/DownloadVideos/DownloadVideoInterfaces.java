/*
 * Declares one no-argument callback, onDownloadComplete, for implementing classes to receive.
 */
package com.iu.DownloadVideos;

public interface DownloadVideoInterfaces {

    void onDownloadComplete();
}
