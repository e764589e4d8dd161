/*
 * Enumerates the row kinds a table view distinguishes, and declaration order fixes each ordinal.
 */
package it.performer.smartnetcard.TableView;

public enum TableRowType {
    TableRowTypeCondizioniVantaggio,
    TableRowTypeMappa,
    TableRowTypeOrari,
    TableRowTypeGiorniChiusura,
    TableRowTypeTel,
    TableRowTypeFax,
    TableRowTypeEmail,
    TableRowTypeRecensioni,
    TableRowTypeWeb,
    TableRowTypeVetrinaProdotti,
}
