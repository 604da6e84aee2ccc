/*
 * Describes one ad network by its name, class name, integration type, id, raw JSON settings and
 * flags for rewarded and non-rewarded ads. Identity rests on the name alone. Custom settings are
 * parsed from the JSON the first time they are asked for and then kept. isAdTypeSupported checks
 * an AdConfig against the two flags.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.util.Parser;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class Network implements Serializable {

    private static final long serialVersionUID = 2L;

    private long cachingTimeOut = 0L;
    /**
     * Only 0 switches an ad type off in isAdTypeSupported, so 1 and any other nonzero value count
     * as supported.
     */
    private int isIncent = 1;
    private int isNonIncent = 1;
    private String className = "";
    private String integrationType = "";
    private String name = "";
    private String jsonData = "";
    private String networkId = "";
    private Map<String, String> customData = Collections.emptyMap();

    public Network() {
    }

    public Network(String name, String className, String integrationType, String networkId, String jsonData) {
        this.name = name;
        this.className = className;
        this.jsonData = jsonData;
        this.integrationType = integrationType;
        this.networkId = networkId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Network network = (Network) o;
        // equals and hashCode both use only name, so two networks with different ids or settings
        // but the same name act as one entry in sets and as map keys.
        return name.equals(network.name);
    }

    public long getCachingTimeOut() {
        return cachingTimeOut;
    }

    public String getClassName() {
        return className;
    }

    public Map<String, String> getCustomData() {
        // An empty map means not yet parsed, so if parsing yields an empty map the parse runs
        // again on every call.
        if (customData.isEmpty()) {
            customData = Parser.parseCustomNetworkData(jsonData);
        }
        return customData;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public String getName() {
        return name;
    }

    public String getNetworkId() {
        return networkId;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public boolean isAdTypeSupported(AdConfig adConfig) {
        boolean adSupported = true;
        // Rewarded configs are checked against isIncent and all others against isNonIncent.
        if (adConfig.isRewarded()) {
            if (isIncent == 0) {
                adSupported = false;
            }
        } else {
            if (isNonIncent == 0) {
                adSupported = false;
            }
        }
        return adSupported;
    }

    public void setCachingTimeOut(long cachingTimeOut) {
        this.cachingTimeOut = cachingTimeOut;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIsIncent(int isIncent) {
        this.isIncent = isIncent;
    }

    public void setIsNonIncent(int isNonIncent) {
        this.isNonIncent = isNonIncent;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setName(String name) {
        this.name = name;
    }
}
