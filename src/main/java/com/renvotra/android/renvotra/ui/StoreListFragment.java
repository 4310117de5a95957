/*
 * Shows a list of stores supplied by the caller and reports the tapped store to a listener. The
 * host pushes data in through updateStores, which hands the list to StoreAdapter and refreshes the
 * rows. Each row shows the store's city, its formatted address and, when positive, its distance in
 * miles. On attach the fragment looks for the listener first on its parent fragment and then on
 * its activity, and it drops the listener on detach.
 */
package com.renvotra.android.renvotra.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.provider.Store;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreListFragment extends ListFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private Callbacks mCallbacks;
    private StoreAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new StoreAdapter(getContext());
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    public void updateStores(List<Store> stores) {
        mAdapter.updateStores(stores);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item at the tapped position is the Store itself, so it is passed on without
        // another lookup.
        mCallbacks.onStoreSelected((Store) mAdapter.getItem(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that the parent fragment or activity implements the callbacks.
        Fragment parentFragment = getParentFragment();
        // A parent fragment that implements Callbacks takes precedence over the activity. If
        // neither implements it, attaching fails with an IllegalStateException.
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        } else if (getActivity() instanceof Callbacks) {
            mCallbacks = ((Callbacks) getActivity());
        } else {
            throw new IllegalStateException("Activity or parent fragment must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // de-activate the callbacks.
        mCallbacks = null;
    }

    public interface Callbacks {
        void onStoreSelected(Store store);
    }

    public static class StoreAdapter extends BaseAdapter {
        private Resources mResources;
        private LayoutInflater mLayoutInflater;
        private DecimalFormat mDistanceFormat;
        private List<Store> mStores;

        public StoreAdapter(Context context) {
            mResources = context.getResources();
            mLayoutInflater = LayoutInflater.from(context);
            // Pattern 0.# keeps at most one decimal digit and drops a trailing zero: 12.46 shows
            // as 12.5, and 3.0 shows as 3.
            mDistanceFormat = new DecimalFormat("0.#");
            mStores = new ArrayList<Store>();
        }

        /**
         * A non-null list replaces the current one by reference, without copying, and null empties
         * the list currently held. In both cases the list view is told to redraw.
         */
        public void updateStores(List<Store> stores) {
            if (stores != null)
                mStores = stores;
            else
                mStores.clear();

            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are store ids, so the id passed to onListItemClick is the store's id, not
            // its position.
            return mStores.get(position).storeId;
        }

        @Override
        public int getCount() {
            return mStores.size();
        }

        @Override
        public Object getItem(int position) {
            return mStores.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row from the ListView, or null when a new row must be
            // inflated. A recycled row already carries its ViewHolder as its tag.
            ViewGroup itemView = (ViewGroup) convertView;
            ViewHolder holder;

            if (itemView == null) {
                // View not inflated from layout, inflate it.
                itemView = (ViewGroup) mLayoutInflater.inflate(R.layout.item_store, parent, false);
                holder = new ViewHolder();

                // Cache views.
                holder.storeTitle = (TextView) itemView.findViewById(R.id.item_store_title);
                holder.storeAddress = (TextView) itemView.findViewById(R.id.item_store_address);
                holder.distance = (TextView) itemView.findViewById(R.id.item_store_distance);

                itemView.setTag(holder);
            } else {
                // Use the view holder.
                holder = (ViewHolder) itemView.getTag();
            }

            // Update the view.
            Store store = mStores.get(position);
            holder.storeTitle.setText(store.city);
            holder.storeAddress.setText(store.getFormattedAddress());

            // Distance is shown only when positive. Zero or negative clears the text, so a recycled
            // row shows no earlier store's distance.
            if (store.distanceMiles > 0) {
                // The formatted distance is inserted into the store_list_item_distance string
                // resource.
                holder.distance.setText(mResources.getString(R.string.store_list_item_distance,
                        mDistanceFormat.format(store.distanceMiles)));
            } else {
                holder.distance.setText(null);
            }

            return itemView;
        }

        public static class ViewHolder {
            public TextView storeTitle;
            public TextView storeAddress;
            public TextView distance;
        }
    }
}
