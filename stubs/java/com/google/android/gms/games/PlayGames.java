// Stand-in for the Play Games Services v2 SDK (not served on this machine's registries): sign-in
// answers "not signed in" unless a test signs a player in with PlayGames.setSignedInPlayerForTest.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames {
    private static volatile Player signedInPlayer = null;

    private PlayGames() {}

    /** Test hook: signs a player with this id in, or signs out with null. */
    public static void setSignedInPlayerForTest(String playerId) {
        signedInPlayer = playerId == null ? null : new SignedInPlayer(playerId);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        // The activity is unused and the tasks come back already complete, unlike the real
        // clients, which ask the Play Games service.
        return new GamesSignInClient() {
            @Override public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(signedInPlayer != null));
            }

            @Override public Task<AuthenticationResult> signIn() {
                return Tasks.forResult(new AuthenticationResult(signedInPlayer != null));
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return () -> {
            Player player = signedInPlayer;
            if (player == null)
                return Tasks.forException(new IllegalStateException("Play Games: no player signed in"));
            return Tasks.forResult(player);
        };
    }

    private static final class SignedInPlayer implements Player {
        private final String playerId;

        SignedInPlayer(String playerId) {
            this.playerId = playerId;
        }

        @Override public String getPlayerId() {
            return playerId;
        }
    }
}
