/*
 * Gson fills a record with a description and two image strings. Extra holds two constant key
 * strings, which can be read without an instance.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class Categorie {
    @SerializedName("-RECID")
    public String RECID;
    @SerializedName("_KP")
    public String _KP;
    @SerializedName("DESCRIZIONE")
    public String DESCRIZIONE;
    @SerializedName("CATEGORIA_IMMAGINE_INTERA")
    public String CATEGORIA_IMMAGINE_INTERA;
    @SerializedName("CATEGORIA_IMMAGINE_MINIATURA")
    public String CATEGORIA_IMMAGINE_MINIATURA;

    public class Extra {
        public static final String CATEGORY = "it.performer.yes.category";
        public static final String GUI = "it.performer.yes.category.gui";
    }

}
