/*
 * Request for full alert details by id: the Long array is written as the "Ids" JSON array, next to
 * an "Airstrip" object. Either may be left null, and Gson's default settings then drop it.
 */
package com.ralvenex.unite.am.models;

import com.ralvenex.unite.am.models.unite.AirstripObject;
import com.google.gson.annotations.SerializedName;

/**
 * <BR/>
 * Models Alert Manager Get request.
 */
public class GetAlertRequest {
    @SerializedName("Ids")
    private Long[] mIds;
    @SerializedName("Airstrip")
    private AirstripObject mAirstrip;

    public Long[] getIds() {
        return mIds;
    }

    public void setIds(Long[] ids) {
        this.mIds = ids;
    }

    public AirstripObject getAirstrip() {
        return mAirstrip;
    }

    public void setAirstrip(AirstripObject airstrip) {
        this.mAirstrip = airstrip;
    }
}
