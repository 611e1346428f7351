/*
 * Drives the music player screen the way a user reaches it: MainActivity opens with a saved
 * default playlist of tracks a, b and c, its player button is pressed, and Musicplayer is built
 * from the intent that button started. Start intents that the screen sends to the service wait in
 * Robolectric's queue until feed delivers them, so service.player shows a request only after feed.
 * The service, Musicplayer, runningMP and effect keep static fields that outlive a test, so setUp
 * resets them first. The helpers tap rows, long-tap rows, end tracks and advance main-looper time
 * so that timers and animations run.
 */
package com.welbebex.isub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Musicplayer as MainActivity opens it, driving service; the media player is Robolectric's,
 * given media info for the test's files as a device would decode them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicplayerTest {
    Application app;
    /**
     * Built by the first feed and reused after that, so later intents reach the same instance; a
     * test sets it to null to make the next feed create a new service.
     */
    ServiceController<service> svc;
    /**
     * The intent that opened Musicplayer, kept so a test can build the screen again as a return to
     * it would.
     */
    Intent open;

    @Before
    public void setUp() {
        // Static players and codes would otherwise carry a previous test's playback into this one.
        service.player = service.booster = null;
        runningMP.handrun = 0;
        Musicplayer.loopcode = Musicplayer.singcode = null;
        Musicplayer.sub = null;
        Musicplayer.posit = Musicplayer.minipos = 0;
        effect.checkD = 0;
        // Both effect fields start at 50, the values every test here begins from.
        effect.l = effect.r = 50;
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens find storage access already given when they scan and
        // read tracks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A 60 s track in storage. */
    static File track(String name) throws Exception {
        // The file stays empty because Robolectric's player never decodes it; the media info
        // registered below is what gives it a length.
        File f = new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3");
        // mkdirs is needed the first time, when the Music folder does not exist yet; a later call
        // on the same name leaves the file as it is.
        f.getParentFile().mkdirs();
        f.createNewFile();
        // MediaInfo(60000, 0) means a duration of 60000 ms and no preparation delay; Robolectric's
        // player rejects a data source that has no registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new MediaInfo(60000, 0));
        return f;
    }

    static Item item(String name) throws Exception {
        return new Item(name, track(name).getPath());
    }

    static String json(Item... items) {
        // Tests compare saved preference text with this output character for character, so the
        // Item fields must serialise in the same order the app writes them.
        return new Gson().toJson(Arrays.asList(items));
    }

    /** Tracks a, b, c in storage and in the default playlist as the app saves it; the home screen
     * starts and scans storage, then its "My player" button opens the player. */
    Musicplayer open() throws Exception {
        // commit rather than apply, so the playlist is on disk before MainActivity reads it.
        app.getSharedPreferences("saveFileList", 0).edit().putString("Playlist mặc định", json(item("a"), item("b"), item("c"))).commit();
        // MainActivity scans storage on plain threads with default "Thread-N" names; the loop
        // waits up to 5 s for each one that is new since this snapshot, so MainActivity.song is
        // filled before the player opens. Threads of other classes, or threads that already
        // existed, are skipped.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getClass() == Thread.class && t.getName().startsWith("Thread-")) t.join(5000);
        }
        // The button's click handler is called directly, with no view.
        main.openPlaylist(null);
        open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Musicplayer.class, open).setup().get();
    }

    /** Hands the service the intent the app started last, as the system would. */
    service feed() {
        // Each call takes one intent off Robolectric's queue, so calls must match the starts the
        // code made.
        Intent i = shadowOf(app).getNextStartedService();
        if (svc == null) svc = Robolectric.buildService(service.class, i).create();
        // Every delivery goes through onStartCommand, with flags 0 and start id 0, even for the
        // intent that also created the service.
        svc.withIntent(i).startCommand(0, 0);
        // Lets the main-looper work posted while handling the command, such as screen updates, run
        // before the caller checks results.
        idle();
        return svc.get();
    }

    /** Taps a button of the service's notification; its broadcast goes to Receiver. */
    service notify(int id) {
        // The notification's RemoteViews are inflated into real views. A click sends their pending
        // broadcast, idle delivers it to Receiver, Receiver starts the service, and feed passes
        // that start on.
        View v = shadowOf(svc.get()).getLastForegroundNotification().contentView.apply(app, null);
        v.findViewById(id).performClick();
        idle();
        return feed();
    }

    static void idle() {
        // Runs only tasks that are already due; time does not move forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(int ms) {
        // Moves the main looper's clock forward by ms, running every delayed task that falls due
        // on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(ListView lv, int pos) {
        // A real row view from the adapter is passed in, and the row id equals its position.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    static void longTap(ListView lv, int pos) {
        // The listener is called directly with a null view, which works only because the handlers
        // under test do not touch the view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
    }

    static void complete() {
        // Fires the end-of-track callback at once instead of playing 60 s of audio.
        shadowOf(service.player).invokeCompletionListener();
    }

    static void assertPlaying(String name) throws Exception {
        assertTrue(service.player.isPlaying());
        // Checks what the player was actually given, not just the title shown on screen.
        assertEquals(DataSource.toDataSource(track(name).getPath()), shadowOf(service.player).getDataSource());
        assertEquals(name, Musicplayer.title.getText().toString());
    }

    @Test
    public void tapTrackPlaysWithControls() throws Exception {
        open();
        tap(Musicplayer.listView, 0);
        service s = feed();
        assertPlaying("a");
        View n = shadowOf(s).getLastForegroundNotification().contentView.apply(app, null);
        assertEquals("a", ((TextView) n.findViewById(R.id.titleNoti)).getText().toString());
        Musicplayer.play.performClick();
        feed();
        assertFalse(service.player.isPlaying());
        Musicplayer.play.performClick();
        feed();
        assertPlaying("a");
        Musicplayer.volumeBar.setProgress(40);
        // The bar's 0 to 100 progress is stored as a fraction: 40 becomes 0.4 under "vol".
        assertEquals(0.4f, app.getSharedPreferences("URI", 0).getFloat("vol", 1), 0.001);
        // back on the first track wraps round to the last one, c; next on c wraps to a.
        Musicplayer.back.performClick();
        feed();
        assertPlaying("c");
        Musicplayer.next.performClick();
        feed();
        assertPlaying("a");
        // The volume chosen earlier is applied to the player created for the new track.
        assertEquals(0.4f, shadowOf(service.player).getLeftVolume(), 0.001);
        // With single and loop both on, looping is left to the player itself.
        Musicplayer.single.performClick();
        Musicplayer.loop.performClick();
        assertTrue(service.player.isLooping());
        // After 2.5 s the progress label shows whole seconds, 00:02, and the duration label and
        // seek bar take the 60000 ms length.
        idle(2500);
        assertEquals("00:02", Musicplayer.prog.getText().toString());
        assertEquals("01:00", Musicplayer.du.getText().toString());
        assertEquals(60000, Musicplayer.seekBar.getMax());
    }

    @Test
    public void notificationControlsGoThroughReceiver() throws Exception {
        open();
        tap(Musicplayer.listView, 0);
        feed();
        // Each notify goes button, broadcast, Receiver, then the service.
        notify(R.id.playNoti);
        assertFalse(service.player.isPlaying());
        notify(R.id.playNoti);
        assertPlaying("a");
        notify(R.id.nextNoti);
        assertPlaying("b");
        // From b, the first back reaches a and the second wraps round to c.
        notify(R.id.backNoti);
        notify(R.id.backNoti);
        assertPlaying("c");
        // The delete button makes the service stop itself; only the destroy that follows clears
        // service.player and runningMP.
        assertTrue(shadowOf(notify(R.id.delNoti)).isStoppedBySelf());
        svc.destroy();
        assertNull(service.player);
        assertFalse(runningMP.isRunning());
    }

    @Test
    public void trackEndFollowsLoopAndSingle() throws Exception {
        open();
        // Starts on the last track, c, so the first end tests what happens at the end of the list.
        tap(Musicplayer.listView, 2);
        feed();
        // With loop off, the end of the last track stops playback.
        complete();
        assertFalse(service.player.isPlaying());
        // With loop on, the end of c wraps round to a, and the end of a moves on to b.
        Musicplayer.loop.performClick();
        complete();
        assertPlaying("a");
        complete();
        assertPlaying("b");
        // single repeats b; once loop is turned off, single alone stops at the end of the track.
        Musicplayer.single.performClick();
        complete();
        assertPlaying("b");
        Musicplayer.loop.performClick();
        complete();
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void playlistsTakeTracksFromStorageAndMySubs() throws Exception {
        Musicplayer mp = open();
        // A sub file in the app's data directory, listed under "my sub list" the way the app
        // stores its own subs.
        File mine = new File(MainActivity.dataDir, "mine.isub");
        mine.createNewFile();
        MainActivity.edito.putString("my sub list", json(new Item("mine", mine.getPath()))).apply();

        mp.findViewById(R.id.br_str).performClick();
        assertEquals(View.VISIBLE, Musicplayer.listStorage.getVisibility());
        ArrayList<String> names = new ArrayList<>();
        for (Item i : MainActivity.song) names.add(i.getName());
        assertTrue(names.containsAll(Arrays.asList("a", "b", "c")));
        assertEquals(names.size(), Musicplayer.listStorage.getAdapter().getCount());
        // Tapping a storage row adds that track to the current playlist even if it is already
        // there, which produces the second b below.
        tap(Musicplayer.listStorage, names.indexOf("b"));
        mp.findViewById(R.id.br_pl).performClick();
        // The tap adds the sub to the playlist, and the long tap deletes both its file and its
        // list entry. The playlist keeps its copy, so "mine" is still in the saved list.
        tap(Musicplayer.listMySub, 0);
        longTap(Musicplayer.listMySub, 0);
        assertFalse(mine.exists());
        assertEquals("[]", MainActivity.sharedPreference.getString("my sub list", null));
        // Removes a; the saved order is then b, c, the added b, then mine.
        longTap(Musicplayer.listView, 0);
        String saved = json(item("b"), item("c"), item("b"), new Item("mine", mine.getPath()));
        assertEquals(saved, MainActivity.sharedPreference.getString("Playlist mặc định", null));

        mp.findViewById(R.id.br_plpl).performClick();
        // The new playlist is added after the default one, at index 1.
        Musicplayer.downadd.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.name)).setText("Chill");
        d.findViewById(R.id.ok).performClick();
        assertEquals("Chill", MainActivity.aList.get(1).getName());
        // Switching to the new, empty playlist and back to index 0 reloads the default one from
        // preferences, equal to the saved text.
        tap(Musicplayer.listPlayist, 1);
        assertEquals(0, Musicplayer.listView.getAdapter().getCount());
        tap(Musicplayer.listPlayist, 0);
        assertEquals(saved, new Gson().toJson(Musicplayer.sub));
    }

    @Test
    public void removingTracksAndPlaylists() throws Exception {
        // Playlist names live in "a list"; each playlist's tracks are stored under its name joined
        // to its second field, so Chill with "2" reads "Chill2".
        app.getSharedPreferences("saveFileList", 0).edit()
                .putString("a list", json(new Item("Playlist mặc định", ""), new Item("Chill", "2")))
                .putString("Chill2", json(item("b"), item("c"), item("a"))).commit();
        // minipos 1 makes Chill the current playlist when the screen opens.
        app.getSharedPreferences("URI", 0).edit().putInt("minipos", 1).commit();
        open();
        assertEquals("b", Musicplayer.sub.get(0).getName());
        // c plays; removing b, a track that is not playing, shifts the list to c, a, so next
        // reaches a.
        tap(Musicplayer.listView, 1);
        feed();
        longTap(Musicplayer.listView, 0);
        Musicplayer.next.performClick();
        feed();
        assertPlaying("a");
        // The playing last track goes; the screen opens again.
        longTap(Musicplayer.listView, 1);
        assertNull(service.player);
        // With no track left playing, the rebuilt screen shows the no-title text.
        Musicplayer mp = Robolectric.buildActivity(Musicplayer.class, open).setup().get();
        assertEquals(mp.getString(R.string.l_no_title), Musicplayer.title.getText().toString());

        mp.findViewById(R.id.br_plpl).performClick();
        // The default playlist at index 0 refuses deletion and shows dialog45.
        longTap(Musicplayer.listPlayist, 0);
        assertEquals(mp.getString(R.string.dialog45), ShadowToast.getTextOfLatestToast());
        // Deleting the current playlist falls back to the default one, whose first track is a, and
        // stops the service.
        longTap(Musicplayer.listPlayist, 1);
        assertEquals(1, MainActivity.aList.size());
        assertEquals("a", Musicplayer.sub.get(0).getName());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    /** A playlist listed before the current one goes, then the current one. */
    @Test
    public void deletingPlaylistsKeepsTheCurrentOne() throws Exception {
        app.getSharedPreferences("saveFileList", 0).edit()
                .putString("a list", json(new Item("Playlist mặc định", ""), new Item("Chill", "2"), new Item("Calm", "3")))
                .putString("Calm3", json(item("c"))).commit();
        app.getSharedPreferences("URI", 0).edit().putInt("minipos", 2).commit();
        // minipos 2 makes Calm, holding only c, the current playlist.
        Musicplayer mp = open();
        mp.findViewById(R.id.br_plpl).performClick();
        // Deleting Chill shifts Calm from index 2 to 1. The track removal that follows is still
        // saved under "Calm3", so Calm stayed current.
        longTap(Musicplayer.listPlayist, 1);
        longTap(Musicplayer.listView, 0);
        assertEquals("[]", MainActivity.sharedPreference.getString("Calm3", null));
        // Calm now sits at index 1; deleting it leaves the default playlist with its three tracks.
        longTap(Musicplayer.listPlayist, 1);
        assertEquals(3, Musicplayer.listView.getCount());
    }

    @Test
    public void boosterPlaysOverTrack() throws Exception {
        open();
        // The first booster's path is a URI string, so its media info is registered by URI with
        // the app context, lasting 5000 ms.
        String path = MainActivity.boosterlist.get(0).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new MediaInfo(5000, 0));
        tap(Musicplayer.listView, 0);
        feed();
        // The first click starts the booster over the playing track; the second releases it and
        // clears service.booster.
        Musicplayer.boost.performClick();
        assertTrue(service.booster.isPlaying());
        assertEquals("Booster", Musicplayer.boosterdisplay.getText().toString().trim());
        Musicplayer.boost.performClick();
        assertNull(service.booster);

        // A long click shows the booster list; tapping a row plays that booster, and long-tapping
        // it deletes its file and its entry.
        Musicplayer.boost.performLongClick();
        assertEquals(View.VISIBLE, Musicplayer.boosterlv.getVisibility());
        tap(Musicplayer.boosterlv, 0);
        assertTrue(service.booster.isPlaying());
        longTap(Musicplayer.boosterlv, 0);
        assertFalse(new File(path).exists());
        assertEquals(0, MainActivity.boosterlist.size());
    }

    @Test
    public void boosterErrors() throws Exception {
        // One saved booster whose file does not exist, listed ahead of the built-in one.
        app.getSharedPreferences("saveFileList", 0).edit().putString("blist", "[{\"name\":\"Old\",\"path\":\"/gone.mp3\"}]").commit();
        Musicplayer mp = open();
        tap(Musicplayer.listView, 0);
        feed();
        // The first boost shows dialog32. Tapping the missing entry shows dialog10 and drops it,
        // leaving Booster first.
        Musicplayer.boost.performClick();
        assertEquals(mp.getString(R.string.dialog32), ShadowToast.getTextOfLatestToast());
        tap(Musicplayer.boosterlv, 0);
        assertEquals(mp.getString(R.string.dialog10), ShadowToast.getTextOfLatestToast());
        assertEquals("Booster", MainActivity.boosterlist.get(0).getName());
        // Once Booster is deleted there is nothing to play: boost shows dialog42 and no booster
        // player is made.
        longTap(Musicplayer.boosterlv, 0);
        Musicplayer.boost.performClick();
        assertEquals(mp.getString(R.string.dialog42), ShadowToast.getTextOfLatestToast());
        assertNull(service.booster);
    }

    @Test
    public void eightDPansAndRestores() throws Exception {
        open();
        tap(Musicplayer.listView, 0);
        feed();
        // Volume 0.3 is the level both channels must return to when 8D ends.
        Musicplayer.volumeBar.setProgress(30);
        Musicplayer.eight.performClick();
        // After 1 s the sound leans left, and the volume bar is hidden while 8D runs.
        idle(1000);
        ShadowMediaPlayer p = shadowOf(service.player);
        assertTrue(p.getLeftVolume() > p.getRightVolume());
        assertEquals(View.GONE, Musicplayer.volumeBar.getVisibility());
        // 4.5 s later the pan has swung to the right.
        idle(4500);
        assertTrue(p.getLeftVolume() < p.getRightVolume());
        // Turning 8D off restores both channels to the bar's 0.3 and shows the bar again.
        Musicplayer.eight.performClick();
        idle(1000);
        assertEquals(0.3f, p.getLeftVolume(), 0.001);
        assertEquals(0.3f, p.getRightVolume(), 0.001);
        assertEquals(View.VISIBLE, Musicplayer.volumeBar.getVisibility());
    }

    @Test
    public void boosterDeletionsTimerAfterRestartAndTrackRemovedUnder8D() throws Exception {
        File ocean = track("Ocean");
        // The list reads Gone, Ocean, then the built-in Booster at index 2, and tapping it starts
        // it playing.
        boosters("[{\"name\":\"Gone\",\"path\":\"/gone.mp3\"},{\"name\":\"Ocean\",\"path\":\"" + ocean + "\"}]");
        // Booster (the last) is chosen; the gone one and Ocean, both listed before it, go
        tap(Musicplayer.boosterlv, 2);
        // Tapping Gone drops it because its file is missing, which moves Ocean to index 0 for the
        // long tap.
        tap(Musicplayer.boosterlv, 0);
        longTap(Musicplayer.boosterlv, 0);
        // A reload from preferences confirms the deletions were saved, not only shown.
        MainActivity.loadBoosterList();
        assertEquals(1, MainActivity.boosterlist.size());
        // The first click stops the Booster that the tap started; the second starts it again.
        Musicplayer.boost.performClick();
        assertNull(service.booster);
        Musicplayer.boost.performClick();
        assertEquals("Booster", Musicplayer.boosterdisplay.getText().toString().trim());

        // the timer set before the notification closes the service pauses the next service's track
        timer(2);
        // The closing service is destroyed and svc is cleared, so the tap below is handled by a
        // new service instance.
        notify(R.id.delNoti);
        svc.destroy();
        svc = null;
        tap(Musicplayer.listView, 1);
        feed();
        // The pause intent from the timer set earlier fires 2 s later, and a second feed delivers
        // it to the new service.
        idle(2000);
        feed();
        assertFalse(service.player.isPlaying());

        // Removing the playing track while 8D runs must still end 8D and bring the volume bar
        // back.
        Musicplayer.eight.performClick();
        idle(500);
        longTap(Musicplayer.listView, 1);
        idle(1000);
        assertEquals(View.VISIBLE, Musicplayer.volumeBar.getVisibility());
    }

    /** Boosters chosen while the playing track is removed wait for the next track; back with the
     * list emptied and the notification's next played has no track to go to. */
    @Test
    public void boosterAndBackAfterThePlayingTrackGoes() throws Exception {
        boosters("[]");
        // Removes the playing track a, so the boost below makes a booster that does not play yet.
        longTap(Musicplayer.listView, 0);
        Musicplayer.boost.performClick();
        assertFalse(service.booster.isPlaying());
        Musicplayer.boost.performLongClick();
        tap(Musicplayer.boosterlv, 0);
        // Starting b also starts the booster that was chosen while nothing played.
        tap(Musicplayer.listView, 0);
        feed();
        assertPlaying("b");
        assertTrue(service.booster.isPlaying());
        // Two removals empty the playlist before next and back are pressed; posit stays at 0.
        longTap(Musicplayer.listView, 0);
        longTap(Musicplayer.listView, 0);
        notify(R.id.nextNoti);
        Musicplayer.back.performClick();
        assertEquals(0, Musicplayer.posit);
    }

    /** The chosen booster, the last, goes; then the only one left goes while it plays. */
    @Test
    public void chosenLastBoosterDeleted() throws Exception {
        boosters("[{\"name\":\"Ocean\",\"path\":\"" + track("Ocean") + "\"}]");
        // Chooses Booster, listed after Ocean, and then deletes it while it is chosen.
        tap(Musicplayer.boosterlv, 1);
        longTap(Musicplayer.boosterlv, 1);
        // After the two clicks Ocean, the only entry left, is the one playing.
        Musicplayer.boost.performClick();
        Musicplayer.boost.performClick();
        assertEquals("Ocean", Musicplayer.boosterdisplay.getText().toString().trim());
        assertTrue(service.booster.isPlaying());
        longTap(Musicplayer.boosterlv, 0);
        // Rebuilding the screen after Ocean was deleted does not stop the booster already playing.
        Robolectric.buildActivity(Musicplayer.class, open).setup();
        assertTrue(service.booster.isPlaying());
    }

    @Test
    public void chosenBoosterDeletedInTheSubGenerator() throws Exception {
        boosters("[{\"name\":\"Ocean\",\"path\":\"" + track("Ocean") + "\"}]");
        tap(Musicplayer.boosterlv, 1);
        Musicplayer.boost.performClick();
        // The sub generator screen's list is long-tapped at the same position, 1, to delete the
        // chosen Booster from outside the player.
        ListView lv = Robolectric.buildActivity(TTS.class).setup().get().findViewById(R.id.boosterlist);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        // The rebuilt player then boosts with Ocean, the entry that is left.
        Robolectric.buildActivity(Musicplayer.class, open).setup();
        Musicplayer.boost.performClick();
        assertEquals("Ocean", Musicplayer.boosterdisplay.getText().toString().trim());
    }

    /** The player with the boosters of blist before the default one, each decoding as a device
     * would, and its first track playing. */
    void boosters(String blist) throws Exception {
        app.getSharedPreferences("saveFileList", 0).edit().putString("blist", blist).commit();
        open();
        for (booster b : MainActivity.boosterlist) {
            // Each listed booster, including the built-in one, needs media info under its URI or
            // the player would reject it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(b.getPath())), new MediaInfo(5000, 0));
        }
        tap(Musicplayer.listView, 0);
        feed();
    }

    /** Sets the sleep timer to s seconds in its dialog. */
    static void timer(int s) {
        // The time button opens the dialog; sec takes the delay in seconds and okset starts the
        // countdown.
        Musicplayer.time.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.sec)).setText(String.valueOf(s));
        d.findViewById(R.id.okset).performClick();
    }

    @Test
    public void sleepTimerPausesAndCancels() throws Exception {
        open();
        tap(Musicplayer.listView, 0);
        feed();
        timer(5);
        // A second press cancels: after 6 s, past the 5 s delay, no intent has been sent to the
        // service.
        Musicplayer.time.performClick();
        idle(6000);
        assertNull(shadowOf(app).getNextStartedService());
        timer(2);
        // The 2 s timer sends its pause intent, which feed delivers; checkTime then reads "off".
        idle(2000);
        feed();
        assertFalse(service.player.isPlaying());
        assertEquals("off", Musicplayer.checkTime);
    }

    @Test
    public void refreshCreateSubStoreAndBack() throws Exception {
        Musicplayer mp = open();
        mp.findViewById(R.id.br_str).performClick();
        // d is created after the first scan, so only the refresh can add it to the list.
        track("d");
        Musicplayer.refresh.performClick();
        assertEquals(mp.getString(R.string.dialog26), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.song.size(), Musicplayer.listStorage.getAdapter().getCount());
        assertTrue(new Gson().toJson(MainActivity.song).contains("\"d\""));
        mp.findViewById(R.id.createSub).performClick();
        Intent i = shadowOf(mp).getNextStartedActivity();
        assertEquals(TTS.class.getName(), i.getComponent().getClassName());
        // The sub generator is told it was opened from the player through the "from" extra.
        assertEquals("MP", i.getStringExtra("from"));
        mp.findViewById(R.id.store).performClick();
        assertEquals(StoreSub.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
        mp.findViewById(R.id.back).performClick();
        assertTrue(mp.isFinishing());
    }
}
