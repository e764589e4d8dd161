/*
 * Fetches the list of events from the server, shows it sorted by date, time and key, and opens
 * ActivityEvento for a tapped row. onResume starts a request through ServerDataCollector only
 * while no list has been loaded, and EventiRequestCallback hands a successful response to
 * ServerResponseAsyncTask. That task converts the events into GuiItems off the UI thread, and
 * onPostExecute installs an adapter over them. Server errors and empty results show dialogs that
 * either finish the activity or retry. onPause cancels any pending request and task and stops the
 * image loader; a later resume restarts the loader when the list already exists.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import it.performer.Utilities.Log;
import it.performer.smartnetcard.JSON.Evento;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemBaseAdapter;
import it.performer.smartnetcard.ListAdapters.GuiItemHolder;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentListEventi extends ListFragment
{
    /**
     * Saved and restored under FRAGMENT_TAG without being changed here.
     */
    int checkSavedState = 0;
    private String FRAGMENT_TAG = "fragmentEventi";

    /**
     * Kept as ActivityTabBar because the home button calls its returnResultForActivityHome.
     */
    private ActivityTabBar                   activity;

    /**
     * Raw events from the last response, kept so a clicked row can be mapped back to its Evento by
     * key.
     */
    private List<Evento>          listaEventi;

    /**
     * Stays null until the first successful load; once set, onResume skips the server request.
     */
    private List<GuiItem>         guiItemList;

    /**
     * Created per request in performServerDataRequest and cleared in onPause after its tasks are
     * cancelled.
     */
    private ServerDataCollector   serverDataCollector;

    private ServerResponseAsyncTask serverResponseAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = (ActivityTabBar) getActivity();

        if (savedInstanceState != null)
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setHasOptionsMenu(true);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar title is this fragment's tag.
            actionBar.setTitle(getTag());
        }

        // With data already shown, only the image loader stopped in onPause needs restarting.
        if (guiItemList == null)
            performServerDataRequest();
        else
            ImageLoader.getInstance(activity).start();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // interrompe eventuali connessioni al server attive
        if (serverDataCollector != null)
        {
        	serverDataCollector.cancelAsyncTasks();
        	// Dropped after cancelling; the next request builds a new collector.
        	serverDataCollector = null;
        }
        
        // Cancelling calls onCancelled, which sets the task's flag, and a cancelled AsyncTask does
        // not deliver onPostExecute.
        if (serverResponseAsyncTask != null)
            serverResponseAsyncTask.cancel(true);
        
        ImageLoader.getInstance(activity).shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt(FRAGMENT_TAG, checkSavedState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Home is handled by the tab bar activity rather than by finishing directly.
                activity.returnResultForActivityHome();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        GuiItem guiItemEvento = (GuiItem) l.getItemAtPosition(position);

        assert(guiItemEvento != null);

        Evento evento = null;
        
        // Linear scan matching each event's _KP to the row's code; if several match, the last one
        // wins, and if none match, a null event is sent.
        Iterator<Evento> iterator = listaEventi.iterator();
        while (iterator.hasNext())
        {
            Evento eventoTemp = iterator.next();
            
            if (eventoTemp._KP.equals(guiItemEvento.getCodice()))
                evento = eventoTemp;
        }
        
        Intent intent = new Intent(activity, ActivityEvento.class);
        intent.putExtra("it.performer.yes.event", evento);
        startActivity(intent);
    }
    
    private void performServerDataRequest()
    {
        // la richiesta parte in una thread separato
        serverDataCollector = new ServerDataCollector();
        // The outcome arrives in EventiRequestCallback, which either parses the response or shows
        // an error dialog.
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ListaEventi, new ServerRequestParams(activity), new EventiRequestCallback());
    }

    /**
     * Takes the response container, reports no progress, and produces the ordered rows for the
     * list.
     */
    private class ServerResponseAsyncTask extends AsyncTask<ResponseContainer, Void, List<GuiItem>>
    {
        /**
         * Own flag, set in onCancelled or when the response has no list; onPostExecute uses it to
         * choose between the adapter and the no-events alert.
         */
        private boolean isCancelled = false;
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            
            isCancelled = true;
        }
        
        @Override
        protected List<GuiItem> doInBackground(ResponseContainer... params)
        {
            List<GuiItem> guiItems = null;
            // This is AsyncTask.isCancelled(), checked before any work so a task cancelled early
            // does nothing.
            if (!isCancelled())
            {
                // Only the first container is used; the events are also stored in the fragment for
                // the click lookup.
                listaEventi = params[0].getSnc_dati_list();
                
                if (listaEventi != null)
                {
                    ItemLinkedHashMap<String, GuiItem> guiItemLinkedHashMap = new ItemLinkedHashMap<String, GuiItem>();
                    
                    Iterator<Evento> iterator = listaEventi.iterator();
                    while (iterator.hasNext())
                    {
                        Evento evento = iterator.next();
                        // The key joins DATA, ORA and _KP, e.g. "12/05_21:00_7", so events with
                        // equal date and time still get distinct keys, and the key sort orders
                        // rows by these strings.
                        guiItemLinkedHashMap.put(evento.DATA + "_" + evento.ORA + "_" + evento._KP, GuiItem.translateFrom_Evento(evento));
                    }
                    
                    guiItems = new ArrayList<GuiItem>();
                    
                    // Walks the sorted keys and copies each item into a plain list for the
                    // adapter.
                    Iterator<String> i = guiItemLinkedHashMap.sortByKeys().keySet().iterator();
                    while (i.hasNext())
                        guiItems.add(guiItemLinkedHashMap.get(i.next()));
                }
                else
                    isCancelled = true;
            }
            else
                isCancelled = true;
            
            // Null is returned when the task is cancelled or the response has no list; the flag is
            // set in both cases.
            return guiItems;
        }

        @Override
        protected void onPostExecute(List<GuiItem> itemList)
        {
            if (!isCancelled)
            {
                guiItemList = itemList;
                
                // The base adapter builds each row from item_evento, and the override fills the
                // holder's date, time and description fields from the same guiItemList.
                GuiItemBaseAdapter itemAdapter = new GuiItemBaseAdapter(activity, guiItemList, ImageType.TypeEventi, true, R.layout.item_evento)
                {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent)
                    {
                        View view = super.getView(position, convertView, parent);

                        assert(view != null);

                        GuiItemHolder holder = (GuiItemHolder) view.getTag();
                        
                        holder.data.setText(guiItemList.get(position).getData());
                        holder.ora.setText(guiItemList.get(position).getOra());
                        holder.description.setText(guiItemList.get(position).getDescription());
                        
                        return view;
                    }
                };
                
                setListAdapter(itemAdapter);
            }
            else
            {
                // No events: the only button finishes the activity.
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_FRAG_NO_EVENTS))
                    .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            activity.finish();
                        }
                    }).show();
            }
        }
    }
    
    private class EventiRequestCallback extends ServerDataCollectorHandler
    {
        @Override
        public void successServerDataCollector(ResponseContainer responseContainer)
        {
            // Any code other than "0" shows the server's own description text, and cancelling the
            // dialog finishes the activity.
            if( responseContainer.getSnc_esito().equals("0") )//OK
            {
                serverResponseAsyncTask = new ServerResponseAsyncTask();
                serverResponseAsyncTask.execute(responseContainer);
            }
            else
            {
                Log.i("FragmentEventi Error, esito: " + responseContainer.getSnc_descrizione_esito());
                
                new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_SERV_TITLE))
                        .setMessage(responseContainer.getSnc_descrizione_esito()).
                        setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                activity.finish();
                            }
                        }).show();
            }
        }
        
        @Override
        public void failureServerDataCollector(String response)
        {
            // On a failed connection the user may retry, which starts a new collector and
            // callback, or cancel, which finishes the activity.
            Log.i("FragmentEventi Error, esito: " + response);
             
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.ALERT_SERV_TITLE))
                    .setMessage(getString(R.string.ALERT_SERV_MESS_ERR_SERVER)).
                    setPositiveButton(getString(R.string.RETRY), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            performServerDataRequest();
                        }
                    }).
                    setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            activity.finish();
                        }
                    }).show();
        }
    }
}
