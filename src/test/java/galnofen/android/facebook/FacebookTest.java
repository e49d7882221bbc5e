/*
 * Drives the Facebook facade's login, Graph calls and dialogs and checks which game callbacks
 * fire, with the cargo each call carried. answer() plays the Facebook screen the facade opened and
 * returns its result through Galnofen.onActivityResult, and took() compares and clears the
 * recorded events.
 */
package galnofen.android.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private GalnofenRun run;
    private final List<String> events = new ArrayList<String>();

    /**
     * Records each callback as text, including the cargo passed to the call, so one list holds the
     * whole sequence.
     */
    class Game implements FacebookSessionCallback, FacebookApiCallback, FacebookDialogCallback {
        public void onFacebookLogin() { events.add("login"); }
        public void onFacebookCancelLogin() { events.add("cancelLogin"); }
        public void onFacebookLogout() { events.add("logout"); }
        public void onFacebookSessionFail(Exception e) { events.add("sessionFail " + e.getMessage()); }
        public void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo) { events.add("api " + new JSONObject(response) + " " + cargo); }
        public void onFacebookApiFail(FacebookApiException e, JSONObject cargo) { events.add("apiFail " + e.getMessage() + " " + cargo); }
        public void onFacebookDialogResponse(Bundle response, JSONObject cargo) { events.add("dialog " + response.getString("name") + " " + cargo); }
        public void onFacebookDialogCancel(JSONObject cargo) { events.add("dialogCancel " + cargo); }
        public void onFacebookDialogFail(Exception e, JSONObject cargo) { events.add("dialogFail " + e.getMessage()); }
    }

    @Before
    public void boot() throws Exception {
        run = new GalnofenRun(null).boot();
        Galnofen.addCallback(new Game());
        // Every test starts logged out with an empty list; the logout event this line may cause is
        // cleared too.
        Facebook.logout();
        events.clear();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** The player answers the Facebook screen the facade opened; its result comes back as the game activity hands it on. */
    private void answer(int button) {
        // Takes the intent the facade started for a result and builds the Facebook activity from
        // it; in these tests button1 accepts and button2 cancels.
        ShadowActivity.IntentForResult started = shadowOf(run.activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        screen.findViewById(button).performClick();
        // The screen's result code and intent are handed on, with the original request code, as
        // the game activity would.
        Galnofen.onActivityResult(run.activity, started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Checks the exact sequence and clears it, so each check sees only the events since the
     * previous one.
     */
    private void took(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void loginForReadAndPublishCancelAndLogout() throws Exception {
        Facebook.loginForRead(run.activity);
        answer(android.R.id.button2);
        took("cancelLogin");
        assertFalse(Facebook.isLoggedIn());
        Facebook.loginForRead(run.activity, Arrays.asList("user_likes"));
        answer(android.R.id.button1);
        took("login");
        assertTrue(Facebook.isLoggedIn());
        Facebook.loginForPublish(run.activity, Arrays.asList("publish_actions"));
        answer(android.R.id.button1);
        took("login");
        // Both permissions were granted by the two logins, so the POST answers with an id.
        Facebook.executeApi(run.activity, "me/likes", null, Arrays.asList("user_likes", "publish_actions"), Facebook.HttpMethod.POST, null);
        assertTrue(events.remove(0).startsWith("api {\"id\":"));
        Facebook.logout();
        took("logout");
        assertFalse(Facebook.isLoggedIn());
    }

    @Test
    public void aGraphCallKeepsWhatIsPostedAndNeedsASessionWithItsPermissions() throws Exception {
        JSONObject cargo = new JSONObject("{c: 1}");
        Facebook.executeApi(run.activity, "me/feed", new Bundle(), null, Facebook.HttpMethod.GET, cargo);
        // Without a session the call fails at once with the cargo passed back.
        took("apiFail Not logged in to Facebook {\"c\":1}");
        Facebook.loginForRead(run.activity, Arrays.asList("read_stream"));
        answer(android.R.id.button1);
        Bundle post = new Bundle();
        post.putString("message", "Found a gem");
        Facebook.executeApi(run.activity, "me/feed", post, Arrays.asList("publish_actions"), Facebook.HttpMethod.POST, cargo);
        // The "login" comes from the read login; the POST then asks for publish_actions, which
        // that session lacks, so it fails naming the missing permission.
        took("login", "apiFail Permissions not granted: [publish_actions] {\"c\":1}");
        Facebook.executeApi(run.activity, "me/feed", post, null, Facebook.HttpMethod.POST, cargo);
        // The event reads "api", then the response JSON, then the cargo, so the second
        // space-separated part is the response holding the new post's id.
        String id = new JSONObject(events.get(0).split(" ")[1]).getString("id");
        events.clear();
        Facebook.executeApi(run.activity, "me/feed", null, null, Facebook.HttpMethod.GET, cargo);
        // A GET of the feed lists the post just made with its message.
        took("api {\"data\":[{\"id\":\"" + id + "\",\"message\":\"Found a gem\"}]} {\"c\":1}");
        Facebook.executeApi(run.activity, id, null, null, Facebook.HttpMethod.DELETE, null);
        Facebook.executeApi(run.activity, id, null, null, Facebook.HttpMethod.GET, null);
        // DELETE answers success, and a GET of the deleted id then fails with an unknown path;
        // both calls pass no cargo, so each ends in null.
        took("api {\"success\":true} null", "apiFail com.facebook.FacebookException: Unknown path " + id + " null");
    }

    @Test
    public void aDialogAnswersWithWhatItWasGivenOrIsCancelled() throws Exception {
        Bundle params = new Bundle();
        params.putString("name", "Monster Gem Island");
        // An accepted dialog answers with the name it was given plus cargo d:1; a cancelled one
        // reports only its cargo d:2.
        Facebook.showDialog(run.activity, "feed", params, new JSONObject("{d: 1}"));
        answer(android.R.id.button1);
        Facebook.showDialog(run.activity, "feed", params, new JSONObject("{d: 2}"));
        answer(android.R.id.button2);
        took("dialog Monster Gem Island {\"d\":1}", "dialogCancel {\"d\":2}");
    }
}
