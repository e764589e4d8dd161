/*
 * Shows one store, passed in the hosting activity's intent, with three pages picked by toggle
 * buttons: a row with the advantage terms, a swipeable pager of the store's products, and rows of
 * address, hours and review. onStart reads the store, sizes the header views, wires the call,
 * mail, map and web buttons and, on first start, asks the server for the product list. A
 * successful response goes to an AsyncTask that keeps only this store's products in
 * listaProdottiKP; the pager adapter reads that list directly. onResume starts the shared image
 * loader that the header and product pages use, and onPause cancels pending work and shuts the
 * loader down.
 */
package it.performer.smartnetcard;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.viewpagerindicator.CirclePageIndicator;

import it.performer.Utilities.FaceBook.FacebookPost;
import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Log;
import it.performer.Utilities.MarginProxy;
import it.performer.Utilities.Twitter.TwitterPost;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.JSON.Prodotto;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.Server.DataRequest;
import it.performer.smartnetcard.Server.ResponseContainer;
import it.performer.smartnetcard.Server.ServerDataCollector;
import it.performer.smartnetcard.Server.ServerDataCollectorHandler;
import it.performer.smartnetcard.Server.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentPuntoVendita extends Fragment{

	/**
	 * Used as the bundle key for checkSavedState when saving and restoring state.
	 */
	public String FRAGMENT_TAG = "fragmentPuntoVendita";
	
		
	// Dati globali
	private Activity activity;
	/**
	 * Re-read from the intent in each onStart; the populate methods skip their rows when it is
	 * null.
	 */
	private PuntoVendita puntoVendita;
    /**
     * Restored in onActivityCreated (default 0) and written back in onSaveInstanceState, so it
     * survives recreation.
     */
    int checkSavedState = 0;
	
	// Immagine
	private ImageView imageViewPhoto;
	private ImageView imageViewPhotoHolder;
	private ProgressBar progressBarImg;
	
	// Foreground
	private LinearLayout tableLayout;
	/**
	 * The four contact buttons get listeners in onStart, and only when a store was found in the
	 * intent.
	 */
	private ImageButton imgBtnCall;
	private ImageButton imgBtnEmail;
	private ImageButton imgBtnMap;
	private ImageButton imgBtnWeb;
	
	/**
	 * toggleBtnPages keeps exactly one of these checked after any tap on a known id.
	 */
	private ToggleButton toggleBtnPage1;
	private ToggleButton toggleBtnPage2;
	private ToggleButton toggleBtnPage3;
	private ViewPager viewPagerProdotti;
	private CirclePageIndicator circlePageIndicator; 
	private RelativeLayout layPuntoVenditaTop;
	private ProgressBar progressBarProdottiPager;

	// Server
	private ServerDataCollector serverDataCollector;
	/**
	 * Kept so onPause can cancel the parse that runs after a successful response.
	 */
	private ServerResponseAsyncTask serverResponseAsyncTask;
	/**
	 * Null until the background task has run; onPause and populateProdotti also read it as a
	 * "products loaded" flag.
	 */
	private List<Prodotto> listaProdottiKP;
    /**
     * Set in onResume and also used by ProdottiPagerAdapter to load each product's image.
     */
    private ImageLoader imageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set fragment management
		View view = inflater.inflate(R.layout.fragment_punto_vendita,container,false);
		// With attachToRoot false the inflated root is returned unattached; the framework adds it
		// to the container.
		assert view != null;
		
		layPuntoVenditaTop = (RelativeLayout) view.findViewById(R.id.layPuntoVenditaTop);
		
		// Immagine
		imageViewPhoto = (ImageView) view.findViewById(R.id.photo);
		imageViewPhotoHolder = (ImageView) view.findViewById(R.id.photoHolder);
		progressBarImg = (ProgressBar) view.findViewById(R.id.progressBarImgPuntoVendita);
		
		// Foreground
		tableLayout = (LinearLayout) view.findViewById(R.id.tableLayout);
		imgBtnCall = (ImageButton) view.findViewById(R.id.imgBtnCall);
		imgBtnEmail = (ImageButton) view.findViewById(R.id.imgBtnEmail);
		imgBtnMap = (ImageButton) view.findViewById(R.id.imgBtnMap);
		imgBtnWeb = (ImageButton) view.findViewById(R.id.imgBtnWeb);
		
		toggleBtnPage1 = (ToggleButton) view.findViewById(R.id.toggleBtnPage1);
		toggleBtnPage2 = (ToggleButton) view.findViewById(R.id.toggleBtnPage2);
		toggleBtnPage3 = (ToggleButton) view.findViewById(R.id.toggleBtnPage3);
		
		// One listener serves all three toggles and routes by view id, so a new page only needs a
		// case in toggleBtnPages.
		OnClickListener toggleBtnPagesOnClickListener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleBtnPages(v.getId());				
			}
		};
		toggleBtnPage1.setOnClickListener(toggleBtnPagesOnClickListener);
		toggleBtnPage2.setOnClickListener(toggleBtnPagesOnClickListener);
		toggleBtnPage3.setOnClickListener(toggleBtnPagesOnClickListener);
		
		viewPagerProdotti = (ViewPager) view.findViewById(R.id.viewPagerProdotti);
		circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.pagerIndicator);
		progressBarProdottiPager = (ProgressBar) view.findViewById(R.id.progressBarProdottiPager);
		
		// The first page (the table) is shown at start, so the product pager, its spinner and its
		// indicator start hidden.
		viewPagerProdotti.setVisibility(View.GONE);
		progressBarProdottiPager.setVisibility(View.GONE);
		circlePageIndicator.setVisibility(View.GONE);

		// Ritorna la view
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    activity = getActivity();

		// The bundle is null on first creation; getInt falls back to 0 when the key is absent.
		if(savedInstanceState != null){
			checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
		}
    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Set dimensione frame di background
		int imgHeight = imageViewPhotoHolder.getDrawable().getIntrinsicHeight();
		// Gives the holder a minimum height taken from its placeholder drawable's intrinsic
		// height, converted through Units.getScreenRatioForDP.
		imageViewPhotoHolder.setMinimumHeight(Units.getScreenRatioForDP(activity, imgHeight));
		
		// Set dimensione toggle button background
		int backgroundWidth = toggleBtnPage1.getBackground().getIntrinsicWidth();
		int backgroundHeight = toggleBtnPage1.getBackground().getIntrinsicHeight();
		
		// Set dimensioni toggle button
		toggleBtnPage1.setWidth(Units.getScreenRatioForDP(activity, backgroundWidth));
		toggleBtnPage2.setWidth(Units.getScreenRatioForDP(activity, backgroundWidth));
		toggleBtnPage3.setWidth(Units.getScreenRatioForDP(activity, backgroundWidth));
		
		toggleBtnPage1.setHeight(Units.getScreenRatioForDP(activity, backgroundHeight));
		toggleBtnPage2.setHeight(Units.getScreenRatioForDP(activity, backgroundHeight));
		toggleBtnPage3.setHeight(Units.getScreenRatioForDP(activity, backgroundHeight));
		
		// getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX; a scaled
		// unit here would convert it a second time.
		toggleBtnPage1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.punto_vendita_toggle_font_size));
		toggleBtnPage2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.punto_vendita_toggle_font_size));
		toggleBtnPage3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.punto_vendita_toggle_font_size));
		
		puntoVendita = getPuntoVendita();
		
		if(puntoVendita != null){
			// Back from the map or the web, the third page keeps its own rows.
			if(toggleBtnPage3.isChecked()) populateAttivita(); else populateVantaggi();
			imgBtnCall.setOnClickListener(createTelOnClickListener(puntoVendita.PUNTOVENDITA_DENOMINAZIONE, puntoVendita.PUNTOVENDITA_TELEFONO));
			imgBtnEmail.setOnClickListener(createMailOnClickListener(puntoVendita.PUNTOVENDITA_EMAIL));
			imgBtnMap.setOnClickListener(createMapOnClickListener());
			imgBtnWeb.setOnClickListener(createWebOnClickListener(puntoVendita.ATTIVITA_SITOWEB));
		}
		
        // Chiamata servizio Web
        if(serverDataCollector == null){
        	performServerDataRequest();
        }
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Set ActioBar
		setHasOptionsMenu(true);
		ActionBar mActionBar = activity.getActionBar();
		if(mActionBar!=null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			// puntoVendita was set in onStart, which the lifecycle runs before onResume.
			mActionBar.setTitle(puntoVendita.PUNTOVENDITA_DENOMINAZIONE);
		}
		
		// Set immagine
		imageLoader = ImageLoader.getInstance(activity);
		// Started here and shut down in onPause, so every resume restarts the same loader that the
		// product pages also call.
		imageLoader.start();
		
		// Header image for the store, keyed by its _KP; the product pages pass true as the last
		// argument instead of false.
		ImageInfo imageInfo = new ImageInfo(puntoVendita._KP, ImageType.TypePuntiVendita, false);
		imageInfo.listener = new ImageLoaderListener(imageViewPhoto, progressBarImg);
		
		imageLoader.checkImage(imageInfo);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(serverDataCollector != null){
			// Stops the pending list request so its callback does not run on a paused fragment.
			serverDataCollector.cancelAsyncTasks();
			// Dropped while the products are not in, so that onStart or the products toggle asks
			// for them again.
			if(listaProdottiKP == null)
				serverDataCollector = null;
		}
		
		if(serverResponseAsyncTask != null){
			// cancel(true) may interrupt the background work; AsyncTask then calls onCancelled
			// instead of onPostExecute.
			serverResponseAsyncTask.cancel(true);
		}
		
		if(imageLoader != null){
			imageLoader.shutdown();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		
		savedInstanceState.putInt(FRAGMENT_TAG, checkSavedState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home (up) finishes the whole activity. Every item returns true, so any selection counts
	    // as handled here.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	activity.finish();
	            break;
  	        default:
	            break;
	    }
	    return true;
	}
	
	/**
	 * A ToggleButton click flips its own state, so tapping the checked one would uncheck it;
	 * clearing all three and re-checking the tapped one keeps one page selected. An unknown id
	 * leaves all three unchecked.
	 */
	private void toggleBtnPages(int id){
		
		toggleBtnPage1.setChecked(false);
		toggleBtnPage2.setChecked(false);
		toggleBtnPage3.setChecked(false);
		
		switch (id) {
			case R.id.toggleBtnPage1:
				animateBottomMargin(false);
				toggleBtnPage1.setChecked(true);
				tableLayout.setVisibility(View.VISIBLE);
				viewPagerProdotti.setVisibility(View.GONE);
				progressBarProdottiPager.setVisibility(View.GONE);
				circlePageIndicator.setVisibility(View.GONE);
				
				populateVantaggi();
				break;
				
			case R.id.toggleBtnPage2: 
				// The products page leaves the spinner's visibility to populateProdotti, which
				// shows it only while the list is still missing.
				animateBottomMargin(false);
				toggleBtnPage2.setChecked(true);
				tableLayout.setVisibility(View.GONE);
				viewPagerProdotti.setVisibility(View.VISIBLE);
				circlePageIndicator.setVisibility(View.VISIBLE);
				
				populateProdotti();
				break;
				
			case R.id.toggleBtnPage3: 
				// Only the activity page slides the top layout out of view; the other two bring it
				// back.
				animateBottomMargin(true);
				toggleBtnPage3.setChecked(true);
				tableLayout.setVisibility(View.VISIBLE);
				viewPagerProdotti.setVisibility(View.GONE);
				progressBarProdottiPager.setVisibility(View.GONE);
				circlePageIndicator.setVisibility(View.GONE);
				
				populateAttivita();
				break;
				
			default:
				break;
		}				
	}
	
	// Animazione
    private void animateBottomMargin(boolean isAnimate) {
    	// MarginProxy exposes a bottomMargin property, which ObjectAnimator finds by name. With a
    	// single value the animator runs from the current margin to the target: for a 300 px high
    	// top layout it goes from 0 to -300 over 500 ms, and back to 0 for the other pages.
    	MarginProxy marginProxy = new MarginProxy(layPuntoVenditaTop);
    	int marginBottom;
    	if(isAnimate){
    		marginBottom = -layPuntoVenditaTop.getHeight();
    	} else{
    		marginBottom = 0;
    	}
    	ObjectAnimator animation = ObjectAnimator.ofInt(marginProxy, "bottomMargin", marginBottom);
    	animation.setDuration(500);
    	animation.start();
    }
	
    private void populateVantaggi(){
        // Cleared first so that switching pages or re-entering onStart does not stack rows.
        tableLayout.removeAllViews();
        		
		if(puntoVendita != null){
			
			// Dati del contratto
			if(!puntoVendita.CONTRATTO_CONDIZIONICONVENZIONENOTE.equalsIgnoreCase("")){
				createTableRowDetail("Condizioni di Vantaggio:", puntoVendita.CONTRATTO_CONDIZIONICONVENZIONENOTE);
			}
		}	
    }
    
    private void populateProdotti(){    	
    	
    	// The spinner shows until the background task has produced the list.
    	if(listaProdottiKP == null){
    		progressBarProdottiPager.setVisibility(View.VISIBLE);
    	}
    	
    	// Chiamata servizio Web
    	if(serverDataCollector == null){
    		performServerDataRequest();
    	}
    }
    
    private void performServerDataRequest(){

        ServerRequestParams params = new ServerRequestParams(activity);
        // The request is scoped to this store through its _KP.
        params.put("_kf_puntoVendita", puntoVendita._KP);
        
        serverDataCollector = new ServerDataCollector();
        serverDataCollector.executeAsyncHttpRequest(DataRequest.Type.ListaProdotti, params, new ListaProdottiRequestCallback());
    }
	
    /**
     * Receives the list request's result; an esito of "0" means success, and any other value is
     * reported with the server's own description.
     */
    private class ListaProdottiRequestCallback extends ServerDataCollectorHandler {
        @Override
        public void successServerDataCollector(ResponseContainer responseContainer){
            if(responseContainer.getSnc_esito().equals("0")){  // esito corretto

                // Parsing and filtering run off the UI thread; the task is stored so onPause can
                // cancel it.
                serverResponseAsyncTask = new ServerResponseAsyncTask();
                serverResponseAsyncTask.execute(responseContainer);
                
            }else{
            	Log.i("ListaProdottiRequestListener Error, esito: " + responseContainer.getSnc_descrizione_esito());
            	new AlertDialog.Builder(activity)  
				.setIcon(android.R.drawable.ic_dialog_alert)  
				.setTitle(getString(R.string.ALERT_SERV_TITLE))  
				.setMessage(responseContainer.getSnc_descrizione_esito())   
				.setNeutralButton(getString(R.string.CANCEL), null)  
				.show();
            }
        }

        @Override
        public void failureServerDataCollector(String response){
        	Log.i("ListaProdottiRequestListener Error, esito: " + response);
        	// On transport failure the server's text is only logged, and the user sees a generic
        	// error message.
        	new AlertDialog.Builder(activity)  
			.setIcon(android.R.drawable.ic_dialog_alert)  
			.setTitle(getString(R.string.ALERT_SERV_TITLE))  
			.setMessage(getString(R.string.ALERT_SERV_MESS_ERR_SERVER))   
			.setNeutralButton(getString(R.string.CANCEL), null)  
			.show();
       }
    }
    
    /**
     * Takes the response container, reports no progress, and yields the filtered product list.
     */
    private class ServerResponseAsyncTask extends AsyncTask<ResponseContainer, Void, List<Prodotto>> {
    	
    	/**
    	 * This is a separate flag from AsyncTask's own isCancelled(). It is set when the task is
    	 * cancelled, and onPostExecute reads it to decide whether to build the pager.
    	 */
    	private boolean isCancelled = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on the UI thread in place of onPostExecute once cancel has been called.
            isCancelled = true;
        }
    	
		@Override
		protected List<Prodotto> doInBackground(ResponseContainer... responseContainer) {
		    		
			List<Prodotto> prodList = null;
			
			// This calls AsyncTask's own isCancelled(); the bare name elsewhere is the field
			// declared above.
			if(!isCancelled()){
				List<Prodotto> listaProdotti = responseContainer[0].getSnc_dati_list();
				if(listaProdotti == null){
					// "[]": the store has no products, an empty list hides the spinner.
					listaProdottiKP = new ArrayList<Prodotto>();
				} else{
					// Only products whose _KF_PUNTOVENDITA matches this store's _KP are kept: for
					// store key 12 and products keyed 12, 7 and 12, two are kept.
					listaProdottiKP = new ArrayList<Prodotto>();
					for (Prodotto prodotto : listaProdotti) {
						if(prodotto._KF_PUNTOVENDITA.equals(puntoVendita._KP)){
							listaProdottiKP.add(prodotto);
						}
					}
					// prodList stays null in the empty case, but onPostExecute reads
					// listaProdottiKP rather than its parameter.
					prodList = listaProdottiKP;
				}
			} else {
				isCancelled = true;
			}
			
			return prodList;
		}
		
		@Override
		protected void onPostExecute(List<Prodotto> prodList){
						
			if(progressBarProdottiPager.getVisibility() == View.VISIBLE){
				// INVISIBLE hides the spinner but keeps its place in the layout.
				progressBarProdottiPager.setVisibility(View.INVISIBLE);
			}
	    	
			// The adapter is attached only when at least one product matched, so an empty list
			// leaves the pager blank with the spinner hidden.
			if(!isCancelled && listaProdottiKP.size() > 0){
				viewPagerProdotti.setAdapter(new ProdottiPagerAdapter());
				circlePageIndicator.setViewPager(viewPagerProdotti);
			}
		}		
	}
	
	/**
	 * Reads listaProdottiKP live, so the page count is always the current size of the filtered
	 * list.
	 */
	private class ProdottiPagerAdapter extends PagerAdapter {
	    @Override
	    public int getCount() {
	        return listaProdottiKP.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // instantiateItem returns the page view itself as the key, so an identity check is
	        // enough.
	        return view == object;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup collection, int position) {

	    	LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Inflated without a parent because the page is added to the pager by hand further
	    	// down.
	    	FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_punto_vendita_page_prodotto, null);

	    	assert view != null;
	    	
	    	TextView txtViewTitleProd = (TextView) view.findViewById(R.id.txtViewTitleProd);
			TextView txtViewDescProd = (TextView) view.findViewById(R.id.txtViewDescProd);
			TextView txtViewPrezzProd = (TextView) view.findViewById(R.id.txtViewPrezzProd);
			
			ImageView imgViewPhoto = (ImageView) view.findViewById(R.id.photo);
			ImageView imgViewHolder = (ImageView) view.findViewById(R.id.photoHolder);
			
			// Set dimensioni in base alla densita' dell'immagine
			int imgWidth = imgViewHolder.getDrawable().getIntrinsicWidth();
			int imgHeight = imgViewHolder.getDrawable().getIntrinsicHeight();
			imgViewHolder.setMinimumWidth(Units.getScreenRatioForDP(activity, imgWidth));
			imgViewHolder.setMinimumHeight(Units.getScreenRatioForDP(activity, imgHeight));
			
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarPhoto);
			
	    	// Set immagine
			final ImageInfo imageInfo = new ImageInfo(listaProdottiKP.get(position)._KP, ImageType.TypeProdotti, true);
			 
			imageInfo.listener = new ImageLoaderListener(imgViewPhoto, progressBar);
			    	
	    	imageLoader.checkImage(imageInfo);
	    	
	    	// Final so the click listeners can capture the product.
	    	final Prodotto prodotto = listaProdottiKP.get(position);

    		txtViewTitleProd.setText(prodotto.DENOMINAZIONE);
    		txtViewDescProd.setText(prodotto.DESCRIZIONE);    		
			
			// A price without a comma or dot gets ",00": "12" becomes "Prezzo: € 12,00", while
			// "12.5" is shown as is. The suffix is written back into the product, so rebuilding
			// the page later does not add it twice.
			if(!prodotto.PREZZO.equalsIgnoreCase("")){
				if(!prodotto.PREZZO.contains(",") && !prodotto.PREZZO.contains(".")){
					prodotto.PREZZO += ",00";
				}
				txtViewPrezzProd.setText("Prezzo: " + "\u20ac" + " " + prodotto.PREZZO);
			} else{				
				txtViewPrezzProd.setText("");
			}
			
    		// Set click immagine
			FrameLayout layPVForTouch = (FrameLayout) view.findViewById(R.id.layPVForTouch);
			// Tapping the page opens ActivityProdotto with the whole product as an extra.
			layPVForTouch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		           	Intent intent = new Intent(activity, ActivityProdotto.class);
		        	intent.putExtra("it.performer.yes.product", prodotto);
		        	startActivity(intent);
				}
			});
			
			// Social network
			// Inviare su Facebook
			view.findViewById(R.id.imgBtnPVFacebook).setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					// Testo dello stato
					String textToPost = "Ti consiglio questo prodotto che ho trovato in Yes! App !!!\n" +
			    			"Disponibile da \"" + prodotto.PUNTOVENDITA_DENOMINAZIONE + "\" " + prodotto.PUNTOVENDITA_VIA + " " + prodotto.PUNTOVENDITA_NUMERO + ", " + prodotto.PUNTOVENDITA_CAP + " " + prodotto.PUNTOVENDITA_COMUNE + " " + prodotto.PUNTOVENDITA_PROVINCIA + "\n" +
			    			" www.negozio.example";
					
					Intent intent = new Intent(activity, FacebookPost.class);
					intent.putExtra("it.performer.yes.facebook.post.title", prodotto.DENOMINAZIONE);
					intent.putExtra("it.performer.yes.facebook.post.text", textToPost);				
					intent.putExtra("it.performer.yes.facebook.post.imageInfo", imageInfo);
					activity.startActivity(intent);
				}
			});
			
			// Inviare su Twitter
			view.findViewById(R.id.imgBtnPVTwitter).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// TwitterPost gets a shorter text with only the store name, plus the same
					// title and image descriptor.
					String textToTweet = "Ti consiglio questo prodotto che ho trovato in Yes! App !!!\n" +
			    			"Disponibile da \"" + prodotto.PUNTOVENDITA_DENOMINAZIONE + "\"\n" +
			    			"www.negozio.example";
					
					Intent intent = new Intent(activity, TwitterPost.class);
					intent.putExtra("it.performer.yes.twitter.post.title", prodotto.DENOMINAZIONE);
					intent.putExtra("it.performer.yes.twitter.post.text", textToTweet);				
					intent.putExtra("it.performer.yes.twitter.post.imageInfo", imageInfo);
					activity.startActivity(intent);					
				}
			});
	    	
	    	// The pager needs the page added to the collection before the view is returned as its
	    	// key.
	    	collection.addView(view, 0);

	    	return view;
	    }

	    @Override
	    public void destroyItem(ViewGroup collection, int position, Object view) {
	        // Removes the view that instantiateItem returned for this position.
	        collection.removeView((View) view);
	    }

	    @Override
	    public Parcelable saveState() {
	        // Nothing is saved, so the pager rebuilds its pages from the list.
	        return null;
	    }
	}
	
    /**
     * Builds up to three rows: contact details, opening hours and review. A row appears only when
     * its leading field set a title, because createTableRowDetail skips rows with an empty title;
     * for example, closing days with no opening hours produce no hours row.
     */
    private void populateAttivita(){
        tableLayout.removeAllViews();
        
        if(puntoVendita!=null){
        	String titleRow = "";
	        String detailsRow =  "";
	        
	        // Punto Vendita
	        if(!getIndirizzo().equalsIgnoreCase("")){
				titleRow = "Indirizzo:";
				detailsRow += getIndirizzo();
			}
	        
	        if(!puntoVendita.PUNTOVENDITA_TELEFONO.equalsIgnoreCase("")){
	        	detailsRow += "\nTel: "+puntoVendita.PUNTOVENDITA_TELEFONO;
			}
	        
	        if(!puntoVendita.PUNTOVENDITA_FAX.equalsIgnoreCase("")){
	        	detailsRow += "\nFax: "+puntoVendita.PUNTOVENDITA_FAX;
			}
	        
	        if(!puntoVendita.PUNTOVENDITA_EMAIL.equalsIgnoreCase("")){
	        	detailsRow += "\n"+puntoVendita.PUNTOVENDITA_EMAIL;
			}
	        
	        if(!puntoVendita.ATTIVITA_SITOWEB.equalsIgnoreCase("")){
	        	detailsRow += "\n"+puntoVendita.ATTIVITA_SITOWEB;
			}
	        
			createTableRowDetail(titleRow, detailsRow);
			
			// Both strings are reset so each row starts with no title and no details.
			titleRow = "";
			detailsRow = "";
			
			if(!puntoVendita.PUNTOVENDITA_ORARIDIAPERTURA.equalsIgnoreCase("")){
				titleRow = "Orari di apertura:";
				detailsRow += puntoVendita.PUNTOVENDITA_ORARIDIAPERTURA;
			}
			
			if(!puntoVendita.PUNTOVENDITA_GIORNIDICHIUSURA.equalsIgnoreCase("")){
				detailsRow += "\nGiorni di chiusura:\n"+puntoVendita.PUNTOVENDITA_GIORNIDICHIUSURA;
			}
			
			createTableRowDetail(titleRow, detailsRow);
			
			titleRow = "";
			detailsRow = "";
			
			// The review sets the title; the brands are appended on a new line under it.
			if(!puntoVendita.PUNTOVENDITA_RECENSIONE.equalsIgnoreCase("")){
				titleRow = "Recensione";
				detailsRow = puntoVendita.PUNTOVENDITA_RECENSIONE;
			}
			
			if(!puntoVendita.ATTIVITA_MARCHI.equalsIgnoreCase("")){
        		detailsRow += "\n"+puntoVendita.ATTIVITA_MARCHI;
			}
			
			createTableRowDetail(titleRow, detailsRow);
        }        
    }
    
    /**
     * Rows with an empty title are dropped whatever their details; each row is inflated with no
     * parent and appended to tableLayout.
     */
    private void createTableRowDetail(String title, String details){
    	    	
    	if(!title.equals("")){
	    	FrameLayout row = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.fragment_row_details, null);
	    	assert row != null;
	    	TextView txtViewTitle = (TextView) row.findViewById(R.id.txtViewRowTitle);
	    	TextView txtViewDetails = (TextView) row.findViewById(R.id.txtViewRowDetails);
	    	txtViewTitle.setText(title);
	    	txtViewDetails.setText(details);
	    	
	    	tableLayout.addView(row);
    	}
    }
    
    
    // LISTENERS
    
    // Info Listeners
    private OnClickListener createMapOnClickListener(){
    	// The store and its address are read when the button is clicked, so the map gets the
    	// store's key, the image type and the formatted address.
    	OnClickListener listener = new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			
    			Intent intent = new Intent();
        		intent.setClass(activity, ActivityMapAddress.class);
        		intent.putExtra("it.performer.yes.map.kp", puntoVendita._KP);
        		intent.putExtra("it.performer.yes.map.imageType", ImageType.TypePuntiVendita);
        		intent.putExtra("it.performer.yes.map.address", getIndirizzo());
        		startActivity(intent);
    		}
    	};
    	return listener;
    }
    
    
    /**
     * A first tap only shows a dialog with the name and the number; the call starts only from the
     * positive button.
     */
    private OnClickListener createTelOnClickListener(final String nameComCom, final String telefon){

    	OnClickListener listener = new OnClickListener() {

    		@Override
    		public void onClick(View arg0) {

    			new AlertDialog.Builder(activity)  
    			.setIcon(android.R.drawable.ic_dialog_alert)  
    			.setTitle(nameComCom)  
    			.setMessage(telefon)   
    			.setPositiveButton(getString(R.string.CHIAMA), new DialogInterface.OnClickListener() {  
    				@Override
    				public void onClick(DialogInterface dialog, int which) {

    					// Call 
    					Intent intent = new Intent(Intent.ACTION_CALL);
    					// ACTION_CALL places the call directly, without the dialer's confirmation
    					// step, and needs the call permission.
    					intent.setData(Uri.parse("tel:" + telefon));
    					activity.startActivity(intent);  
    				}  })  
    				.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {  
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// The negative button only closes the dialog.
    						dialog.cancel();  
    					}  
    				})
    				.show();
    		}  
};

    return listener;
}
    

    private OnClickListener createMailOnClickListener(final String mail){
    	OnClickListener listener = new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			// Compose mail
    			Uri uri = Uri.parse("mailto:"+mail);

    			// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject and
    			// body are fixed strings.
    			Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, uri);
    			sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, "EMAIL_SUBJECT_SERVICE");
    			sendMailIntent.putExtra(Intent.EXTRA_TEXT, "\nEMAIL_BODY_SERVICE");

    			startActivity(sendMailIntent);
    		}
    	};
    	return listener;
    }
    
    private static void openBrowser (final Context context, String url){
    	if (!url.startsWith("http://") && !url.startsWith("https://"))
    		url = "http://" + url;
    	// The chooser lets the user pick which app opens the URL on every tap.
    	context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Chose browser"));
    }
    
    private OnClickListener createWebOnClickListener(final String url){
    	OnClickListener listener = new OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			// Call Internet
    			if(!url.equals("")){
    				openBrowser(activity, url);
    			}
    		}
    	};
    	return listener;
    }

    // Intent
    private PuntoVendita getPuntoVendita(){
    	// getParcelableExtra returns null when the extra is missing, which the null checks in
    	// onStart and the populate methods rely on.
    	return activity.getIntent().getParcelableExtra("it.performer.yes.punto_vendita");
    }
    
    private String getIndirizzo(){
    	
    	String indirizzo = "";    	
    	if(puntoVendita != null){
    		// Joins street, number, postcode, town and upper-cased province: V, 5, C, M, ab gives
    		// "V 5, C M, AB". Without a store it returns an empty string.
    		indirizzo = String.format("%s %s, %s %s, %s",
	                		puntoVendita.PUNTOVENDITA_VIA,
	                		puntoVendita.PUNTOVENDITA_NUMERO,
	                		puntoVendita.PUNTOVENDITA_CAP,
	                		puntoVendita.PUNTOVENDITA_COMUNE,
	                		puntoVendita.PUNTOVENDITA_PROVINCIA.toUpperCase());
    	}
    			
    	return indirizzo;
    }
}
