/*
 * Shows a category header, an optional star row and then subcategory rows in one list, reusing the
 * base adapter's image loading and filter. The first item is the category, drawn with the full
 * category image and not clickable. When shopElite is set, the second item becomes the star row,
 * which gets neither text nor image.
 */
package it.performer.smartnetcard.ListAdapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.performer.Utilities.ImageLoader.ImageInfo;
import it.performer.Utilities.ImageLoader.ImageType;
import it.performer.Utilities.Units;
import it.performer.smartnetcard.R;

import java.util.List;

public class GuiItemListSubCategoryBaseAdapter extends GuiItemBaseAdapter {

    private boolean shopElite = false;

    public GuiItemListSubCategoryBaseAdapter(Activity _activity, List<GuiItem> _guiItemList, boolean _shopElite) {
        // A null image type and a zero layout id are passed because this class chooses its own
        // layout and image type per row in getView.
        super(_activity, _guiItemList, null, true, 0);

        shopElite = _shopElite;
    }

    @Override
    public boolean isEnabled(int position) {
        return (position != 0);
    }

    // The header, the star row and the subcategory rows have their own layouts, so a recycled
    // view only comes back to a row of its own kind.
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        // With shopElite set, positions 0, 1 and 2 give types 0, 1 and 2; without it position 1
        // gives type 2 like every later row.
        return (position == 1 && shopElite) ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuiItemHolder holder;

        if (convertView == null) {
            if (position == 0) {
                convertView = layoutInflater.inflate(R.layout.item_category, null);
                assert convertView != null;
                ImageView iv = (ImageView) convertView.findViewById(R.id.cellHolder);
                // The header cell's minimum height is scaled from its drawable's intrinsic height,
                // as in the base adapter.
                int height = iv.getDrawable().getIntrinsicHeight();
                iv.setMinimumHeight(Units.getScreenRatioForDP(activity, height));
            } else if (position == 1 && shopElite) {
                convertView = layoutInflater.inflate(R.layout.item_sub_category_star, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.item_sub_category, null);
            }

            holder = new GuiItemHolder(convertView);

            if (position == 0) {
                // The header is not clickable, so its arrow is hidden.
                holder.arrow.setVisibility(View.INVISIBLE);
            }

            if (!(position == 1 && shopElite)) {
                Typeface type = Typeface.createFromAsset(activity.getAssets(), "Lobster 1.4.otf");
                holder.name.setTypeface(type);
            }
        } else {
            holder = (GuiItemHolder) convertView.getTag();
        }

        if (!(shopElite && position == 1)) {
            holder.name.setText(guiItemList.get(position).getName());

            holder.photo.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            if (imageLoader != null) {
                ImageInfo ii = null;
                // Position 0 asks for the full-size category image, and every other row asks for a
                // subcategory thumbnail.
                if (position==0) {
                    ii = new ImageInfo(guiItemList.get(0).getCodice(), ImageType.TypeCategorie, false);
                } else {
                    ii = new ImageInfo(guiItemList.get(position).getCodice(), ImageType.TypeSottoCategorie, true);
                }

                ii.listener = createImageLoaderListener(position, parent);

                imageLoader.checkImage(ii);
            }
        }

        return convertView;
    }
}
