/*
 * Gson fills these public String fields from the JSON keys named in their @SerializedName
 * annotations; any field whose key is absent stays null.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class Attivita {
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    /**
     * Gson treats this plain key and the same name with a "CONTRATTIATTIVITA::" prefix, as used
     * elsewhere, as two unrelated keys.
     */
    @SerializedName("C_APP_DASCARICARE")
    public String C_APP_DASCARICARE;
    @SerializedName("ATTIVITA_CODICEFISCALE")
    public String ATTIVITA_CODICEFISCALE;
    @SerializedName("ATTIVITA_PARTITAIVA")
    public String ATTIVITA_PARTITAIVA;
    @SerializedName("ATTIVITA_DENOMINAZIONE")
    public String ATTIVITA_DENOMINAZIONE;
    @SerializedName("ATTIVITA_LEGALERAPPRESENTANTE")
    public String ATTIVITA_LEGALERAPPRESENTANTE;
    @SerializedName("ATTIVITA_MARCHI")
    public String ATTIVITA_MARCHI;
    @SerializedName("ATTIVITA_SITOWEB")
    public String ATTIVITA_SITOWEB;
    @SerializedName("ATTIVITA_SOCIALNETWORK")
    public String ATTIVITA_SOCIALNETWORK;
    @SerializedName("ATTIVITA_IMMAGINE_INTERA")
    public String ATTIVITA_IMMAGINE_INTERA;
    @SerializedName("ATTIVITA_IMMAGINE_MINIATURA")
    public String ATTIVITA_IMMAGINE_MINIATURA;

}
