// Stand-in for Facebook Audience Network's Ad (an ad service, served only as an AAR; not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
