/*
 * Checks that an Account written with toBytes and read back through its byte-array constructor
 * keeps its filled slots, nickname and email. It also checks the static helpers that split a
 * screen name into a user id and a service.
 */
package app.buddies;

import static org.junit.Assert.*;

import org.junit.Test;

/** Account's stored record and its screen-name rules. */
public class AccountRecordTest {

    @Test
    public void recordRoundTripKeepsSlotsNicknameAndEmail() throws Exception {
        Account a = new Account();
        // A fresh account has no home id and password, so toBytes gives null rather than a record.
        assertNull("no record without a home id and password", a.toBytes());
        a.ids[Account.SERVICE_HOME] = "1000";
        a.passwords[Account.SERVICE_HOME] = "secret1";
        a.ids[2] = "bob.y";
        a.passwords[2] = "ypass";
        a.enabled[2] = true;
        // This slot has an id but no password, so the round trip drops it and leaves it disabled.
        a.ids[3] = "no password";
        Account b = new Account(a.toBytes());
        assertEquals("1000", b.ids[Account.SERVICE_HOME]);
        assertEquals("secret1", b.passwords[Account.SERVICE_HOME]);
        // Slot 0 comes back enabled although the test never set it.
        assertTrue(b.enabled[0]);
        assertEquals("bob.y", b.ids[2]);
        assertTrue(b.enabled[2]);
        assertNull("a slot without a password is empty", b.ids[3]);
        assertFalse(b.enabled[3]);
        assertNull(b.ids[1]);
        assertNull(b.nickname);
        assertNull(b.email);
        a.nickname = "bob";
        a.email = "bob@mail.example";
        b = new Account(a.toBytes());
        assertEquals("bob", b.nickname);
        assertEquals("bob@mail.example", b.email);
    }

    @Test
    public void screenNameRules() {
        // A '%' in the part before the '@' turns back into '@' for the user id. With no '@', or
        // nothing before it, the id is null.
        assertEquals("bob@hotmail.com", Account.extractUserId("bob%hotmail.com@msn.im.palaver.example"));
        assertNull(Account.extractUserId("no-at-sign"));
        assertNull(Account.extractUserId("@im.palaver.example"));
        assertEquals("Palaver", Account.extractServiceName("1000@im.palaver.example"));
        assertEquals("msn", Account.extractServiceName("bob%hotmail.com@msn.im.palaver.example"));
        assertNull(Account.extractServiceName("bob@elsewhere.example"));
        assertEquals(Account.SERVICE_MSN, Account.serviceIndex("msn"));
        assertEquals(Account.SERVICE_YAHOO, Account.serviceIndex("Yahoo"));
        assertEquals(Account.SERVICE_ICQ, Account.serviceIndex("ICQ"));
        assertEquals(Account.SERVICE_HOME, Account.serviceIndex("Palaver"));
    }
}
