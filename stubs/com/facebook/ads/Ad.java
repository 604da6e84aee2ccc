/* Stand-in for the Facebook Audience Network SDK (an ad service, not on the registries reached here): the members the Facebook mediation calls. No ad is ever filled. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
