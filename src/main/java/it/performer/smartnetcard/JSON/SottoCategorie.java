/*
 * Describes one subcategory record as Gson maps it, each public field bound to a JSON key by
 * @SerializedName; the nested Extra class only groups three string constants.
 */
package it.performer.smartnetcard.JSON;

import com.google.gson.annotations.SerializedName;

public class SottoCategorie {

    public class Extra {
        public static final String LIST = "it.performer.yes.sotocategory.list";
        public static final String GUI = "it.performer.yes.sotocategory.gui";
        public static final String SOTOCATEGORY = "it.performer.yes.sotocategory";
    }

    @SerializedName("-RECID")
    public String RECID;

    @SerializedName("_KP")
    public String _KP;

    @SerializedName("_KF_CATEGORIA")
    public String _KF_CATEGORIA;

    @SerializedName("DESCRIZIONE")
    public String DESCRIZIONE;

    /**
     * The JSON key contains "::", which cannot appear in a Java name, so the annotation maps it
     * onto this underscore field.
     */
    @SerializedName("TAB_CATEGORIE::DESCRIZIONE")
    public String TAB_CATEGORIE_DESCRIZIONE;

    @SerializedName("SOTTOCATEGORIA_IMMAGINE_INTERA")
    public String SOTTOCATEGORIA_IMMAGINE_INTERA;

    @SerializedName("SOTTOCATEGORIA_IMMAGINE_MINIATURA")
    public String SOTTOCATEGORIA_IMMAGINE_MINIATURA;
}
