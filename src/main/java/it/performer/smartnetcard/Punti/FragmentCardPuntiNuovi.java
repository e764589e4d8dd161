package it.performer.smartnetcard.Punti;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import it.performer.smartnetcard.Handlers.PuntiHandler;
import it.performer.smartnetcard.R;

import java.util.List;
import java.util.Map;

/**
 * Hosted by ActivityPunti: shows the friends' new points that PuntiHandler computed and kept in
 * its pair before opening the activity. Nothing is requested here.
 */
public class FragmentCardPuntiNuovi extends Fragment {

    // TAG del Fragment
    public String FRAGMENT_TAG = "fragmentCardPuntiNuovi";

    private ExpandableListView expandableListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_expandable, container, false);

        // UI
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);

        // Punti nuovi degli amici calcolati da PuntiHandler
        Pair<Map<PuntiEnum, ParentHolder>, Map<PuntiEnum, List<ChildHolder>>> pair = PuntiHandler.getInstance(getActivity().getApplicationContext()).pair;
        if (pair != null) {
            expandableListView.setAdapter(new PuntiAmiciBaseAdapter(getActivity(), pair.first, pair.second, true));
        }
        return view;
    }
}
