/*
 * Shows the showcase products (request parameter "F_inVetrina" = "1") grouped into one list row
 * per category, and opens a product list for the category the user taps. On the first resume it
 * sends the request, and the callback checks the outcome code. When the code is "0", it hands the
 * response to a background task that reads the product list, collects each distinct category code
 * with its first-seen name, orders them with sortByValues and builds the rows. The task's result
 * becomes the list adapter on the main thread. The full product list stays in listProdotti so a
 * click can filter it. Pausing cancels the pending request and task and stops the image loader,
 * and a later resume with rows already built only restarts the loader.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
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
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentListOccasioni extends ListFragment {
	
	/**
	 * Host activity cast, set in onActivityCreated; the action bar, dialogs, image loader and tab
	 * host are all reached through it, so it must not be used before that callback.
	 */
	private ActivityTabBar activity;
	
	/**
	 * Category rows; null until the background task succeeds, and onResume uses that null to
	 * decide whether to ask the server again.
	 */
	private List<GuiItem> guiItemList;
	/**
	 * Written by the background task from the response and read on the main thread by
	 * onListItemClick to filter products by category.
	 */
	private List<Prodotto> listProdotti;
	
	private ServerDataCollector serverDataCollector;
	private ServerResponseAsyncTask serverResponseAsyncTask;
	
	/**
	 * Carried across recreation under the FRAGMENT_TAG key through onSaveInstanceState and
	 * onActivityCreated, defaulting to 0.
	 */
	int checkSavedState = 0;
	
	private String FRAGMENT_TAG = "fragmentOccasioni";
	 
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
		if( savedInstanceState != null ) {
			// Falls back to 0 when the bundle has no entry under this key.
			checkSavedState = savedInstanceState.getInt( FRAGMENT_TAG, 0 );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume so the home button reaches this fragment's onOptionsItemSelected.
		setHasOptionsMenu( true );
		ActionBar actionBar = activity.getActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled( true );
		// The title is the tag this fragment was added with.
		actionBar.setTitle( getTag() );
		// Rows built earlier survive a pause, so the request runs again only while no rows have
		// been delivered, e.g. on first show or after a load that ended in a dialog.
		if( guiItemList == null ) {
			performServerDataRequest();
		}
		else {
			// Undoes the shutdown done in onPause so row images can load again.
			ImageLoader.getInstance( activity ).start();
		}
	}  
	
	@Override
	public void onPause() {
		super.onPause();
		if( serverDataCollector != null )  {
			// Cancels the pending request; the parsing task, the second stage feeding the list, is
			// cancelled just below.
			serverDataCollector.cancelAsyncTasks();
		}
		if( serverResponseAsyncTask != null ) {
			// After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so a
			// cancelled task installs no adapter and shows no dialog.
			serverResponseAsyncTask.cancel( true );
		}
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
	    // Only the home button is handled, but true is returned for any item, so every menu
	    // selection is reported as consumed.
	    switch( item.getItemId() ) {
	    	case android.R.id.home:
	    		// Comunica all'activity di restituire il risultato per la home
	    		activity.returnResultForActivityHome();
	    	break;
	    }
		return true;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    // Prelevo il GuiItem corrispettivo
    	GuiItem guiItemCategorie = ( GuiItem ) l.getItemAtPosition( position );
	    // Creo una lista con i prodotti della categoria 
		ArrayList<Prodotto> listForListProdotti = new ArrayList<Prodotto> ();
	    // Linear scan of every product from the last response: a row with code "C1" collects
	    // exactly the products whose PUNTOVENDITA_CATEGORIA_CODICE is "C1", in response order.
	    for( Prodotto prodotto : listProdotti ) {
	    	// Null-safe: a row built from products without a category code lists those products.
	    	if( TextUtils.equals( guiItemCategorie.getCodice(), prodotto.PUNTOVENDITA_CATEGORIA_CODICE ) ) {
	    		listForListProdotti.add( prodotto );
	    	}
	    }
	    /*
	     * Ora pacchetizzo la lista e la categoria corrente per passarli al
	     * fragment dei prodotti 
  		*/
	    Bundle args = new Bundle();
	    // These two keys must match the ones FragmentListProdotti reads in getListProdotti and
	    // getItemCategory.
	    args.putParcelableArrayList( "it.performer.yes.product.list", listForListProdotti );
	    args.putParcelable( "it.performer.yes.category.gui", guiItemCategorie );
	    // Creo il fragment...
	    FragmentListProdotti fragmentListProdotti = new FragmentListProdotti();
	    fragmentListProdotti.setArguments( args );
	    // Ora faccio il display del fragment creato poiche' non devo saltare in un 'altra activity...
	    String TAG = fragmentListProdotti.FRAGMENT_TAG + "_" + activity.mTabHost.getCurrentTab();
	    // Replacing the tab content and adding to the back stack lets the product list's
	    // popBackStackImmediate return here, with the second animation pair played on that pop.
	    getFragmentManager()
	    .beginTransaction()
	    .setCustomAnimations( 
    			R.animator.slide_in_right, R.animator.slide_out_left, 
    			R.animator.slide_in_left, R.animator.slide_out_right )
    	.replace( android.R.id.tabcontent, fragmentListProdotti, TAG )
	    .addToBackStack( TAG )
	    .commit();
	}


	/***********************************************************************************************************************
	 ********************************************* METODI DI ACCESSO ALLE RISORSE ******************************************
	 **********************************************************************************************************************/
	
	/**
	 * Effettua la richiesta al server per i prodotti in vetrina
	 */
	private void performServerDataRequest() {
		// Preparo i parametri da utilizzare per l'esecuzione della richiesta
		ServerRequestParams params = new ServerRequestParams( activity );
		// Asks only for products flagged for the showcase.
		params.put( "F_inVetrina", "1" );
		// Costruisco l'http client
		serverDataCollector = new ServerDataCollector();
		// Effettuo la richiesta al server utilizzando l'asynch http client
		serverDataCollector.executeAsyncHttpRequest( DataRequest.Type.ListaProdotti, params, new OccasioniRequestCallback() );
	}


	/*****************************************************************************************************************************************************************
	 ********************************************************************* CALLBACK DEL SERVIZIO ASYNCH *************************************************************
	 *****************************************************************************************************************************************************************/
	private class OccasioniRequestCallback extends ServerDataCollectorHandler {
		
		@Override
		public void successServerDataCollector( ResponseContainer responseContainer ) {
			// Outcome "0" means success; any other value shows the server's own description, and
			// dismissing it closes the activity.
			if( responseContainer.getSnc_esito().equals( "0" ) ) {
				serverResponseAsyncTask = new ServerResponseAsyncTask();
				// Parsing runs off the main thread; the task is kept in a field so onPause can
				// cancel it.
				serverResponseAsyncTask.execute( responseContainer );
			}
			else {
				new AlertDialog.Builder( activity )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setTitle( getString( R.string.ALERT_SERV_TITLE ) )
				.setMessage( responseContainer.getSnc_descrizione_esito() )
				.setNegativeButton( getString( R.string.CANCEL ), new DialogInterface.OnClickListener() {
			        public void onClick( DialogInterface dialog, int which ) {
			        	// Cancel finishes the whole host activity, not just this tab.
			        	activity.finish();
			        }
			    })
				.show();
			}
		}
		
		@Override
		/**
		 * Parametro: esitoOriginal la stringa di errore generata
		 */
		public void failureServerDataCollector( String esitoOriginal ) {
			// Transport-level failure: logs the raw outcome, then offers retry or close.
			Log.i( "FragmentOcassioni Error, esito: " + esitoOriginal );
		    new AlertDialog.Builder( activity )
			.setIcon( android.R.drawable.ic_dialog_alert )
			.setTitle( getString( R.string.ALERT_SERV_TITLE ) )
			.setMessage( getString( R.string.ALERT_SERV_MESS_ERR_SERVER ) )
			.setPositiveButton( getString( R.string.RETRY ), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Retry builds a new collector and request, replacing the earlier reference.
					performServerDataRequest();
				}
			})
			.setNegativeButton( getString( R.string.CANCEL ), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
		}
		
	}
	
	/*****************************************************************************************************************************************************************
	 ********************************************************************* ASYNC TASK PER LA NAVIGAZIONE DEL JSON ****************************************************
	 *****************************************************************************************************************************************************************/

	private class ServerResponseAsyncTask extends AsyncTask<ResponseContainer, Void, List<GuiItem>> {

		/**
		 * Separate from AsyncTask.isCancelled(); it is also set when the response carries no
		 * product list, so onPostExecute treats missing data like a cancellation and shows the
		 * no-data dialog.
		 */
		private boolean isCancelled = false;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			isCancelled = true;
		}
		
		@SuppressWarnings( "unchecked" )
		@Override
		protected List<GuiItem> doInBackground( ResponseContainer ...params ) {
			List<GuiItem> guiItemList = null;
			// If already cancelled before starting, nothing is read and null is returned with the
			// flag set.
			if( !isCancelled() ) {
				// Stored in the fragment field, not a local, so onListItemClick can filter it
				// later.
				listProdotti = params[0].getSnc_dati_list();
				if( listProdotti == null ) {
					isCancelled = true;
				}
				else {
					// Prendo le categorie dei prodotti
					ItemLinkedHashMap<String, String> categories = new ItemLinkedHashMap<String, String>();
					for( Prodotto prodotto : listProdotti ) {
						// The first product with a code fixes the category name: codes C1 "Bar"
						// then C1 "Bar 2" leave C1 named "Bar".
						if( !categories.containsKey( prodotto.PUNTOVENDITA_CATEGORIA_CODICE ) ) {
							categories.put( prodotto.PUNTOVENDITA_CATEGORIA_CODICE, prodotto.PUNTOVENDITA_CATEGORIA );
						}
					}
					guiItemList = new ArrayList<GuiItem>();
					// Le lista delle categorie la ordino alfabeticamente
					for( String key : categories.sortByValues().keySet() ) {
						GuiItem guiItemCategorie = new GuiItem();
						guiItemCategorie.setCodice( key );
						guiItemCategorie.setName( categories.get( key ) );
						guiItemList.add( guiItemCategorie );
					}
				}
			}
			else {
				isCancelled = true;
			}
			// Null when cancelled or data is missing, otherwise a list that is empty when the
			// response holds no products.
			return guiItemList;
		}
		
		protected void onPostExecute( List<GuiItem> itemsList ) {
			// Runs on the main thread; only this branch installs an adapter.
			if( !isCancelled ) {
				// Nessun problema nella navigazione del JSON...
				guiItemList = itemsList;
				GuiItemBaseAdapter guiItemBaseAdapter = new GuiItemBaseAdapter( 
						activity, guiItemList, ImageType.TypeCategorie, false, R.layout.item_category );
				setListAdapter( guiItemBaseAdapter );
			}
			else {
				// Problemi nella navigazione del JSON... Ricevuti dati sbagliati al server...
				new AlertDialog.Builder( activity )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setTitle( getString( R.string.ALERT_SERV_NO_DATA ) )
				.setNegativeButton( getString( R.string.OK ), new DialogInterface.OnClickListener() {
			        public void onClick( DialogInterface dialog, int which ) {
			        	// Without usable data the host activity is closed.
			        	activity.finish();
			        }
			    })
				.show();				
			}
		}
		
	}

}
