/*
 * Shows the stored card's holder name and number while offline, reading the card from CardHandler
 * each time the fragment starts. onCreateView captures the two text views and onStart fills them,
 * so the text reflects the card held at start time. onResume sets the action bar title from the
 * fragment's tag, and the home button pops the back stack.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.performer.smartnetcard.Handlers.CardHandler;
import it.performer.smartnetcard.JSON.Card;

public class FragmentNoInternetCard extends Fragment {
    private Activity activity;
    public String FRAGMENT_TAG = "Card NO Internet";
    private TextView textViewCardNumber;
    private TextView textViewNomeCognome;
    /**
     * This value round-trips through the saved-state bundle under the key FRAGMENT_TAG and
     * defaults to 0 when nothing was saved.
     */
    int checkSavedState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0);
        }
        this.activity = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet_card, container, false);
        assert view != null;
        this.textViewNomeCognome = (TextView) view.findViewById(R.id.textViewNomeCognome);
        this.textViewCardNumber = (TextView) view.findViewById(R.id.textViewCardNumber);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        // The card must be non-null here; FragmentNoInternet opens this screen only after its
        // validated check, which also required a card. Example: name "A", surname "B" and
        // cardNumber "123" display as "A B" and "Codice 123".
        Card card = CardHandler.getInstance(this.activity).getCard();
        this.textViewNomeCognome.setText(card.name + " " + card.surname);
        this.textViewCardNumber.setText("Codice " + card.cardNumber);
    }

    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        ActionBar bar = this.activity.getActionBar();
        assert bar != null;
        bar.setDisplayHomeAsUpEnabled(true);
        // getTag() returns the tag given in the transaction. FragmentNoInternet passes
        // FRAGMENT_TAG, so the title reads "Card NO Internet".
        bar.setTitle(getTag());
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, this.checkSavedState);
    }

    @Override // android.app.Fragment
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override // android.app.Fragment
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Popping immediately removes this fragment and restores the previous screen from
                // its back-stack entry.
                this.activity.getFragmentManager().popBackStackImmediate();
                return true;
            default:
                return true;
        }
    }
}
