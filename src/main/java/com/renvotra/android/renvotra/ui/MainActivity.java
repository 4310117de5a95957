/*
 * The launcher screen. On a fresh start it adds the store locator fragment under a tag and starts
 * the push registration service. The action bar's notifications item opens the notification list.
 * The network error dialog's retry goes to the tagged fragment, and closing the dialog ends the
 * activity.
 */
package com.renvotra.android.renvotra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renvotra.android.renvotra.R;
import com.renvotra.android.renvotra.gcm.RenvoTraGcmRegistrationService;
import com.renvotra.android.renvotra.util.NetworkRequest;

/**
 * The launcher: shows the store locator, and reaches the notifications list from the action bar.
 */
public class MainActivity extends BaseActivity
        implements NetworkErrorDialogFragment.NetworkErrorDialogCallbacks {
    private static final String TAG_STORE_LOCATOR = "store_locator";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, rotation included, before any fragment is added.
        NetworkRequest.enableHttpResponseCache(this);

        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment, and registration is not started a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new StoreLocatorFragment(), TAG_STORE_LOCATOR)
                    .commit();
            // Registration runs in its own service; its result lands in preferences, not here.
            startService(new Intent(this, RenvoTraGcmRegistrationService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationListActivity.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Precondition: the fragment added under TAG_STORE_LOCATOR is still attached, because the
     * lookup result is cast and called directly.
     */
    @Override
    public void onNetworkDialogRetry() {
        ((StoreLocatorFragment) getSupportFragmentManager().findFragmentByTag(TAG_STORE_LOCATOR))
                .fetchConfigurationAndStores();
    }

    @Override
    public void onNetworkDialogClosed(boolean backPressed) {
        // Without the configuration there is nothing to go on with, so the app closes.
        finish();
    }
}
