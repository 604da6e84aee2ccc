/*
 * Builds the startup payload for the page's JavaScript: onInitData gathers device, SDK and app
 * values from NetworkUtilities, adds the game profile id and active theme from their singletons,
 * and returns the whole set as one string.
 */
package com.greedygame.android.engagement_window;

import android.content.Context;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.utilities.NetworkUtilities;

/**
 * Java2JSAgent supplies the initial data handed over the Java2JS channel.
 *
 * @methods : String onInitData() :
 */
public class Java2JSAgent {
    final private Context mContext;

    public Java2JSAgent(Context context) {
        this.mContext = context;
    }

    /**
     * Each call builds a fresh RequestParams, so the values reflect the state of NetworkUtilities
     * and the singletons at call time; nothing is cached between calls.
     */
    public String onInitData() {
        RequestParams initParamMap = new RequestParams();
        initParamMap.set("email", NetworkUtilities.getParams("email"));
        initParamMap.set("deviceid", NetworkUtilities.getParams("deviceid"));
        initParamMap.set("sdkv", NetworkUtilities.getParams("sdkv"));
        initParamMap.set("uuid", NetworkUtilities.getParams("uuid"));
        initParamMap.set("sdkn", NetworkUtilities.getParams("sdkn"));
        initParamMap.set("appv", NetworkUtilities.getParams("appv"));
        initParamMap.set("debug", NetworkUtilities.getParams("debug"));
        initParamMap.set("game_engine", NetworkUtilities.getParams("game_engine"));
        initParamMap.set("ai5", NetworkUtilities.getParams("ai5"));
        initParamMap.set("ll", NetworkUtilities.getParams("ll"));
        initParamMap.set("lla", NetworkUtilities.getParams("lla"));
        initParamMap.set("ipv4", NetworkUtilities.getParams("ipv4"));
        initParamMap.set("screen", NetworkUtilities.getParams("screen"));
        // Unlike the other keys, this value and theme_id below are read from the agent and
        // campaign singletons at call time rather than from NetworkUtilities.
        initParamMap.set("game_id", GreedyGameAgent.getInstance().getGameProfileId());
        initParamMap.set("advid", NetworkUtilities.getParams("advid"));
        initParamMap.set("theme_id", CampaignManager.getInstance().getActiveTheme());

        Logger.getLogger().i("[4.2.0] JSAgent initialised");
        // The page receives the string form produced by RequestParams, not a structured object.
        return initParamMap.toString();
    }
}
