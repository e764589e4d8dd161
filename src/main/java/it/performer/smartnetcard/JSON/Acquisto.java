/*
 * Holds one record parsed by Gson, which maps each JSON key named in a @SerializedName annotation
 * to a public String field; the class has no behaviour of its own. Every value stays a String,
 * amounts and coordinates included, so any numeric parsing is left to callers.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class Acquisto {

    /**
     * Gson matches the annotation text, not the field name. Renaming a Java field such as kfCard
     * leaves the JSON format unchanged, while editing the annotation changes which key is read.
     */
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("ID_REC")
    public String ID_REC;
    @SerializedName("_KP")
    public String kp;
    @SerializedName("_KF_CARD")
    public String kfCard;
    @SerializedName("_KF_PUNTOVENDITA")
    public String _KF_PUNTOVENDITA;
    @SerializedName("_KF_ATTIVITA")
    public String _KF_ATTIVITA;
    @SerializedName("UID_DISPOSITIVO")
    public String UID_DISPOSITIVO;
    @SerializedName("_KF_CARDAMICO")
    public String kfCardAmico1;
    @SerializedName("_KF_CARDAMICO_2")
    public String kfCardAmico2;
    @SerializedName("_KF_CARDAMICO_3")
    public String kfCardAmico3;
    @SerializedName("IMPORTO")
    public String IMPORTO;
    @SerializedName("ROYALTY")
    public String ROYALTY;
    @SerializedName("PUNTICARDAMICO")
    public String puntiCardAmico1;
    @SerializedName("PUNTICARDAMICO_2")
    public String puntiCardAmico2;
    @SerializedName("PUNTICARDAMICO_3")
    public String puntiCardAmico3;
    @SerializedName("PUNTICARD")
    public String puntiCard;
    @SerializedName("DATAEORA_INVIO")
    public String DATAEORA_INVIO;
    @SerializedName("_CODIFICA_PUNTOVENDITA")
    public String _CODIFICA_PUNTOVENDITA;
    @SerializedName("LATITUDINE")
    public String LATITUDINE;
    @SerializedName("LONGITUDINE")
    public String LONGITUDINE;
    @SerializedName("LOCALE_INVIO")
    public String LOCALE_INVIO;
    @SerializedName("DATAEORA_CREAZIONE")
    public String dataCreazione;
    /**
     * Gson matches a key containing "::" as one whole literal string and gives the separator no
     * meaning.
     */
    @SerializedName("CONTRATTIATTIVITA::C_APP_DASCARICARE")
    public String C_APP_DASCARICARE;
    @SerializedName("CONTRATTICARD_DA_ACQUISTI::CARD_NUMEROCARD")
    public String numeroCard;
    @SerializedName("CONTRATTICARD_DA_ACQUISTI::CLIENTE_NOME")
    public String clienteNome;
    @SerializedName("CONTRATTICARD_DA_ACQUISTI::CLIENTE_COGNOME")
    public String clienteCognome;
}
