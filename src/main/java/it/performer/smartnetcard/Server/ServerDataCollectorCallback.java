/*
 * Receives the outcome of one queued request: either the failed Request with its I/O error, or the
 * raw Response.
 */
package it.performer.smartnetcard.Server;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface ServerDataCollectorCallback {
    void failureServerDataCollector(Request response, IOException exception);
    void successServerDataCollector(DataRequest.Type dataRequestType, Response response);
}
