/*
 * Lists the categories of PuntoVendita entries for one tab of ActivityTabBar and opens
 * FragmentSubCategory for a tapped category. The current tab picks the mode: tab 1 sets isDay, tab
 * 3 clears it. onResume requests ListaPuntiVendita with f_day or f_night unless rows are already
 * loaded, in which case it only restarts ImageLoader. Non-error responses go to
 * ServerResponseAsyncTask, which reduces the shops to one GuiItem per category code and installs
 * the adapter. onPause cancels the collector and task and shuts ImageLoader down.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.ItemLinkedHashMap;
import it.performer.Utilities.Log;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentDayNight extends ListFragment {

    private ActivityTabBar activity;
    /**
     * Round-trips through the saved-instance bundle under FRAGMENT_TAG; nothing shown changes it
     * from 0.
     */
    int checkSavedState = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private ServerDataCollector serverDataCollector;
    @SuppressWarnings("FieldCanBeLocal")
    private ServerResponseAsyncTask serverResponseAsyncTask;
    /**
     * A non-null value means rows were already built, and onResume then skips the server request.
     */
    private List<GuiItem> guiItemList;
    private List<PuntoVendita> listPuntiVendita;
    private String FRAGMENT_TAG = "fragmentDayNight";
    /**
     * Defaults to true, so any tab other than 1 or 3 requests daytime data.
     */
    private boolean isDay = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (ActivityTabBar) getActivity();
        assert activity != null;

        if (activity.mTabHost.getCurrentTab() == 1) {
            isDay = true;
        } else if (activity.mTabHost.getCurrentTab() == 3) {
            isDay = false;
        }

        if (savedInstanceState != null) {
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar title is the fragment's own tag.
        actionBar.setTitle(getTag());

        if (guiItemList == null) {
            performServerDataRequest();
        } else {
            ImageLoader.getInstance(activity).start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(serverDataCollector != null) {
            serverDataCollector.cancelAsyncTasks();
            serverDataCollector = null;
        }

        if(serverResponseAsyncTask != null) {
            serverResponseAsyncTask.cancel(true);
        }

        // ImageLoader is shut down on every pause but restarted in onResume only when rows already
        // exist.
        ImageLoader.getInstance(activity).shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, checkSavedState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Return per Back su ActionBar
                activity.returnResultForActivityHome();
                break;
            default:
                break;
        }

        return true;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GuiItem guiItemCategorie = (GuiItem) l.getItemAtPosition(position);
        // Collects every point of sale whose category code matches the tapped row, in server
        // order. Null-safe: a row built from shops without a category code lists those shops.
        ArrayList<PuntoVendita> listForSottoCategorie = new ArrayList<PuntoVendita>();
        for (PuntoVendita puntoVendita : listPuntiVendita) {
            if (TextUtils.equals(guiItemCategorie.getCodice(), puntoVendita.PUNTOVENDITA_CATEGORIA_CODICE)) {
                listForSottoCategorie.add(puntoVendita);
            }
        }

        Bundle args = new Bundle();
        args.putParcelable("it.performer.yes.category.gui", guiItemCategorie);
        // The tapped row and its matching shops both travel as parcelables in the new fragment's
        // arguments.
        args.putParcelableArrayList("it.performer.yes.sotocategory.list", listForSottoCategorie);

        FragmentSubCategory fragmentSubCategory = new FragmentSubCategory();
        fragmentSubCategory.setArguments(args);
        // The tag carries the current tab index, so tab 3 gives "fragmentSubCategory_3" and keeps
        // each tab's entries apart.
        final String TAG = "fragmentSubCategory_" + activity.mTabHost.getCurrentTab();

        // Replaces the tab content and records a back-stack entry, so Back returns here using the
        // reverse slide animations.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right)
                .replace(android.R.id.tabcontent,
                        fragmentSubCategory,
                        TAG)
                .addToBackStack(TAG)
                .commit();
    }

    // ----------------------------------------
    // ASYNC TASKS: Inner classes
    // ----------------------------------------

    private void performServerDataRequest() {

        ServerRequestParams params = new ServerRequestParams(activity);
        // Exactly one of f_day and f_night is sent, with the value "1".
        if (isDay) {
            params.put("f_day", "1");
        } else {
            params.put("f_night", "1");
        }

        // A new collector is made per request, including each retry, and kept so onPause can
        // cancel it.
        serverDataCollector = new ServerDataCollector();
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ListaPuntiVendita,
                params,
                new DayNightRequestCallback());
    }

    private class DayNightRequestCallback extends ServerDataCollectorHandler {

        @Override
        public void successServerDataCollector(ResponseContainer responseContainer) {

            // Any esito other than "0" shows the server's own description, and Cancel closes the
            // activity.
            if (responseContainer.getSnc_esito().equals("0")) {
                serverResponseAsyncTask = new ServerResponseAsyncTask();
                serverResponseAsyncTask.execute(responseContainer);
            } else {
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.ALERT_SERV_TITLE))
                        .setMessage(responseContainer.getSnc_descrizione_esito())
                        .setNegativeButton(getString(R.string.CANCEL), (dialog, which) -> activity.finish())
                        .show();
            }
        }

        @Override
        public void failureServerDataCollector(final String response) {

            Log.i("FragmentDayNight Error, esito: " + response);
            // Retry re-runs performServerDataRequest with the same day or night flag; Cancel
            // closes the activity.
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.ALERT_SERV_TITLE))
                    .setMessage(getString(R.string.ALERT_SERV_MESS_ERR_SERVER))
                    .setPositiveButton(getString(R.string.RETRY),
                            (dialog, which) -> performServerDataRequest())
                    .setNegativeButton(getString(R.string.CANCEL),
                            (dialog, which) -> activity.finish())
                    .show();
        }

    }


    private class ServerResponseAsyncTask extends AsyncTask<ResponseContainer, Void, List<GuiItem>> {

        private boolean isCancelled = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isCancelled = true;
        }

        @Override
        protected List<GuiItem> doInBackground(ResponseContainer... params) {
            List<GuiItem> itemList = null;

            if (!isCancelled()) {
                // Assigned from the background thread; onListItemClick reads it to filter shops by
                // category.
                listPuntiVendita = params[0].getSnc_dati_list();

                if(listPuntiVendita == null) {
                    isCancelled = true;
                }
                else {

                    // devo ordinare la LinkedHashMap in base ai Values (senza distruggere la insertion order)
                    ItemLinkedHashMap<String, String> categories = new ItemLinkedHashMap<String, String>();
                    for (PuntoVendita puntoVendita : listPuntiVendita) {
                        // The first shop seen for a code fixes that category's name. For example,
                        // shops (A, "X"), (A, "Y") and (B, "Z") yield A→"X" and B→"Z", so later
                        // names for a code are ignored.
                        if (!categories.containsKey(puntoVendita.PUNTOVENDITA_CATEGORIA_CODICE)) {
                            categories.put(puntoVendita.PUNTOVENDITA_CATEGORIA_CODICE,
                                    puntoVendita.PUNTOVENDITA_CATEGORIA);
                        }
                    }

                    itemList = new ArrayList<GuiItem>();
                    // Rows follow the key order from sortByValues(), with each name read back from
                    // categories.
                    for (String codice : categories.sortByValues().keySet()) {
                        GuiItem guiItemCategorie = new GuiItem();
                        guiItemCategorie.setCodice(codice);
                        guiItemCategorie.setName(categories.get(codice));
                        itemList.add(guiItemCategorie);
                    }
                }

            } else {
                isCancelled = true;
            }
            return itemList;
        }

        @Override
        protected void onPostExecute(List<GuiItem> itemList) {
            if(!isCancelled) {
                // Keeping the list makes later resumes skip the request and only restart
                // ImageLoader.
                guiItemList = itemList;
                setListAdapter(new GuiItemBaseAdapter(activity, guiItemList, ImageType.TypeCategorie, false, R.layout.item_category));
            }
            else {
                // Shown when the response had no list; OK closes the activity.
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.ALERT_SERV_NO_DATA))
                        .setNegativeButton(getString(R.string.OK),
                                (dialog, which) -> activity.finish())
                        .show();
            }
        }
    }

}
