/*
 * Gson model for the discovery reply, whose single Axess block holds site details, connection
 * settings and a list of capability entries. Several Axess getters derive their value from the
 * capability list instead of the plain field. For the service address, port and socket timeout,
 * they also write the result back into the field. Values that are zero or null get defaults such
 * as "", 1 or 3000. An Axess built with the constructor has no capability list, so those getters
 * return the stored fields.
 */
package com.ralvenex.unite.dm.models;

import android.util.Pair;

import com.ralvenex.unite.dm.AxessCapabilityObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoveryResponse {
    @SerializedName("Axess")
    private Axess mAxess;

    public void setAxess(Axess axess) {
        mAxess = axess;
    }

    public Axess getAxess() {
        return mAxess;
    }

    /**
     * A non-static inner class, so code outside DiscoveryResponse needs an enclosing
     * DiscoveryResponse instance to construct one.
     */
    public class Axess {
        @SerializedName("Capabilities")
        private List<AxessCapabilityObject> mCapabilities;

        @SerializedName("SiteUrl")
        private String mSiteUrl;

        @SerializedName("SiteName")
        private String mSiteName;

        @SerializedName("SiteId")
        private String mSiteId;

        @SerializedName("SiteVersion")
        private String mSiteVersion;

        @SerializedName("ServiceAddress")
        private String mServiceAddress;

        @SerializedName("ServicePort")
        private int mServicePort;

        @SerializedName("SocketTimeout")
        private int mSocketTimeout;

        @SerializedName("ApiVersion")
        private int mApiVersion;

        @SerializedName("ConnectionGuardTime")
        private int mConnectionGuardTime;

        @SerializedName("Availability")
        private boolean mIsAvailabilityEnabled;

        /**
         * Constructor. Sets data from discovery for local usage.
         *
         * @see AxessCapabilityObject
         */
        public Axess(String siteUrl, String siteName, String siteId,
                     String siteVersion, int socketTimeout,
                     int apiVersion, int connectionGuardTime) {
            // Capabilities, service address, service port and availability are left unset here, so
            // a locally built Axess reports a null address, port 0 and availability false.
            mSiteUrl = siteUrl;
            mSiteName = siteName;
            mSiteId = siteId;
            mSiteVersion = siteVersion;
            mSocketTimeout = socketTimeout;
            mApiVersion = apiVersion;
            mConnectionGuardTime = connectionGuardTime;
        }

        public String getSiteUrl() {
            return mSiteUrl;
        }

        public String getSiteName() {
            return mSiteName;
        }

        public String getSiteId() {
            return mSiteId;
        }

        public String getSiteVersion() {
            // Callers never see null, since a missing SiteVersion becomes "".
            if (mSiteVersion == null) {
                return "";
            }
            return mSiteVersion;
        }

        public String getServiceAddress() {
            // With no capability list, the stored field is returned as it is: the JSON
            // ServiceAddress, or null.
            if (null != mCapabilities) {
                // This reset means the JSON ServiceAddress is discarded whenever Capabilities is
                // present, and "" is returned if no "Socket" entry has a non-null address.
                mServiceAddress = "";
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("Socket".equals(capability.getCapability()) && null != capability.getServiceAddress()) {
                        mServiceAddress = capability.getServiceAddress();
                        break;
                    }
                }
            }
            return mServiceAddress;
        }

        public int getServicePort() {
            if (null != mCapabilities) {
                // -1 marks "no port found". A "Socket" entry whose port is -1 is skipped, and the
                // first entry with another port wins.
                mServicePort = -1;
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("Socket".equals(capability.getCapability()) && -1 != capability.getServicePort()) {
                        mServicePort = capability.getServicePort();
                        break;
                    }
                }
            }
            return mServicePort;
        }

        public int getSocketTimeout() {
            if (null != mCapabilities) {
                // When the list is present, a "Socket" entry with timeout 0 is skipped. For
                // entries [Socket 0, Socket 5000] the result is 5000. Without the list, the
                // constructor or JSON value is returned.
                mSocketTimeout = 0;
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("Socket".equals(capability.getCapability()) && 0 != capability.getSocketTimeout()) {
                        mSocketTimeout = capability.getSocketTimeout();
                        break;
                    }
                }
            }
            return mSocketTimeout;
        }

        /**
         * Takes the first "WebSocket" entry with no null or zero checks, so its URL and timeout
         * come back as stored; ("", 0) is returned only when no such entry exists.
         */
        public Pair<String, Integer> getWebSocketParams() {
            if (null != mCapabilities) {
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("WebSocket".equals(capability.getCapability())) {
                        return new Pair<>(capability.getWebSocketUrl(), capability.getSocketTimeout());
                    }
                }
            }
            return new Pair<>("", 0);
        }

        public int getApiVersion() {
            // A missing or zero ApiVersion is reported as 1.
            if (0 == mApiVersion) {
                return 1;
            }
            return mApiVersion;
        }

        public int getConnectionGuardTime() {
            // A missing or zero ConnectionGuardTime is reported as 3000.
            if (0 == mConnectionGuardTime) {
                return 3000;
            }
            return mConnectionGuardTime;
        }

        public boolean isAvailabilityEnabled() {
            return mIsAvailabilityEnabled;
        }

        /**
         * There is no break, so the last "FCM" entry with a non-null key wins. This differs from
         * the Socket getters, which take the first match.
         */
        public String getApiKey() {
            String apiKey = "";
            if (null != mCapabilities) {
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("FCM".equals(capability.getCapability()) && null != capability.getApiKey()) {
                        apiKey = capability.getApiKey();
                    }
                }
            }
            return apiKey;
        }

        /**
         * Like getApiKey, the last matching "FCM" entry wins. Each FCM getter picks on its own, so
         * the key, URL and id can come from different entries.
         */
        public String getDatabaseUrl() {
            String databaseUrl = "";
            if (null != mCapabilities) {
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("FCM".equals(capability.getCapability()) && null != capability.getDatabaseUrl()) {
                        databaseUrl = capability.getDatabaseUrl();
                    }
                }
            }
            return databaseUrl;
        }

        /**
         * The result is "" when no "FCM" entry has a non-null application id.
         */
        public String getApplicationId() {
            String applicationId = "";
            if (null != mCapabilities) {
                for (AxessCapabilityObject capability : mCapabilities) {
                    if ("FCM".equals(capability.getCapability()) && null != capability.getApplicationId()) {
                        applicationId = capability.getApplicationId();
                    }
                }
            }
            return applicationId;
        }
    }
}
