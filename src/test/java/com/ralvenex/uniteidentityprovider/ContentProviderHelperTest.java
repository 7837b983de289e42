package com.ralvenex.uniteidentityprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Parameter;
import com.ralvenex.uniteidentityprovider.models.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderHelperTest {

    /** Serves one login as the login app's provider does, one cursor per path. */
    public static class LoginProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor;
            switch (uri.getLastPathSegment()) {
                case "servers":
                    cursor = new MatrixCursor(new String[]{"uniteAm", "axess", "testEnvironment"});
                    cursor.addRow(new Object[]{"https://am/", "https://axess/", 1});
                    return cursor;
                case "axessParameters":
                    cursor = new MatrixCursor(new String[]{"key", "value", "type"});
                    cursor.addRow(new Object[]{"ward", "W1", "string"});
                    cursor.addRow(new Object[]{"beds", "12", "int"});
                    return cursor;
                case "axessUser":
                    cursor = new MatrixCursor(new String[]{"callId", "firstName", "id", "initials", "lastName",
                            "userProfilePicture", "userExternalPrefix", "userIsServiceEnable", "userRememberMe",
                            "sessionId", "userSessionValidTo", "userName", "user_show_notification_content"});
                    cursor.addRow(new Object[]{"200", "Ann", 7, "AB", "Berg", null, "0", "true", "TRUE",
                            "session-1", 3600000L, "ann", "true"});
                    return cursor;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsLoginDataFromTheLoginAppProvider() throws Exception {
        Robolectric.setupContentProvider(LoginProvider.class, Constants.PROVIDER_NAME);

        Servers servers = ContentProviderHelper.getServers(context);
        assertEquals("https://axess/", servers.getAxess());
        assertTrue(servers.ismTestEnvironment());

        List<Parameter> parameters = ContentProviderHelper.getAxessParameters(context);
        assertEquals(2, parameters.size());
        assertEquals("beds", parameters.get(1).getKey());
        assertEquals("12", parameters.get(1).getValue());

        AxessUserDataForContentProvider user = ContentProviderHelper.getAxessUser(context);
        assertEquals("session-1", user.getmSessionId());
        assertEquals(Integer.valueOf(7), user.getmId());
        assertEquals(Long.valueOf(3600000L), user.getmSessionValidTo());
        assertTrue(user.getmRememberMe());
    }

    @Test
    public void withoutTheLoginAppEachHelperGivesItsDefault() throws Exception {
        assertNull(ContentProviderHelper.getServers(context));
        assertTrue(ContentProviderHelper.getAxessParameters(context).isEmpty());
        assertNull(ContentProviderHelper.getAxessUser(context).getmSessionId());
    }
}
