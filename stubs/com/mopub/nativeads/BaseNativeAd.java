/* Stand-in for the MoPub native ads SDK (an ad service, not on the registries reached here): the members the MoPub mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.mopub.nativeads;

/**
 * Empty here, unlike the real base class.
 */
public abstract class BaseNativeAd {
}
