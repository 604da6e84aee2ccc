/*
 * Builds one campaign asset from JSON by mapping its "type" string to a Type through a lookup
 * table and wrapping its "data" object in UnitData. When "data" is absent, the unit data stays
 * null. isValid then accepts the asset only if the type is known, unit data exists and that data
 * passes its own check. The local path is filled in later through setLocalPath.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.campaign.units.UnitData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Asset {

    private static final String TAG = "AsetObj";
    private static final String TYPE = "type";
    private static final String DATA = "data";
    private Uri mLocalPath;
    private Type mType;
    private UnitData mUnitData;


    Asset(JSONObject asset) {

        // A type string that is not in the table yields null here, which isValid later rejects.
        this.mType = Type.valueFor(asset.optString(TYPE));
        JSONObject raw = asset.optJSONObject(DATA);

        if (raw == null) {
            Logger.d(TAG, "[ERROR] No raw data was found in asset. Cannot create unit data");
            // Returning early leaves mUnitData null, so isValid reports false.
            return;
        }

        this.mUnitData = new UnitData(raw);
    }


    public void setLocalPath(Uri localPath) {
        this.mLocalPath = localPath;
    }

    public Uri getLocalPath() {
        return mLocalPath;
    }

    boolean isValid() {
        // The null check comes first so that mUnitData.isValid() is never called on null.
        return mUnitData != null && mUnitData.isValid() && mType != null;
    }

    public UnitData getUnitData() {
        return mUnitData;
    }

    public Type getType() {
        return mType;
    }

    enum Type {
        NATIVE("native"),
        FLOAT("float");

        private static final Map<String, Type> map = new HashMap<>();

        static {
            // Enum constants exist before this static block runs, so values() is complete here.
            for (Type type : Type.values()) {
                map.put(type.value, type);
            }
        }

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public static Type valueFor(String value) {
            // Returns null for unknown strings rather than throwing as Enum.valueOf would.
            return map.get(value);
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            // Gives the JSON form, so FLOAT prints as "float".
            return this.value;
        }
    }
}
