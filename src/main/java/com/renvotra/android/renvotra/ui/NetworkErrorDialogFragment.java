/*
 * Shows a modal alert about a network error with Retry and Quit buttons, and reports the user's
 * choice to the hosting activity. The activity becomes the listener while the dialog is built. If
 * it does not implement NetworkErrorDialogCallbacks, every choice just closes the dialog with no
 * report. Retry, Quit and Back each give one distinct callback, and taps outside the dialog are
 * ignored.
 */
package com.renvotra.android.renvotra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvotra.android.renvotra.R;

public class NetworkErrorDialogFragment extends DialogFragment {
    /**
     * Stays null unless the hosting activity implements the callbacks interface, which is why
     * every use checks for null first.
     */
    private NetworkErrorDialogCallbacks mCallbacks;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity parentActivity = getActivity();
        // An instanceof test, so a host without the interface gets a working dialog instead of a
        // ClassCastException.
        if (parentActivity instanceof NetworkErrorDialogCallbacks) {
            mCallbacks = (NetworkErrorDialogCallbacks) parentActivity;
        }

        // Uses getActivity() as the builder context, so this must run while the fragment is
        // attached.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_network_error_title))
                .setMessage(getString(R.string.dialog_network_error_msg))
                .setPositiveButton(getString(R.string.dialog_network_error_btn_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (mCallbacks != null) {
                                    mCallbacks.onNetworkDialogRetry();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_network_error_btn_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (mCallbacks != null) {
                                    // Quit reports false. Back cancels, and onCancel reports true.
                                    mCallbacks.onNetworkDialogClosed(false);
                                }
                            }
                        })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The user should either TAP one of the dialog buttons or hit the Back button -- the
        // regular touch screen is "disabled".
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Button clicks dismiss the dialog rather than cancel it, so they never reach this method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCallbacks != null) {
            mCallbacks.onNetworkDialogClosed(true);
        }
    }

    public interface NetworkErrorDialogCallbacks {
        void onNetworkDialogRetry();
        void onNetworkDialogClosed(boolean backPressed);
    }
}
