package it.performer.smartnetcard.Server;

import android.content.Context;

import it.performer.smartnetcard.Handlers.CittaRifHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters. Every request starts with the saved reference city, so that the server
 * lists what belongs to that city.
 */
public class ServerRequestParams {

    public static final String CITTA_RIFERIMENTO = "cliente_cittaDiRiferimento";

    private Map<String, String> urlParams = new LinkedHashMap<>();

    public ServerRequestParams(Context context) {
        String citta = CittaRifHandler.getInstance(context).getCitta();
        if (!citta.isEmpty())
            urlParams.put(CITTA_RIFERIMENTO, citta);
    }

    public ServerRequestParams(Context context, Map<String, String> params) {
        this(context);
        urlParams.putAll(params);
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }
}
