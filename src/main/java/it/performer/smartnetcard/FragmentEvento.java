/*
 * Shows the details of one event, taken from the hosting activity's intent, as two text rows, with
 * its image loaded in the background and buttons for map, Facebook and Twitter sharing.
 * onCreateView caches the view references, onActivityCreated keeps the activity, and onStart reads
 * the event, builds the rows and wires the buttons. onResume sets the action bar title and starts
 * the image loader for the event's key, and onPause shuts the loader down. The ImageInfo built in
 * onResume is the same object the share buttons later pass to the posting activities, and onResume
 * relies on the event that onStart has already read.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.performer.Utilities.FaceBook.FacebookPost;
import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Twitter.TwitterPost;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.JSON.Evento;

public class FragmentEvento extends Fragment
{
    /**
     * Bundle key under which checkSavedState is saved and restored.
     */
    public String FRAGMENT_TAG = "fragmentEvento";
    /**
     * Restored in onActivityCreated and written back unchanged in onSaveInstanceState, so the
     * value survives recreation.
     */
    int checkSavedState = 0;
    
    private Activity      activity;
    private ImageLoader   imageLoader;
    /**
     * Built in each onResume and also handed to the Facebook and Twitter activities, so a share
     * click sends the image info of the latest resume.
     */
    private ImageInfo imageInfo;
    /**
     * Re-read from the activity intent in every onStart; when it is null, no rows are built and
     * the buttons get no listeners.
     */
    private Evento evento;
    
    private ImageView imageViewPhoto;
    private ImageView imageViewPhotoHolder;
    private ProgressBar progressBarImg;
    private LinearLayout tableLayout;
    private ImageButton imgBtnMap;
    private ImageButton imgBtnFacebook;
    private ImageButton imgBtnTwitter;


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_evento, container, false);

        assert (view != null);

        // These references are used by onStart, onResume and the listeners, all of which run after
        // this method.
        imageViewPhoto = (ImageView) view.findViewById(R.id.photo);
        imageViewPhotoHolder = (ImageView) view.findViewById(R.id.photoHolder);
        progressBarImg = (ProgressBar) view.findViewById(R.id.progressBarImgEvento);
        tableLayout = (LinearLayout) view.findViewById(R.id.tableLayout);
        imgBtnMap = (ImageButton) view.findViewById(R.id.imgBtnMap);
        imgBtnFacebook = (ImageButton) view.findViewById(R.id.imgBtnEventFacebook);
        imgBtnTwitter = (ImageButton) view.findViewById(R.id.imgBtnEventTwitter);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        
        // On a first creation there is no bundle, so checkSavedState keeps 0.
        if (savedInstanceState != null)
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // imposta il minimum height del holder alla dimensione originale del placeholder in dp
        // usa la misura originale del placeholder per determinare l'aspect ratio da usare
        int height = imageViewPhotoHolder.getDrawable().getIntrinsicHeight();
        imageViewPhotoHolder.setMinimumHeight(Units.getScreenRatioForDP(activity, height));
        
        // Populating here rather than once means each return to the foreground rebuilds the rows
        // from the intent; populateAttivita clears old rows first.
        evento = getEvento();
        if (evento != null)
        {
            populateAttivita();
            
            imgBtnMap.setOnClickListener(createMapOnClickListener());
            imgBtnFacebook.setOnClickListener(createFacebookOnClickListener());
            imgBtnTwitter.setOnClickListener(createTwitterOnClickListener());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Enabling the options menu is what routes the home button to onOptionsItemSelected.
        setHasOptionsMenu(true);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // evento was set in onStart, which runs before onResume.
            actionBar.setTitle(evento.DENOMINAZIONE);
        }
        
        // The loader is started here and shut down in onPause, so image work only runs while the
        // fragment is resumed.
        imageLoader = ImageLoader.getInstance(activity);
        imageLoader.start();
        
        imageInfo = new ImageInfo(evento._KP, ImageType.TypeEventi, false);
        // The listener gets the target image view and its progress bar, so the loader can show the
        // photo and the loading state.
        imageInfo.listener = new ImageLoaderListener(imageViewPhoto, progressBarImg);
        imageLoader.checkImage(imageInfo); 
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Pairs with the start in onResume.
        imageLoader.shutdown();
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
                // Home finishes the hosting activity; returning true for every item marks all menu
                // selections as handled here.
                activity.finish();
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Each field is appended only if non-empty; e.g. DATA "12/05", ORA "" and DENOMINAZIONE
     * "Concerto" give the title "Data: 12/05\nConcerto", while an empty DATA with ORA "21:00"
     * starts the title with " Ora: 21:00".
     */
    private void populateAttivita()
    {
        // Clearing first keeps repeated onStart calls from stacking duplicate rows.
        tableLayout.removeAllViews();

        if (evento != null)
        {
            String title = "";
            String details = "";
            
            if (!evento.DATA.equalsIgnoreCase(""))
                title = "Data: " + evento.DATA;
            
            if (!evento.ORA.equalsIgnoreCase(""))
                title += " Ora: " + evento.ORA;
           
            if (!evento.DENOMINAZIONE.equalsIgnoreCase(""))
                title += "\n" + evento.DENOMINAZIONE;
            
            if (!evento.LUOGO.equalsIgnoreCase(""))
                title += "\nLuogo: " + getLuogo();
            
            if (!evento.PREZZO.equalsIgnoreCase(""))
                title += "\nPrezzo: " + evento.PREZZO;
            
            if (!evento.DESCRIZIONE.equalsIgnoreCase(""))
                details = evento.DESCRIZIONE;
            
            // The first row is the event summary, with the description as its detail text.
            createTableRowDetail(title, details);
            
            title = "";
            details = "";
            
            if (!evento.PUNTOVENDITA_DENOMINAZIONE.equalsIgnoreCase(""))
                title = evento.PUNTOVENDITA_DENOMINAZIONE;
            
            // getIndirizzo always contains its separators ", " and "(...)", so with an event
            // present this test passes and the second row always shows the address line, even when
            // its parts are empty.
            if (!getIndirizzo().equalsIgnoreCase(""))
                details = getIndirizzo();
            
            createTableRowDetail(title, details);
        }
    }
    
    private void createTableRowDetail(String title, String details)
    {
        // Each row is inflated without a parent and then appended to tableLayout, so rows appear
        // in the order this method is called.
        FrameLayout newRow = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.fragment_row_details, null);

        assert(newRow != null);

        TextView txtViewTitle = (TextView) newRow.findViewById(R.id.txtViewRowTitle);
        TextView txtViewDetails = (TextView) newRow.findViewById(R.id.txtViewRowDetails);

        txtViewTitle.setText(title);
        txtViewDetails.setText(details);

        tableLayout.addView(newRow);
    }
    
    /**
     * The map screen receives the event key, the event image type and the place text from getLuogo
     * through intent extras.
     */
    private View.OnClickListener createMapOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(activity, ActivityMapAddress.class);
                intent.putExtra("it.performer.yes.map.kp", evento._KP);
                intent.putExtra("it.performer.yes.map.imageType", ImageType.TypeEventi);
                intent.putExtra("it.performer.yes.map.address", getLuogo());
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener createFacebookOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The Facebook text carries the description and the full sales point address; the
                // Twitter text leaves both out and keeps only name, date, time and sales point.
                String textToPost = "Ti consiglio questo evento che ho trovato in Yes!App !!!\n" + 
                                              evento.DESCRIZIONE + "\n " + evento.DATA + " " + evento.ORA + "\n "+ evento.PUNTOVENDITA_DENOMINAZIONE + "\n " + 
                                              evento.PUNTOVENDITA_VIA + " " + evento.PUNTOVENDITA_NUMERO + ", " + evento.PUNTOVENDITA_CAP + " " + evento.PUNTOVENDITA_COMUNE + " "+evento.PUNTOVENDITA_PROVINCIA + "\n " + "www.app.example";
                
                Intent intent = new Intent(activity, FacebookPost.class);
                intent.putExtra("it.performer.yes.facebook.post.title", evento.DENOMINAZIONE);
                intent.putExtra("it.performer.yes.facebook.post.text", textToPost);
                // imageInfo comes from onResume, which has run by the time a button can be tapped.
                intent.putExtra("it.performer.yes.facebook.post.imageInfo", imageInfo);
                activity.startActivity(intent);
            }
        };
    }

    private View.OnClickListener createTwitterOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String textToTweet = "Ti consiglio questo evento che ho trovato in Yes!App !!!\n" + evento.DENOMINAZIONE + "\n " + 
                                              evento.DATA + " " + evento.ORA + "\n " + evento.PUNTOVENDITA_DENOMINAZIONE + "\n" + "www.app.example";
                
                Intent intent = new Intent(activity, TwitterPost.class);
                intent.putExtra("it.performer.yes.twitter.post.title", evento.DENOMINAZIONE);
                intent.putExtra("it.performer.yes.twitter.post.text", textToTweet);
                intent.putExtra("it.performer.yes.twitter.post.imageInfo", imageInfo);
                activity.startActivity(intent);
            }
        };
    }
    
    private Evento getEvento()
    {
        Intent intent = activity.getIntent();
        // Reads the same "it.performer.yes.event" extra that FragmentListEventi puts on the intent
        // when it opens ActivityEvento.
        return (Evento) intent.getParcelableExtra("it.performer.yes.event");
    }
    
    private String getLuogo()
    {
        // Returns an empty string when no event is loaded.
        String luogo = "";
        if (evento != null)
            luogo = evento.LUOGO;
        
        return luogo;
    }

    private String getIndirizzo()
    {
        String indirizzo = "";

        // Format is "VIA NUMERO, CAP COMUNE (PROVINCIA)", e.g. "Via Roma 5, 00100 Roma (RM)".
        if (evento != null)
            indirizzo = evento.PUNTOVENDITA_VIA + " " + evento.PUNTOVENDITA_NUMERO + ", " + evento.PUNTOVENDITA_CAP + " " + evento.PUNTOVENDITA_COMUNE + " "+ "(" + evento.PUNTOVENDITA_PROVINCIA + ")";
        
        return indirizzo;
    }
}
