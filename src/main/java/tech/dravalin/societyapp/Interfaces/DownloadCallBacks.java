/*
 * Callback signalling that a download has completed.
 */
package tech.dravalin.societyapp.Interfaces;

public interface DownloadCallBacks {

    void onDownloadFinished();
}
