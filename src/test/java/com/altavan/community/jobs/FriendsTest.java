/*
 * Checks the friends flow from the Find tab in Robolectric, with PhoneContacts answering contact
 * queries, a local cloud server holding the signed-in user, and UploadService's binder handed to
 * the shadow application. setUp grants READ_CONTACTS, registers the provider and routes RxJava's
 * io work to the main thread, all before MainActivity starts. The single test walks from the
 * add-friend icon to the contacts tab, opens a contact's numbers, checks the SMS intent for the
 * chosen number, and ends on the invite share sheet. tearDown stops the server and resets the
 * RxJava hooks.
 */
package com.altavan.community.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.community.upload.UploadService;
import com.altavan.sportdv.utils.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import cloud.AccountArea;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import cloud.CloudServer;
import start.Host;

/**
 * Friends from the Find tab: the contacts page lists the phone's contacts (a contacts provider with
 * two entries, read once READ_CONTACTS is granted); a contact's numbers load on tap and picking one
 * invites by SMS; the invite button offers the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.altavan.community.jobs.friendsandbox")
public class FriendsTest {
    /** The phone's contacts: id, name, numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true marks the provider as created and ready to answer queries.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Two kinds of query are answered: the Phone content URI returns the contact list, and any
         * other URI returns the numbers of the contact whose id is in args[0].
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "photo_uri"});
                // photo_uri is null for both rows, so neither contact has a picture to load.
                c.addRow(new Object[] {"1", "Cy Park", null});
                c.addRow(new Object[] {"2", "Di Ross", null});
                return c;
            }
            // Any URI other than the list is treated as a number query; it relies on selection
            // args carrying the contact id first, and a query without args would throw.
            MatrixCursor c = new MatrixCursor(new String[] {"mimetype", "data1", "data4"});
            // Only contact 1 (Cy Park) has a number; Di Ross gets an empty cursor, so only Cy's
            // tap gives a number to pick.
            if ("1".equals(args[0])) {
                c.addRow(new Object[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 555 0101", null});
            }
            return c;
        }
        /**
         * The writing operations do nothing and return null or 0, as the test only reads contacts.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private CloudServer cloud;
    private Host host;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        System.setProperty("cloud.base.url", cloud.baseUrl());
        JsonObject ann = AccountArea.addUser(cloud, "ann@example.com", "pw1", "Ann", "Lee");
        host = new Host();
        SPUtils.putString("SP_USER_TOKEN", AccountArea.issueToken(cloud, ann));
        AppConfigKeeper.instance.putString("user_id", ann.get("userId").getAsString());
        AppConfigKeeper.instance.putString("APP_FLAVOR", "amazon");
        // Registered under ContactsContract.AUTHORITY, the authority of Phone.CONTENT_URI, so
        // contact queries from the app reach PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // A phone's contacts query ends after the page is attached and shows its first (loading) state,
        // which the page posts on attach; the test's provider answers at once, so its background work
        // is queued behind the main thread's messages to keep that order.
        RxJavaPlugins.setIoSchedulerHandler(io -> AndroidSchedulers.mainThread());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The service is created directly and its onBind binder is registered with the shadow
        // application, so a bindService for that component gets this binder.
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class),
                upload.get().onBind(new Intent()));
        host.startActivity("com.altavan.sportdv.ui.MainActivity");
        host.tap("fl_find");
        host.settle(2500);
    }

    @After
    public void tearDown() {
        cloud.stop();
        // Removes the io scheduler handler set in setUp, so later tests in the same JVM get the
        // normal io scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void contactInvitedBySmsAndInviteShares() {
        host.tap("iv_add_friend");
        host.settle(1500);
        // The add-friend icon must open FriendHomeActivity on top of the main screen.
        assertEquals("com.altavan.community.ui.friend.FriendHomeActivity", host.top().getClass().getName());
        host.tap("contact_tab");
        host.settle(1500);
        // Cy Park is awaited because the list fills after the contacts query; Di Ross comes from
        // the same cursor, so plain find is enough.
        assertNotNull(host.await("Cy Park"));
        assertNotNull(host.find("Di Ross"));

        host.tap("Cy Park");
        host.settle(1000);
        // The number shown is the data1 value of contact 1's row in PhoneContacts.
        host.tap("+1 555 0101");
        host.settle(500);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto URI's scheme-specific part is the raw number, spaces included, exactly as the
        // provider gave it.
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("+1 555 0101", sms.getData().getSchemeSpecificPart());

        host.tap("invitation");
        host.settle(1000);
        // the share sheet of the invite link
        assertNotNull(host.find("Facebook"));
        assertNotNull(host.find("WhatsApp"));
        assertNotNull(host.find("Email"));
    }
}
