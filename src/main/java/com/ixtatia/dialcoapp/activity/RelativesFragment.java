/*
 * Shows the signed-in user's relatives in a vertical list and lets them add, edit or delete one,
 * with each change followed by a fresh fetch from the server. onCreateView checks registration in
 * preferences: an unregistered user causes a SHOW_LOGIN event instead of init, so no adapter is
 * set and no request is sent. init builds the adapter and calls fetchRelativesToView, which parses
 * the "relatives" array into the adapter. Add and update go through Relative.editRelative, and
 * delete goes through a confirmation dialog and then deleteRelative. Every successful change
 * reloads the list, and both callbacks of each request dismiss its progress dialog.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.adapter.RelativesAdapter;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.bdd.Relative;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelativesFragment extends ConnectedFragment implements RelativesAdapter.ItemClickListener
{
    /**
     * Set by the view binder's bind and cleared by its unbind; init reads it.
     */
    RecyclerView mListRelatives;

    private PrefsHelper prefs;
    private RelativesAdapter mAdapterRelatives;

    /**
     * The Relative handed to the edit flow: a new empty one when adding, or the tapped row's item
     * when updating.
     */
    private Relative onEditRelative;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        prefs = PrefsHelper.init(getActivity());

        // When not registered, only the event is posted and init is skipped, so the list has no
        // layout manager or adapter.
        if (!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        }
        else
        {
            init();
        }

        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_relatives;
    }

    private void init() {
        // Vertical and not reversed, so the first relative in the response is at the top.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mListRelatives.setLayoutManager(llm);

        mAdapterRelatives = new RelativesAdapter(getActivity(), mListRelatives);
        mListRelatives.setAdapter(mAdapterRelatives);
        mAdapterRelatives.setItemClickListener(this);

        fetchRelativesToView();
    }
    /**
     * Loads the user's relatives with the stored credentials and replaces the adapter's items;
     * every add, edit and delete path calls it again on success.
     */
    private void fetchRelativesToView(){
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        new Request().getRelatives(prefs.getUsername(), prefs.getPassword()).execute(
                new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        try
                        {
                            // getJSONArray throws if "relatives" is missing or is not an array;
                            // the catch then shows get_relative_error and leaves the adapter
                            // untouched.
                            JSONArray jsonRelatives = json.getJSONArray("relatives");

                            ArrayList<Relative> relatives = new ArrayList<Relative>();
                            // Each element becomes a Relative through JSONHelper.getObj, so an
                            // empty array gives an empty list and an empty view.
                            for(int j = 0; j < jsonRelatives.length(); j++)
                            {
                                JSONObject obj = JSONHelper.getObj(jsonRelatives, j);
                                relatives.add(new Relative(obj));
                            }
                            // The adapter is cleared before it receives the new items, on the
                            // first load and on every reload.
                            mAdapterRelatives.clearViews();
                            mAdapterRelatives.setItems(relatives);
                        }
                        catch (JSONException e)
                        {
                            DialogHelper.displayMessage(getActivity(), getString(R.string.get_relative_error));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayMessage(getActivity(), getString(R.string.get_relative_error));
                    }
                }
        );
    }


    /**
     * Add flow: a new empty Relative goes through the same edit dialog as an update, and on
     * success the list is fetched again.
     */
    void onClick()
    {
        onEditRelative = new Relative();
        Relative.editRelative(getActivity(), onEditRelative, new Relative.EditRelativeListener() {
            @Override
            public void onEditSuccess(JSONObject json) {
                fetchRelativesToView();
            }
        });
    }

    @Override
    public void onItemClick(final Relative item, int viewId) {
        // viewId tells which button in the row was tapped; ids other than update and delete are
        // ignored.
        if(viewId == R.id.relative_btn_update) {
            onEditRelative = item;
            Relative.editRelative(getActivity(), onEditRelative, new Relative.EditRelativeListener() {
                @Override
                public void onEditSuccess(JSONObject json) {
                    fetchRelativesToView();
                }
            });
        }
        else if(viewId == R.id.relative_btn_delete)
        {
            // Deleting needs confirmation: the positive button deletes by the item's id, and the
            // negative one only closes the dialog.
            DialogHelper.displayConfirmMessage
                    (
                            getActivity(),
                            getString(R.string.delete_relative_confirmation),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteRelative(item.getId());
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
        }
    }

    /**
     * Deletes the relative with this server id. On success the list is fetched again; on failure
     * an alert is shown and the list stays as it was.
     */
    private void deleteRelative(int id){
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        new Request().deleteRelative(prefs.getUsername(), prefs.getPassword(), id).execute(
                new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Dismissed before the reload, because fetchRelativesToView opens its own
                        // progress dialog.
                        DialogHelper.dismissProgressDialog();
                        fetchRelativesToView();
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayAlertMessage(getActivity(),getActivity().getString(R.string.delete_relative_error));
                    }
                }
        );
    }
}
