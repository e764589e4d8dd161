/*
 * Stand-in for the loyalty backend that ServerDataCollector calls (login.php, lista_punti_vendita.php, ...).
 * It is not the real service: it keeps its data in memory, seeded from /stubs/loyalty/seed.json (the file
 * stubs/data/loyalty/seed.json), and listens on 127.0.0.1 only. The app reaches it through the system
 * property smartnetcard.server = "http://127.0.0.1:PORT/".
 *
 * Start alone: java -cp <classes with stubs/data copied under /stubs/>:gson.jar stubs.loyalty.LoyaltyServer [port]
 * (default port 8089). Without the data on the class path it reads them from the folder named by the
 * property smartnetcard.stubdata (default "stubs/data", relative to the working folder).
 *
 * Reference city: read from the request parameter "cliente_cittaDiRiferimento" (the key ActivityRegistration
 * sends; ServerRequestParams starts every request with it). Missing or blank: no city filter.
 *
 * Points rule of carica_acquisti.php: the buyer gets 1 point for each whole euro of the amount; the buyer's
 * friend cards get 10% (level 1), 5% (level 2) and 2% (level 3) of the amount, rounded down.
 *
 * Sessions: login.php sets the cookie SNCSESSID; logout.php and lista_acquisti_card.php read it.
 * The activation link that riinviapwd.php would mail (solo_attivazioner=1) is printed on the console:
 * GET attiva.php?cliente_email=... activates the card.
 */
