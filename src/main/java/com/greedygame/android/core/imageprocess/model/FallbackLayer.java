/*
 * A layer parsed by the base class from the same JSON, plus an integer id that defaults to 0 when
 * absent.
 */
package com.greedygame.android.core.imageprocess.model;

import org.json.JSONObject;

public class FallbackLayer extends Layer {
    public static final String ID = "id";
    private int mId;

    public FallbackLayer(JSONObject layer) {
        super(layer);

        mId = layer.optInt(ID);
    }

    public int getId() {
        return mId;
    }
}
