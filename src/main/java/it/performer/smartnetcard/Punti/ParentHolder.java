/*
 * Holds one group row: a friends label taken from the card, a purchase count and the summed
 * points.
 */
package it.performer.smartnetcard.Punti;

public class ParentHolder {
    public String amici;
    public int acquisti;
    public int punti;

    public ParentHolder(String amici, int acquisti, int punti) {
        this.amici      = amici;
        this.acquisti   = acquisti;
        this.punti      = punti;
    }
}
