package com.braberel.android.friends;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.services.intent_service.ContactSyncIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The phone's contacts become friends; those whose phones have an account are pool users. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private static String friends(ContentResolver cr) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = cr.query(AccountProvider.URI_FRIENDS, null, null, null, "_id")) {
            while (c.moveToNext()) {
                sb.append(c.getString(c.getColumnIndex("first_name"))).append(' ')
                        .append(c.getString(c.getColumnIndex("last_name"))).append(' ')
                        .append(c.getString(c.getColumnIndex("sanatized_phone_number"))).append(" pool=")
                        .append(c.getInt(c.getColumnIndex("pool_user"))).append(" key=")
                        .append(c.getString(c.getColumnIndex("contact_key")) != null).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void contactsBecomeFriendsAndAccountHoldersPoolUsers() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        ContentResolver cr = host.app.getContentResolver();
        String bob = Host.newNumber();
        Host.register(bob);
        String cara = Host.newNumber();
        Host.signIn(Host.register(Host.newNumber()));
        PhoneContent.addContact(cr, "Bob", "Stone", bob);
        PhoneContent.addContact(cr, "Cara", "Lind", cara);
        PhoneContent.addContact(cr, "Dan", "Home", null);

        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();

        assertEquals("Bob Stone " + bob + " pool=1 key=true\nCara Lind " + cara + " pool=0 key=true\n", friends(cr));
    }

    @Test
    public void friendWhoJoinsLaterIsMarkedOnTheNextSync() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        ContentResolver cr = host.app.getContentResolver();
        String cara = Host.newNumber();
        Host.signIn(Host.register(Host.newNumber()));
        PhoneContent.addContact(cr, "Cara", "Lind", cara);
        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();
        assertEquals("Cara Lind " + cara + " pool=0 key=true\n", friends(cr));

        Host.register(cara);
        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();

        assertEquals("Cara Lind " + cara + " pool=1 key=true\n", friends(cr));
    }
}
