package com.braberel.android.friends;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.Host;
import com.braberel.android.PhoneContent;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.services.intent_service.ContactSyncIntentService;
import com.braberel.android.share.Phones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 13: the phone's contacts become friends; those whose phones have an account are pool users. */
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
        String bob = Phones.newNumber();
        Phones.register(bob);
        String cara = Phones.newNumber();
        Phones.signIn(Phones.register(Phones.newNumber()));
        Phones.addContact(cr, "Bob", "Stone", bob);
        Phones.addContact(cr, "Cara", "Lind", cara);
        Phones.addContact(cr, "Dan", "Home", null);

        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();

        assertEquals("Bob Stone " + bob + " pool=1 key=true\nCara Lind " + cara + " pool=0 key=true\n", friends(cr));
    }

    @Test
    public void friendWhoJoinsLaterIsMarkedOnTheNextSync() throws Exception {
        Host host = new Host();
        PhoneContent.install();
        ContentResolver cr = host.app.getContentResolver();
        String cara = Phones.newNumber();
        Phones.signIn(Phones.register(Phones.newNumber()));
        Phones.addContact(cr, "Cara", "Lind", cara);
        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();
        assertEquals("Cara Lind " + cara + " pool=0 key=true\n", friends(cr));

        Phones.register(cara);
        ContactSyncIntentService.startActionSyncContacts(host.app);
        host.run();

        assertEquals("Cara Lind " + cara + " pool=1 key=true\n", friends(cr));
    }
}
