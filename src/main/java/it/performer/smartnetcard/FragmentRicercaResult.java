/*
 * Shows search results received as fragment arguments, with two toggle buttons that switch between
 * points of sale and products. Each switch rebuilds guiItemList from the argument list for that
 * kind, ordered through ItemLinkedHashMap.sortByKeys, and installs a fresh adapter. Tapping a row
 * finds the matching object by its code and starts the matching detail activity. The shared
 * ImageLoader is shut down on pause and started again on later resumes.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.ItemLinkedHashMap;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentRicercaResult extends ListFragment implements View.OnClickListener {

    /**
     * Also used as the back-stack name and tag when FragmentRicerca adds this fragment, and as the
     * saved-state key.
     */
    public final String FRAGMENT_TAG = "fragmentRicercaResult";
    int checkSavedState = 0;

    private ToggleButton toggleBtnPuntiVendita, toggleBtnProdotti;

    private List<GuiItem> guiItemList;
    /**
     * Starts false, so the first list shown is points of sale. onClick sets it, and
     * onListItemClick reads it to pick which list to search.
     */
    private boolean isProdotto = false;

    private Activity activity;

    /**
     * Reloaded from the arguments each time populateListAdapter builds that kind. onListItemClick
     * searches these fields.
     */
    private List<PuntoVendita> listPuntiVendita;
    private List<Prodotto> listProdotti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ricerca_result, container, false);
        assert rootView != null;

        toggleBtnPuntiVendita = (ToggleButton) rootView.findViewById(R.id.toggleBtnPuntiVendita);
        toggleBtnProdotti = (ToggleButton) rootView.findViewById(R.id.toggleBtnProdotti);

        toggleBtnPuntiVendita.setOnClickListener(this);
        toggleBtnProdotti.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        if (savedInstanceState != null) {
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0); //key, defaultValue
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The product toggle's background size is applied to both toggles, so the two buttons
        // match. Each dimension is passed through Units.getScreenRatioForDP.
        int backWidth = toggleBtnProdotti.getBackground().getIntrinsicWidth();
        int backHeight = toggleBtnProdotti.getBackground().getIntrinsicHeight();

        toggleBtnProdotti.setWidth(Units.getScreenRatioForDP(activity, backWidth));
        toggleBtnProdotti.setHeight(Units.getScreenRatioForDP(activity, backHeight));

        toggleBtnPuntiVendita.setWidth(Units.getScreenRatioForDP(activity, backWidth));
        toggleBtnPuntiVendita.setHeight(Units.getScreenRatioForDP(activity, backHeight));

        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is not
        // scaled a second time.
        toggleBtnProdotti.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.punto_vendita_toggle_font_size));
        toggleBtnPuntiVendita.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.punto_vendita_toggle_font_size));
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(activity.getString(R.string.FRAG_RIC_TITLE));
        }

        // Only the first resume builds the list. Later resumes keep the current adapter and
        // restart the ImageLoader shut down in onPause.
        if (guiItemList == null) {
            populateListAdapter();
        } else {
            ImageLoader.getInstance(activity).start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance(activity).shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, checkSavedState); //key, value
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up pops this fragment, returning to the search form beneath it. Every item
                // returns true.
                getFragmentManager().popBackStackImmediate();
                break;
            }
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggleBtnPuntiVendita: {
                // Both toggles are set explicitly because a ToggleButton flips its own state when
                // clicked; tapping the already-checked one would otherwise leave neither checked.
                toggleBtnPuntiVendita.setChecked(true);
                toggleBtnProdotti.setChecked(false);
                isProdotto = false;
                populateListAdapter();
                break;
            }
            case R.id.toggleBtnProdotti: {
                toggleBtnPuntiVendita.setChecked(false);
                toggleBtnProdotti.setChecked(true);
                isProdotto = true;
                populateListAdapter();
                break;
            }
            default:
                break;
        }
    }

    private void populateListAdapter() {
        // A new list is made on every call, and the adapter set below receives that new list.
        guiItemList = new ArrayList<>();

        if (isProdotto) {
            listProdotti = getListProdotti();
            if (listProdotti != null) {
                // Each key joins name and code: "Roma" with _KP "15" gives "Roma_15", so items
                // sharing a name get distinct keys. Rows follow the key order returned by
                // sortByKeys.
                ItemLinkedHashMap<String, GuiItem> prodottiMap = new ItemLinkedHashMap<>();
                for (Prodotto prodotto : listProdotti)
                    prodottiMap.put(prodotto.DENOMINAZIONE + "_" + prodotto._KP, GuiItem.translateFrom_Prodotto(prodotto));
                for (String key : prodottiMap.sortByKeys().keySet())
                    guiItemList.add(prodottiMap.get(key));
            }
            // The base adapter builds the row; the override then reads the GuiItemHolder kept as
            // the view's tag and fills in description and price for that position.
            setListAdapter(new GuiItemBaseAdapter(activity, guiItemList, ImageType.TypeProdotti, true, R.layout.item_prodotto) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    assert v != null;
                    GuiItemHolder holder = (GuiItemHolder) v.getTag();
                    holder.description.setText(guiItemList.get(position).getDescription());
                    holder.prezzo.setText(guiItemList.get(position).getPrezzo());
                    return v;
                }
            });
        } else {
            listPuntiVendita = getListPuntiVendita();
            if (listPuntiVendita != null) {
                ItemLinkedHashMap<String, GuiItem> puntiVenditaMap = new ItemLinkedHashMap<>();
                for (PuntoVendita puntoVendita : listPuntiVendita)
                    puntiVenditaMap.put(puntoVendita.PUNTOVENDITA_DENOMINAZIONE + "_" + puntoVendita._KP, GuiItem.translateFrom_PuntoVendita(puntoVendita));
                for (String key : puntiVenditaMap.sortByKeys().keySet())
                    guiItemList.add(puntiVenditaMap.get(key));
            }
            // Same build as the product branch, using the point-of-sale name, its own image type
            // and layout, and filling only the address.
            setListAdapter(new GuiItemBaseAdapter(activity, guiItemList, ImageType.TypePuntiVenditaMarchio, true, R.layout.item_punto_vendita) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    assert v != null;
                    GuiItemHolder holder = (GuiItemHolder) v.getTag();
                    holder.indirizzo.setText(guiItemList.get(position).getIndirizzo());
                    return v;
                }
            });
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        GuiItem item = (GuiItem) l.getItemAtPosition(position);
        assert item != null;

        if (isProdotto) {
            Prodotto prodotto = null;
            // Linear scan by code, in which the last match wins. If nothing matches, the null
            // value is put into the intent as is.
            for (Prodotto prod : listProdotti) {
                if (prod._KP.equals(item.getCodice()))
                    prodotto = prod;
            }
            Intent intent = new Intent();
            intent.setClass(activity, ActivityProdotto.class);
            intent.putExtra("it.performer.yes.product", prodotto);
            startActivity(intent);
        } else {
            PuntoVendita puntoVendita = null;
            for (PuntoVendita pV : listPuntiVendita) {
                if (pV._KP.equals(item.getCodice()))
                    puntoVendita = pV;
            }
            // Opens the point-of-sale detail with the object whose _KP equals the row's code.
            Intent intent = new Intent();
            intent.setClass(activity, ActivityPuntoVendita.class);
            intent.putExtra("it.performer.yes.punto_vendita", puntoVendita);
            startActivity(intent);
        }
    }

    private List<PuntoVendita> getListPuntiVendita() {
        // The key must match the one FragmentRicerca writes. A list absent from the arguments
        // leaves this branch with an empty adapter.
        return getArguments().getParcelableArrayList("it.performer.yes.punto_vendita.list");
    }

    private List<Prodotto> getListProdotti() {
        return getArguments().getParcelableArrayList("it.performer.yes.product.list");
    }
}
