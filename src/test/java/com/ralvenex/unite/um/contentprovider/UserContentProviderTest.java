/*
 * Checks that a user stored in the user database supplies the display name for a paging
 * counterpart looked up by call id, and that an unknown call id gives null.
 */
package com.ralvenex.unite.um.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralvenex.unite.axess.activities.helpers.DisplayNameUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserContentProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedUserNamesConversationCounterpart() throws Exception {
        User user = new User();
        user.setUserId(1002);
        user.setCallId("4712");
        user.setFirstName("Bo");
        user.setLastName("Ek");
        new UserDbHelper(app).add(user);

        // The lookup goes by call id 4712, not user id 1002. The stored first and last names come
        // back joined by a space as Bo Ek, while 4713 matches no stored user.
        assertEquals("Bo Ek", new DisplayNameUpdater().getDisplayedNameForPaging(app, "4712").getName());
        assertNull(new DisplayNameUpdater().getDisplayedNameForPaging(app, "4713"));
    }
}
