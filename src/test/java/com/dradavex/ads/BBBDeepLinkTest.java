/*
 * Checks which links the game accepts and how an accepted link reaches Unity. A link that arrives
 * at launch or as a new intent produces nothing until BBBDeepLink.handleDeepLink is called with
 * its action. That call sends it once, as JSON, to sendDeepLinkMsg.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBBDeepLinkTest {
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** The activities Android would deliver the link to. */
    private static List<String> handlers(String uri) {
        List<String> names = new ArrayList<>();
        // Resolves against the intent filters of the app's manifest as Robolectric loads it,
        // without starting anything.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link(uri), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    private static List<String> deepLinkMessages(String... actions) {
        UnityPlayer.sentMessages.clear();
        for (String action : actions) BBBDeepLink.handleDeepLink(action);
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Keeps only the deep-link messages and takes their payload argument.
            if (m[1].equals("sendDeepLinkMsg")) out.add(m[2]);
        }
        return out;
    }

    @Test
    public void linksFromTheLaunchAndNewIntentsReachUnity() {
        // Both https and http links on the game's link host resolve to the game activity alone.
        assertEquals(List.of(MasterPlayerActivity.class.getName()), handlers("https://link.studio.example/reward?x=1"));
        assertEquals(List.of(MasterPlayerActivity.class.getName()), handlers("http://link.studio.example/reward"));
        ActivityController<MasterPlayerActivity> game =
                Robolectric.buildActivity(MasterPlayerActivity.class, link("bbbgame://host/path/open_store?a=1&b=")).setup();
        game.newIntent(link("https://link.studio.example/reward?x=y%20z"));

        // The action is the link's last path segment. a=1 becomes a param, b with no value is
        // dropped, and %20 is decoded to a space. Messages come in the order the actions are
        // requested.
        assertEquals(List.of("{\"action\":\"open_store\",\"params\":{\"a\":\"1\"}}",
                "{\"action\":\"reward\",\"params\":{\"x\":\"y z\"}}"), deepLinkMessages("open_store", "reward"));
        // A delivered link is forgotten, so asking for it again sends nothing.
        assertEquals("sent once", List.of(), deepLinkMessages("open_store"));
    }

    @Test
    public void foreignOrIncompleteLinksAreRefused() {
        ActivityController<MasterPlayerActivity> game = Robolectric.buildActivity(MasterPlayerActivity.class).setup();
        // Another host, another scheme, a link with no path, and an intent with no data.
        game.newIntent(link("https://elsewhere.example/grab?x=1"));
        game.newIntent(link("ftp://link.studio.example/fetch?x=1"));
        game.newIntent(link("bbbgame://host"));
        game.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(List.of(), handlers("https://elsewhere.example/grab?x=1"));

        // None of them is kept: even asking for the actions those links would carry sends nothing.
        assertEquals(List.of(), deepLinkMessages("grab", "fetch", "host"));
    }
}
