/*
 * Converts an OkHttp request into a request for the DECT messaging library and submits it through
 * the shared MessagingManager held by DectMessagingManager. createRequest copies host and port,
 * the encoded path and query, the scheme, the HTTP method, any body, the stored session id and the
 * priority into the library's builder. The request parameters and callback are passed on
 * unchanged.
 */
package com.ralvenex.unite.axess.dect;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralvenex.application.Trace;
import com.ralvenex.myco.dect.messaging.RequestCallback;
import com.ralvenex.myco.dect.messaging.RequestParameters;
import com.ralvenex.unite.um.Credentials;
import com.ralvenex.unite.utilities.SettingsHelper;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class DectApiRequest {

    private final Context mContext;
    /**
     * Communication type handed to the builder: 0 when the OkHttp request is HTTPS and 1
     * otherwise.
     */
    private int HTTPS_COMMUNICATION_TYPE = 0;
    private int HTTP_COMMUNICATION_TYPE = 1;

    public DectApiRequest(Context context) {
        mContext = context;
    }

    public void request(Request request, RequestParameters requestParameters, RequestCallback myRequestCallback, String content, int priority) {
        DectMessagingManager
                .getInstance(mContext)
                .request(createRequest(request, content, priority), requestParameters, myRequestCallback);
    }

    private com.ralvenex.myco.dect.messaging.Request createRequest(Request request, String content, int priority) {
        HttpUrl requestUrl = request.url();
        // The target is host and port joined by a colon, so host h on port 8080 gives "h:8080".
        // HttpUrl always reports a port, including the scheme default such as 443.
        com.ralvenex.myco.dect.messaging.Request.Builder dectRequest =
                new com.ralvenex.myco.dect.messaging.Request.Builder(requestUrl.host() + ":" +
                        requestUrl.port(), createUriPath(requestUrl.encodedPathSegments(), requestUrl.encodedQuery()));

        if (request.isHttps()) dectRequest.setCommunicationType(HTTPS_COMMUNICATION_TYPE);
        else dectRequest.setCommunicationType(HTTP_COMMUNICATION_TYPE);

        dectRequest.setContentType("application/json");

        // Null or empty content leaves the request without a body, though the content type is
        // still set to JSON.
        if (!TextUtils.isEmpty(content)) dectRequest.setContentData(content);

        dectRequest.setMethodName(getMethodName(request.method()));
        // The session id is read from default shared preferences on each request. If there are no
        // credentials or no session id, the request is built without one.
        Credentials credentials = SettingsHelper.getCredentials(PreferenceManager.getDefaultSharedPreferences(mContext));
        if (credentials != null && credentials.getSessionId() != null) {
            dectRequest.setSessionId(credentials.getSessionId());
        }

        dectRequest.setPriority(priority);

        Trace.verbose("%s: dectRequest for: ", dectRequest.toString() + " dectRequestUrl " +
                requestUrl.host() + ":" +
                requestUrl.port() + createUriPath(requestUrl.encodedPathSegments(), requestUrl.encodedQuery()));

        return dectRequest.build();
    }

    /**
     * Rebuilds the path from encoded segments, so escaping is kept. For example, segments
     * ["api","v1"] with query "a=1" give "/api/v1?a=1", and no segments with no query give an
     * empty string.
     */
    private String createUriPath(List<String> strings, String encodedQuery) {
        String result = "";
        for (String string : strings) {
            result += "/" + string;
        }
        if (encodedQuery != null && !encodedQuery.isEmpty()) result += "?" + encodedQuery;
        return result;
    }

    /**
     * Maps the OkHttp method name to the library's number: POST 0, GET 1, PUT 2, DELETE 3. Any
     * other name, such as PATCH, falls through the default label to 0, the same as POST.
     */
    private int getMethodName(String okRequestMethodName) {
        switch (okRequestMethodName) {
            default:
            case "POST":
                return 0;
            case "GET":
                return 1;
            case "PUT":
                return 2;
            case "DELETE":
                return 3;
        }
    }
}
