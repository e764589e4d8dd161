/*
 * Binds a list of GuiItem rows to a ListView, showing each name in the Lobster font and requesting
 * each picture from the ImageLoader by the item's codice. getView fills a row at once and leaves a
 * progress bar spinning. The listener made by createImageLoaderListener later pushes the bitmap
 * into the row only if that position is still on screen. ArrayFilter swaps guiItemList for a
 * filtered copy while mOriginalValues keeps the full list, and getCount, getItem and getView all
 * read guiItemList.
 */
package it.performer.smartnetcard.ListAdapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;

import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ImageLoader.ImageLoaderListener;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.R;

import java.util.ArrayList;
import java.util.List;

public class GuiItemBaseAdapter extends BaseAdapter implements Filterable {

    protected Activity activity;
    /**
     * The list currently shown; publishResults replaces it, so it may differ from the list passed
     * to the constructor.
     */
    protected List<GuiItem> guiItemList;
    protected LayoutInflater layoutInflater;
    protected ImageLoader imageLoader;
    private Filter mFilter;
    private ImageType imageType;
    /**
     * Guards the copies taken from mOriginalValues on the filter thread.
     */
    private final Object mLock = new Object();
    /**
     * Filled from guiItemList on the first filtering pass and kept from then on, so clearing the
     * prefix brings back the full set.
     */
    protected List<GuiItem> mOriginalValues;
    private int resource;
    private boolean miniature;

    public GuiItemBaseAdapter(Activity _activity, List<GuiItem> _guiItemList, ImageType _imageType, boolean m, int rsrc) {
        activity = _activity;
        guiItemList = _guiItemList;
        imageType = _imageType;
        miniature = m;
        resource = rsrc;
        layoutInflater = LayoutInflater.from(_activity);
        imageLoader = ImageLoader.getInstance(_activity);
        // The loader comes from ImageLoader.getInstance and is started here so it can take the
        // requests that getView sends.
        imageLoader.start();
    }

    @Override
    public int getCount() {
        return guiItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return guiItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when a filter drops earlier rows.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuiItemHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, null);

            assert convertView != null;
            // The holder tags itself on the view, which is how the else branch gets it back for a
            // recycled row.
            holder = new GuiItemHolder(convertView);

            // optional ratio for category listview
            switch (resource) {
                case R.layout.item_category:
                case R.layout.item_citta_ref:
                    // For these two layouts the minimum height is derived from the cell drawable's
                    // intrinsic height through Units.getScreenRatioForDP.
                    int height = holder.cellHolder.getDrawable().getIntrinsicHeight();
                    holder.cellHolder.setMinimumHeight(Units.getScreenRatioForDP(activity, height));
                    break;

                default:
                    break;
            }

            // The typeface is loaded only when a row is inflated; recycled rows keep the one
            // already set.
            Typeface type = Typeface.createFromAsset(activity.getAssets(), "Lobster 1.4.otf");
            holder.name.setTypeface(type);
        } else {
            holder = (GuiItemHolder) convertView.getTag();
        }

        holder.name.setText(guiItemList.get(position).getName());

        // Clearing the bitmap and showing the spinner first stops a recycled row from displaying
        // the previous item's picture until its own arrives.
        holder.photo.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        if (imageLoader != null) {
            ImageInfo ii = new ImageInfo(guiItemList.get(position).getCodice(), imageType, miniature);

            ii.listener = createImageLoaderListener(position, parent);

            imageLoader.checkImage(ii);
        }
        return convertView;
    }

    protected ImageLoaderListener createImageLoaderListener(int position, ViewGroup parent) {
        // parent must be a ListView, or this cast throws ClassCastException.
        ListView mainListView = (ListView) parent;
        final int curPosition = position;
        return new ImageLoaderListener() {
            @Override
            public void onSuccess(ImageInfo imgInfo, Bitmap bitmap) {
                int startRow = mainListView.getFirstVisiblePosition();
                int endRow = mainListView.getLastVisiblePosition();

                // If the row has scrolled off, the bitmap is dropped, since its view may now show
                // another item. Child indexes count from the first visible row: with rows 10 to 15
                // visible, position 12 is child 2.
                if ((curPosition >= startRow) && (curPosition <= endRow)) {
                    View v = mainListView.getChildAt(curPosition - startRow);

                    assert v != null;
                    ImageView iv = (ImageView) v.findViewById(R.id.photo);
                    // The spinner shown by getView is hidden here, once the bitmap arrives.
                    v.findViewById(R.id.progressBarPhoto).setVisibility(View.INVISIBLE);
                    iv.setImageBitmap(bitmap);
                }
            }
        };
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so the snapshot in mOriginalValues lasts across calls.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>
     * An array filter constrains the content of the backing adapter to a
     * particular set. Filtering operations performed by calling
     * {@link #filter(CharSequence)} or {@link #filter(CharSequence, Filter.FilterListener)} are
     * performed <em>asynchronously</em>. When these methods are called, a
     * filtering request is posted in a request queue and processed later. This
     * request queue is managed by a single thread called <em>filter thread</em>.
     * </p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<GuiItem>(guiItemList);
                }
            }

            // A null or empty prefix returns a copy of the full original list.
            if (prefix == null || prefix.length() == 0) {
                List<GuiItem> list;
                synchronized (mLock) {
                    list = new ArrayList<GuiItem>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final List<GuiItem> values;
                synchronized (mLock) {
                    values = new ArrayList<GuiItem>(mOriginalValues);
                }

                final List<GuiItem> newValues = new ArrayList<GuiItem>();

                // Names are compared in lower case and must be non-null. "Pizza Napoli" matches
                // "pi" on the whole name and "nap" on its second word; the else and the break keep
                // an item from being added twice.
                for (GuiItem value : values) {
                    final String valueText = value.getName().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");

                        // Then match against each single word
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread; an empty result invalidates the data set instead of only
            // signalling a change.
            guiItemList = (List<GuiItem>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
