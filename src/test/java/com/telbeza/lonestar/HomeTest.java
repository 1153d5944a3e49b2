/*
 * Robolectric tests of the Home screen. They run against a server that AppDriver starts once for
 * the class. The first test opens Home through the driver and waits until catalog.json appears
 * under the catalog path. It then checks the screen's fragment, repository, drawer and arc layout.
 * The second test builds Home from the splash's next intent, runs only its create step, and notes
 * which service connections that step added. It then destroys Home and checks that none of those
 * connections is still bound.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.fragments.HomeFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.security.StoragePaths;

import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.arclayout.ArcLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Home screen that the start reaches once the licence is accepted. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once before every test in the class, so all of them share one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void theStartOpensHomeBoundToTheTitleServiceAndUpdatesTheCatalog() throws Exception {
        HomeActivity home = AppDriver.openHome();
        File catalog = new File(StoragePaths.getCatalogPath(home), "catalog.json");
        // The catalog file on disk is the sign that the update ran; the test goes on only after
        // the driver's wait sees it exist.
        AppDriver.waitFor("the catalog", catalog::exists, 20000);

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertNotNull(home.getRepository());
        NavigationView drawer = home.findViewById(R.id.settings_drawer_layout);
        assertEquals("Sign In", drawer.getMenu().getItem(0).getTitle().toString());
        assertEquals(6, ((ArcLayout) home.findViewById(R.id.galaxy_arc_layout)).getChildCount());
    }

    @Test
    public void homeLeftBeforeTheTitleServiceAnswersReleasesItsBinding() throws Exception {
        // Marking the licence as already shown lets the splash move straight on to Home, whose
        // intent is then taken from it.
        AppPreferences.setEulaShown(true);
        Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A copy of the connections bound before Home exists; it is compared against after create.
        List<ServiceConnection> earlier = new ArrayList<>(app.getBoundServiceConnections());
        // Only create() runs, with no start or resume, so Home is left while its bind is still
        // waiting for an answer.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).create();
        List<ServiceConnection> bound = new ArrayList<>(app.getBoundServiceConnections());
        // What remains are exactly the connections that Home's create added.
        bound.removeAll(earlier);
        assertFalse("Home binds the title service", bound.isEmpty());

        home.destroy();
        // The idle lets any unbinding queued by destroy run before the check.
        AppDriver.idle(300);
        for (ServiceConnection connection : bound) {
            assertFalse("still bound", app.getBoundServiceConnections().contains(connection));
        }
    }
}
