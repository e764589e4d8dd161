/*
 * Holds a card record read by Gson, with one public field per JSON key, and implements
 * Serializable so instances can go whole through Java serialization. The nested Map class repeats
 * each serialized key as a string constant, one for each annotated field, so code that works with
 * raw key-value data uses the same spellings. Changing a key means editing both the annotation and
 * its matching Map constant.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import it.performer.smartnetcard.JSON.Adapter.BooleanJsonAdapter;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding
 * or removing fields therefore changes it and makes earlier serialized forms unreadable.
 */
public class Card implements Serializable {

    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String id;
    @SerializedName("CLIENTE_NOME")
    public String name;
    @SerializedName("CLIENTE_COGNOME")
    public String surname;
    @SerializedName("CARD_NUMEROCARD")
    public String cardNumber;
    @SerializedName("CARD_DATASCADENZA")
    public String CARD_DATASCADENZA;
    @SerializedName("CLIENTE_EMAIL")
    public String clientEmail;
    @SerializedName("CLIENTE_PASSWORD")
    public String CLIENTE_PASSWORD;
    @SerializedName("APP_F_PRIVACY")
    public String APP_F_PRIVACY;
    @SerializedName("APP_F_REGOLAMENTO")
    public String APP_F_REGOLAMENTO;
    @SerializedName("CLIENTE_CODICEFISCALE")
    public String CLIENTE_CODICEFISCALE;
    @SerializedName("CLIENTE_DATANASCITA")
    public String CLIENTE_DATANASCITA;
    @SerializedName("CLIENTE_PROFESSIONE")
    public String CLIENTE_PROFESSIONE;
    @SerializedName("CLIENTE_SESSO")
    public String CLIENTE_SESSO;
    @SerializedName("F_TIPOCONTRATTO")
    public String F_TIPOCONTRATTO;
    @SerializedName("APP_CARDAMICO")
    public String APP_CARDAMICO;
    @SerializedName("APP_CONOSCENZA")
    public String APP_CONOSCENZA;
    @SerializedName("C_CONTA_AMICI")
    public String amici_1;
    @SerializedName("C_CONTA_AMICI_2")
    public String amici_2;
    @SerializedName("C_CONTA_AMICI_3")
    public String amici_3;
    /**
     * This is the only field that is not a String. Gson hands it to BooleanJsonAdapter instead of
     * its default handling, and the Boolean wrapper can stay null when the key is absent.
     */
    @SerializedName("F_VALIDATO")
    @JsonAdapter(BooleanJsonAdapter.class)
    public Boolean validated;


    /**
     * Extra and Map are inner classes, but they hold only compile-time constants. Callers
     * therefore read Card.Extra.AMICO_CARD or Card.Map.KP without needing any Card instance.
     */
    public class Extra {
        public static final String AMICO_CARD = "it.performer.yes.amico.card";
    }

    public class Map {
        public static final String RECID = "-RECID";
        public static final String KP = "_KP";
        public static final String CLIENTE_NOME = "CLIENTE_NOME";
        public static final String CLIENTE_COGNOME = "CLIENTE_COGNOME";
        public static final String CARD_NUMEROCARD = "CARD_NUMEROCARD";
        public static final String CARD_DATASCADENZA = "CARD_DATASCADENZA";
        public static final String CLIENTE_EMAIL = "CLIENTE_EMAIL";
        public static final String CLIENTE_PASSWORD = "CLIENTE_PASSWORD";
        public static final String APP_CARDAMICO = "APP_CARDAMICO";
        public static final String APP_CONOSCENZA = "APP_CONOSCENZA";
        public static final String CLIENTE_CODICEFISCALE = "CLIENTE_CODICEFISCALE";
        public static final String CLIENTE_DATANASCITA = "CLIENTE_DATANASCITA";
        public static final String CLIENTE_PROFESSIONE = "CLIENTE_PROFESSIONE";
        public static final String CLIENTE_SESSO = "CLIENTE_SESSO";
        public static final String APP_F_PRIVACY = "APP_F_PRIVACY";
        public static final String APP_F_REGOLAMENTO = "APP_F_REGOLAMENTO";
        public static final String F_TIPOCONTRATTO = "F_TIPOCONTRATTO";
        public static final String C_CONTA_AMICI = "C_CONTA_AMICI";
        public static final String C_CONTA_AMICI_2 = "C_CONTA_AMICI_2";
        public static final String C_CONTA_AMICI_3 = "C_CONTA_AMICI_3";
        public static final String F_VALIDATO = "F_VALIDATO";
    }
}
