/*
 * Lists the sub-categories of one category inside a tab. It gathers distinct sub-category
 * code/name pairs from the points of sale in its arguments. The list has the category item at
 * position 0, then "Shop d'elite" entries, then the rest, each group in sortByValues order.
 * Tapping a sub-category keeps only the points of sale whose code list contains it, and replaces
 * the tab content with FragmentListPuntiVendita on the back stack.
 */
package it.performer.smartnetcard;

import android.app.ActionBar;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.performer.Utilities.ImageLoader.ImageLoader;
import it.performer.Utilities.ItemLinkedHashMap;
import it.performer.smartnetcard.JSON.PuntoVendita;
import it.performer.smartnetcard.ListAdapters.GuiItem;
import it.performer.smartnetcard.ListAdapters.GuiItemListSubCategoryBaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentSubCategory extends ListFragment {

    public final String FRAGMENT_TAG = "fragmentSubCategory";
    int checkSavedState = 0;

    /**
     * The host must be an ActivityTabBar, because onActivityCreated casts to it; its mTabHost
     * supplies the current tab index for the back-stack tag.
     */
    private ActivityTabBar activity;

    private List<GuiItem> guiItemList;
    private List<PuntoVendita> listPuntiVendita;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        assert view != null;
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The value is in pixels, since setDividerHeight takes pixels.
        listView.setDividerHeight(2);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (ActivityTabBar) getActivity();

        if (savedInstanceState != null) {
            checkSavedState = savedInstanceState.getInt(FRAGMENT_TAG, 0); //key, defaultValue
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title comes from the category GuiItem passed in the arguments.
            actionBar.setTitle(getItemCategory().getName());
        }

        // Only the first resume builds the list. Later resumes restart the ImageLoader that
        // onPause shut down.
        if (guiItemList == null)
            populateListAdapter();
        else
            ImageLoader.getInstance(activity).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance(activity).shutdown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(FRAGMENT_TAG, checkSavedState); //key, value
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up pops the top back-stack entry, and every item returns true.
                getFragmentManager().popBackStackImmediate();
                break;
            }
        }

        return true;
    }

    private void populateListAdapter() {
        listPuntiVendita = getListPuntiVendita();

        // sub-category codes and names are newline-separated, paired by position
        ItemLinkedHashMap<String, String> subCategories = new ItemLinkedHashMap<>();
        // Codes and names are split on "\n" and paired by index; only the first name seen for a
        // code is kept. For example, codes "A1\nB2" with names "Bar\nCafe" give A1→Bar and
        // B2→Cafe, and a later point of sale listing A1 adds nothing.
        for (PuntoVendita puntoVendita : listPuntiVendita) {
            String keys = puntoVendita.PUNTOVENDITA_SOTTOCATEGORIA_CODICI;
            String values = puntoVendita.PUNTOVENDITA_SOTTOCATEGORIA;

            String[] subKeys = keys.split("\n");
            String[] subValues = values.split("\n");

            for (int i = 0; i < subKeys.length; i++) {
                if (!subCategories.containsKey(subKeys[i])) {
                    subCategories.put(subKeys[i], subValues[i]);
                }
            }
        }

        guiItemList = new ArrayList<>();
        // The category item sits at position 0, and onListItemClick treats that position as a
        // header.
        guiItemList.add(getItemCategory());

        // "Shop d'elite" entries are listed first, right after the category header
        GuiItem guiItemSottoCategorie;
        // Tells the adapter whether at least one "Shop d'elite" row follows the header.
        boolean isShopDElite = false;
        for (String key : subCategories.sortByValues().keySet()) {
            if (subCategories.get(key).equals("Shop d'elite")) {
                guiItemSottoCategorie = new GuiItem();
                guiItemSottoCategorie.setCodice(key);
                guiItemSottoCategorie.setName(subCategories.get(key));
                guiItemList.add(guiItemSottoCategorie);
                isShopDElite = true;
            }
        }
        // The second pass adds every other name in the same sorted order, after the "Shop d'elite"
        // rows.
        for (String key : subCategories.sortByValues().keySet()) {
            if (!subCategories.get(key).equals("Shop d'elite")) {
                guiItemSottoCategorie = new GuiItem();
                guiItemSottoCategorie.setCodice(key);
                guiItemSottoCategorie.setName(subCategories.get(key));
                guiItemList.add(guiItemSottoCategorie);
            }
        }

        setListAdapter(new GuiItemListSubCategoryBaseAdapter(activity, guiItemList, isShopDElite));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The header row is made unclickable and opens nothing.
        if (position == 0) {
            v.setClickable(false);
        } else {

            GuiItem guiItemSottoCategorie = (GuiItem) l.getItemAtPosition(position);
            ArrayList<PuntoVendita> listForPuntiVendita = new ArrayList<>();
            for (PuntoVendita puntoVendita : listPuntiVendita) {
                assert guiItemSottoCategorie != null;
                // Matched on the codes, one per line, so a name inside another name picks up nothing.
                if (Arrays.asList(puntoVendita.PUNTOVENDITA_SOTTOCATEGORIA_CODICI.split("\n")).contains(guiItemSottoCategorie.getCodice()))
                    listForPuntiVendita.add(puntoVendita);
            }

            Bundle args = new Bundle();
            // Only the matching points of sale are passed on. The next fragment receives them
            // under the punto_vendita list key, not the sotocategory key this fragment reads.
            args.putParcelableArrayList("it.performer.yes.punto_vendita.list", listForPuntiVendita);
            args.putParcelable("it.performer.yes.sotocategory.gui", guiItemSottoCategorie);
            // This fragment's own tag is passed under the previous-tab key.
            args.putString("it.performer.yes.tab_bar.tab.previous", getTag());

            FragmentListPuntiVendita fragmentListPuntiVendita = new FragmentListPuntiVendita();
            fragmentListPuntiVendita.setArguments(args);

            // The tab index keeps tags and back-stack names distinct per tab; for example, tab 2
            // gives "fragmentListPuntiVendita_2".
            String TAG = "fragmentListPuntiVendita_" + activity.mTabHost.getCurrentTab();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                            R.animator.slide_in_left, R.animator.slide_out_right)
                    .replace(android.R.id.tabcontent, fragmentListPuntiVendita, TAG)
                    .addToBackStack(TAG)
                    .commit();

        }

    }


    private GuiItem getItemCategory() {
        // Set by whoever creates this fragment; both the title and the header row use it.
        return getArguments().getParcelable("it.performer.yes.category.gui");
    }

    private List<PuntoVendita> getListPuntiVendita() {
        return getArguments().getParcelableArrayList("it.performer.yes.sotocategory.list");
    }

}
