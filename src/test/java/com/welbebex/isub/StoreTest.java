/*
 * Drives the store screen end to end under Robolectric. Each test opens the home screen, taps its
 * store entry and builds StoreSub from the intent that tap started, so the store gets what the app
 * passes it. Rows are read by forcing a layout on each RecyclerView, and items are opened by
 * clicking a laid-out child. The item dialog is then inspected through StoreSub's static views.
 * Downloads are finished by hand: the test writes the requested file, marks the request
 * successful, sends the completion broadcast and pumps the main looper until the dialog settles.
 * Billing state lives in BillingClient's static lists, which all tests share.
 */
package com.welbebex.isub;

import static com.welbebex.isub.TTSTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The store: rows, item details, free downloads by kind, paid items behind billing, order. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The application from Robolectric's runtime, used for permissions, system services, shared
     * preferences and string lookups.
     */
    private Application app;
    private StoreSub store;

    @Before
    public void open() {
        // BillingClient's owned and acknowledged lists are static. A purchase added by one test
        // would unlock items in the next unless both lists are emptied before and after each test.
        BillingClient.ownedSkus.clear();
        BillingClient.acknowledgedSkus.clear();
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, as a user accepting the prompt would
        // grant them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The store is reached the way a user reaches it, by its label on the home screen. The
        // activity is then built from the intent that click queued, not from a fresh one.
        byText(main.getWindow().getDecorView(), main.getString(R.string.l_store)).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        store = Robolectric.buildActivity(StoreSub.class, started).setup().get();
        // Main-looper work posted during StoreSub's setup runs here, before any test reads the
        // rows.
        idle();
    }

    @After
    public void clear() {
        BillingClient.ownedSkus.clear();
        BillingClient.acknowledgedSkus.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so getChildCount
     * would be 0 without these two calls. The 1080 by 1000 box bounds how many items get a child
     * view.
     */
    private RecyclerView row(int id) {
        RecyclerView r = store.findViewById(id);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1000);
        return r;
    }

    /**
     * Child index i matches adapter position i only while the row is unscrolled, which holds
     * because nothing here scrolls.
     */
    private String titleAt(RecyclerView r, int i) {
        return ((TextView) r.getChildAt(i).findViewById(R.id.stitem_title)).getText().toString();
    }

    /**
     * Clicking a laid-out child opens the item dialog. Idling lets posted work finish before the
     * check that the dialog is showing.
     */
    private void tap(int rowId, int i) {
        row(rowId).getChildAt(i).performClick();
        idle();
        assertTrue(StoreSub.showitem.isShowing());
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void browseRowsExpandHelpAndLeave() {
        RecyclerView bos = row(R.id.rycBos), sub = row(R.id.rycSub), pl = row(R.id.rycPl), noise = row(R.id.rycNoise);
        // The booster row holds exactly one item and the noise row two. The booster tile shows its
        // colour as a ColorDrawable background.
        assertEquals(1, bos.getChildCount());
        assertEquals("Morning Booster", titleAt(bos, 0));
        assertEquals(0xFF3F51B5, ((ColorDrawable) bos.getChildAt(0).findViewById(R.id.stitem_img).getBackground()).getColor());
        assertEquals("Deep Focus", titleAt(sub, 0));
        assertEquals("Inner Calm", titleAt(sub, 1));
        assertEquals("Night Pack", titleAt(pl, 0));
        assertEquals(2, noise.getChildCount());

        // Each "All" opens its own category as a grid; back returns to the rows.
        int[] all = {R.id.all1, R.id.all2, R.id.all3, R.id.all4};
        // cat and first run in step with all. Index k pairs each All button with the title it sets
        // and the first item its grid shows; for example, k = 3 is Noise, starting with Rain
        // Noise.
        String[] cat = {"Booster", "Subliminal", "Playlist", "Noise"}, first = {"Morning Booster", "Deep Focus", "Night Pack", "Rain Noise"};
        for (int k = 0; k < 4; k++) {
            store.findViewById(all[k]).performClick();
            idle();
            assertEquals(cat[k], ((TextView) store.findViewById(R.id.maintitle)).getText().toString());
            RecyclerView grid = row(R.id.rycexpand);
            assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
            assertEquals(first[k], titleAt(grid, 0));
            store.findViewById(R.id.back).performClick();
            idle();
            // A fresh layout of the booster row after back checks that the rows came back, not
            // just that the grid went away.
            assertEquals("Morning Booster", titleAt(row(R.id.rycBos), 0));
        }

        // The help dialog is a field of the store instance while its close button is static, so
        // both are read only after the click has built them.
        store.findViewById(R.id.quest).performClick();
        assertTrue(store.questDialog.isShowing());
        StoreSub.closeQuest.performClick();
        assertFalse(store.questDialog.isShowing());
        // The second back button leaves the store entirely, so the activity is finishing rather
        // than switching views.
        store.findViewById(R.id.backkk).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void detailsShowMakerBenefitYoutubeOrNotAvailable() {
        // The first booster is free and has a channel link, so both the download and link buttons
        // show.
        tap(R.id.rycBos, 0);
        assertEquals("Morning Booster", StoreSub.title.getText().toString());
        assertEquals("Artist One", StoreSub.nameMaker.getText().toString());
        assertEquals("A short booster to play before a sub.", StoreSub.bene.getText().toString());
        assertTrue(shown(StoreSub.download));
        StoreSub.youtube.performClick();
        // The link opens as a plain ACTION_VIEW intent, caught here as the store's next started
        // activity.
        Intent web = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.youtube.com/c/examplechannel", web.getDataString());
        StoreSub.close.performClick();
        assertFalse(StoreSub.showitem.isShowing());

        // The second noise item has no file, so the not-available label replaces both the download
        // and link buttons.
        tap(R.id.rycNoise, 1);
        assertEquals("Ocean Noise", StoreSub.title.getText().toString());
        assertTrue(shown(StoreSub.notAv));
        assertFalse(shown(StoreSub.download));
        assertFalse(shown(StoreSub.youtube));
    }

    /** Taps download, plays the device finishing the request (writes the file, broadcasts), waits for the item; returns the request. */
    private DownloadManager.Request fetch(int rowId, int i, boolean zip) throws Exception {
        // downloadID is read after the click, so it is the id of the request that this click
        // enqueued.
        tap(rowId, i);
        StoreSub.download.performClick();
        idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = store.downloadID;
        DownloadManager.Request req = shadowOf(dm).getRequest(id);
        assertNotNull(req);
        // The request's destination is where the device would save the file. Its parent folder is
        // created first so the write can succeed.
        File dest = file(req);
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            if (!zip) {
                out.write(new byte[]{1, 2, 3});
            } else {
                ZipOutputStream z = new ZipOutputStream(out);
                String dir = StoreSub.titleHolder + "/";
                z.putNextEntry(new ZipEntry(dir));
                for (String s : new String[]{"one.mp3", "two.mp3"}) {
                    z.putNextEntry(new ZipEntry(dir + s));
                    z.write(new byte[]{4, 5});
                }
                z.finish();
            }
        }
        // The request is marked successful before the broadcast, so a status query made on receipt
        // sees the finished state. The loop after the broadcast idles every 20 ms, for at most 10
        // s, until close is enabled again.
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A playlist is unzipped off the main thread, which then posts the dialog's update back.
        for (long end = System.currentTimeMillis() + 10000; !StoreSub.close.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        return req;
    }

    /**
     * Wraps fetch for downloads that must succeed. The dialog must show the downloaded mark
     * instead of the download button, and it is closed so the next tap opens a fresh dialog.
     */
    private DownloadManager.Request download(int rowId, int i, boolean zip) throws Exception {
        DownloadManager.Request req = fetch(rowId, i, zip);
        assertTrue(shown(StoreSub.downloaded));
        assertFalse(shown(StoreSub.download));
        StoreSub.close.performClick();
        return req;
    }

    /** Whether the list saved under key holds an entry with this name and path. */
    private static boolean saved(SharedPreferences p, String key, String name, String path) {
        // This is a substring match on the stored JSON, so the entry must serialise exactly as the
        // stored one does, field order and escaping included.
        return p.getString(key, "").contains(new com.google.gson.Gson().toJson(new Item(name, path)));
    }

    private static File file(DownloadManager.Request req) {
        // Reads the destination URI the request was given, as a file path.
        return new File(shadowOf(req).getDestination().getPath());
    }

    @Test
    public void freeDownloadsLandInTheirLists() throws Exception {
        // saveFileList is the preference file whose keys blist, my sub list and a list the checks
        // below read for booster, sub and playlist downloads.
        SharedPreferences p = app.getSharedPreferences("saveFileList", Context.MODE_PRIVATE);
        DownloadManager.Request b = download(R.id.rycBos, 0, false);
        // The request URL ends in morning_booster.mp3, while the saved file takes the display
        // title: Morning Booster.mp3.
        assertEquals("http://localhost/store/morning_booster.mp3", shadowOf(b).getUri().toString());
        assertTrue(saved(p, "blist", "Morning Booster", file(b).getPath()));
        assertEquals("Morning Booster.mp3", file(b).getName());

        // A list stored before the download must survive it: the new sub is added to the saved
        // JSON array, not written in its place.
        p.edit().putString("my sub list", "[{\"name\":\"Old Sub\",\"path\":\"/old.mp3\"}]").commit();
        File s = file(download(R.id.rycSub, 0, false));
        assertTrue(saved(p, "my sub list", "Deep Focus", s.getPath()));
        assertTrue(saved(p, "my sub list", "Old Sub", "/old.mp3"));

        // For a playlist, the zip is gone after unpacking and its songs sit in a folder named
        // after the title beside it. That folder path, with a trailing slash, is saved and added
        // to MainActivity.aList.
        File z = file(download(R.id.rycPl, 0, true));
        assertEquals("Night Pack.zip", z.getName());
        assertFalse(z.exists());
        String folder = z.getParent() + "/Night Pack/";
        assertTrue(new File(folder, "one.mp3").exists());
        assertTrue(saved(p, "a list", "Night Pack", folder));
        Item last = MainActivity.aList.get(MainActivity.aList.size() - 1);
        assertEquals(folder, last.getPath());
        // The music player opens the playlist's songs from its name+path key.
        Musicplayer.minipos = MainActivity.aList.size() - 1;
        // Musicplayer picks its playlist through the static minipos. It is pointed at the new
        // entry for loadData, then put back to 0 so later code starts from the first playlist.
        Musicplayer.loadData();
        Musicplayer.minipos = 0;
        assertEquals(2, Musicplayer.sub.size());
        // Song order in the folder is not fixed, so two.mp3 is looked up at whichever index is not
        // named one.
        assertEquals(folder + "two.mp3", Musicplayer.sub.get(Musicplayer.sub.get(0).getName().equals("one") ? 1 : 0).getPath());
    }

    @Test
    public void failedUnzipLetsTheUserOut() throws Exception {
        // A file already stands where the playlist's folder goes, so its songs can't be written.
        File clash = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Night Pack");
        // An empty file named Night Pack in Downloads makes the unzip's folder impossible to
        // create.
        new FileOutputStream(clash).close();
        fetch(R.id.rycPl, 0, true);
        // After the failure the user sees dialog49, the dialog can be closed and cancelled again,
        // and nothing is saved under the playlist key.
        assertEquals(app.getString(R.string.dialog49), ShadowToast.getTextOfLatestToast());
        assertTrue(StoreSub.close.isEnabled());
        assertTrue(shadowOf(StoreSub.showitem).isCancelable());
        assertFalse(app.getSharedPreferences("saveFileList", Context.MODE_PRIVATE).getString("a list", "").contains("Night Pack"));
    }

    @Test
    public void paidItemStaysLockedUntilBought() {
        // The second sub is paid, so its price shows on the buy button and download stays hidden.
        tap(R.id.rycSub, 1);
        assertTrue(shown(StoreSub.buy));
        assertEquals("$1.99", StoreSub.buy.getText().toString());
        assertFalse(shown(StoreSub.download));
        // With no owned SKU the purchase does not go through: dialog44 is toasted, download stays
        // hidden and nothing is acknowledged.
        StoreSub.buy.performClick();
        idle();
        assertEquals(app.getString(R.string.dialog44), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(StoreSub.download));
        assertTrue(BillingClient.acknowledgedSkus.isEmpty());
    }

    @Test
    public void boughtItemIsAcknowledgedAndUnlocksDownload() {
        // Marking the SKU as owned before the tap lets the buy flow find a purchase, which the
        // store acknowledges before unlocking the download.
        BillingClient.ownedSkus.add("isub_inner_calm");
        tap(R.id.rycSub, 1);
        StoreSub.buy.performClick();
        idle();
        assertEquals("isub_inner_calm", BillingClient.acknowledgedSkus.get(0));
        assertFalse(shown(StoreSub.buy));
        assertTrue(shown(StoreSub.download));
        StoreSub.close.performClick();
        // Opening the item again checks that the unlock holds for a new dialog, not just the one
        // that was open.
        tap(R.id.rycSub, 1);
        assertFalse(shown(StoreSub.buy));
        assertTrue(shown(StoreSub.download));
    }

    @Test
    public void orderOpensTheOrderScreen() {
        View order = byText(store.getWindow().getDecorView(), "Order");
        order.performClick();
        Intent i = shadowOf(store).getNextStartedActivity();
        // order is the activity class of that name; built from the started intent, it must show
        // its heading.
        assertEquals(order.class.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(order.class, i).setup().get();
        assertNotNull(byText(a.getWindow().getDecorView(), "Order a sub made to measure"));
    }

}
