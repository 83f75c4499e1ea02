// Stand-in for the Facebook SDK (sharing is a sign-in service and is not rebuilt here).
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
