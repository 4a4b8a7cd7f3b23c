package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt). A run sets the account:
 * the player who is signed in (none: not authenticated, and an explicit sign-in is cancelled),
 * the server auth code it grants and the call that answers with an error.
 */
public class PlayGames {
    public static Player player;
    public static String serverAuthCode;
    /** "isAuthenticated", "signIn", "getCurrentPlayer" or "requestServerSideAccess": that call fails. */
    public static String failing;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }

    /** A finished task: the result, or an error when the run makes this call fail. */
    static <T> Task<T> answer(String call, T result) {
        if (call.equals(failing)) {
            return Tasks.forException(new IllegalStateException(call + " failed"));
        }
        return Tasks.forResult(result);
    }
}
