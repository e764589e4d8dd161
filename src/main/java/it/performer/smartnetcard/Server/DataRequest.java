/*
 * Maps each server call to the script it requests and the HTTP method it uses. ServerDataCollector
 * turns a Type into a URL path segment, and uses its Method to choose between a query string and a
 * form body.
 */
package it.performer.smartnetcard.Server;

public class DataRequest {

    public static enum Method {GET, POST, PUT, DELETE}

    /**
     * value() becomes a single URL path segment after the host, and method() decides where the
     * request parameters go. Only GET and POST are used by the constants below.
     */
    public static enum Type {
        Login("login.php", Method.POST),
        Logout("logout.php", Method.POST),
        ReinvioPassword("riinviapwd.php", Method.POST),
        Registrazione("registrazione.php", Method.POST),
        ListaAttivita("lista_attivita.php", Method.POST),
        ListaEventi("lista_eventi.php", Method.POST),
        ListaPuntiVendita("lista_punti_vendita.php", Method.POST),
        ListaAcquistiCard("lista_acquisti_card.php", Method.GET),
        ListaCategorie("lista_categorie.php", Method.POST),
        ListaSottocategorie("lista_sottocategorie.php", Method.POST),
        ListaProdotti("lista_prodotti.php", Method.POST),
        ListaPremi("lista_premi.php", Method.GET),
        CaricaAcquisti("carica_acquisti.php", Method.POST),
        Ricerca("ricerca.php", Method.POST),
        Imagine("immagine.php", Method.POST),
        ListaCittaRiferimento("lista_citta_riferimento.php", Method.GET)
        ;

        private final String value;
        private final Method method;
        private Type(String v, Method method) {value = v; this.method = method;}
        public String value() {return value;}
        public Method method() {return method;}
    }
}
