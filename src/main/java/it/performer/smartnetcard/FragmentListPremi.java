/*
 * Shows the prize list, ordered by ascending points, as a display-only list. On the first resume
 * it requests ListaPremi with default parameters. An outcome of "0" passes the response to a
 * background task that sorts the prizes by PUNTI and turns each into a row, while other outcomes
 * show the server's description. The finished rows go into an adapter that also fills each row's
 * description and disables every row. Pausing cancels the request and task and stops the image
 * loader. Home and the Cancel buttons on server errors pop the back stack, while the no-data
 * dialog finishes the activity.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Log;
import it.performer.smartnetcard.JSON.Premio;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentListPremi extends ListFragment {
	
	private ActivityTabBar activity;
	
	private ServerDataCollector serverDataCollector;
	private ServerResponseAsyncTask serverResponseAsyncTask;
	
	/**
	 * Prize rows; null until the background task succeeds, which onResume uses to decide whether
	 * to request again.
	 */
	private List<GuiItem> guiItemList;
	
	/**
	 * Key for checkSavedState in the saved state bundle.
	 */
	public String FRAGMENT_TAG = "fragmentListPremi";
	int checkSavedState = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
			checkSavedState = savedInstanceState.getInt( FRAGMENT_TAG, 0 );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu( true );
		ActionBar actionBar = activity.getActionBar();
		// Title is a fixed string resource rather than the fragment tag.
		if( actionBar != null ) {
			actionBar.setDisplayHomeAsUpEnabled( true );
			actionBar.setTitle( activity.getString( R.string.LABEL_PREMI ) );
		}
		// Once rows exist, a resume only restarts the image loader stopped in onPause.
		if( guiItemList == null ) {
			performServerDataRequest();
		}
		else {
			ImageLoader.getInstance( activity ).start();
		}
	}  
	
	@Override
	public void onPause() {
		super.onPause();
		if( serverDataCollector != null )  {
			serverDataCollector.cancelAsyncTasks();
			// Reference dropped after cancelling; the next request creates a new collector.
			serverDataCollector = null;
		}
		if( serverResponseAsyncTask != null ) {
			// A cancelled task gets onCancelled instead of onPostExecute, so neither the adapter
			// nor a dialog appears.
			serverResponseAsyncTask.cancel( true );
		}
		ImageLoader.getInstance( activity ).shutdown();
	}
	
	@Override
	public void onStop() {
		super.onStop();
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
		    	// Ritorno al fragment precedente in pila
		    	getFragmentManager().popBackStackImmediate();
			break;
	    }
		return true;
	}
	
	/***********************************************************************************************************************
	 ********************************************* METODI DI ACCESSO ALLE RISORSE ******************************************
	 **********************************************************************************************************************/
	
	/**
	 * Effettua la richiesta al server per la lista dei premi
	 */
	private void performServerDataRequest() {
		// Costruisco l'http client
		serverDataCollector = new ServerDataCollector();
		// Effettuo la richiesta al server utilizzando l'asynch http client
		serverDataCollector.executeAsyncHttpRequest( DataRequest.Type.ListaPremi, new ServerRequestParams( activity ), new PremiRequestCallback() );
		
	}


	/*****************************************************************************************************************************************************************
	 ********************************************************************* CALLBACK DEL SERVIZIO ASYNCH *************************************************************
	 *****************************************************************************************************************************************************************/
	private class PremiRequestCallback extends ServerDataCollectorHandler {
		
		@Override
		public void successServerDataCollector( ResponseContainer responseContainer ) {
			// Outcome "0" is success; any other value logs and shows the server's description.
			if( responseContainer.getSnc_esito().equals( "0" ) ) {
				serverResponseAsyncTask = new ServerResponseAsyncTask();
				serverResponseAsyncTask.execute( responseContainer );
			}
			else {
				Log.i( "FragmentListPremi Error, esito: " + responseContainer.getSnc_descrizione_esito() );
			    new AlertDialog.Builder( activity )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setTitle( getString( R.string.ALERT_SERV_TITLE ) )
				.setMessage( responseContainer.getSnc_descrizione_esito() )
				.setNegativeButton( getString( R.string.CANCEL ), new DialogInterface.OnClickListener() {
			        public void onClick( DialogInterface dialog, int which ) {
			        	// Cancel pops back to the previous fragment rather than closing the
			        	// activity.
			        	getFragmentManager().popBackStackImmediate();
			        }
			    })
				.show();
			}
		}
		
		@Override
		/**
		 * esito la stringa di esito generata
		 */
		public void failureServerDataCollector( String esito ) {
			// Transport-level failure: logs the raw outcome, then offers retry or going back.
			Log.i( "FragmentListPremi Error, esito: " + esito );
		    new AlertDialog.Builder( activity )
			.setIcon( android.R.drawable.ic_dialog_alert )
			.setTitle( getString( R.string.ALERT_SERV_TITLE ) )
			.setMessage( getString( R.string.ALERT_SERV_MESS_ERR_SERVER ) )
			.setPositiveButton( getString( R.string.RETRY ), new DialogInterface.OnClickListener() {
				// Retry issues a fresh request through a new collector.
				public void onClick(DialogInterface dialog, int which) {
					// Effettuo la richiesta al server utilizzando l'asynch http client
					performServerDataRequest();
				}
			})
			.setNegativeButton( getString( R.string.CANCEL ), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getFragmentManager().popBackStackImmediate();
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
		 * Own flag, set on cancellation and also when the response has no prize list, so
		 * onPostExecute shows the no-data dialog.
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
			List<GuiItem> itemList = null;
			// Already cancelled before starting: returns null with the flag set.
			if( !isCancelled() ) {
				// The unchecked assignment relies on the ListaPremi request yielding Premio elements.
				List<Premio> listPremi = params[0].getSnc_dati_list();
				// A missing list is treated as bad data, like a cancellation.
				if( listPremi == null ) {
					isCancelled = true;
				}
				else {
					// Sorts the response's list in place by PUNTI ascending, with compare giving
					// -1, 0 or 1: points 300, 100, 200 come out as 100, 200, 300.
					Collections.sort( listPremi, new Comparator<Premio>() {
						@Override
						public int compare(Premio p1, Premio p2) {
							return p1.PUNTI == p2.PUNTI 
									? 0 
									: p1.PUNTI < p2.PUNTI ? -1: 1;
						}
					});
					itemList = new ArrayList<GuiItem>();
					for ( Premio premio : listPremi ) {
						// One row per prize, in sorted order.
						itemList.add( GuiItem.translateFrom_Premio( premio ) );
					}
				}
			}
			else {
				isCancelled = true;
			}
			// Null when cancelled or data is missing, otherwise possibly an empty list.
			return itemList;
		}
		
		protected void onPostExecute( List<GuiItem> itemList ) {
			// Runs on the main thread; only this branch installs an adapter.
			if( !isCancelled ) {
				// Nessun problema nella navigazione del JSON...
				guiItemList = itemList;
				// Rows use the item_premio layout and prize images; the overrides below add the
				// description and disable the rows.
				GuiItemBaseAdapter guiItemBaseAdapter = new GuiItemBaseAdapter( activity, guiItemList, ImageType.TypePremi, true, R.layout.item_premio ) {
					@Override
					public View getView( int position, View convertView, ViewGroup parent ) {
						// The base adapter builds or reuses the row and leaves a GuiItemHolder in
						// its tag, which exposes the description view.
						View view = super.getView( position, convertView, parent );
						assert view != null;
						GuiItemHolder holder = (GuiItemHolder) view.getTag();
						// The description comes from guiItemList, the same list passed to the
						// adapter, so positions line up.
						holder.description.setText( guiItemList.get( position ).getDescription() );
						return view;
					}
					@Override
					public boolean isEnabled( int position ) {
						// Returning false for every position makes each row unclickable, so no
						// onListItemClick is needed.
						return false;
					}
				};
				FragmentListPremi.this.setListAdapter( guiItemBaseAdapter );
			}
			else {
				// Problemi nella navigazione del JSON... Ricevuti dati sbagliati al server...
				new AlertDialog.Builder( activity )
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setTitle( getString( R.string.ALERT_SERV_NO_DATA ) )
				.setNegativeButton( getString( R.string.OK ), new DialogInterface.OnClickListener() {
			        public void onClick( DialogInterface dialog, int which ) {
			        	// Without usable data the host activity is closed, unlike server errors,
			        	// which pop the back stack.
			        	activity.finish();
			        }
			    })
				.show();				
			}
		}
		
	}
	
}
