/*
 * Checks ContentProviderHelper reading login data from the login app's provider. With
 * CommonServicesApp installed and signed in, the servers, parameters and user come back with its
 * values. Without it, getServers gives null, the parameters an empty list, and getAxessUser an
 * object with no session id.
 */
package com.ralvenex.uniteidentityprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvenex.uniteidentityprovider.models.AxessUserDataForContentProvider;
import com.ralvenex.uniteidentityprovider.models.Parameter;
import com.ralvenex.unitecommonservicesapp.CommonServicesApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void readsLoginDataFromTheLoginAppProvider() throws Exception {
        // Install comes before signIn. The checks expect a test environment, the parameter
        // is_allowed_to_act set to true, session S-1001-7f3a, user id 1001, validity 28800000 and
        // remember-me on.
        CommonServicesApp.install(context);
        CommonServicesApp.signIn(context, true);

        assertTrue(ContentProviderHelper.getServers(context).ismTestEnvironment());
        List<Parameter> parameters = ContentProviderHelper.getAxessParameters(context);
        assertEquals("com.ralvenex.unite.axess.is_allowed_to_act", parameters.get(0).getKey());
        assertEquals("true", parameters.get(0).getValue());

        AxessUserDataForContentProvider user = ContentProviderHelper.getAxessUser(context);
        assertEquals("S-1001-7f3a", user.getmSessionId());
        // The getters return boxed values, so the expected numbers are boxed too and assertEquals
        // compares like with like.
        assertEquals(Integer.valueOf(1001), user.getmId());
        assertEquals(Long.valueOf(28800000L), user.getmSessionValidTo());
        assertTrue(user.getmRememberMe());
    }

    @Test
    public void withoutTheLoginAppEachHelperGivesItsDefault() throws Exception {
        // Unlike getServers, getAxessUser does not return null here: only its session id is null,
        // so calling the getter cannot throw.
        assertNull(ContentProviderHelper.getServers(context));
        assertTrue(ContentProviderHelper.getAxessParameters(context).isEmpty());
        assertNull(ContentProviderHelper.getAxessUser(context).getmSessionId());
    }
}
