/*
 * Checks how the app gets its title: the first-start download through Android's DownloadManager,
 * unpacking into the sample folder, the choice of edition from purchase receipts, downloading
 * again when the edition is newer or the zip is broken, reporting a failed download, and the path
 * handling of the zip extractor. Downloads are observed through Robolectric's
 * ShadowDownloadManager, mainly its request count and its requests' URIs and status. The app's
 * progress is read from the current download entity in AppPreferences. One server is started
 * before the tests of the class.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Context;

import com.telbeza.lonestar.download.SkyscapeDownloadManager;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.service.security.ZipExtractor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.List;

/** The title: downloaded on the first start, unpacked, and shown on the Home screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void theFirstStartDownloadsTheSampleAndHomeShowsIt() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        assertTrue(new File(home.getFilesDir(), "sample/hlthassm.ed20s/meta/indexlist.json").exists());
        // visibleTexts collects the texts shown in Home's fragment container, and the list is
        // printed if the check fails.
        List<String> shown = AppDriver.visibleTexts(home.findViewById(R.id.fragment_container));
        assertTrue(shown.toString(), shown.contains("Health Assessment Reference") && shown.contains("Contents"));
        Bitmap cover = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_title_logo)).getDrawable()).getBitmap();
        assertTrue("the cover is the poster, not the 1x1 default logo", cover.getWidth() > 1);
    }

    private static ShadowDownloadManager downloads() {
        // Each call fetches the application's DownloadManager and its shadow; the requests made
        // during a test stay recorded there, indexed from 0.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String downloadedEdition(int request) {
        String uri = shadowOf(downloads().getRequest(request)).getUri().toString();
        // Keeps the last path segment of the request's URI, for example hlthassm.ed20s.zip from a
        // URI ending in /hlthassm.ed20s.zip.
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    @Test
    public void aZipDownloadedButNotUnpackedWhenTheAppClosedIsUnpackedOnTheNextStartUnderItsDownload() throws Exception {
        AppDriver.homeWithTitle();
        // A second downloader, separate from Home's, starts a download and records 50 progress
        // before completeDownloads marks it done. That leaves the zip sitting in the external
        // files directory.
        SkyscapeDownloadManager downloader = new SkyscapeDownloadManager();
        downloader.startDownload();
        downloader.updateDownloadProgress(50);
        AppDriver.completeDownloads(); // and the app closed before it saw the download end
        // The id is read after completion, so the check below can show that the next start
        // unpacked under this same download rather than starting another.
        long download = AppPreferences.getCurrentDownloadEntity().getDownloadId();
        File zip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "hlthassm.ed20s.zip");
        assertTrue(zip.exists());
        AppDriver.openHome();
        // The zip being removed is taken as the sign that unpacking has finished.
        AppDriver.waitFor("the zip unpacked", () -> !zip.exists(), 20000);
        assertEquals(download, AppPreferences.getCurrentDownloadEntity().getDownloadId());
    }

    @Test
    public void aStorageRequestCutShortLeavesHomeOpen() throws Exception {
        HomeActivity home = AppDriver.openHome();
        AppDriver.idle(500);
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.onRequestPermissionsResult(1, new String[0], new int[0]); // what the system answers a request that was interrupted
        // After the empty answer, Home must stay open; the short idle gives any finish it might do
        // time to happen.
        AppDriver.idle(300);
        assertFalse(home.isFinishing());
    }

    @Test
    public void theEditionIsTheSampleWithoutAccessAndTheReceiptsEditionWithOne() throws Exception {
        Title title = new Title();
        title.setSample("ed20s");
        title.setCurrentEdition("ed20");
        // The title names ed20s as its sample and ed20 as its current edition.
        AppPreferences.setCurrentDownloadEntity(new DownloadEntity(0, title, 4));
        new SkyscapeDownloadManager().startTitleDownload();
        // With no receipt yet, the first request must be for the sample's zip.
        AppDriver.waitFor("the sample's download", () -> downloads().getRequestCount() == 1, 20000);
        assertEquals("hlthassm.ed20s.zip", downloadedEdition(0));
        // getBookPath for the anonymous user with false resolves to files/sample, the folder the
        // sample unpacks into.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sample").getPath(),
                StoragePaths.getBookPath(RuntimeEnvironment.getApplication(), "anonymous", false));

        // A receipt for the full edition's product, saved under files/anonymous/Receipts, has to
        // make the next start request hlthassm.ed20.zip as request 1.
        File receipts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "anonymous/Receipts");
        receipts.mkdirs();
        Files.write(new File(receipts, "com.telbeza.hlthassm.ed20.txt").toPath(),
                "{\"productId\":\"com.telbeza.hlthassm.ed20\",\"purchaseState\":0}".getBytes(StandardCharsets.UTF_8));
        new SkyscapeDownloadManager().startTitleDownload();
        AppDriver.waitFor("the full edition's download", () -> downloads().getRequestCount() == 2, 20000);
        assertEquals("hlthassm.ed20.zip", downloadedEdition(1));
    }

    @Test
    public void aLaterStartDownloadsAgainOnlyWhenTheServersEditionIsNewer() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        // The installed edition matches the server's, so this start must not add a request. The
        // 3-second idle gives it time to have done so if it were going to.
        home.downloadController.startTitleDownload();
        AppDriver.idle(3000);
        assertEquals(1, downloads().getRequestCount());

        // The sample's local manifest is replaced with the text 1, and the test then requires the
        // next start to make a second request.
        Files.write(new File(home.getFilesDir(), "sample/hlthassm.ed20s.manifest").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        home.downloadController.startTitleDownload();
        AppDriver.waitFor("a new download", () -> downloads().getRequestCount() == 2, 20000);
    }

    @Test
    public void aZipThatDoesNotUnpackIsDownloadedAgainOnTheNextStart() throws Exception {
        HomeActivity home = AppDriver.openHome();
        AppDriver.startTitleDownload(home);
        // the download manager reports done a zip cut short in the middle of a file
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        // The request's destination is the file the app will unpack, so the broken zip is written
        // there.
        File file = new File(request.getDestination().getPath());
        byte[] image = new byte[8192];
        // Seeding with 1 gives the same 8192 random bytes on every run.
        new java.util.Random(1).nextBytes(image);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("hlthassm.ed20s/logo/PosterImage.png"));
            out.write(image);
        }
        try (java.io.RandomAccessFile cut = new java.io.RandomAccessFile(file, "rw")) {
            // Halving the length cuts the zip in the middle of its only entry, which also removes
            // the central directory at the end of the file.
            cut.setLength(file.length() / 2);
        }
        // The sizes match the cut file and the status is set to successful, so the app sees a
        // finished download.
        request.setTotalSize(file.length());
        request.setBytesSoFar(file.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The wait ends when the current entity's status reaches 2, after the unpacking has
        // failed.
        AppDriver.waitFor("the unpacking to fail", () -> AppPreferences.getCurrentDownloadEntity().getStatus() == 2, 20000);

        // The next start has to request the zip again instead of keeping the broken one.
        home.downloadController.startTitleDownload();
        AppDriver.waitFor("a new download", () -> downloads().getRequestCount() == 2, 20000);
    }

    @Test
    public void aFailedDownloadIsReportedOnceAndNoLongerPolled() throws Exception {
        HomeActivity home = AppDriver.openHome();
        AppDriver.startTitleDownload(home);
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // Counts the CANCELLED broadcasts the application has sent so far; it is evaluated again
        // on each call.
        java.util.function.LongSupplier cancelled = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.telbeza.lonestar.action.CANCELLED".equals(intent.getAction())).count();
        AppDriver.waitFor("the failure", () -> cancelled.getAsLong() > 0, 20000);
        // One more second of looper time would let any further polling send another CANCELLED, so
        // a count of 1 shows the failure was reported once and the polling stopped.
        AppDriver.idle(1000);
        assertEquals(1, cancelled.getAsLong());
        assertEquals(home.getString(R.string.download_failed_msg), AppDriver.message(AppDriver.shownDialog()));
    }

    @Test
    public void theZipUnpacksWithItsFolderAtTheRootAndNoEntryClimbsOut() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "title.zip");
        // Builds a zip with one entry under the edition folder and one whose name begins with ../,
        // which would resolve to files/escaped.txt, beside sample.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("hlthassm.ed20s/meta/indexlist.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File dest = new File(dir, "sample");
        // unzip must still report success, and the escaping entry must not be written into dir.
        assertTrue(ZipExtractor.unzip(RuntimeEnvironment.getApplication(), zip.getPath(), dest.getPath()));
        assertTrue(new File(dest, "hlthassm.ed20s/meta/indexlist.json").isFile());
        assertFalse(new File(dir, "escaped.txt").exists());
    }
}
