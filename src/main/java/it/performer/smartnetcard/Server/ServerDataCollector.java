/*
 * Builds and sends HTTP calls for each DataRequest.Type with OkHttp. createRequest turns a Type
 * and its parameters into a Request, executeAsyncHttpRequest queues it and forwards the outcome to
 * a ServerDataCollectorCallback, and cancelAsyncTasks stops pending calls. Every request is tagged
 * with this instance, which is how cancellation finds it. All calls go through one client, so its
 * cookie interceptors see each request.
 */
package it.performer.smartnetcard.Server;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.performer.Utilities.Log;
import it.performer.smartnetcard.Server.Cookie.AddCookiesInterceptor;
import it.performer.smartnetcard.Server.Cookie.ReceivedCookiesInterceptor;

import java.io.IOException;

public class ServerDataCollector {

    private static final boolean DEBUG = false;

    /**
     * Sent as the versione query parameter on every request, whether GET or POST.
     */
    private static final String kSERVER_VERSION = "2.1";

    private static final String kSERVER_Debug_URL = "loyalty-api.example";
    private static final String kSERVER_Production_URL = "loyalty-api.example";

    public static final String kSERVER_PERFORMER_SCHEME = "https";

    /**
     * Each collector has its own client, so cancelAsyncTasks on one collector leaves the calls of
     * any other collector running.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    public ServerDataCollector() {
        // Add Cookies to the request
        okHttpClient.interceptors().add(new AddCookiesInterceptor());
        // Save Cookies received in the response
        okHttpClient.interceptors().add(new ReceivedCookiesInterceptor());
    }

    /**
     * Without the system property, the URL is https plus the host chosen by DEBUG. Because DEBUG
     * is a constant false, the production host is used.
     */
    private HttpUrl.Builder prepareUrlBuilder() {
        // smartnetcard.server (e.g. http://127.0.0.1:8089/) replaces the host
        String server = System.getProperty("smartnetcard.server");
        if (server != null)
            return HttpUrl.parse(server).newBuilder();
        return new HttpUrl.Builder()
                .scheme(kSERVER_PERFORMER_SCHEME)
                .host(DEBUG ? kSERVER_Debug_URL : kSERVER_Production_URL);
    }

    private Request createRequest(DataRequest.Type dataRequestType, ServerRequestParams params) {

        HttpUrl.Builder httpUrlBuilder = prepareUrlBuilder();
        // For example, GET ListaPremi with params {id=5} gives /lista_premi.php?versione=2.1&id=5.
        // A POST Login keeps only versione=2.1 in the query and sends its params as a form body.
        httpUrlBuilder.addPathSegment(dataRequestType.value())
                .addQueryParameter("versione", kSERVER_VERSION);

        Request request = null;
        if(dataRequestType.method() == DataRequest.Method.GET) {

            // A null params object sends only the versione parameter.
            if(params != null) {
                for (String key: params.getUrlParams().keySet()) {
                    httpUrlBuilder.addQueryParameter(key, params.getUrlParams().get(key));
                }
            }
            // tag(this) ties the call to this collector so that okHttpClient.cancel(this) can find
            // it.
            request = new Request.Builder().tag(this).url(httpUrlBuilder.build()).get().build();

        }
        else if(dataRequestType.method() == DataRequest.Method.POST) {

            Request.Builder requestBuilder = new Request.Builder();
            FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();

            if(params != null) {
                for (String key: params.getUrlParams().keySet()) {
                   bodyBuilder.add(key, params.getUrlParams().get(key));
                }
            }
            request = requestBuilder.tag(this).url(httpUrlBuilder.build()).post(bodyBuilder.build()).build();
        }

        return request;
    }

    /**
     * Both callbacks run on OkHttp's background thread. A null listener means the result is
     * dropped. Non-2xx replies still arrive through onResponse, not onFailure. A call cancelled
     * by cancelAsyncTasks is not passed on to the listener.
     */
    public void executeAsyncHttpRequest(final DataRequest.Type dataRequestType, ServerRequestParams params, final ServerDataCollectorCallback listener) {

        Request request = createRequest(dataRequestType, params);

        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException exception) {
                Log.i("ERR: " + request);
                if(listener != null && !call.isCanceled())
                    listener.failureServerDataCollector(request, exception);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if(listener != null)
                    listener.successServerDataCollector(dataRequestType, response);
                else
                    response.body().close();
            }
        });

    }

    public void cancelAsyncTasks() {
        okHttpClient.cancel(this);
    }
}
