/*
 * Robolectric test that the package's launch intent resolves to AppActivity. It also checks that,
 * once that activity is set up, asking the game API controller to play a URL starts the game play
 * activity with the url and fixPosition extras.
 */
package com.nordavex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordavex.lib.apiGame.ApiGameController;
import com.nordavex.lib.apiGame.ApiGamePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAndPlaysAGame() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nordavex.game");
        // The launch intent comes from the manifest's launcher entry, so pointing it at another
        // class fails here first.
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        // The controller was initialized with this activity in onCreate, which is why the started
        // intent is found on this activity's shadow.
        ApiGameController.getInstance().playGame("https://example.com/game", true);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApiGamePlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/game", started.getStringExtra("url"));
        // The default passed here is false, so a true result proves the flag was carried in the
        // intent.
        assertTrue(started.getBooleanExtra("fixPosition", false));
    }
}
