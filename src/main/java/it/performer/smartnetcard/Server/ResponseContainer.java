/*
 * Wraps one raw JSON reply together with the request Type that produced it. The constructor parses
 * only the outcome fields, through ResponseContainerHead. The snc_dati payload stays as text until
 * getSnc_dati or getSnc_dati_list extracts it again and maps it to the model class that the Type
 * selects.
 */
package it.performer.smartnetcard.Server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.performer.smartnetcard.JSON.Acquisto;
import it.performer.smartnetcard.JSON.Attivita;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.JSON.Categorie;
import it.performer.smartnetcard.JSON.Citta;
import it.performer.smartnetcard.JSON.Evento;
import it.performer.smartnetcard.JSON.Premio;
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.JSON.SottoCategorie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseContainer implements Serializable {

    /**
     * Chooses the target class in both getters, and setDataRequestType lets a caller read the same
     * body as a different Type.
     */
    private DataRequest.Type dataRequestType;
    private ResponseContainerHead head;
    private String jsonString;

    public ResponseContainer(DataRequest.Type dataRequestType, String jsonString) {
        this.jsonString = jsonString;
        this.dataRequestType = dataRequestType;

        Gson gson = new Gson();
        // Gson skips JSON fields that ResponseContainerHead lacks, so only the outcome code and
        // message are read here. A reply without them makes both outcome getters return null.
        head = gson.fromJson(jsonString, ResponseContainerHead.class);

        Log.d("punti json",jsonString);
    }

    public void setDataRequestType(DataRequest.Type dataRequestType) {
        this.dataRequestType = dataRequestType;
    }

    public String getSnc_esito() {
        return head.getSnc_esito();
    }
    public String getSnc_descrizione_esito() {
        return head.getSnc_descrizione_esito();
    }

    /**
     * Only a Login reply yields a value, deserialized as a Card, and every other Type returns
     * null. T is an unchecked cast, so the caller must expect a Card.
     */
    public  <T>T getSnc_dati() {
        T dati = null;
        Gson gson = new Gson();
        switch (dataRequestType) {
            case Login:
                dati = (T) gson.fromJson(getSncDatiString(jsonString), Card.class);
                break;
        }
        return dati;
    }

    /**
     * Types not listed here, such as Login or Ricerca, return null, and so does an empty "[]"
     * payload, so callers must check for null.
     */
    public  <T>List<T> getSnc_dati_list() {
        List<T> dati = null;
        switch (dataRequestType) {
            case ListaAttivita:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Attivita.class);
                break;
            case ListaEventi:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Evento.class);
                break;
            case ListaPuntiVendita:
                dati = deserializeSncDatiList(getSncDatiString(jsonString),PuntoVendita.class);
                break;
            case ListaAcquistiCard:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Acquisto.class);
                break;
            case ListaCategorie:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Categorie.class);
                break;
            case ListaSottocategorie:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), SottoCategorie.class);
                break;
            case ListaProdotti:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Prodotto.class);
                break;
            case ListaCittaRiferimento:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Citta.class);
                break;
            case ListaPremi:
                dati = deserializeSncDatiList(getSncDatiString(jsonString), Premio.class);
                break;
        }
        return dati;
    }

    /**
     * Expects snc_dati to be a JSON object whose member values are the records, and drops the
     * keys. For example, {"0":{...},"1":{...}} gives two items in the parser's entry order.
     */
    public  <T>List<T> deserializeSncDatiList(String dati, java.lang.reflect.Type typeOfTClass) {
        List<T> result;
        // The server sends an empty list as the literal "[]", which is not an object. It is caught
        // here and returned as null, not as an empty list.
        if (dati.equals("[]")) {
            result = null;
        } else {
            result = new ArrayList<T>();
            JsonParser parser = new JsonParser();
            JsonObject rootObject = parser.parse(dati).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : rootObject.entrySet()) {
                JsonElement value = entry.getValue();
                Gson gson = new Gson();
                T responseFromJson = gson.fromJson(value.toString(), typeOfTClass);
                result.add(responseFromJson);
            }
        }
        return result;
    }

    private String getSncDatiString(String jsonString) {
        String snc_dati="";
        try {
            // A missing snc_dati key or an unparseable body is only printed, and the method
            // returns the empty string.
            snc_dati = new JSONObject(jsonString).getString("snc_dati");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return snc_dati;
    }

}
