/*
 * Turns store, product, event and prize records into one flat display object for the list
 * adapters. Each static translateFrom_ method builds a fresh GuiItem and copies or formats only
 * the fields its row needs, leaving the rest null. The photo is never set here, because the
 * adapters fetch images by the codice value instead.
 */
package it.performer.smartnetcard.ListAdapters;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import it.performer.smartnetcard.JSON.Evento;
import it.performer.smartnetcard.JSON.Premio;
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.JSON.PuntoVendita;

public class GuiItem implements Comparable, Parcelable {

    /**
     * Receives the record's _KP key, which the adapters also use to request the item's image.
     */
    private String name;
    private String codice;
    private Bitmap photo;
    private String ora;
    private String indirizzo;
    private String description;
    private String prezzo;
    private String data;

    public static GuiItem translateFrom_PuntoVendita(PuntoVendita pv) {
        GuiItem t = new GuiItem();

        t.setCodice(pv._KP);
        t.setName(pv.PUNTOVENDITA_DENOMINAZIONE);
        // Builds an address such as "Via Roma 5, 00100 Roma, RM"; a null part is concatenated as
        // the text "null".
        t.setIndirizzo(pv.PUNTOVENDITA_VIA + " " + pv.PUNTOVENDITA_NUMERO + ", "
                + pv.PUNTOVENDITA_CAP + " " + pv.PUNTOVENDITA_COMUNE + ", "
                + pv.PUNTOVENDITA_PROVINCIA);

        return t;
    }

    public static GuiItem translateFrom_Prodotto(Prodotto p) {
        GuiItem t = new GuiItem();

        t.setCodice(p._KP);
        t.setName(p.DENOMINAZIONE);
        t.setDescription(p.PUNTOVENDITA_DENOMINAZIONE);
        // PREZZO must be non-null, and an empty price leaves prezzo null. A price with no comma or
        // dot gets ",00", so "12" becomes "Prezzo: € 12,00" while "12.5" is kept as is. The suffix
        // is written back into the Prodotto's own PREZZO field.
        if (!p.PREZZO.equalsIgnoreCase("")) {
            if (!(p.PREZZO.contains(",") || p.PREZZO.contains("."))) p.PREZZO += ",00";
            t.setPrezzo("Prezzo: € " + p.PREZZO);
        }

        return t;
    }

    public static GuiItem translateFrom_Evento(Evento p) {
        GuiItem t = new GuiItem();

        t.setCodice(p._KP);
        t.setName(p.DENOMINAZIONE);
        t.setDescription("Di: " + p.PUNTOVENDITA_DENOMINAZIONE);
        t.setData(p.DATA);
        t.setOra(p.ORA);

        return t;
    }

    public static GuiItem translateFrom_Premio(Premio p) {
        GuiItem t = new GuiItem();

        t.setCodice(p._KP);
        t.setName(p.DENOMINAZIONE);
        // PUNTI is concatenated as given, so 500 shows as "Traguardo punti da: 500".
        t.setDescription("Traguardo punti da: " + p.PUNTI);

        return t;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String c) {
        codice = c;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap p) {
        photo = p;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getOra() {
        return ora;
    }

    public void setOra(String ora) {
        this.ora = ora;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrezzo() {
        return prezzo;
    }

    public void setPrezzo(String prezzo) {
        this.prezzo = prezzo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
