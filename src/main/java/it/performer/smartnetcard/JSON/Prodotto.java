/*
 * Holds a record parsed by Gson and makes it Parcelable through reflection, the same way Evento
 * does: writeToParcel and the private constructor each loop over the declared fields, skip
 * statics, and move one string per field. Both loops must see the fields in the same order, and
 * each instance field must be a String, or parceling breaks. Extra only carries two constant key
 * strings.
 */
package it.performer.smartnetcard.JSON;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Prodotto implements Parcelable {

    /**
     * Android uses this to rebuild instances and to size arrays; newArray returns an array filled
     * with nulls.
     */
    public static final Creator<Prodotto> CREATOR = new Creator<Prodotto>() {
        @Override
        public Prodotto createFromParcel(Parcel in) {
            return new Prodotto(in);
        }

        @Override
        public Prodotto[] newArray(int size) {
            return new Prodotto[size];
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
    @SerializedName("PREZZO")
    public String PREZZO;
    @SerializedName("PRODOTTO_IMMAGINE_INTERA")
    public String PRODOTTO_IMMAGINE_INTERA;
    @SerializedName("PRODOTTO_IMMAGINE_MINIATURA")
    public String PRODOTTO_IMMAGINE_MINIATURA;
    @SerializedName("F_PUBBLICATO")
    public String F_PUBBLICATO;
    @SerializedName("DATAEORA_PUBBLICAZIONE")
    public String DATAEORA_PUBBLICAZIONE;
    @SerializedName("F_INVETRINA")
    public String F_INVETRINA;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_DENOMINAZIONE")
    public String PUNTOVENDITA_DENOMINAZIONE;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_CITTADIRIFERIMENTO")
    public String PUNTOVENDITA_CITTADIRIFERIMENTO;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_PROVINCIA")
    public String PUNTOVENDITA_PROVINCIA;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_CATEGORIA")
    public String PUNTOVENDITA_CATEGORIA;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_CATEGORIA_CODICE")
    public String PUNTOVENDITA_CATEGORIA_CODICE;
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_COMUNE")
    public String PUNTOVENDITA_COMUNE;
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
    @SerializedName("PUNTIVENDITA::PUNTOVENDITA_FAX")
    public String PUNTOVENDITA_FAX;
    @SerializedName("CONTRATTIATTIVITA::ATTIVITA_SITOWEB")
    public String ATTIVITA_SITOWEB;
    @SerializedName("CONTRATTIATTIVITA::C_APP_DASCARICARE")
    public String C_APP_DASCARICARE;

    /**
     * Java code outside the class reaches this constructor only through CREATOR. Each readString
     * consumes the next value, so a field skipped on the writing side would shift every later
     * field.
     */
    private Prodotto(Parcel in) {
        Field[] fields = Prodotto.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // Values land in the order they were written: for fields A then B, a parcel
                    // holding "x","y" sets A to "x" and B to "y".
                    f.set(this, in.readString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Field[] fields = Prodotto.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // Nulls are allowed here; writeString records them and readString returns them
                    // as null.
                    dest.writeString((String) f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    /**
     * An inner class holding only compile-time constants, so Prodotto.Extra.LIST needs no
     * instance.
     */
    public class Extra {
        public static final String PRODUCT = "it.performer.yes.product";
        public static final String LIST = "it.performer.yes.product.list";
    }

}
