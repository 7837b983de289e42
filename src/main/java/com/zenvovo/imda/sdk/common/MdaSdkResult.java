package com.zenvovo.imda.sdk.common;

/**
 * Result codes of the MDA SDK; the ids are the codes the MDA service returns.
 */
public enum MdaSdkResult {
    success(0),
    failure(1),
    timeout(2),
    mdaIsNotInstalled(3),
    noServiceProviderInstalled(4),
    serviceBindingFailed(5),
    exceptionConnectingToService(6),
    noConnectionToService(7),
    inconsistentServiceResponse(8),
    exceptionOnSdkClientSide(9),
    apiNotAvailable(10);

    private final long mId;

    MdaSdkResult(final long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    /**
     * @return the result with the given id, or failure for an unknown id.
     */
    public static MdaSdkResult fromId(final long id) {
        for (final MdaSdkResult result : values()) {
            if (result.mId == id) {
                return result;
            }
        }
        return failure;
    }
}
