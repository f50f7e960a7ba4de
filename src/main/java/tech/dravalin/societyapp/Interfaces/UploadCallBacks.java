/*
 * Callback reporting whether the upload of a log row, identified by its timestamp, succeeded or
 * failed.
 */
package tech.dravalin.societyapp.Interfaces;

public interface UploadCallBacks {

    void onUploadSuccess(String logTimeStamp);

    void onUploadFailed(String logTimeStamp);
}
