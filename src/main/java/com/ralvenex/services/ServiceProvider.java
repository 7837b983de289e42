/*
 * Builds one Retrofit client for the stored base URL and hands out REST service interfaces created
 * from it, caching each under its interface's simple name. init must run before any getter,
 * because getService calls create on sRetrofit. init also clears the cache, so services built on
 * an earlier Retrofit are dropped and rebuilt on the next getter call. The two setters store an
 * object under the key a getter would use, so that object is returned instead of a Retrofit proxy
 * until init runs again.
 */
package com.ralvenex.services;

import android.content.Context;

import com.ralvenex.application.Trace;
import com.ralvenex.unite.rest.interfaces.IConversationManagerService;
import com.ralvenex.unite.rest.interfaces.IDeviceManagerService;
import com.ralvenex.unite.rest.interfaces.IMessageManagerService;
import com.ralvenex.unite.rest.interfaces.ISystemManagerService;
import com.ralvenex.unite.rest.interfaces.IUserManagerService;
import com.ralvenex.uniteascomlogger.UniteAscomLogger;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceProvider
{
    /**
     * Keyed by getSimpleName of the interface, e.g. "IUserManagerService". Values are Retrofit
     * proxies or objects passed to the setters.
     */
    private static final HashMap<String, Object> sServices = new HashMap<>();
    private static Retrofit sRetrofit;

    private ServiceProvider()
    {
        throw new IllegalStateException("You can't create instance of util class.");
    }

    public static void init(Context context)
    {
        String baseUrl = BaseURLProvider.getBaseURL(context).toString();
        Trace.extreme("ServiceProvider (Retrofit) is initialized with url: " + baseUrl);
        sServices.clear();
        sRetrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(BaseURLProvider.getBaseURL(context))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(OkHttpClientProvider.getOkHttpClient(context))
                .build();
        // Points the shared logger singleton at the same base URL the REST client uses.
        UniteAscomLogger.Companion.getInstance().setUrl(BaseURLProvider.getBaseURL(context).toString());
    }

    private static <S> S getService(Class<S> serviceClass)
    {
        // Creates the proxy the first time an interface is requested and reuses it afterwards. The
        // cast below holds only while each entry implements the interface whose simple name is its
        // key.
        if (sServices.isEmpty() || !sServices.containsKey(serviceClass.getSimpleName()))
        {
            sServices.put(serviceClass.getSimpleName(), sRetrofit.create(serviceClass));
        }
        return (S) sServices.get(serviceClass.getSimpleName());

    }

    public static IUserManagerService getUserManagerService()
    {
        return getService(IUserManagerService.class);
    }

    public static IConversationManagerService getConversationManagerService()
    {
        return getService(IConversationManagerService.class);
    }

    public static IMessageManagerService getMessageManagerService()
    {
        return getService(IMessageManagerService.class);
    }

    public static IDeviceManagerService getDeviceManagerService()
    {
        return getService(IDeviceManagerService.class);
    }

    public static ISystemManagerService getSystemManagerService()
    {
        return getService(ISystemManagerService.class);
    }

    public static void setSystemManagerService(ISystemManagerService systemManagerService) {
        // The literal key equals ISystemManagerService.class.getSimpleName(), so
        // getSystemManagerService returns this object until init clears the map.
        sServices.put("ISystemManagerService", systemManagerService);
    }

    public static void setUserManagerService(IUserManagerService userManagerService) {
        sServices.put("IUserManagerService", userManagerService);
    }

}
