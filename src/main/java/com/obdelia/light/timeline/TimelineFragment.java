/*
 * Shows the timeline. onCreateView builds a vertical RecyclerView and an adapter over the
 * fragment's own list, and loadItems pulls refuelings and costs from the host activity, merges
 * them, sorts them newest first and hands them to the adapter with the current fuel mode. refresh
 * reloads only while the fragment is added. The host must be an ActivityMain, because of the
 * casts, and must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.obdelia.light.timeline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelia.light.ActivityMain;
import com.obdelia.light.CarDatabase;
import com.obdelia.light.R;
import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;
import com.obdelia.light.model.TimelineItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TimelineFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public final class TimelineFragment extends Fragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until onCreateView runs, and loadItems dereferences both it and recyclerView, so
     * loading needs the view to exist.
     */
    private TimelineAdapter adapter = null;
    private CarDatabase database;

    private OnFragmentInteractionListener listener;
    /**
     * The same list object is handed to the adapter. It is cleared and refilled in place on every
     * load.
     */
    private ArrayList<TimelineItem> items = new ArrayList<>();

    public static TimelineFragment newInstance(String first, String second) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, first);
        args.putString(ARG_PARAM2, second);
        fragment.setArguments(args);
        return fragment;
    }

    public TimelineFragment() {
        // Required empty public constructor
    }

    private void loadItems() {
        ArrayList<RefuelingItem> refuelings = ((ActivityMain) getActivity()).getRefuelings();
        ArrayList<CostItem> costs = ((ActivityMain) getActivity()).getCosts();
        // Clearing first keeps repeated refreshes from duplicating entries.
        items.clear();
        // Costs go in before refuelings, and Collections.sort is stable. Items with the same time
        // therefore keep costs ahead of refuelings.
        items.addAll(costs);
        items.addAll(refuelings);
        Collections.sort(items);
        // Passes the host's fuel mode, which the refueling dialog receives on the next card click.
        adapter.setAlgorithm(((ActivityMain) getActivity()).getFuelMode());
        adapter.items = items;
        // Setting the adapter again makes the RecyclerView rebind every row rather than being
        // notified of individual changes.
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        // When the fragment is not added, the host activity may be absent and the casts in
        // loadItems would fail.
        if (!isAdded()) {
            return;
        }
        loadItems();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface has no methods, so it only checks the host's type. Any other host makes
        // attachment throw.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and without them both fields stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_time_line, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        database = ((ActivityMain) getActivity()).getDatabase();
        // The adapter must exist before loadItems, which calls setAlgorithm on it.
        adapter = new TimelineAdapter((ActivityMain) getActivity(), items);
        loadItems();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach and set again on the next onAttach.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
