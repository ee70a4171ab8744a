/*
 * Shows the signed-in user's events in a vertical RecyclerView and lets them cancel one. After the
 * registration check, init builds the adapter and installs a click listener that asks for
 * confirmation before calling cancelEvent. It then loads the list with fetchEventsToView. A
 * successful cancellation reloads the whole list from the server, so the displayed rows come from
 * a fresh fetch rather than a local removal. Both requests pass the username and password held in
 * prefs.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.adapter.EventsAdapter;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.bdd.Event;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends ConnectedFragment {

    RecyclerView mListEvents;
    TextView txtNoEvent;

    private EventsAdapter mAdapterEvents;

    private PrefsHelper prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        prefs = PrefsHelper.init(getActivity());

        // Unregistered users get a SHOW_LOGIN event instead, and init is skipped, so the list,
        // adapter and listener stay unset.
        if(!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        } else {

            init();
        }

        return view;
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListEvents.setLayoutManager(layoutManager);

        mAdapterEvents = new EventsAdapter(getActivity(), mListEvents);
        mListEvents.setAdapter(mAdapterEvents);

        mAdapterEvents.setItemClickListener(new EventsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final Event item, int position) {
                // The first listener handles confirmation by closing the dialog and cancelling the
                // tapped item by its id; the second only closes the dialog.
                DialogHelper.displayConfirmMessage(getActivity(), getString(R.string.cancel_event_confirmation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // item is declared final so this inner listener can still reach the tapped
                        // event once the user answers the dialog.
                        cancelEvent(item.getId());

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        fetchEventsToView();
    }

    private void cancelEvent(int id) {
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        Request request = new Request();
        request.cancelEvent(prefs.getUsername(), prefs.getPassword(), id).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                // A screen left meanwhile shows nothing
                if (!isAdded()) return;
                DialogHelper.displayMessage(getActivity(), getActivity().getString(R.string.event_cancelled));
                // The reload replaces the list from the server, so the cancelled event disappears
                // only if the server stops returning it.
                fetchEventsToView();
            }

            @Override
            public void onFailure(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                if (!isAdded()) return;
                DialogHelper.displayAlertMessage(getActivity(), getActivity().getString(R.string.event_cancellation_error));
            }
        });
    }

    private void fetchEventsToView() {
        // The list is emptied and the empty-state text hidden up front, so a reload never shows
        // stale rows or a leftover no-event label while the request runs.
        mAdapterEvents.clearViews();
        txtNoEvent.setVisibility(View.GONE);
        mListEvents.setVisibility(View.VISIBLE);
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        Request request = new Request();
        request.getEvents(prefs.getUsername(), prefs.getPassword()).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                try {
                    ArrayList<Event> eventsList = new ArrayList<Event>();
                    JSONArray jEvents = response.getJSONArray("events");
                    // Each element is read by index through JSONHelper and turned into an Event,
                    // and the whole list is then handed to the adapter in one call.
                    if(jEvents.length() > 0) {
                        for (int i = 0; i < jEvents.length(); i++) {
                            JSONObject jEvent = JSONHelper.getObj(jEvents, i);
                            Event event = new Event(jEvent);
                            eventsList.add(event);
                        }

                        mAdapterEvents.setItems(eventsList);
                    } else {
                        // An empty array, such as {"events": []}, swaps the list for the no-event
                        // text.
                        txtNoEvent.setVisibility(View.VISIBLE);
                        mListEvents.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A response without an "events" array, or any other JSONException while
                    // reading it, is shown the same way as an empty list.
                    txtNoEvent.setVisibility(View.VISIBLE);
                    mListEvents.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                if (!isAdded()) return;
                // A failed fetch leaves the cleared list visible and the empty-state text hidden,
                // so the screen shows only this message.
                DialogHelper.displayMessage(getActivity(), getString(R.string.error_get_events));
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_events;
    }
}
