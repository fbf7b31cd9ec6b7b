// Stand-in for the Play Games Services v2 SDK (not served on this machine's registries): sign-in
// answers "not signed in" unless a test signs a player in with PlayGames.setSignedInPlayerForTest.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    /** The signed-in player; fails when nobody is signed in. */
    Task<Player> getCurrentPlayer();
}
