/*
 * Shows a tutorial panel over a list of Citta entries and lets the user pick one, then closes the
 * hosting activity with the choice saved. On resume with a connection, it schedules a one-second
 * timer that slides the top panel up and fades the tutorial widgets, and it requests
 * ListaCittaRiferimento from the server. A response with esito "0" goes to
 * ServerResponseAsyncTask, which builds sorted GuiItem rows off the UI thread and, on the UI
 * thread, installs the adapter and reveals the search item. listCitta is written by that task and
 * read by onListItemClick. onPause cancels the timer, the task and the collector.
 */
package it.performer.smartnetcard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.ItemLinkedHashMap;
import it.performer.Utilities.MarginProxy;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.Handlers.CittaRifHandler;
import it.performer.smartnetcard.Handlers.ReachabilityHandler;
import it.performer.smartnetcard.JSON.Citta;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentCittaRif extends ListFragment {

    public static final String TAG = FragmentCittaRif.class.getSimpleName();

    protected String FRAGMENT_TAG = "fragmentCittaRif";
    /**
     * Read only in onResume: when true, resuming with a connection also schedules the automatic
     * reveal animation. The button path reveals it either way.
     */
    protected boolean isFullPage = true;

    private Activity activity;
    private Timer timer;
    private Button btnTutCittaRif;
    private ImageView imgViewTutArrow;
    private TextView txtViewTutTitle, txtViewTutDesc;
    private FrameLayout layTutCitta, layCittaRifTop;
    /**
     * Kept so onPostExecute can make the search entry visible later, because the menu may be
     * created before the adapter exists.
     */
    protected MenuItem item;
    private GuiItemBaseAdapter guiItemBaseAdapter;
    @SuppressWarnings("FieldCanBeLocal")
    private ServerDataCollector serverDataCollector;
    @SuppressWarnings("FieldCanBeLocal")
    private ServerResponseAsyncTask serverResponseAsyncTask;
    /**
     * Starts empty, so a click before data arrives matches nothing. It is replaced from the
     * background thread by the server list.
     */
    private List<Citta> listCitta = new ArrayList<Citta>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the timer thread, the server callback and the async task all use it
        // after onCreate.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_tutorial_four, container, false);
        assert view != null;
        btnTutCittaRif = (Button) view.findViewById(R.id.btnTutCittaRif);
        btnTutCittaRif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnTutCittaRif:
                        // The reveal runs only with a connection; without one the button opens
                        // ActivityNoInternet instead.
                        if (ReachabilityHandler.isConnectedToInternet(activity)) {
                            animateBottomMargin(true);
                        } else {
                            startActivityNointernet();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        imgViewTutArrow = (ImageView) view.findViewById(R.id.imgViewTutArrow);
        txtViewTutTitle = (TextView) view.findViewById(R.id.txtViewTutTitle);
        txtViewTutDesc = (TextView) view.findViewById(R.id.txtViewTutDesc);

        Typeface type = Typeface.createFromAsset(activity.getAssets(),"Lobster 1.4.otf");
        txtViewTutTitle.setTypeface(type);

        layTutCitta = (FrameLayout) view.findViewById(R.id.layTuttCittaRif);
        layCittaRifTop = (FrameLayout) view.findViewById(R.id.layOrange);

        int height = layCittaRifTop.getBackground().getIntrinsicHeight();
        // The top panel's minimum height comes from its background drawable's intrinsic height,
        // passed through Units.getScreenRatioForDP.
        layCittaRifTop.setMinimumHeight(Units.getScreenRatioForDP(activity, height));


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v(TAG, "onResume()");

        // Requested on each resume so that onCreateOptionsMenu runs and adds the search entry.
        setHasOptionsMenu(true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);


        // Without a connection nothing is scheduled or requested, and the list stays empty for
        // this resume.
        if (ReachabilityHandler.isConnectedToInternet(activity)) {
            if (isFullPage) {
                // A fresh Timer is made on each resume and cancelled in onPause, so the reveal
                // fires only if the fragment stays resumed for 1000 ms.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, and the animators touch views,
                        // so the work is posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animateBottomMargin(true);
                            }
                        });

                    }
                }, 1000);
            }
            // The list is requested again on every connected resume; onPause discards the
            // collector, so a pending response is abandoned.
            performServerDataRequest();
        }



    }

    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            timer.cancel();
        }
        if (serverResponseAsyncTask != null) {
            serverResponseAsyncTask.cancel(true);
        }

        if(serverDataCollector != null) {
            serverDataCollector.cancelAsyncTasks();
            serverDataCollector = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        item = menu.add("Search");
        item.setIcon(android.R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The entry stays hidden until an adapter exists to filter; onPostExecute makes it visible
        // once rows are loaded.
        item.setVisible(guiItemBaseAdapter != null);

        SearchView searchView = new SearchView(activity.getActionBar().getThemedContext());
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    String queryTrim = null;
                    // Empty text is passed to the filter as null rather than as an empty string.
                    if (!TextUtils.isEmpty(newText)) {
                        queryTrim = newText;
                    }
                    if (guiItemBaseAdapter != null)
                        guiItemBaseAdapter.getFilter().filter(queryTrim);
                    return true;
                }
            });
            item.setActionView(searchView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the hosting activity without setting a result. The method reports
                // every item as handled.
                activity.finish();
                break;
            default:
                break;
        }

        return true;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Rows are matched to listCitta by code (_KP) rather than by position, because the
        // adapter's rows are sorted and may be filtered.
        GuiItem guiItemCitta = (GuiItem) l.getItemAtPosition(position);

        for (Citta citta : listCitta) {
            if (guiItemCitta.getCodice().equals(citta._KP)) {
                // An empty NUMEROPUNTIVENDITA shows an informational alert and saves nothing.
                // Otherwise the row's name, not its code, is saved and the activity finishes with
                // RESULT_OK.
                if (citta.NUMEROPUNTIVENDITA.equals("")) {
                    new AlertDialog.Builder(activity)
                            .setTitle(citta.CITTADIRIFERIMENTO)
                            .setMessage(getString(R.string.ALERT_FRAG_CITTA_ARRIVIAMO))
                            .setNegativeButton(getString(R.string.OK), null)
                            .show();
                } else {
                    CittaRifHandler.getInstance(activity).saveCitta(guiItemCitta.getName());
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }

    private void startActivityNointernet() {
        Intent intent = new Intent(activity, ActivityNoInternet.class);
        startActivity(intent);
    }

    private void animateBottomMargin(boolean up) {

        MarginProxy marginProxy = new MarginProxy(layCittaRifTop);
        // Animates the panel's bottom margin through MarginProxy toward minus its current height,
        // or to 0. For example, a 300 px panel ends at -300 and slides fully up; every shown
        // caller passes true.
        ObjectAnimator animation = ObjectAnimator.ofInt(marginProxy, "bottomMargin", up ? -layCittaRifTop.getHeight() : 0);
        animation.setDuration(500);
        animation.start();
        // The tutorial fade starts at once, so it runs alongside the 500 ms margin slide.
        animateBottomMargin();

    }

    private void animateBottomMargin() {
        // Made visible first so its alpha animation from 0 to 1 can show it.
        layTutCitta.setVisibility(View.VISIBLE);

        ObjectAnimator animBtnCittaRif = ObjectAnimator.ofFloat(btnTutCittaRif, "alpha", 1, 0);
        ObjectAnimator animImgViewTutArrow = ObjectAnimator.ofFloat(imgViewTutArrow, "alpha", 1, 0);
        ObjectAnimator animTxtTitle = ObjectAnimator.ofFloat(txtViewTutTitle, "alpha", 1, 0);
        ObjectAnimator animTxtDesc = ObjectAnimator.ofFloat(txtViewTutDesc, "alpha", 1, 0);
        ObjectAnimator animLayCittaRif = ObjectAnimator.ofFloat(layTutCitta, "alpha", 0, 1);

        animBtnCittaRif.setDuration(400);
        animImgViewTutArrow.setDuration(400);
        animTxtTitle.setDuration(400);
        animTxtDesc.setDuration(400);
        animLayCittaRif.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        // The four 400 ms fade-outs run together and the tutorial layout fades in after them,
        // about 800 ms in total.
        animatorSet.play(animBtnCittaRif).before(animLayCittaRif);
        animatorSet.play(animBtnCittaRif).with(animImgViewTutArrow);
        animatorSet.play(animBtnCittaRif).with(animTxtTitle);
        animatorSet.play(animBtnCittaRif).with(animTxtDesc);
        animatorSet.start();
    }




    // ----------------------------------------
    // ASYNC TASKS: Inner classes
    // ----------------------------------------

    private void performServerDataRequest() {

        // A new collector per request, kept in the field so onPause can cancel its HTTP work.
        serverDataCollector = new ServerDataCollector();
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ListaCittaRiferimento,
                null,
                new CittaRifRequestCallback());
    }

    private class CittaRifRequestCallback extends ServerDataCollectorHandler {

        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {
            // Only esito "0" is processed; any other value leaves the list as it was.
            if (responseContainer.getSnc_esito().equals("0")) {
                serverResponseAsyncTask = new ServerResponseAsyncTask();
                serverResponseAsyncTask.execute(responseContainer);
            }
        }
    }

    private class ServerResponseAsyncTask extends AsyncTask<ResponseContainer, Void, List<GuiItem>> {

        /**
         * Separate from AsyncTask.isCancelled(): it is set by onCancelled and also when the
         * response carries no list, and onPostExecute reads it to choose between the adapter and
         * the alert.
         */
        private boolean isCancelled = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancelled = true;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<GuiItem> doInBackground(ResponseContainer... params) {
            List<GuiItem> itemList = null;

            if (!isCancelled()) {
                // This assigns the shared field from the background thread; onListItemClick later
                // reads it on the UI thread.
                listCitta = params[0].getSnc_dati_list();

                if(listCitta == null) {
                    isCancelled = true;
                }
                else {

                    // devo ordinare la LinkedHashMap in base ai Values (senza distruggere la insertion order)
                    ItemLinkedHashMap<String, String> allCitta = new ItemLinkedHashMap<String, String>();
                    for (Citta citta : listCitta) {
                        allCitta.put(citta._KP, citta.CITTADIRIFERIMENTO);
                    }

                    itemList = new ArrayList<GuiItem>();
                    // Rows follow the key order returned by sortByValues(), and each name is read
                    // back from allCitta by its code.
                    for (String codice : allCitta.sortByValues().keySet()) {
                        GuiItem guiItemCitta = new GuiItem();
                        guiItemCitta.setCodice(codice);
                        guiItemCitta.setName(allCitta.get(codice));
                        itemList.add(guiItemCitta);
                    }
                }

            } else {
                isCancelled = true;
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<GuiItem> itemList) {
            if (!isCancelled) {
                // Stored in the field so the search listener can filter it and onCreateOptionsMenu
                // can decide whether to show the search entry.
                guiItemBaseAdapter = new GuiItemBaseAdapter(activity, itemList, ImageType.TypeCittaDiRiferimento, true, R.layout.item_citta_ref);
                setListAdapter(guiItemBaseAdapter);

                if(item != null) {
                    item.setVisible(true);
                }

            } else {
                // Reached when the response had no list; OK closes the hosting activity.
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.ALERT_SERV_NO_DATA))
                        .setNegativeButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                })
                        .show();
            }
        }
    }
}
