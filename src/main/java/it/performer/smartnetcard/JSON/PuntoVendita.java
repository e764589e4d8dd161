/*
 * Holds a record parsed by Gson and implements Parcelable through reflection. writeToParcel writes
 * one string per non-static declared field, and the private constructor reads them back in the
 * same order. CREATOR is static, so both loops skip it and only instance fields travel through the
 * parcel. Every instance field is a String, so a new field of another type would make the cast or
 * assignment in those loops fail. Extra holds constant key strings.
 */
package it.performer.smartnetcard.JSON;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class PuntoVendita implements Parcelable {

    /**
     * Because it is declared in this class, getDeclaredFields returns it too; the isStatic checks
     * in both loops keep it out of the parcel.
     */
    public static final Parcelable.Creator<PuntoVendita> CREATOR = new Parcelable.Creator<PuntoVendita>() {
        @Override
        public PuntoVendita createFromParcel(Parcel in) {
            return new PuntoVendita(in);
        }

        @Override
        public PuntoVendita[] newArray(int size) {
            return new PuntoVendita[size];
        }
    };
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    @SerializedName("_KF_ATTIVITACOMMERCIALE")
    public String _KF_ATTIVITACOMMERCIALE;
    @SerializedName("_CODIFICA_PUNTOVENDITA")
    public String _CODIFICA_PUNTOVENDITA;
    @SerializedName("PUNTOVENDITA_DENOMINAZIONE")
    public String PUNTOVENDITA_DENOMINAZIONE;
    @SerializedName("PUNTOVENDITA_REFERENTE")
    public String PUNTOVENDITA_REFERENTE;
    @SerializedName("PUNTOVENDITA_CITTADIRIFERIMENTO")
    public String PUNTOVENDITA_CITTADIRIFERIMENTO;
    @SerializedName("PUNTOVENDITA_COMUNE")
    public String PUNTOVENDITA_COMUNE;
    @SerializedName("PUNTOVENDITA_PROVINCIA")
    public String PUNTOVENDITA_PROVINCIA;
    @SerializedName("PUNTOVENDITA_VIA")
    public String PUNTOVENDITA_VIA;
    @SerializedName("PUNTOVENDITA_NUMERO")
    public String PUNTOVENDITA_NUMERO;
    @SerializedName("PUNTOVENDITA_CAP")
    public String PUNTOVENDITA_CAP;
    @SerializedName("PUNTOVENDITA_TELEFONO")
    public String PUNTOVENDITA_TELEFONO;
    @SerializedName("PUNTOVENDITA_EMAIL")
    public String PUNTOVENDITA_EMAIL;
    @SerializedName("PUNTOVENDITA_FAX")
    public String PUNTOVENDITA_FAX;
    @SerializedName("PUNTOVENDITA_RECENSIONE")
    public String PUNTOVENDITA_RECENSIONE;
    @SerializedName("PUNTOVENDITA_CATEGORIA")
    public String PUNTOVENDITA_CATEGORIA;
    @SerializedName("PUNTOVENDITA_CATEGORIA_CODICE")
    public String PUNTOVENDITA_CATEGORIA_CODICE;
    @SerializedName("PUNTOVENDITA_SOTTOCATEGORIA")
    public String PUNTOVENDITA_SOTTOCATEGORIA;
    @SerializedName("PUNTOVENDITA_SOTTOCATEGORIA_CODICI")
    public String PUNTOVENDITA_SOTTOCATEGORIA_CODICI;
    @SerializedName("PUNTOVENDITA_ORARIDIAPERTURA")
    public String PUNTOVENDITA_ORARIDIAPERTURA;
    @SerializedName("PUNTOVENDITA_GIORNIDICHIUSURA")
    public String PUNTOVENDITA_GIORNIDICHIUSURA;
    @SerializedName("PUNTOVENDITA_IMMAGINE_INTERA")
    public String PUNTOVENDITA_IMMAGINE_INTERA;
    @SerializedName("PUNTOVENDITA_IMMAGINE_MINIATURA")
    public String PUNTOVENDITA_IMMAGINE_MINIATURA;
    @SerializedName("PUNTOVENDITAMARCHIO_IMMAGINE_INTERA")
    public String PUNTOVENDITAMARCHIO_IMMAGINE_INTERA;
    @SerializedName("PUNTOVENDITAMARCHIO_IMMAGINE_MINIATURA")
    public String PUNTOVENDITAMARCHIO_IMMAGINE_MINIATURA;
    @SerializedName("F_DAY")
    public String F_DAY;
    @SerializedName("F_NIGHT")
    public String F_NIGHT;
    /**
     * Gson matches a key with a prefix before "::" as the whole literal string, separate from any
     * unprefixed key.
     */
    @SerializedName("CONTRATTIATTIVITA::ATTIVITA_MARCHI")
    public String ATTIVITA_MARCHI;
    @SerializedName("CONTRATTIATTIVITA::ATTIVITA_SITOWEB")
    public String ATTIVITA_SITOWEB;
    @SerializedName("CONTRATTIATTIVITA::C_APP_DASCARICARE")
    public String C_APP_DASCARICARE;
    @SerializedName("CONTRATTIATTIVITA::CONTRATTO_CONDIZIONICONVENZIONENOTE")
    public String CONTRATTO_CONDIZIONICONVENZIONENOTE;

    /**
     * Parcel reads are positional: the 32 instance fields declared here consume exactly 32
     * strings, one per field, in the order getDeclaredFields lists them. The order of the source
     * lines plays no part.
     */
    private PuntoVendita(Parcel in) {
        Field[] fields = PuntoVendita.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // readString runs before set, so even if set threw, that value would already
                    // be consumed and the next field would still read the next string.
                    f.set(this, in.readString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same field listing as the constructor; the parcel stays readable only while
        // both loops see the same fields in the same order.
        Field[] fields = PuntoVendita.class.getDeclaredFields();
        for (Field f : fields)
            if (!Modifier.isStatic(f.getModifiers()))
                try {
                    // Writes once for each instance field, null included, so with 32 fields the
                    // parcel carries 32 strings.
                    dest.writeString((String) f.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
    }

    public class Extra {
        public static final String PUNTO_VENDITA = "it.performer.yes.punto_vendita";
        public static final String LIST = "it.performer.yes.punto_vendita.list";
    }

}
