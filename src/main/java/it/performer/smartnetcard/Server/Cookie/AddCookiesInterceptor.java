/*
 * Copies each cookie kept in the cookie preferences onto the request as its own Cookie header,
 * then passes the rebuilt request on down the chain; with none saved, the request goes out
 * unchanged.
 */
package it.performer.smartnetcard.Server.Cookie;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import it.performer.smartnetcard.Handlers.CookiePreferences;

import java.io.IOException;
import java.util.HashSet;

/**
 * Sends the stored cookies back with each request.
 */
public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        HashSet<String> cookies = CookiePreferences.getDefaultPreferences().getStringSet(CookiePreferences.PREF_COOKIES, new HashSet<String>());
        for (String cookie : cookies) {
            // addHeader appends, so no cookie replaces another.
            builder.addHeader("Cookie", cookie);
        }

        return chain.proceed(builder.build());
    }
}
