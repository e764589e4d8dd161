/*
 * Shows one product, passed as a Parcelable extra in the host activity's intent, with a detail
 * list, a remote photo, and Facebook and Twitter share buttons. Lifecycle order matters.
 * onCreateView binds the views, onActivityCreated caches the activity, and onStart reads the
 * product and fills the list. onResume, which runs after onStart, uses the product for the title
 * and queues its photo on the ImageLoader, which onPause shuts down. The share listeners read the
 * product and ImageInfo at click time. A missing product leaves the list empty, the buttons
 * without listeners and no image requested.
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
import it.performer.smartnetcard.JSON.Prodotto;

public class FragmentProdotto extends Fragment {
    public String FRAGMENT_TAG = "fragmentProdotto";
    private Activity activity;
    private ImageInfo imageInfo;
    private ImageLoader imageLoader;
    private ImageView imageViewPhoto;
    private ImageView imageViewPhotoHolder;
    private ImageButton imgBtnProdFacebook;
    private ImageButton imgBtnProdTwitter;
    private Prodotto prodotto;
    private ProgressBar progressBarImg;
    private LinearLayout tableLayout;
    /**
     * This value round-trips through the saved-state bundle under the key FRAGMENT_TAG and
     * defaults to 0 when nothing was saved.
     */
    int checkSavedState = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prodotto, container, false);
        assert view != null;
        this.imageViewPhoto = (ImageView) view.findViewById(R.id.photo);
        this.imageViewPhotoHolder = (ImageView) view.findViewById(R.id.photoHolder);
        this.progressBarImg = (ProgressBar) view.findViewById(R.id.progressBarImgPuntoVendita);
        this.tableLayout = (LinearLayout) view.findViewById(R.id.tableLayout);
        this.imgBtnProdFacebook = (ImageButton) view.findViewById(R.id.imgBtnProdFacebook);
        this.imgBtnProdTwitter = (ImageButton) view.findViewById(R.id.imgBtnProdTwitter);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        if (savedInstanceState != null) {
            this.checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
        }
    }

    public void onStart() {
        super.onStart();
        // The placeholder's minimum height is the holder drawable's intrinsic height after
        // Units.getScreenRatioForDP, so that area is at least that tall.
        int height = this.imageViewPhotoHolder.getDrawable().getIntrinsicHeight();
        height = Units.getScreenRatioForDP(this.activity, height);
        this.imageViewPhotoHolder.setMinimumHeight(height);
        // The product is read again on every start, so a restarted fragment shows whatever the
        // intent currently carries.
        this.prodotto = getProdotto();
        if (this.prodotto != null) {
            populateAttivita();
            this.imgBtnProdTwitter.setOnClickListener(createTwitterOnClickListener());
            this.imgBtnProdFacebook.setOnClickListener(createFacebookOnClickListener());
        }
    }

    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        ActionBar bar = this.activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            // With no product, the title is set to null.
            bar.setTitle(this.prodotto != null ? this.prodotto.DENOMINAZIONE : null);
        }
        // The loader is fetched and started on every resume because onPause shuts it down; this
        // happens even when there is no product.
        this.imageLoader = ImageLoader.getInstance(this.activity);
        this.imageLoader.start();
        if (this.prodotto == null) return;
        // The photo is identified by the product's _KP key and ImageType.TypeProdotti. Its
        // listener is built with the target ImageView and the progress bar. This ImageInfo is also
        // what the share buttons send.
        this.imageInfo = new ImageInfo(this.prodotto._KP, ImageType.TypeProdotti, false);
        this.imageInfo.listener = new ImageLoaderListener(this.imageViewPhoto, this.progressBarImg);
        this.imageLoader.checkImage(this.imageInfo);
    }

    public void onPause() {
        super.onPause();
        // This pairs with start() in onResume; the field is already set because onResume always
        // runs before onPause.
        this.imageLoader.shutdown();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, this.checkSavedState);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the whole host activity instead of popping a back-stack entry, and
                // every item returns true.
                this.activity.finish();
                break;
        }
        return true;
    }

    /**
     * Clears the list and adds two rows, product then shop, each built by createTableRowDetail. An
     * empty field is simply left blank. DENOMINAZIONE, PREZZO, DESCRIZIONE and
     * PUNTOVENDITA_DENOMINAZIONE must be non-null strings, because each is compared with
     * equalsIgnoreCase.
     */
    private void populateAttivita() {
        this.tableLayout.removeAllViews();
        if (this.prodotto != null) {
            String title = "";
            String details = "";
            if (!this.prodotto.DENOMINAZIONE.equalsIgnoreCase("")) {
                title = this.prodotto.DENOMINAZIONE;
            }
            if (!this.prodotto.PREZZO.equalsIgnoreCase("")) {
                // The price goes on a second line under the name. Example: name "Pasta" and price
                // "2,50" give "Pasta\nPrezzo: € 2,50"; with an empty name, the title starts with
                // the line break.
                title = new StringBuilder(String.valueOf(title)).append("\nPrezzo: ").append("€").append(" ").append(this.prodotto.PREZZO).toString();
            }
            if (!this.prodotto.DESCRIZIONE.equalsIgnoreCase("")) {
                details = this.prodotto.DESCRIZIONE;
            }
            createTableRowDetail(title, details);
            title = "";
            details = "";
            if (!this.prodotto.PUNTOVENDITA_DENOMINAZIONE.equalsIgnoreCase("")) {
                title = this.prodotto.PUNTOVENDITA_DENOMINAZIONE;
            }
            // The shop row shows only the shop name as its title and the address as its details;
            // getIndirizzo rebuilds the string on each call.
            if (!getIndirizzo().equalsIgnoreCase("")) {
                details = getIndirizzo();
            }
            createTableRowDetail(title, details);
        }
    }

    private void createTableRowDetail(String title, String details) {
        // Each row is inflated with a null parent and then appended to tableLayout, one row per
        // call.
        FrameLayout newRow = (FrameLayout) this.activity.getLayoutInflater().inflate(R.layout.fragment_row_details, null);
        assert newRow != null;
        TextView txtViewTitle = (TextView) newRow.findViewById(R.id.txtViewRowTitle);
        TextView txtViewDetails = (TextView) newRow.findViewById(R.id.txtViewRowDetails);
        txtViewTitle.setText(title);
        txtViewDetails.setText(details);
        this.tableLayout.addView(newRow);
    }

    private View.OnClickListener createFacebookOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The post text embeds the shop name and each address part in a fixed order. The
                // title extra carries the product name, and the imageInfo extra carries the photo
                // request created in onResume.
                String textToPost = "Ti consiglio questo prodotto che ho trovato in Yes! App !!!\nDisponibile da \"" + FragmentProdotto.this.prodotto.PUNTOVENDITA_DENOMINAZIONE + "\" " + FragmentProdotto.this.prodotto.PUNTOVENDITA_VIA + " " + FragmentProdotto.this.prodotto.PUNTOVENDITA_NUMERO + ", " + FragmentProdotto.this.prodotto.PUNTOVENDITA_CAP + " " + FragmentProdotto.this.prodotto.PUNTOVENDITA_COMUNE + " " + FragmentProdotto.this.prodotto.PUNTOVENDITA_PROVINCIA + "\n www.shopper.example";
                Intent intent = new Intent(FragmentProdotto.this.activity, FacebookPost.class);
                intent.putExtra("it.performer.yes.facebook.post.title", FragmentProdotto.this.prodotto.DENOMINAZIONE);
                intent.putExtra("it.performer.yes.facebook.post.text", textToPost);
                intent.putExtra("it.performer.yes.facebook.post.imageInfo", FragmentProdotto.this.imageInfo);
                FragmentProdotto.this.activity.startActivity(intent);
            }
        };
    }

    private View.OnClickListener createTwitterOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The tweet text carries only the shop name and omits the address. The extras use
                // the twitter key prefix but hold the same three kinds of values.
                String textToTweet = "Ti consiglio questo prodotto che ho trovato in Yes! App !!!\nDisponibile da \"" + FragmentProdotto.this.prodotto.PUNTOVENDITA_DENOMINAZIONE + "\"\nwww.shopper.example";
                Intent intent = new Intent(FragmentProdotto.this.activity, TwitterPost.class);
                intent.putExtra("it.performer.yes.twitter.post.title", FragmentProdotto.this.prodotto.DENOMINAZIONE);
                intent.putExtra("it.performer.yes.twitter.post.text", textToTweet);
                intent.putExtra("it.performer.yes.twitter.post.imageInfo", FragmentProdotto.this.imageInfo);
                FragmentProdotto.this.activity.startActivity(intent);
            }
        };
    }

    private Prodotto getProdotto() {
        // getParcelableExtra returns null when the intent has no extra under this key, and onStart
        // treats that as no product.
        return (Prodotto) this.activity.getIntent().getParcelableExtra("it.performer.yes.product");
    }

    private String getIndirizzo() {
        String indirizzo = "";
        if (this.prodotto != null) {
            // Joins the shop's street, number, postal code, town and upper-cased province.
            // Example: "A", "1", "2", "B", "c" give "A 1, 2 B, C". With no product, the result
            // stays the empty string.
            indirizzo = String.format("%s %s, %s %s, %s", new Object[]{this.prodotto.PUNTOVENDITA_VIA, this.prodotto.PUNTOVENDITA_NUMERO, this.prodotto.PUNTOVENDITA_CAP, this.prodotto.PUNTOVENDITA_COMUNE, this.prodotto.PUNTOVENDITA_PROVINCIA.toUpperCase()});
        }
        return indirizzo;
    }
}
