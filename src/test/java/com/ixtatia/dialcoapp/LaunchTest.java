/*
 * Starts MainActivity through its launcher intent and checks where the user lands. Without a
 * stored account it is sign-in; with one, the user is signed in again, the remembered fragment
 * reopens and the sync job is scheduled. The version tests copy the server's seed file with one
 * value edited, point seedFile() at the copy and restart the server, so the sign-in screen meets a
 * newer or no-longer-supported version and shows the matching dialog.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.LoginFragment;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.RelativesFragment;
import com.ixtatia.dialcoapp.core.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher start, the stored sign-in, the version check. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    /**
     * Returned by seedFile(); signInWithSeed replaces it with the path of an edited copy before
     * restarting the server.
     */
    private String seed = "stubs/seed.json";

    @Override
    protected String seedFile() {
        return seed;
    }

    /**
     * The same intent Android sends for a launcher icon, bound to MainActivity.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void aUserWithoutAccountLandsOnSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // Without an account MainActivity finishes itself, so waiting for that shows it handed
        // over to sign-in instead of showing its own screen.
        waitUntil("MainActivity to send the user to sign-in", main::isFinishing);
        LoginActivity login = follow(LoginActivity.class);
        fragment(login, LoginFragment.class);
        assertTrue(login.findViewById(R.id.login_btnLogin).isShown());
    }

    @Test
    public void aStoredAccountIsSignedInAgainAndTheLastScreenReopens() {
        // The stored fragment name is what MainActivity must reopen after signing the stored
        // account in again.
        signedIn().setLastFragment(RelativesFragment.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();

        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job carries the sync id, which shows the launch scheduled
        // synchronisation.
        assertEquals(Util.SYNC_JOB_ID, jobs.getAllPendingJobs().get(0).getId());
        assertTrue(Util.isJobServiceOn(main));
        fragment(main, RelativesFragment.class);
        waitUntil("the relatives list", () -> textOf(main.findViewById(R.id.relatives_list)).contains("Léa Martin"));
    }

    @Test
    public void aNewerVersionIsAnnounced() throws Exception {
        // Only the current version is raised, to 175, so the dialog is an announcement and the
        // sign-in fragment is still shown once it is accepted.
        LoginActivity login = signInWithSeed("\"current\": 174", "\"current\": 175");
        answer("Une nouvelle version", DialogInterface.BUTTON_POSITIVE);
        fragment(login, LoginFragment.class);
    }

    @Test
    public void anUnsupportedVersionOpensTheUpdatePage() throws Exception {
        // The minimum is raised from 170 to 175, above the seed's former current value 174, so
        // accepting the dialog opens the update page in a VIEW intent instead.
        LoginActivity login = signInWithSeed("\"current\": 174, \"minimum\": 170", "\"current\": 180, \"minimum\": 175");
        answer("plus prise en charge", DialogInterface.BUTTON_POSITIVE);
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse("https://server.example/app"), update.getData());
    }

    /** Restarts the server with its seed changed, and opens the sign-in activity. */
    private LoginActivity signInWithSeed(String from, String to) throws Exception {
        // The assertion stops the test if the seed no longer holds the text being replaced, rather
        // than letting it run against unchanged data.
        String text = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8");
        assertTrue(text.contains(from));
        // The edit goes into a temp file, so stubs/seed.json stays as it was for the other tests.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, text.replace(from, to).getBytes("UTF-8"));
        seed = file.toString();
        // The restart makes the server load the file that seedFile() now returns.
        stopServer();
        startServer();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
