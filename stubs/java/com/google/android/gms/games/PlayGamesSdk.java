// Stand-in for the Play Games Services v2 SDK (not served on this machine's registries): sign-in
// answers "not signed in" unless a test signs a player in with PlayGames.setSignedInPlayerForTest.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    /** Nothing to set up here: the clients of PlayGames work without a connection. */
    public static void initialize(Context context) {
    }
}
