/*
 * Robolectric tests of the start flow, run against a server that is started once for the class.
 * Each test launches the splash through AppDriver and lets it run for a while. On a first run the
 * licence page appears, and licenceShown waits until the driver's screen text shows a web view.
 * The accept path checks the saved licence flag, then the trial dialog, and then that HomeActivity
 * is started next. The decline path swaps in a SecurityManager that records the status of
 * System.exit. The offline path clears the active network before the splash checks it.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.helpers.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash leads to the licence on a first run, and its accept, decline and offline branches. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Runs once before all tests here; the licence page's text is expected to come from this
     * server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Shared precondition for the accept and decline tests; it returns the splash so callers can
     * read its screen and its next started intent.
     */
    private static Activity licenceShown() throws Exception {
        Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        AppDriver.waitFor("the licence page", () -> AppDriver.screen(splash).contains("<web"), 20000);
        return splash;
    }

    @Test
    public void firstRunShowsTheServersLicenceAndAcceptGoesHome() throws Exception {
        Activity splash = licenceShown();
        assertTrue(AppDriver.screen(splash).contains("This software and its content are licensed, not sold"));

        // The licence dialog's own accept button is clicked, and idling lets its handler save the
        // flag and show the next dialog.
        AppDriver.shownDialog().findViewById(R.id.btn_accept).performClick();
        AppDriver.idle(200);
        assertTrue(AppPreferences.getEulaShown());
        // The cast fails the test if the dialog now shown is not an AlertDialog.
        AlertDialog tryFirst = (AlertDialog) AppDriver.shownDialog();
        assertTrue(AppDriver.screen(splash).contains("Try-Before-you-Buy"));
        tryFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);

        // Accepting the trial dialog must have started HomeActivity; the intent is read from the
        // splash's shadow rather than from a real launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declineAsksToAcceptAndNoClosesTheApp() throws Exception {
        Activity splash = licenceShown();
        AppDriver.shownDialog().findViewById(R.id.btn_decline).performClick();
        AppDriver.idle(200);
        AlertDialog ask = (AlertDialog) AppDriver.shownDialog();
        assertEquals("Please accept License Agreement.", AppDriver.message(ask));

        // The current manager is kept so the finally block can put it back for later tests.
        SecurityManager previous = System.getSecurityManager();
        // A one-element array lets the anonymous manager write the status; -1 stays if exit is
        // never called.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Doing nothing here allows every other permission check, so only exit is intercepted.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            // Recording the status and then throwing stops the JVM from exiting while still
            // proving exit was asked for.
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        // The SecurityException from checkExit may surface through the click or the idle, and it
        // is swallowed here as expected.
        try {
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppDriver.idle(200);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        // Exit was called with status 0 by the "No" button.
        assertEquals(0, exitStatus[0]);
        // Declining leaves the licence flag unset, so the next start would show the licence again.
        assertFalse(AppPreferences.getEulaShown());
    }

    @Test
    public void offlineTheSplashAsksToConnectAndCloses() throws Exception {
        Activity splash = AppDriver.launch();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared after launch but before the idle, so the splash's connectivity
        // check finds no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.idle(1500);
        AlertDialog error = (AlertDialog) AppDriver.shownDialog();
        assertEquals("Please check your internet connection and launch app again!", AppDriver.message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        // Pressing OK on the error finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