package stubs.loyalty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoyaltyServer {

    public static final String CITY_PARAM = "cliente_cittaDiRiferimento";
    private static final String COOKIE = "SNCSESSID";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // Reply keys: the @SerializedName keys of the app's JSON classes. A key with "::" is read from the linked record.
    private static final String[] K_CITTA = {"-RECID", "_KP", "CITTADIRIFERIMENTO", "NUMEROPUNTIVENDITA", "F_PUBBLICATO"};
    private static final String[] K_PUNTOVENDITA = {"-RECID", "_KP", "_KF_ATTIVITACOMMERCIALE", "_CODIFICA_PUNTOVENDITA",
            "PUNTOVENDITA_DENOMINAZIONE", "PUNTOVENDITA_REFERENTE", "PUNTOVENDITA_CITTADIRIFERIMENTO", "PUNTOVENDITA_COMUNE",
            "PUNTOVENDITA_PROVINCIA", "PUNTOVENDITA_VIA", "PUNTOVENDITA_NUMERO", "PUNTOVENDITA_CAP", "PUNTOVENDITA_TELEFONO",
            "PUNTOVENDITA_EMAIL", "PUNTOVENDITA_FAX", "PUNTOVENDITA_RECENSIONE", "PUNTOVENDITA_CATEGORIA",
            "PUNTOVENDITA_CATEGORIA_CODICE", "PUNTOVENDITA_SOTTOCATEGORIA", "PUNTOVENDITA_SOTTOCATEGORIA_CODICI",
            "PUNTOVENDITA_ORARIDIAPERTURA", "PUNTOVENDITA_GIORNIDICHIUSURA", "PUNTOVENDITA_IMMAGINE_INTERA",
            "PUNTOVENDITA_IMMAGINE_MINIATURA", "PUNTOVENDITAMARCHIO_IMMAGINE_INTERA", "PUNTOVENDITAMARCHIO_IMMAGINE_MINIATURA",
            "F_DAY", "F_NIGHT", "CONTRATTIATTIVITA::ATTIVITA_MARCHI", "CONTRATTIATTIVITA::ATTIVITA_SITOWEB",
            "CONTRATTIATTIVITA::C_APP_DASCARICARE", "CONTRATTIATTIVITA::CONTRATTO_CONDIZIONICONVENZIONENOTE"};
    private static final String[] K_PRODOTTO = {"-RECID", "_KP", "_KF_PUNTOVENDITA", "DENOMINAZIONE", "DESCRIZIONE", "PREZZO",
            "PRODOTTO_IMMAGINE_INTERA", "PRODOTTO_IMMAGINE_MINIATURA", "F_PUBBLICATO", "DATAEORA_PUBBLICAZIONE", "F_INVETRINA",
            "PUNTIVENDITA::PUNTOVENDITA_DENOMINAZIONE", "PUNTIVENDITA::PUNTOVENDITA_CITTADIRIFERIMENTO",
            "PUNTIVENDITA::PUNTOVENDITA_PROVINCIA", "PUNTIVENDITA::PUNTOVENDITA_CATEGORIA",
            "PUNTIVENDITA::PUNTOVENDITA_CATEGORIA_CODICE", "PUNTIVENDITA::PUNTOVENDITA_COMUNE", "PUNTIVENDITA::PUNTOVENDITA_VIA",
            "PUNTIVENDITA::PUNTOVENDITA_NUMERO", "PUNTIVENDITA::PUNTOVENDITA_CAP", "PUNTIVENDITA::PUNTOVENDITA_TELEFONO",
            "PUNTIVENDITA::PUNTOVENDITA_EMAIL", "PUNTIVENDITA::PUNTOVENDITA_FAX", "CONTRATTIATTIVITA::ATTIVITA_SITOWEB",
            "CONTRATTIATTIVITA::C_APP_DASCARICARE"};
    private static final String[] K_EVENTO = {"-RECID", "_KP", "_KF_PUNTOVENDITA", "DENOMINAZIONE", "DESCRIZIONE", "LUOGO",
            "DATA", "ORA", "PREZZO", "EVENTO_IMMAGINE_INTERA", "EVENTO_IMMAGINE_MINIATURA", "F_PUBBLICATO",
            "DATAEORA_PUBBLICAZIONE", "PUNTIVENDITA::PUNTOVENDITA_DENOMINAZIONE", "PUNTIVENDITA::PUNTOVENDITA_CITTADIRIFERIMENTO",
            "PUNTIVENDITA::PUNTOVENDITA_COMUNE", "PUNTIVENDITA::PUNTOVENDITA_PROVINCIA", "PUNTIVENDITA::PUNTOVENDITA_VIA",
            "PUNTIVENDITA::PUNTOVENDITA_NUMERO", "PUNTIVENDITA::PUNTOVENDITA_CAP", "PUNTIVENDITA::PUNTOVENDITA_TELEFONO",
            "PUNTIVENDITA::PUNTOVENDITA_EMAIL", "CONTRATTIATTIVITA::ATTIVITA_SITOWEB", "CONTRATTIATTIVITA::C_APP_DASCARICARE"};
    private static final String[] K_PREMIO = {"-RECID", "_KP", "DENOMINAZIONE", "PUNTI", "F_PUBBLICATO"};
    private static final String[] K_CARD = {"-RECID", "_KP", "CLIENTE_NOME", "CLIENTE_COGNOME", "CARD_NUMEROCARD",
            "CARD_DATASCADENZA", "CLIENTE_EMAIL", "CLIENTE_PASSWORD", "APP_F_PRIVACY", "APP_F_REGOLAMENTO",
            "CLIENTE_CODICEFISCALE", "CLIENTE_DATANASCITA", "CLIENTE_PROFESSIONE", "CLIENTE_SESSO", "F_TIPOCONTRATTO",
            "APP_CARDAMICO", "APP_CONOSCENZA", "C_CONTA_AMICI", "C_CONTA_AMICI_2", "C_CONTA_AMICI_3", "F_VALIDATO"};
    private static final String[] K_ACQUISTO = {"-RECID", "ID_REC", "_KP", "_KF_CARD", "_KF_PUNTOVENDITA", "_KF_ATTIVITA",
            "UID_DISPOSITIVO", "_KF_CARDAMICO", "_KF_CARDAMICO_2", "_KF_CARDAMICO_3", "IMPORTO", "ROYALTY", "PUNTICARDAMICO",
            "PUNTICARDAMICO_2", "PUNTICARDAMICO_3", "PUNTICARD", "DATAEORA_INVIO", "_CODIFICA_PUNTOVENDITA", "LATITUDINE",
            "LONGITUDINE", "LOCALE_INVIO", "DATAEORA_CREAZIONE", "CONTRATTIATTIVITA::C_APP_DASCARICARE",
            "CONTRATTICARD_DA_ACQUISTI::CARD_NUMEROCARD", "CONTRATTICARD_DA_ACQUISTI::CLIENTE_NOME",
            "CONTRATTICARD_DA_ACQUISTI::CLIENTE_COGNOME"};
    // Friend levels: the card key holding the friend and the purchase keys of that friend's card and points.
    private static final String[] AMICO = {"_KF_CARDAMICO", "_KF_CARDAMICO_2", "_KF_CARDAMICO_3"};
    private static final String[] PUNTI_AMICO = {"PUNTICARDAMICO", "PUNTICARDAMICO_2", "PUNTICARDAMICO_3"};
    private static final double[] QUOTA_AMICO = {0.10, 0.05, 0.02};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<JsonObject> citta = new ArrayList<>(), puntiVendita = new ArrayList<>(), prodotti = new ArrayList<>(),
            eventi = new ArrayList<>(), premi = new ArrayList<>(), cards = new ArrayList<>(), acquisti = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public static LoyaltyServer start(int port) throws IOException {
        LoyaltyServer loyaltyServer = new LoyaltyServer();
        loyaltyServer.seed();
        loyaltyServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        loyaltyServer.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loyalty-stand-in");
            t.setDaemon(true);
            return t;
        });
        loyaltyServer.server.setExecutor(loyaltyServer.executor);
        loyaltyServer.server.createContext("/", loyaltyServer::handle);
        loyaltyServer.server.start();
        return loyaltyServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        LoyaltyServer loyaltyServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Loyalty backend stand-in on http://127.0.0.1:" + loyaltyServer.getPort() + "/");
    }

    // ---------------------------------------- seed

    private void seed() throws IOException {
        byte[] data = resource("seed.json");
        if (data == null) throw new IOException("seed.json of the loyalty stand-in not found");
        JsonObject seed = gson.fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class);
        addAll(seed, "citta", citta);
        addAll(seed, "puntiVendita", puntiVendita);
        addAll(seed, "prodotti", prodotti);
        addAll(seed, "eventi", eventi);
        addAll(seed, "premi", premi);
        // Clients go through the same registration as the app's, in order, so friend links resolve.
        for (JsonElement e : seed.getAsJsonArray("clienti")) {
            Map<String, String> p = params(e.getAsJsonObject());
            registrazione(p);
            cards.get(cards.size() - 1).addProperty("F_VALIDATO", p.get("validato"));
        }
        for (JsonElement e : seed.getAsJsonArray("acquisti")) {
            Map<String, String> p = params(e.getAsJsonObject());
            JsonObject card = find(cards, "CARD_NUMEROCARD", p.get("card"));
            p.put("_kf_card", str(card, "_KP"));
            caricaAcquisti(p, parseDate(p.get("time_stamp")));
        }
    }

    private static void addAll(JsonObject seed, String name, List<JsonObject> to) {
        for (JsonElement e : seed.getAsJsonArray(name)) to.add(e.getAsJsonObject());
    }

    private static Map<String, String> params(JsonObject o) {
        Map<String, String> p = new HashMap<>();
        for (String k : o.keySet()) p.put(k, o.get(k).getAsString());
        return p;
    }

    /** A data file from the class path (/stubs/loyalty/NAME), else from the stubs/data folder; null if neither. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = LoyaltyServer.class.getResourceAsStream("/stubs/loyalty/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        Path file = Paths.get(System.getProperty("smartnetcard.stubdata", "stubs/data"), "loyalty", name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    // ---------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), p);
            decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            byte[] image = endpoint.equals("immagine.php") ? immagine(p) : null;
            byte[] body = image != null ? image
                    : reply(endpoint, p, ex).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", image != null ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static void decode(String form, Map<String, String> to) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            to.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized String reply(String endpoint, Map<String, String> p, HttpExchange ex) {
        switch (endpoint) {
            case "login.php": return login(p, ex);
            case "logout.php": sessions.remove(session(ex)); return ok("Logout effettuato", new JsonArray());
            case "riinviapwd.php": return riinviaPassword(p);
            case "attiva.php": return attiva(p);
            case "registrazione.php": return registrazione(p);
            case "lista_citta_riferimento.php": return listaCitta();
            case "lista_punti_vendita.php": return listaPuntiVendita(p);
            case "lista_prodotti.php": return listaProdotti(p);
            case "lista_eventi.php": return listaEventi(p);
            case "lista_premi.php": return ok("", list(premi, K_PREMIO));
            case "ricerca.php": return ricerca(p);
            case "carica_acquisti.php": return caricaAcquisti(p, new Date());
            case "lista_acquisti_card.php": return listaAcquistiCard(p, ex);
            case "immagine.php": return error("6", "Immagine non trovata");
            default: return error("99", "Servizio sconosciuto: " + endpoint);
        }
    }

    private String ok(String descrizione, JsonElement dati) {
        JsonObject o = new JsonObject();
        o.addProperty("snc_esito", "0");
        o.addProperty("snc_descrizione_esito", descrizione);
        o.add("snc_dati", dati);
        return gson.toJson(o);
    }

    private String error(String esito, String descrizione) {
        JsonObject o = new JsonObject();
        o.addProperty("snc_esito", esito);
        o.addProperty("snc_descrizione_esito", descrizione);
        o.add("snc_dati", new JsonArray());
        return gson.toJson(o);
    }

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split("[;,]"))
                if (part.trim().startsWith(COOKIE + "=")) return part.trim().substring(COOKIE.length() + 1);
        return null;
    }

    // ---------------------------------------- records as the app reads them

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The reply record: every key present, "" when none; "X::KEY" keys come from the linked record. */
    private static JsonObject view(JsonObject item, JsonObject linked, String[] keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            String v = item.has(key) || !key.contains("::") ? str(item, key) : str(linked, key.substring(key.indexOf("::") + 2));
            if (v.isEmpty() && key.equals("-RECID")) v = str(item, "_KP");
            if (v.isEmpty() && key.equals("F_PUBBLICATO")) v = "1";
            o.addProperty(key, v);
        }
        return o;
    }

    /** A list as the app reads it: {"1":{...},"2":{...}}, or [] when empty. */
    private JsonElement list(List<JsonObject> items, String[] keys) {
        if (items.isEmpty()) return new JsonArray();
        JsonObject o = new JsonObject();
        for (JsonObject item : items) o.add(String.valueOf(o.size() + 1), view(item, shop(str(item, "_KF_PUNTOVENDITA"), item), keys));
        return o;
    }

    private static JsonObject find(List<JsonObject> in, String key, String value) {
        for (JsonObject o : in) if (value != null && str(o, key).equalsIgnoreCase(value)) return o;
        return null;
    }

    /** The shop with that _KP; a shop is linked to itself. */
    private JsonObject shop(String kp, JsonObject self) {
        JsonObject shop = find(puntiVendita, "_KP", kp);
        return shop != null ? shop : self;
    }

    private static boolean inCity(JsonObject shop, Map<String, String> p) {
        String city = p.getOrDefault(CITY_PARAM, "").trim();
        return shop != null && (city.isEmpty() || str(shop, "PUNTOVENDITA_CITTADIRIFERIMENTO").equalsIgnoreCase(city));
    }

    private JsonObject cardView(JsonObject card) {
        JsonObject o = view(card, null, K_CARD);
        o.addProperty("CLIENTE_PASSWORD", "");
        for (int level = 0; level < 3; level++) {
            int n = 0;
            for (JsonObject other : cards) if (str(other, AMICO[level]).equals(str(card, "_KP"))) n++;
            o.addProperty(level == 0 ? "C_CONTA_AMICI" : "C_CONTA_AMICI_" + (level + 1), String.valueOf(n));
        }
        return o;
    }

    // ---------------------------------------- endpoints

    private String login(Map<String, String> p, HttpExchange ex) {
        JsonObject card = find(cards, "CLIENTE_EMAIL", p.get("cliente_email"));
        if (card == null || !str(card, "CLIENTE_PASSWORD").equals(p.get("cliente_password")))
            return error("2", "Email o password non corretti");
        if (!str(card, "F_VALIDATO").equals("1"))
            return error("11", "Card non ancora attivata: apri il link che ti abbiamo inviato per email");
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(card, "_KP"));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        return ok("Login effettuato", cardView(card));
    }

    private String riinviaPassword(Map<String, String> p) {
        JsonObject card = find(cards, "CLIENTE_EMAIL", p.get("cliente_email"));
        if (card == null) return error("2", "Email non registrata");
        String email = str(card, "CLIENTE_EMAIL");
        if ("1".equals(p.get("solo_attivazioner"))) {
            String link = "http://127.0.0.1:" + getPort() + "/attiva.php?cliente_email="
                    + java.net.URLEncoder.encode(email, StandardCharsets.UTF_8);
            System.out.println("[loyalty] mail a " + email + ": link di attivazione " + link);
            return ok("Link di attivazione inviato", new JsonArray());
        }
        System.out.println("[loyalty] mail a " + email + ": la tua password");
        return ok("Password inviata", new JsonArray());
    }

    private String attiva(Map<String, String> p) {
        JsonObject card = find(cards, "CLIENTE_EMAIL", p.get("cliente_email"));
        if (card == null) return error("2", "Email non registrata");
        card.addProperty("F_VALIDATO", "1");
        return ok("Card attivata", new JsonArray());
    }

    private String registrazione(Map<String, String> p) {
        String email = p.getOrDefault("cliente_email", "").trim();
        if (email.isEmpty() || p.getOrDefault("cliente_password", "").isEmpty()) return error("1", "Email e password obbligatorie");
        if (find(cards, "CLIENTE_EMAIL", email) != null) return error("3", "Email già registrata");
        String numeroAmico = p.getOrDefault("app_cardAmico", "").trim();
        JsonObject amico = numeroAmico.isEmpty() || numeroAmico.equals("0") ? null : find(cards, "CARD_NUMEROCARD", numeroAmico);
        if (amico == null && !(numeroAmico.isEmpty() || numeroAmico.equals("0"))) return error("4", "Card amico non trovata");

        String kp = String.valueOf(cards.size() + 1);
        Calendar scadenza = Calendar.getInstance();
        scadenza.add(Calendar.YEAR, 2);
        JsonObject card = new JsonObject();
        card.addProperty("_KP", kp);
        card.addProperty("CARD_NUMEROCARD", String.valueOf(100000 + cards.size() + 1));
        card.addProperty("CARD_DATASCADENZA", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(scadenza.getTime()));
        String[][] fromParams = {{"CLIENTE_NOME", "cliente_nome"}, {"CLIENTE_COGNOME", "cliente_cognome"},
                {"CLIENTE_EMAIL", "cliente_email"}, {"CLIENTE_PASSWORD", "cliente_password"},
                {"CLIENTE_DATANASCITA", "cliente_datanascita"}, {"CLIENTE_PROFESSIONE", "cliente_professione"},
                {"CLIENTE_SESSO", "cliente_sesso"}, {"CLIENTE_CAP", "cliente_cap"}, {"APP_CARDAMICO", "app_cardAmico"},
                {"APP_CONOSCENZA", "app_conoscenza"}, {"APP_F_PRIVACY", "app_F_privacy"},
                {"APP_F_REGOLAMENTO", "app_F_regolamento"}, {"CLIENTE_CITTADIRIFERIMENTO", CITY_PARAM}};
        for (String[] f : fromParams) card.addProperty(f[0], p.getOrDefault(f[1], "").trim());
        card.addProperty("F_VALIDATO", "0");
        // The friend is level 1; the friend's levels 1 and 2 become levels 2 and 3.
        card.addProperty(AMICO[0], amico == null ? "" : str(amico, "_KP"));
        card.addProperty(AMICO[1], str(amico, AMICO[0]));
        card.addProperty(AMICO[2], str(amico, AMICO[1]));
        cards.add(card);
        return ok("Registrazione effettuata: controlla la tua email per attivare la card", new JsonArray());
    }

    private String listaCitta() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : citta) {
            int n = 0;
            for (JsonObject shop : puntiVendita)
                if (str(shop, "PUNTOVENDITA_CITTADIRIFERIMENTO").equalsIgnoreCase(str(c, "CITTADIRIFERIMENTO"))) n++;
            JsonObject item = c.deepCopy();
            item.addProperty("NUMEROPUNTIVENDITA", n == 0 ? "" : String.valueOf(n));
            items.add(item);
        }
        return ok("", list(items, K_CITTA));
    }

    private String listaPuntiVendita(Map<String, String> p) {
        boolean day = "1".equals(p.get("f_day")), night = "1".equals(p.get("f_night"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject shop : puntiVendita)
            if (inCity(shop, p) && (!day || str(shop, "F_DAY").equals("1")) && (!night || str(shop, "F_NIGHT").equals("1")))
                items.add(shop);
        return ok("", list(items, K_PUNTOVENDITA));
    }

    private String listaProdotti(Map<String, String> p) {
        String kfPuntoVendita = p.get("_kf_puntoVendita");
        boolean vetrina = "1".equals(p.get("F_inVetrina"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject prodotto : prodotti) {
            String kf = str(prodotto, "_KF_PUNTOVENDITA");
            if (kfPuntoVendita != null ? kf.equals(kfPuntoVendita)
                    : inCity(find(puntiVendita, "_KP", kf), p) && (!vetrina || str(prodotto, "F_INVETRINA").equals("1")))
                items.add(prodotto);
        }
        return ok("", list(items, K_PRODOTTO));
    }

    private String listaEventi(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject evento : eventi)
            if (inCity(find(puntiVendita, "_KP", str(evento, "_KF_PUNTOVENDITA")), p)) items.add(evento);
        return ok("", list(items, K_EVENTO));
    }

    private String ricerca(Map<String, String> p) {
        String text = p.getOrDefault("stringaDiRicerca", "").trim().toLowerCase(Locale.ROOT);
        boolean shops = "web_puntiVendita".equals(p.get("tabellaDiRiferimento"));
        if (!shops && !"web_prodotti".equals(p.get("tabellaDiRiferimento"))) return error("1", "Tabella di ricerca sconosciuta");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : shops ? puntiVendita : prodotti) {
            String name = str(item, shops ? "PUNTOVENDITA_DENOMINAZIONE" : "DENOMINAZIONE");
            if (name.toLowerCase(Locale.ROOT).contains(text) && inCity(shop(str(item, "_KF_PUNTOVENDITA"), item), p))
                items.add(item);
        }
        return ok("", list(items, shops ? K_PUNTOVENDITA : K_PRODOTTO));
    }

    private String caricaAcquisti(Map<String, String> p, Date created) {
        JsonObject card = find(cards, "_KP", p.get("_kf_card"));
        if (card == null) return error("4", "Card sconosciuta");
        JsonObject shop = find(puntiVendita, "_CODIFICA_PUNTOVENDITA", p.get("_codifica_puntoVendita"));
        if (shop == null) return error("4", "Codice del punto vendita sconosciuto");
        double importo = importo(p.getOrDefault("importo", ""));
        if (!(importo > 0)) return error("1", "Importo non valido");

        String kp = String.valueOf(acquisti.size() + 1);
        JsonObject a = new JsonObject();
        a.addProperty("_KP", kp);
        a.addProperty("ID_REC", kp);
        a.addProperty("_KF_CARD", str(card, "_KP"));
        a.addProperty("_KF_PUNTOVENDITA", str(shop, "_KP"));
        a.addProperty("_KF_ATTIVITA", str(shop, "_KF_ATTIVITACOMMERCIALE"));
        a.addProperty("_CODIFICA_PUNTOVENDITA", str(shop, "_CODIFICA_PUNTOVENDITA"));
        a.addProperty("IMPORTO", String.format(Locale.ROOT, "%.2f", importo));
        a.addProperty("PUNTICARD", String.valueOf((int) Math.floor(importo)));
        for (int level = 0; level < 3; level++) {
            String amico = str(card, AMICO[level]);
            a.addProperty(AMICO[level], amico);
            a.addProperty(PUNTI_AMICO[level], amico.isEmpty() ? "" : String.valueOf((int) Math.floor(importo * QUOTA_AMICO[level])));
        }
        a.addProperty("UID_DISPOSITIVO", p.getOrDefault("uid_dispositivo", ""));
        a.addProperty("DATAEORA_INVIO", p.getOrDefault("dataEOra_invio", p.getOrDefault("time_stamp", "")));
        a.addProperty("LATITUDINE", p.getOrDefault("latitudine", ""));
        a.addProperty("LONGITUDINE", p.getOrDefault("longitudine", ""));
        a.addProperty("LOCALE_INVIO", p.getOrDefault("locale_invio", ""));
        a.addProperty("DATAEORA_CREAZIONE", new SimpleDateFormat(DATE_TIME, Locale.ROOT).format(created));
        a.addProperty("CONTRATTIATTIVITA::C_APP_DASCARICARE", str(shop, "C_APP_DASCARICARE"));
        a.addProperty("CONTRATTICARD_DA_ACQUISTI::CARD_NUMEROCARD", str(card, "CARD_NUMEROCARD"));
        a.addProperty("CONTRATTICARD_DA_ACQUISTI::CLIENTE_NOME", str(card, "CLIENTE_NOME"));
        a.addProperty("CONTRATTICARD_DA_ACQUISTI::CLIENTE_COGNOME", str(card, "CLIENTE_COGNOME"));
        a.addProperty("created", created.getTime());
        acquisti.add(a);
        return ok("Acquisto registrato", new JsonArray());
    }

    /** The app sends a decimal comma ("12,50", "1.234,5"); dots or other commas before it group digits. */
    private static double importo(String text) {
        String s = text.trim().replaceAll("[\\s\u00a0]", "");
        int comma = s.lastIndexOf(',');
        if (comma >= 0) s = s.substring(0, comma).replaceAll("[.,]", "") + "." + s.substring(comma + 1);
        else if (s.indexOf('.') != s.lastIndexOf('.') || s.length() - s.indexOf('.') == 4) s = s.replace(".", "");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String listaAcquistiCard(Map<String, String> p, HttpExchange ex) {
        String kp = sessions.get(session(ex));
        if (kp == null) return error("5", "Sessione scaduta: effettua di nuovo il login");
        long lastDate;
        try {
            lastDate = Long.parseLong(p.getOrDefault("lastDate", "0").trim());
        } catch (NumberFormatException e) {
            lastDate = 0;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : acquisti) {
            boolean mine = Arrays.asList(str(a, "_KF_CARD"), str(a, AMICO[0]), str(a, AMICO[1]), str(a, AMICO[2])).contains(kp);
            if (mine && a.get("created").getAsLong() / 1000 > lastDate) items.add(a);
        }
        return ok("", list(items, K_ACQUISTO));
    }

    /** The placeholder PNG of that kind when the item exists, else null (an error reply). */
    private synchronized byte[] immagine(Map<String, String> p) throws IOException {
        String kind = p.getOrDefault("tipo_immagine", ""), kp = p.getOrDefault("_kp", "");
        boolean found = false;
        switch (kind) {
            case "cittaDiRiferimento": found = find(citta, "_KP", kp) != null; break;
            case "puntiVendita":
            case "puntiVenditaMarchio": found = find(puntiVendita, "_KP", kp) != null; break;
            case "contrattiAttivita": found = find(puntiVendita, "_KF_ATTIVITACOMMERCIALE", kp) != null; break;
            case "categorie": found = find(puntiVendita, "PUNTOVENDITA_CATEGORIA_CODICE", kp) != null; break;
            case "sottoCategorie":
                for (JsonObject shop : puntiVendita)
                    found |= Arrays.asList(str(shop, "PUNTOVENDITA_SOTTOCATEGORIA_CODICI").split("\n")).contains(kp);
                break;
            case "prodotti": found = find(prodotti, "_KP", kp) != null; break;
            case "eventi": found = find(eventi, "_KP", kp) != null; break;
            case "premi": found = find(premi, "_KP", kp) != null; break;
            default: break;
        }
        return found ? resource(kind + ".png") : null;
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.ROOT).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
