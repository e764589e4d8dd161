/*
 * Looks up a row's child views once and stores them for reuse by the list adapters.
 */
package it.performer.smartnetcard.ListAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.performer.smartnetcard.R;

public class GuiItemHolder {

    public ImageView cellHolder;
    public TextView name;
    public ImageView photoHolder;
    public ImageView photo;
    public ProgressBar progressBar;

    public TextView indirizzo;
    public TextView description;
    public TextView prezzo;
    public TextView data;
    public TextView ora;
    public ImageView arrow;

    /**
     * Each id is looked up on the given row, and a layout without one of these ids leaves that
     * field null, so callers use only the fields their layout has. Tagging the view with this
     * holder lets getView fetch it again when the row is recycled.
     */
    public GuiItemHolder(View v) {
        cellHolder = (ImageView) v.findViewById(R.id.cellHolder);
        name = (TextView) v.findViewById(R.id.name);
        description = (TextView) v.findViewById(R.id.description);
        photo = (ImageView) v.findViewById(R.id.photo);
        photoHolder = (ImageView) v.findViewById(R.id.photoHolder);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarPhoto);
        indirizzo = (TextView) v.findViewById(R.id.indirizzo);
        prezzo = (TextView) v.findViewById(R.id.prezzo);
        data = (TextView) v.findViewById(R.id.data);
        ora = (TextView) v.findViewById(R.id.ora);
        arrow = (ImageView) v.findViewById(R.id.imageViewArrow);

        v.setTag(this);
    }
}
