package com.telbeza.lonestar;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the launcher activity under Robolectric with the server stand-in,
 * lets the splash delay pass, and prints what the screen shows. With -Dstart.accept=true it accepts
 * the licence as a user would, goes on to the Home screen, allows storage access and lets the title
 * download (the run does the download manager's part), and prints the Home screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        Activity activity = AppDriver.launch();
        System.out.println(AppDriver.screen(activity));
        // Main-looper time for the splash delay to pass.
        AppDriver.idle(1500);
        // "<web" in the screen dump marks the licence page's WebView. The wait gives up after 20
        // seconds.
        AppDriver.waitFor("the licence page", () -> AppDriver.screen(activity).contains("<web"), 20000);
        System.out.println(AppDriver.screen(activity));
        // Set only by the system property being "true"; absent or any other value stops after the
        // licence page.
        if (Boolean.getBoolean("start.accept")) {
            Dialog licence = AppDriver.shownDialog();
            licence.findViewById(R.id.btn_accept).performClick();
            AppDriver.idle(200);
            ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle(200);
            // The activity the launcher started next must be Home, or the cast fails.
            HomeActivity home = (HomeActivity) AppDriver.follow(activity);
            AppDriver.idle(500);
            System.out.println(AppDriver.screen(home));
            // Runs the title download to its end, so the second dump shows Home afterwards.
            AppDriver.downloadTitle(home);
            System.out.println(AppDriver.screen(home));
        }
    }
}
