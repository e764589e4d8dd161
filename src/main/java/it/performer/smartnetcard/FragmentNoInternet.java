/*
 * Builds the offline screen from the stored card state and routes its two buttons. One button
 * swaps FragmentNoInternetCard into the same container with a back-stack entry, and the other
 * launches the barcode scanner activity. onCreate must run first, because it caches the activity
 * and the CardHandler that onCreateView reads, and it turns on the action bar's up arrow.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.performer.Utilities.Units;
import it.performer.smartnetcard.Handlers.CardHandler;

/**
 * Offline screen. Both action buttons are live only when the card is validated; otherwise (no
 * card, or a card not validated) both are hidden and the not-validated text is shown.
 */
public class FragmentNoInternet extends Fragment implements View.OnClickListener {
     protected String FRAGMENT_TAG = "fragmentNoInternet";
    private Activity activity;
    private CardHandler cardHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.cardHandler = CardHandler.getInstance(this.activity);
        setHasOptionsMenu(true);
        this.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet, container, false);
        assert view != null;
        // getCard() is called twice, and the null check comes first so that the validated field is
        // only read on an existing card.
        if (this.cardHandler.getCard() != null && this.cardHandler.getCard().validated) {
            ((TextView) view.findViewById(R.id.txtViewNoInternetDesc)).setText(R.string.FRAG_NO_INTERNET_DESC_VALIDATED);
            view.findViewById(R.id.btnNoInternetCard).setOnClickListener(this);
            view.findViewById(R.id.btnNoInternetCaricaPunti).setOnClickListener(this);
        } else {
            ((TextView) view.findViewById(R.id.txtViewNoInternetDesc)).setText(R.string.FRAG_NO_INTERNET_DESC_NO_VALIDATED);
            view.findViewById(R.id.btnNoInternetCard).setVisibility(View.GONE);
            view.findViewById(R.id.btnNoInternetCaricaPunti).setVisibility(View.GONE);
        }
        TextView txtViewTutTitle = (TextView) view.findViewById(R.id.txtViewNoInternetTitle);
        // The title font is loaded from the app's assets each time the view is created, and the
        // file name must match the asset exactly, including the space.
        Typeface type = Typeface.createFromAsset(this.activity.getAssets(), "Lobster 1.4.otf");
        txtViewTutTitle.setTypeface(type);
        // The orange band's minimum height is the background drawable's intrinsic height after
        // Units.getScreenRatioForDP, so the band is at least that tall.
        int height = view.findViewById(R.id.layOrange).getBackground().getIntrinsicHeight();
        height = Units.getScreenRatioForDP(this.activity, height);
        view.findViewById(R.id.layOrange).setMinimumHeight(height);
        return view;
    }

    @Override // android.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override // android.app.Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled like the
        // back key; every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.onBackPressed();
                return true;
            default:
                return true;
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnNoInternetCard:
                FragmentNoInternetCard fragment = new FragmentNoInternetCard();
                // The card screen is tagged with its own FRAGMENT_TAG, which it later shows as its
                // action bar title through getTag(). addToBackStack(null) lets its home button pop
                // back to this screen.
                getFragmentManager().beginTransaction().replace(R.id.fragNoInternet, fragment, fragment.FRAGMENT_TAG).addToBackStack(null).commit();
                return;
            case R.id.btnNoInternetCaricaPunti:
                // This button is only reachable with a validated card, because otherwise it is
                // hidden and has no listener.
                intent = new Intent(this.activity, ActivityCardZBarScanner.class);
                startActivity(intent);
                break;
        }
    }
}
