/*
 * Receives a download's URL, bytes read, total length and done flag.
 */
package com.dalredex.patient.shareddata.eventbus;

public interface DownloadProgressListener {
    void update(String url, long bytesRead, long contentLength, boolean done);
}
