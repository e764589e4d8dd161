/*
 * Gson fills five String fields; NUMEROPUNTIVENDITA and F_PUBBLICATO stay text, so any numeric or
 * flag check happens in callers.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class Citta {
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    @SerializedName("CITTADIRIFERIMENTO")
    public String CITTADIRIFERIMENTO;
    @SerializedName("NUMEROPUNTIVENDITA")
    public String NUMEROPUNTIVENDITA;
    @SerializedName("F_PUBBLICATO")
    public String F_PUBBLICATO;
}
