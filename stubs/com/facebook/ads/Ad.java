/* Stand-in for the Facebook Audience Network SDK (an ad service, not on the registries reached here): the members the Facebook mediation calls. Native ads come from the partner ad service stand-in (adserver.PartnerAdService). */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
