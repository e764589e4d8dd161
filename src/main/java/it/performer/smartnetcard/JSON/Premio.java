/*
 * Gson fills this record. Unlike the other fields, PUNTI is an int, so it reads as 0 when its key
 * is missing.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class Premio {
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    @SerializedName("DENOMINAZIONE")
    public String DENOMINAZIONE;
    @SerializedName("PUNTI")
    public int PUNTI;
    @SerializedName("F_PUBBLICATO")
    public String F_PUBBLICATO;
}
