// Stand-in for the Play Games Services v2 SDK (not served on this machine's registries): sign-in
// answers "not signed in" unless a test signs a player in with PlayGames.setSignedInPlayerForTest.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    /** Whether a player is signed in already (the automatic sign-in at start). */
    Task<AuthenticationResult> isAuthenticated();

    /** The manual sign-in; no sign-in screen here, so it succeeds only for a signed-in player. */
    Task<AuthenticationResult> signIn();
}
