/*
 * Turns the server's purchase list into the group and child data for the points list, off the main
 * thread. doInBackground places each purchase at the level whose card field matches the user's
 * card, then sums the points and counts for each level. It builds one ParentHolder per group, plus
 * friend rows grouped by card for the closest level. The soloPuntiNuovi flag decides what the
 * header holds and whether a Totale group exists. onPostExecute passes the pair to the Response
 * callback unless the task was cancelled.
 */
package it.performer.smartnetcard.Punti;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Acquisto;
import it.performer.smartnetcard.JSON.Card;
import it.performer.smartnetcard.Server.ResponseContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuntiAsyncTask extends AsyncTask<ResponseContainer, Void, Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>>> {

    private boolean soloPuntiNuovi;
    /**
     * onCancelled sets this flag and onPostExecute checks it; it is separate from AsyncTask's own
     * isCancelled() method, which doInBackground checks.
     */
    private boolean isCancelled;
    private Context context;
    private Response callback;

    public  interface Response {
        void onFinish(Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> result);
    }

    public PuntiAsyncTask(Context context, boolean soloPuntiNuovi, Response callback) {
        this.isCancelled    = false;
        this.soloPuntiNuovi = false;

        this.context = context;
        this.soloPuntiNuovi = soloPuntiNuovi;
        this.callback = callback;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.isCancelled = true;
    }

    @Override
    protected Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> doInBackground(ResponseContainer... params) {
        if (!isCancelled()) {
            // Recupero la lista degli acquisti
            List<Acquisto> acquisti = params[0].getSnc_dati_list();

            // A missing list is replaced by an empty one, which gives all-zero totals instead of a
            // failure.
            if (acquisti == null) {
                acquisti = new ArrayList<Acquisto>();
            }

            // Valorizzo i totali dei PUNTI ACQUISTATI
            int puntiMieAcquisti = 0;
            int puntiAmici1 = 0;
            int puntiAmici2 = 0;
            int puntiAmici3 = 0;
            int puntiAmiciTotale = 0;
            int puntiTotale = 0;

            // Valorizzo i totali degli ACQUISTI
            int numeroMieAcquisti = 0;
            int numeroAmici1 = 0;
            int numeroAmici2 = 0;
            int numeroAmici3 = 0;
            int numeroAmiciTotale = 0;

            // Recupero la card dell'utente
            Card card = CardHandler.getInstance(context).getCard();

            // Lista di acquisti dei soli amici diretti
            List<Acquisto> listaAcquistiAmici1 = new ArrayList<>();

            // Each purchase counts for one level at most, the first match in this order: own card,
            // level 1, level 2, level 3; a purchase that matches none is ignored. Example: own
            // purchases with puntiCard "10" and "5" and one level 1 purchase with puntiCardAmico1
            // "3" give puntiMieAcquisti 15, puntiAmici1 3, puntiAmiciTotale 3 and puntiTotale 18.
            for (Acquisto acquisto : acquisti) {
                if (acquisto.kfCard.equals(card.id)) {
                    puntiMieAcquisti    += getInteger(acquisto.puntiCard);
                    puntiTotale         += getInteger(acquisto.puntiCard);
                    numeroMieAcquisti++;
                } else if (acquisto.kfCardAmico1.equals(card.id)) {
                    puntiAmici1         += getInteger(acquisto.puntiCardAmico1);
                    puntiAmiciTotale    += getInteger(acquisto.puntiCardAmico1);
                    puntiTotale         += getInteger(acquisto.puntiCardAmico1);
                    numeroAmici1++;
                    numeroAmiciTotale++;
                    // Only level 1 purchases are kept for the child rows.
                    listaAcquistiAmici1.add(acquisto);
                } else if (acquisto.kfCardAmico2.equals(card.id)) {
                    puntiAmici2         += getInteger(acquisto.puntiCardAmico2);
                    puntiAmiciTotale    += getInteger(acquisto.puntiCardAmico2);
                    puntiTotale         += getInteger(acquisto.puntiCardAmico2);
                    numeroAmici2++;
                    numeroAmiciTotale++;
                } else if (acquisto.kfCardAmico3.equals(card.id)) {
                    puntiAmici3         += getInteger(acquisto.puntiCardAmico3);
                    puntiAmiciTotale    += getInteger(acquisto.puntiCardAmico3);
                    puntiTotale         += getInteger(acquisto.puntiCardAmico3);
                    numeroAmici3++;
                    numeroAmiciTotale++;
                }
            }

            Map<PuntiEnum, ParentHolder> parents = new HashMap<>();
            Map<PuntiEnum, List<ChildHolder>> childs = new HashMap<>();

            // Operazioni differenti in base al campo soloPuntiNuovi
            if (soloPuntiNuovi) {
                // In this mode the header carries the friends' totals across all three levels, and
                // no Totale group is added, which leaves four groups.
                parents.put(PuntiEnum.Header, new ParentHolder("",
                        numeroAmiciTotale,
                        puntiAmiciTotale));
            } else {
                // Otherwise the header carries the user's own purchases, and Totale holds the
                // combined points with a count of 0, which gives five groups.
                parents.put(PuntiEnum.Header, new ParentHolder("",
                        numeroMieAcquisti,
                        puntiMieAcquisti));
                parents.put(PuntiEnum.Totale, new ParentHolder("",
                        0,
                        puntiTotale));
            }

            // Each level's friends label is taken from the matching card field.
            parents.put(PuntiEnum.Stretti, new ParentHolder(card.amici_1,
                    numeroAmici1,
                    puntiAmici1));
            parents.put(PuntiEnum.Diretti, new ParentHolder(card.amici_2,
                    numeroAmici2,
                    puntiAmici2));
            parents.put(PuntiEnum.Indiretti, new ParentHolder(card.amici_3,
                    numeroAmici3,
                    puntiAmici3));

            // Only the Stretti group gets children; the other groups have no key in this map.
            childs.put(PuntiEnum.Stretti, groupByCard(listaAcquistiAmici1));

            return new Pair<>(parents, childs);
        } else {
            // Reached when the task is cancelled before it starts: null is returned, and the flag
            // keeps onPostExecute from delivering it.
            isCancelled = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> result) {
        if (!isCancelled) {
            if (callback != null) {
                callback.onFinish(result);
            }
        }
    }

    private List<ChildHolder> groupByCard(List<Acquisto> list) {
        Map<String, ChildHolder> map = new HashMap<>();

        // Stays null when the list is empty, and the adapter treats null as no children.
        List<ChildHolder> childList = null;

        // Mi salvo in una mappa una chiave come id della card
        if (list.size() > 0) {
            for (Acquisto acquisto : list) {
                // Purchases are merged by the buyer's card id, and the first purchase for an id
                // creates the row.
                if (map.get(acquisto.kfCard) == null) {
                    ChildHolder childHolder = new ChildHolder(
                            acquisto.clienteNome,
                            acquisto.clienteCognome,
                            getInteger(acquisto.numeroCard),
                            getInteger(acquisto.puntiCardAmico1),
                            acquisto.dataCreazione
                    );
                    map.put(acquisto.kfCard, childHolder);
                } else {
                    ChildHolder child = map.get(acquisto.kfCard);
                    // Each later purchase for the same id replaces the row with its own name, card
                    // number and date and adds its level 1 points, so purchases worth 4 and 6 give
                    // one row of 10 points dated by the one met last.
                    ChildHolder childHolder = new ChildHolder(
                            acquisto.clienteNome,
                            acquisto.clienteCognome,
                            getInteger(acquisto.numeroCard),
                            child.punti + getInteger(acquisto.puntiCardAmico1),
                            acquisto.dataCreazione
                    );
                    map.put(acquisto.kfCard, childHolder);
                }
            }

            // Mi salvo la mappa in una lista
            childList = new ArrayList<>();
            // The list follows the HashMap's key order, which is unspecified, not the order of the
            // purchases.
            for (String key : map.keySet()) {
                childList.add(map.get(key));
            }
        }
        return childList;
    }

    private Integer getInteger(String str) {
        Integer integer;
        try {
            // Non-numeric text counts as 0, and so does null, because Integer.valueOf rejects both
            // with NumberFormatException.
            integer = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            integer = 0;
        }
        return integer;
    }
}
