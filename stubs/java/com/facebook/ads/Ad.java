// Stand-in for the Meta Audience Network SDK's Ad type; the real SDK cannot be had here.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which has loadAd and destroy.
 */
public interface Ad {
}
