package com.tellalin.igaservice;

/**
 * A game's own provider of in-game ad assets (the in-game ads join with the TellalinAds bridge, issue 12).
 */
public interface IGAServiceProvider {
}
