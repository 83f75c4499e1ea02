// Stand-in for a type of a vendor's install-referrer library that no registry serves. AppsFlyer
// names it; on Android it links without it, but the JVM's verifier needs it to load AppsFlyer.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
