/*
 * Checks Repository.INSTANCE after init on the test application. A saved Model reads back through
 * findAll, and saving another Model with the same number replaces the first. find and getHistory
 * look contacts up by name. The model helper fills the number, name, theme position and a gif name
 * derived from the position.
 */
package com.daldenix.screencallerid.themecaller.storage;

import com.daldenix.screencallerid.themecaller.contact.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Contacts stored through Repository over the Room classes. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    static Model model(String number, String name, int position) {
        Model m = new Model();
        m.setNumber(number);
        m.setName(name);
        m.setThemePosition(position);
        // The gif name is "g" plus the position, so position 3 gives "g3" and the read-back can
        // check each field.
        m.setGifName("g" + position);
        return m;
    }

    @Test
    public void roundTripReplaceOnSameNumberAndLookupByName() {
        Repository r = Repository.INSTANCE;
        r.init(RuntimeEnvironment.getApplication());
        r.saveTrack(model("1", "Ann", 3));
        Model back = r.findAll().get(0);
        assertEquals("1", back.getNumber());
        assertEquals("Ann", back.getName());
        assertEquals(3, back.getThemePosition());
        assertEquals("g3", back.getGifName());

        // Same number "1": the row is replaced, so the count stays 1 and the old name finds
        // nothing.
        r.saveTrack(model("1", "Bob", 4));
        assertEquals(1, r.countTrackInfos());
        assertEquals(4, r.find("Bob").getThemePosition());
        assertNull(r.find("Ann"));

        r.saveTrack(model("2", "Bob", 5));
        // getHistory matches the name, not the number: two rows are named Bob, and none match "2".
        assertEquals(2, r.getHistory("Bob").size());
        assertEquals(0, r.getHistory("2").size());
    }
}
