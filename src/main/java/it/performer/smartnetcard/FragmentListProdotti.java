/*
 * Lists the products of one category passed in through the arguments bundle and opens the product
 * detail activity on a tap. It makes no server call: on the first resume populateListAdapter reads
 * the product list from the arguments, builds one row per product keyed by name plus _KP, and
 * orders them with sortByKeys. It then installs an adapter that also fills description and price.
 * The category row in the arguments gives the action bar title, and a click matches the row's code
 * against each product's _KP to find the Prodotto sent in the intent.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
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
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentListProdotti extends ListFragment {
	
	private ActivityTabBar activity;
	
	private List<GuiItem> guiItemList;
	/**
	 * Read from the arguments by populateListAdapter; onListItemClick searches it for the tapped
	 * product.
	 */
	private List<Prodotto> listProdotti;
	
	/**
	 * Prefix of the back-stack tag FragmentListOccasioni builds, joined with the tab index.
	 */
	public final String FRAGMENT_TAG = "fragmentListProdotti";
	int checkSavedState = 0;
	 
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( 
				R.layout.fragment_list, 
				container, 
				false );
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		activity = ((ActivityTabBar) getActivity());
		// Ripristino lo stato salvato, se presente
		if( savedInstanceState != null ) {
			checkSavedState = savedInstanceState.getInt( FRAGMENT_TAG, 0 );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu( true );
		ActionBar actionBar = activity.getActionBar();
		if( actionBar != null ) {
			actionBar.setDisplayHomeAsUpEnabled( true );
			// The title is the name of the category row passed in the arguments.
			GuiItem guiItemCategorie = getItemCategory();
			actionBar.setTitle( guiItemCategorie.getName() );
		}
		// Rows already built keep their adapter; only the image loader stopped in onPause is
		// restarted.
		if( guiItemList == null ) {
			populateListAdapter();
		}
		else {
			ImageLoader.getInstance( activity ).start();
		}
	}  
	
	@Override
	public void onPause() {
		super.onPause();
		// Only the image loader needs stopping, since this fragment starts no server work.
		ImageLoader.getInstance( activity ).shutdown();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
	    super.onSaveInstanceState( outState );
	    outState.putInt( FRAGMENT_TAG, checkSavedState );
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		super.onCreateOptionsMenu( menu, inflater );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
	    switch( item.getItemId() ) {
	    	case android.R.id.home:
	    		// Ritorno alle categorie e visualizzo l'ultima creata
	    		getFragmentManager().popBackStackImmediate();
	    	break;
	    }
		return true;
	}
	
	private void populateListAdapter() {
		// Prendo i prodotti appartenenti alla categoria
		listProdotti = getListProdotti();
	    // Creo una ItemLinkedHashMap transformando un prodotto in un guItem
	    ItemLinkedHashMap<String, GuiItem> prodottiMap = new ItemLinkedHashMap<String, GuiItem>();
	    for( Prodotto prodotto : listProdotti ) {
	    	// The key joins name and _KP, so same-named products stay separate, e.g. "Pizza_12"
	    	// and "Pizza_7"; a repeated name and _KP pair keeps only the later product.
	    	prodottiMap.put( prodotto.DENOMINAZIONE + "_" + prodotto._KP, GuiItem.translateFrom_Prodotto( prodotto ) );	
	    }
		guiItemList = new ArrayList<GuiItem>();
		// Rows follow the order sortByKeys gives those keys.
		for( String key : prodottiMap.sortByKeys().keySet() ) {
			guiItemList.add( prodottiMap.get( key ) );
		}
		GuiItemBaseAdapter guiItemBaseAdapter = new GuiItemBaseAdapter( 
				activity, guiItemList, ImageType.TypeProdotti, true, R.layout.item_prodotto ) {
			@Override
			public View getView( int position, View convertView, ViewGroup parent ) {
				View view = super.getView( position, convertView, parent );
				assert view != null;
				// The holder in the row's tag exposes the description and price views filled
				// below.
				GuiItemHolder holder = (GuiItemHolder) view.getTag();
				// Descrizione del prodotto
				holder.description.setText( guiItemList.get( position ).getDescription() );
				// Prezzo del prodotto
				holder.prezzo.setText( guiItemList.get( position ).getPrezzo() );
				return view;
			}
		};
		// Setto la vista
		setListAdapter( guiItemBaseAdapter );
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    // Prelevo il GuiItem corrispettivo
    	GuiItem guiItemProdotto = ( GuiItem ) l.getItemAtPosition( position );
    	assert guiItemProdotto != null;
    	// Estraggo dalla lista dei prodotti quello cliccato
    	Prodotto prodotto = null;
    	// Every product is scanned with no early exit, so if several share the tapped _KP the last
    	// one is used; with no match prodotto stays null.
    	for( Prodotto pV : listProdotti ) {
    		if( pV._KP.equals( guiItemProdotto.getCodice() ) ) {
    			prodotto = pV;
    		}
    	}
    	// Avvio l'activity specifica per il prodotto...
	    Intent intent = new Intent();
	    intent.setClass( activity, ActivityProdotto.class );
	    // The chosen product travels as an intent extra under this key.
	    intent.putExtra( "it.performer.yes.product", prodotto );
	    startActivity( intent );
	}


	/***********************************************************************************************************************
	 ********************************************* METODI DI ACCESSO ALLE RISORSE ******************************************
	 **********************************************************************************************************************/

	private GuiItem getItemCategory() {
		// The key matches the one FragmentListOccasioni stores the category row under.
		return getArguments().getParcelable( "it.performer.yes.category.gui" );
	}
	
	private List<Prodotto> getListProdotti() {
		// The key matches the one FragmentListOccasioni stores the filtered product list under.
		return getArguments().getParcelableArrayList( "it.performer.yes.product.list" );
	}
	
}
