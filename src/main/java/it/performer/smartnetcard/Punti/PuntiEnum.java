/*
 * Names the rows of the points list, each with a display label and a numeric key equal to its
 * group position in the adapter; get maps a position back to its constant and returns None for any
 * key that matches none.
 */
package it.performer.smartnetcard.Punti;

public enum PuntiEnum {
    None (-1, ""),

    Header (0, "I Miei Acquisti"),
    Stretti (1, "Amici Più Stretti"),
    Diretti (2, "Amici Diretti"),
    Indiretti (3, "Amici Indiretti"),
    Totale (4, "Totale");

    private final int key;
    private final String value;

    private PuntiEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static PuntiEnum get(int key) {
        for (PuntiEnum pe : PuntiEnum.values()) {
            if (pe.key == key) {
                return pe;
            }
        }
        return None;
    }

}
