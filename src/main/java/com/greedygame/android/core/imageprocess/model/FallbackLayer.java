package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

public class FallbackLayer extends Layer {
    public static final String ID = "id";
    private int mId;

    public FallbackLayer(JSONObject mJSONDataToProcess) {
        super(mJSONDataToProcess);

        // A missing or non-numeric id becomes 0.
        mId = mJSONDataToProcess.optInt(ID);
    }

    public int getId() {
        return mId;
    }
}
