/*
 * Builds its rows once from the point-of-sale list and sub-category item passed as arguments,
 * keeping both the GuiItem rows and the source PuntoVendita objects. A click maps a row back to
 * its PuntoVendita by code. The shared ImageLoader is shut down in onPause and started again on
 * later resumes. Up pops this fragment off the back stack.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.ItemLinkedHashMap;
import it.performer.Utilities.SMActionBarHandler;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, sorted by name, the points of sale of the sub-category chosen in FragmentSubCategory.
 * Tapping one opens ActivityPuntoVendita.
 */
public class FragmentListPuntiVendita extends ListFragment {
	
	/**
	 * Set in onActivityCreated, which runs before onResume uses it.
	 */
	private Activity activity;
	/**
	 * Null until the first resume; it survives a pause, so the list is not rebuilt on return.
	 */
	private List<GuiItem> guiItemList;
	private List<PuntoVendita> listPuntiVendita;
	
	/* LIFECYCLE */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title comes from the sub-category item and is set again on each resume.
		GuiItem guiItemSottoCategorie = getArguments().getParcelable("it.performer.yes.sotocategory.gui");
		SMActionBarHandler.bar(this, guiItemSottoCategorie.getName(), R.drawable.background_action_bar, true);
		
		if (guiItemList == null) {
			// Only the first resume builds the list.
			populateListAdapter();
		} else {
			// Restarts the loader that onPause shut down.
			ImageLoader.getInstance(activity).start();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance(activity).shutdown();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Pops this fragment, showing what was under it in the same container.
			getFragmentManager().popBackStackImmediate();
		}
		return true;
	}
	
	/* LIST */
	/**
	 * Each key starts with the name, so the key sort orders rows by name. The "_" plus _KP suffix
	 * keeps points of sale that share a name as separate rows.
	 */
	private void populateListAdapter() {
		// Example: two shops both named Bar, with _KP 7 and 12, get the keys Bar_7 and Bar_12 and
		// stay as two rows.
		listPuntiVendita = getArguments().getParcelableArrayList("it.performer.yes.punto_vendita.list");
		ItemLinkedHashMap<String, GuiItem> puntiVenditaMap = new ItemLinkedHashMap<>();
		for (PuntoVendita puntoVendita : listPuntiVendita)
			puntiVenditaMap.put(puntoVendita.PUNTOVENDITA_DENOMINAZIONE + "_" + puntoVendita._KP, GuiItem.translateFrom_PuntoVendita(puntoVendita));
		guiItemList = new ArrayList<>();
		for (String key : puntiVenditaMap.sortByKeys().keySet())
			guiItemList.add(puntiVenditaMap.get(key));
		
		// Adds the address to each row on top of what the base adapter fills, reading it from
		// guiItemList by position.
		setListAdapter(new GuiItemBaseAdapter(activity, guiItemList, ImageType.TypePuntiVenditaMarchio, true, R.layout.item_punto_vendita) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((GuiItemHolder) v.getTag()).indirizzo.setText(guiItemList.get(position).getIndirizzo());
				return v;
			}
		});
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows hold GuiItem, not PuntoVendita, so the point of sale is found again by matching _KP
		// with the row's code; if nothing matches, nothing opens.
		GuiItem item = (GuiItem) l.getItemAtPosition(position);
		for (PuntoVendita puntoVendita : listPuntiVendita) {
			if (puntoVendita._KP.equals(item.getCodice())) {
				Intent intent = new Intent(activity, ActivityPuntoVendita.class);
				intent.putExtra("it.performer.yes.punto_vendita", puntoVendita);
				startActivity(intent);
				// Stops at the first match.
				break;
			}
		}
	}
	
}
