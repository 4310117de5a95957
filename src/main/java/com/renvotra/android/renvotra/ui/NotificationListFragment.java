/*
 * Lists stored notifications, newest first, each row showing its text and a formatted date. When
 * the fragment is created it starts a CursorLoader over the notification content URI. Each
 * finished load swaps the new cursor into the adapter, and a loader reset swaps in null so the
 * adapter releases the old cursor. Rows are inflated once and refilled through a cached
 * ViewHolder.
 */
package com.renvotra.android.renvotra.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.provider.Notification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private NotificationAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new NotificationAdapter(getActivity());
        setListAdapter(mAdapter);

        // Loader id 0 is this fragment's only loader; initLoader reuses an existing loader with
        // that id instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is given, so every notification row is returned, sorted by the date column
        // in descending order.
        return new CursorLoader(
                getContext(),
                Notification.CONTENT_URI,
                NotificationQuery.PROJECTION,
                null,
                null,
                "date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    public static class NotificationAdapter extends CursorAdapter {
        private LayoutInflater mLayoutInflater;
        private SimpleDateFormat mDateFormat;

        public NotificationAdapter(Context context) {
            // Starts with no cursor and with auto-requery off; rows appear only once
            // onLoadFinished hands a cursor to changeCursor.
            super(context, null, false);

            mLayoutInflater = LayoutInflater.from(context);
            // Gives the full weekday name, full month name and day of month, with no year, in the
            // device's default locale.
            mDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();

            viewHolder.text.setText(cursor.getString(NotificationQuery.TEXT));
            // The date column is read as a long, which Date treats as milliseconds since the
            // epoch.
            viewHolder.date.setText(
                    mDateFormat.format(new Date(cursor.getLong(NotificationQuery.DATE))));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View itemView = mLayoutInflater.inflate(R.layout.item_notification, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) itemView.findViewById(R.id.item_notification_text);
            viewHolder.date = (TextView) itemView.findViewById(R.id.item_notification_date);

            itemView.setTag(viewHolder);

            return itemView;
        }

        public static class ViewHolder {
            public TextView text;
            public TextView date;
        }
    }

    interface NotificationQuery {
        String[] PROJECTION = {
                "_id",
                "date",
                "text"
        };

        /**
         * These are indexes into PROJECTION: 0 is _id, 1 is date, 2 is text. Reordering PROJECTION
         * means changing these too.
         */
        int DATE = 1;
        int TEXT = 2;
    }
}
