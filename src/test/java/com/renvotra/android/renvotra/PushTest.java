/*
 * Follows push handling end to end. The launcher starts registration, which writes its outcome
 * flags to preferences and puts a token on the server under the install id. A token refresh starts
 * registration again. Delivered messages show in the notification list with their date. The
 * install id keeps its form and value across calls.
 */
package com.renvotra.android.renvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.android.renvotra.client.RenvoTraClient;
import com.renvotra.android.renvotra.gcm.RenvoTraGcmInstanceIDListenerService;
import com.renvotra.android.renvotra.gcm.RenvoTraGcmListenerService;
import com.renvotra.android.renvotra.gcm.RenvoTraGcmRegistrationService;
import com.renvotra.android.renvotra.gcm.common.GcmPreferences;
import com.renvotra.android.renvotra.gcm.common.Installation;
import com.renvotra.android.renvotra.host.VendorServer;
import com.renvotra.android.renvotra.ui.MainActivity;
import com.renvotra.android.renvotra.ui.NotificationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private VendorServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.server(1, TestSupport.store(1, "Atlanta", 33.78, -84.38));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void startRegistersTheDeviceWithTheServer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric queues started services instead of running them, so the test takes the
        // intent and runs the service itself.
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(RenvoTraGcmRegistrationService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildService(RenvoTraGcmRegistrationService.class, registration).create().startCommand(0, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The outcome is read back only through preferences, so the test waits on the completion
        // flag.
        TestSupport.waitFor(() -> prefs.getBoolean(GcmPreferences.REGISTRATION_COMPLETE, false));
        // REGISTRATION_COMPLETE is set whether or not sending worked, so the sent flag is checked
        // on its own.
        assertTrue(prefs.getBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false));
        // The server keys the token by this install's id.
        assertNotNull(mServer.getToken(Installation.id(mContext)));
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        // Only the instance-ID listener is started; the registration service must appear as a
        // service that the listener in turn started.
        Robolectric.buildService(RenvoTraGcmInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(mContext).getNextStartedService();
        assertEquals(RenvoTraGcmRegistrationService.class.getName(), registration.getComponent().getClassName());
    }

    /**
     * Sends one push through the listener with the sender and message extras a real push carries,
     * then lets queued work run briefly so the insert lands.
     */
    private void deliver(String message) {
        Intent push = new Intent(mContext, RenvoTraGcmListenerService.class)
                .putExtra("from", RenvoTraClient.GCM_SENDER_ID)
                .putExtra("message", message);
        Robolectric.buildService(RenvoTraGcmListenerService.class, push).create().startCommand(0, 1);
        TestSupport.idleFor(20);
    }

    @Test
    public void receivedMessagesAreListedNewestFirst() {
        deliver("Spring sale");
        deliver("New store in Macon");
        // Repeats the first message's text.
        deliver("Spring sale");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the list goes through the action bar item, as a user would.
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), opened.getComponent().getClassName());

        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class, opened)
                .setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // Two rows, not three: the repeated text shows once, as the newest row ahead of "New store
        // in Macon".
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Spring sale", ((TextView) first.findViewById(R.id.item_notification_text)).getText().toString());
        assertEquals("New store in Macon", ((TextView) second.findViewById(R.id.item_notification_text)).getText().toString());
        // The date row is today's date as weekday, month name and day, in the default locale.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date()),
                ((TextView) first.findViewById(R.id.item_notification_date)).getText().toString());
    }

    @Test
    public void installationIdIsKept() {
        String id = Installation.id(mContext);
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, id.length());
        // A second call reads the saved file back and returns the same id.
        assertEquals(id, Installation.id(mContext));
    }
}
