// Stand-in for the Facebook SDK (sharing is a sign-in service and is not rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The stand-in has no app id or session to set up. */
    public static void sdkInitialize(Context context) {
    }
}
