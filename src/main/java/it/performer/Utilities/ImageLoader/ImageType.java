/*
 * Lists the image categories. Each constant carries the string sent as tipo_immagine in download
 * requests and embedded in ImageInfo ids.
 */
package it.performer.Utilities.ImageLoader;

public enum ImageType {
    TypeCategorie("categorie"),
    TypeSottoCategorie("sottoCategorie"),
    TypePuntiVendita("puntiVendita"),
    TypeProdotti("prodotti"),
    TypeEventi("eventi"),
    TypeContrattiAttivita("contrattiAttivita"),
    TypePuntiVenditaMarchio("puntiVenditaMarchio"),
    TypeCittaDiRiferimento("cittaDiRiferimento"),
    TypePremi("premi");

    private final String value;

    ImageType(String value) {
        this.value = value;
    }

    /**
     * The lowercase request value, which differs from name(). name() is what ImageInfo writes into
     * a Parcel.
     */
    public String value() {
        return value;
    }
}
