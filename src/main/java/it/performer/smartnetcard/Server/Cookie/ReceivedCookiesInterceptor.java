package it.performer.smartnetcard.Server.Cookie;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import it.performer.smartnetcard.Handlers.CookiePreferences;

import java.io.IOException;
import java.util.HashSet;

/**
 * Keeps the Set-Cookie values of each response in the cookie preferences.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (!response.headers("Set-Cookie").isEmpty()) {
            CookiePreferences preferences = CookiePreferences.getDefaultPreferences();
            // A copy: the set returned by SharedPreferences must not be changed.
            HashSet<String> cookies = new HashSet<>(preferences.getStringSet(CookiePreferences.PREF_COOKIES, new HashSet<String>()));
            for (String header : response.headers("Set-Cookie")) {
                String cookie = header.split(";", 2)[0];
                String name = cookie.split("=", 2)[0];
                // a new value replaces the old cookie of the same name
                for (String old : new HashSet<>(cookies)) {
                    if (old.split("=", 2)[0].equals(name))
                        cookies.remove(old);
                }
                cookies.add(cookie);
            }
            preferences.putStringSet(CookiePreferences.PREF_COOKIES, cookies);
        }

        return response;
    }
}
