/*
 * Default callback that moves results onto the main thread. Subclasses override the two
 * single-argument methods, which run on the main looper and do nothing by default.
 */
package it.performer.smartnetcard.Server;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.performer.Utilities.Log;

import java.io.IOException;

public class ServerDataCollectorHandler implements ServerDataCollectorCallback {

    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void failureServerDataCollector(final Request response, IOException exception) {
        Log.i("ERR: " + response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failureServerDataCollector(response.toString());
            }
        });
    }

    @Override
    public void successServerDataCollector(final DataRequest.Type dataRequestType, Response response) {

        String res = null;
        try {
            // The body is read here, on OkHttp's thread, because reading it blocks on the network.
            // string() also consumes the body, and a read error leaves res null.
            res = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("Request: " + response.request());
        Log.i("Result: " + res);

        final String finalRes = res;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a body that starts exactly with {"snc_esito": counts as a server reply. Any
                // other text, such as an HTML error page, goes to failureServerDataCollector as
                // the raw string.
                if(checkResponseString(finalRes)) {
                    ResponseContainer responseContainer = new ResponseContainer(dataRequestType, finalRes);
                    successServerDataCollector(responseContainer);
                }
                else {
                    failureServerDataCollector(finalRes);
                }
            }
        });

    }

    public void successServerDataCollector(ResponseContainer responseContainer) {};
    public void failureServerDataCollector(String response) {}

    private boolean checkResponseString(String response) {
        // The body is null when it could not be read
        return response != null && response.startsWith("{\"snc_esito\":");
    }

}
