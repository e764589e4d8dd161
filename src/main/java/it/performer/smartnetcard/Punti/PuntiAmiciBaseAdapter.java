/*
 * Shows the maps built by PuntiAsyncTask as an expandable list whose group positions are PuntiEnum
 * keys: 0 is the header, 1 to 3 are the three friend levels and 4 is the total. Group rows come
 * from the parents map and show a label and points. Child rows exist only where the childs map
 * holds a list, and they show a friend's name, card number, month and year, and points. Rows are
 * looked up by position through PuntiEnum.get, not through getGroup or getChild.
 */
package it.performer.smartnetcard.Punti;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import it.performer.smartnetcard.ListAdapters.GuiItemHolder;
import it.performer.smartnetcard.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PuntiAmiciBaseAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Map<PuntiEnum, ParentHolder> parents;
    private Map<PuntiEnum, List<ChildHolder>> childs;
    private LayoutInflater layoutInflater;
    private  Boolean soloPuntiNuovi;

    public PuntiAmiciBaseAdapter(Context context, Map<PuntiEnum, ParentHolder> parents, Map<PuntiEnum, List<ChildHolder>> childs, Boolean soloPuntiNuovi) {
        this.context            = context;
        this.parents            = parents;
        this.childs             = childs;
        this.layoutInflater     = LayoutInflater.from(context);
        this.soloPuntiNuovi     = soloPuntiNuovi;
    }

    @Override
    public int getGroupCount() {
        // The size also sets which PuntiEnum keys are shown: five entries give positions 0 to 4,
        // while the four entries built in soloPuntiNuovi mode stop at 3 and leave Totale out.
        return this.parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        PuntiEnum pe = PuntiEnum.get(groupPosition);
        List<ChildHolder> children = childs.get(pe);
        // A group with no list reports zero children, and so does the null list that groupByCard
        // returns when there are no purchases.
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for groups and children; the view methods read the maps directly by
        // position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GuiItemHolder holder;
        PuntiEnum pe = PuntiEnum.get(groupPosition);
        ParentHolder ph = parents.get(pe);

        // In soloPuntiNuovi mode the header uses its own layout and a font loaded from assets; its
        // name text is not set here, and only the points are filled in below.
        if (pe == PuntiEnum.Header && soloPuntiNuovi) {
            convertView = this.layoutInflater.inflate(R.layout.item_amico_punti_parent_solo_nuovi, parent, false);
            holder = new GuiItemHolder(convertView);

            // Font personalizzato
            Typeface type = Typeface.createFromAsset(this.context.getAssets(), "Lobster 1.4.otf");
            holder.name.setTypeface(type);
            holder.prezzo.setTypeface(type);
            holder.description.setTypeface(type);

        } else {

            // A new view is inflated on every call, so convertView is never reused for group rows.
            convertView = this.layoutInflater.inflate(R.layout.item_amico_punti_parent, parent, false);
            holder = new GuiItemHolder(convertView);

            // Setto lo sfondo originale
            holder.cellHolder.setImageResource(R.drawable.bg_item_amico_punti);

            // Setto la stringa con il nome
            String name;
            if (pe == PuntiEnum.Header) {
                // Label examples: with 3 own purchases the Header reads "I Miei Acquisti (3)"; a
                // friend level reads "Amici Diretti (x) Acq. (2)", where x is the card's friends
                // value; Totale shows only its label.
                name = pe.value() + " (" + ph.acquisti + ")";
            } else if (pe == PuntiEnum.Totale) {
                name = pe.value();
            } else if (pe == PuntiEnum.Stretti) {
                name = pe.value() + " (" + ph.amici + ") Acq. (" + ph.acquisti + ")";
                // Setto uno sfondo più chiaro per far risaltare i PuntiEnum.Stretti
                holder.cellHolder.setImageResource(R.drawable.bg_item_amico_punti_chiaro);
            } else {
                name = pe.value() + " (" + ph.amici + ") Acq. (" + ph.acquisti + ")";
            }

            holder.name.setText(name);
        }

        // Every group, the special header included, shows its summed points in the price field.
        holder.prezzo.setText(String.valueOf(ph.punti));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GuiItemHolder holder;

        // A row is inflated only when no recycled view is passed in; a recycled view must carry a
        // GuiItemHolder as its tag, because the cast on getTag relies on it.
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_amico_punti_child, parent, false);
            assert convertView != null;
            holder = new GuiItemHolder(convertView);
        } else {
            holder = (GuiItemHolder) convertView.getTag();
        }

        PuntiEnum punti = PuntiEnum.get(groupPosition);
        // Children are read by position from the list stored under this group's key, in the order
        // groupByCard produced.
        List<ChildHolder> lch = childs.get(punti);

        holder.name.setText(String.valueOf(lch.get(childPosition).nome));
        holder.description.setText(String.valueOf(lch.get(childPosition).card));
        holder.data.setText(parseDate(lch.get(childPosition).date));
        holder.prezzo.setText(String.valueOf(lch.get(childPosition).punti));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private String parseDate(String date) {
        String formattedDate = "";

        // The input pattern is yyyy-MM-dd HH:mm:ss and the output pattern is MM/yyyy, both with
        // the Italian locale, so day 05 of month 03 at any time becomes 03 followed by a slash and
        // the year.
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
        try {
            Date d = df1.parse(date);
            DateFormat df2 = new SimpleDateFormat("MM/yyyy", Locale.ITALIAN);
            formattedDate = df2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

}
