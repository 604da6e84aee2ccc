package com.greedygame.android.core.mediation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data Model Class for handling the Ad Level Tracing Information
 *
 * + Impression Tracking Points<br>
 * + Click Tracking Points<br>
 * + Ad Load Tracking Points<br>
 * + Ad Open Tracking Points<br>
 * + Ad Close Tracking Points<br>
 */
public class MediationTrackerConfig {

    /**
     * Fields are public, and the getters return these same list objects, so any change a caller
     * makes shows up in this config. Each list keeps its URLs in JSON order, duplicates included.
     */
    public List<String> impressionTrackers;
    public List<String> loadedTrackers;
    public List<String> clickedTrackers;
    public List<String> closedTrackers;
    public List<String> openedTrackers;
    public List<String> adLeftAppTrackers;
    public List<String> failedTrackers;
    public List<String> preparedTrackers;
    /**
     * JSON keys read by the JSON constructor, one per tracker list; for example, the array under
     * "click" fills clickedTrackers. If a value is renamed, existing payloads stop filling that
     * list without any error, because a missing key just leaves the list empty.
     */
    private final String AD_LEFT_APP = "adleftapp";
    private final String CLICK = "click";
    private final String CLOSE = "close";
    private final String FAILED = "failed";
    private final String IMPRESSION = "impression";
    private final String LOAD = "load";
    private final String OPEN = "open";
    private final String PREPARED = "prepared";

    /**
     * Default Constructor to instantiate the class elements
     */
    public MediationTrackerConfig() {
        // Every list starts empty so that no getter returns null, even for a config that is never
        // filled.
        impressionTrackers = new ArrayList<>();
        loadedTrackers = new ArrayList<>();
        clickedTrackers = new ArrayList<>();
        closedTrackers = new ArrayList<>();
        openedTrackers = new ArrayList<>();
        adLeftAppTrackers = new ArrayList<>();
        failedTrackers = new ArrayList<>();
        preparedTrackers = new ArrayList<>();
    }

    /**
     * Constructor to create the objects out of the a JSON Object
     *
     * @param jsonObject The JSON Object containing the tracking information (Should only contain<br>
     *                   the details about the tracking points of all the points in the process of<br>
     *                   a particular campaign)
     */
    public MediationTrackerConfig(JSONObject jsonObject) {

        // The lists are created before parsing. A key that is absent, or that holds something
        // other than an array, then leaves an empty list rather than null.
        impressionTrackers = new ArrayList<>();
        loadedTrackers = new ArrayList<>();
        clickedTrackers = new ArrayList<>();
        closedTrackers = new ArrayList<>();
        openedTrackers = new ArrayList<>();
        adLeftAppTrackers = new ArrayList<>();
        failedTrackers = new ArrayList<>();
        preparedTrackers = new ArrayList<>();

        // optJSONArray returns null when the key is missing or is not an array, so such sections
        // are skipped without error. The array is looked up again on every pass, and it is the
        // same array each time.
        if (jsonObject.optJSONArray(IMPRESSION) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(IMPRESSION).length(); i++) {
                // If reading an element throws, the error is logged and that element is skipped,
                // so the rest of the array still loads. The list can then be shorter than the JSON
                // array, for example 2 entries out of 3.
                try {
                    impressionTrackers.add(jsonObject.optJSONArray(IMPRESSION).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(LOAD) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(LOAD).length(); i++) {
                try {
                    loadedTrackers.add(jsonObject.optJSONArray(LOAD).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(CLICK) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(CLICK).length(); i++) {
                try {
                    clickedTrackers.add(jsonObject.optJSONArray(CLICK).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(CLOSE) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(CLOSE).length(); i++) {
                try {
                    closedTrackers.add(jsonObject.optJSONArray(CLOSE).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(OPEN) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(OPEN).length(); i++) {
                try {
                    openedTrackers.add(jsonObject.optJSONArray(OPEN).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(AD_LEFT_APP) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(AD_LEFT_APP).length(); i++) {
                try {
                    adLeftAppTrackers.add(jsonObject.optJSONArray(AD_LEFT_APP).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(FAILED) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(FAILED).length(); i++) {
                try {
                    failedTrackers.add(jsonObject.optJSONArray(FAILED).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (jsonObject.optJSONArray(PREPARED) != null) {
            for (int i = 0; i < jsonObject.optJSONArray(PREPARED).length(); i++) {
                try {
                    preparedTrackers.add(jsonObject.optJSONArray(PREPARED).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Getter function to retrieve the list of impressions
     *
     * @return List of String type containing the impression trackers
     */
    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    /**
     * Getter function to retrieve the list of click trackers
     *
     * @return List of String type containing the click trackers
     */
    public List<String> getClickedTrackers() {
        return clickedTrackers;
    }

    /**
     * Getter function to retrieve the list of ad loaded trackers
     *
     * @return List of String type containing the add loaded trackers
     */
    public List<String> getLoadedTrackers() {
        return loadedTrackers;
    }

    /**
     * Getter function to retrieve the list of Ad closed trackers
     *
     * @return List of String type containing the add closed trackers
     */
    public List<String> getClosedTrackers() {
        return closedTrackers;
    }

    /**
     * Getter function to retrieve the list of Ad opened trackers
     *
     * @return List of String type containing the add opened trackers
     */
    public List<String> getOpenedTrackers() {
        return openedTrackers;
    }

    /**
     * Getter function to retrieve the list of Ad Lead App trackers
     *
     * @return List of String type containing the add leave app trackers
     */
    public List<String> getAdleftAppTrackers() {
        return adLeftAppTrackers;
    }

    /**
     * Getter function to retrieve the list of Ad Failed trackers
     *
     * @return List of String type containing the add failed trackers
     */
    public List<String> getFailedTrackers() {
        return failedTrackers;
    }

    /**
     * Getter function to retrieve the list of Ad Prepared trackers
     *
     * @return List of String type containing the add prepared trackers
     */
    public List<String> getPreparedTrackers() {
        return preparedTrackers;
    }
}
