/*
 * Holds one friend row of the points list: the name joined to the surname by a space, plus card
 * number, points and the raw date.
 */
package it.performer.smartnetcard.Punti;

public class ChildHolder {
    public String nome;
    public int card;
    public int punti;
    public String date;

    public ChildHolder(String nome, String cognome, int card, int punti, String date) {
        this.nome   = nome + " " + cognome;
        this.card   = card;
        this.punti  = punti;
        this.date   = date;
    }
}
