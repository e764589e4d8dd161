/*
 * Holds one record parsed by Gson and lets Android pass it between components as a Parcelable.
 * Parceling uses reflection: writeToParcel and the private constructor both walk the class's
 * declared fields in the same order, skip static ones, and write or read one string per field.
 * Because of that shared loop, every instance field must be a String, and a new field needs no
 * extra parceling code.
 */
package it.performer.smartnetcard.JSON;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Evento implements Parcelable {

    /**
     * Android's Parcel machinery calls this to rebuild instances; outside the class, it is the
     * only path to the private constructor.
     */
    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    @SerializedName("_KF_PUNTOVENDITA")
    public String _KF_PUNTOVENDITA;
    @SerializedName("DENOMINAZIONE")
    public String DENOMINAZIONE;
    @SerializedName("DESCRIZIONE")
    public String DESCRIZIONE;
    @SerializedName("LUOGO")
    public String LUOGO;
    @SerializedName("DATA")
    public String DATA;
    @SerializedName("ORA")
    public String ORA;
    @SerializedName("PREZZO")
    public String PREZZO;
    @SerializedName("EVENTO_IMMAGINE_INTERA")
    public String EVENTO_IMMAGINE_INTERA;
    @SerializedName("EVENTO_IMMAGINE_MINIATURA")
    public String EVENTO_IMMAGINE_MINIATURA;
    @SerializedName("F_PUBBLICATO")
    public String F_PUBBLICATO;
    @SerializedName("DATAEORA_PUBBLICAZIONE")
    public String DATAEORA_PUBBLICAZIONE;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_DENOMINAZIONE")
    public String PUNTOVENDITA_DENOMINAZIONE;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_CITTADIRIFERIMENTO")
    public String PUNTOVENDITA_CITTADIRIFERIMENTO;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_COMUNE")
    public String PUNTOVENDITA_COMUNE;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_PROVINCIA")
    public String PUNTOVENDITA_PROVINCIA;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_VIA")
    public String PUNTOVENDITA_VIA;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_NUMERO")
    public String PUNTOVENDITA_NUMERO;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_CAP")
    public String PUNTOVENDITA_CAP;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_TELEFONO")
    public String PUNTOVENDITA_TELEFONO;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_EMAIL")
    public String PUNTOVENDITA_EMAIL;
    @SerializedName("CONTRATTIATTIVITA::ATTIVITA_SITOWEB")
    public String ATTIVITA_SITOWEB;
    @SerializedName("CONTRATTIATTIVITA::C_APP_DASCARICARE")
    public String C_APP_DASCARICARE;

    /**
     * Reads one string per non-static field, in the order getDeclaredFields returns, to match
     * writeToParcel. The Java spec does not fix that order, so both sides depend on getting the
     * same order within one runtime.
     */
    private Evento(Parcel in) {
        Field[] fields = Evento.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // Assigning a String to a non-String field would throw
                    // IllegalArgumentException, and this catch does not handle it.
                    f.set(this, in.readString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Field[] fields = Evento.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // The cast throws ClassCastException for any non-String field. A null value is
                    // written as null and comes back as null from readString.
                    dest.writeString((String) f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    public class Extra {
        public static final String EVENT = "it.performer.yes.event";
    }

}
