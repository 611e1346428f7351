/*
 * Robolectric tests that drive the bundle player screen as a user would: they open it through
 * MainActivity, pick tracks from storage or the my-subs list, and check what lands in the "bundle"
 * SharedPreferences and on the ExoPlayer instances in bundle_service.ExoList. Before each test,
 * start resets the statics the app classes share, creates two empty tracks in the Music folder and
 * waits for MainActivity's scan thread. The service never starts by itself: deliver takes the next
 * started-service intent and drives a ServiceController, and stopped checks the stop request and
 * destroys the service. Tests must therefore call these in the order the app issues starts and
 * stops.
 */
package com.welbebex.isub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * bundle_player opened through MainActivity.openBundle; bundle_service is built from the
 * intents the app starts and stopped when the app stops it, as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class BundlePlayerTest {
    Application app;
    MainActivity main;
    bundle_player bp;
    /**
     * Null while no service is running; deliver creates it on the first start and reuses it for
     * later intents, and stopped destroys and clears it.
     */
    ServiceController<bundle_service> svc;
    File music;

    @Before
    public void start() throws Exception {
        // These statics outlive a single test in the shared sandbox, so each is put back to its
        // empty value before the activity is built.
        bundle_player.checkPlay = null;
        bundle_player.pos = 0;
        bundle_service.ExoList = null;
        runningBD.handrun = 0;
        runningMP.handrun = 0;
        MainActivity.mysub = new ArrayList<>();
        app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so the run does not wait on a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // Empty files are enough here: the tests find tracks by name in the scan result.
        for (String n : new String[] {"rain", "waves"}) new File(music, n + ".mp3").createNewFile();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity.runBack scans storage on its own thread
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Thread-")) t.join(5000);
    }

    @After
    public void stop() {
        // A test that ends with the service still running leaves svc set; destroying it here keeps
        // that service out of the next test.
        if (svc != null) svc.destroy();
    }

    /**
     * Calls the bundle button's handler with a null view, then builds bundle_player from the exact
     * intent MainActivity started. Idling runs work posted during setup.
     */
    void open() {
        main.openBundle(null);
        bp = Robolectric.buildActivity(bundle_player.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host delivers the start the app (or BundleReceiver) asked for. */
    void deliver() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(bundle_service.class.getName(), i.getComponent().getClassName());
        // Only the first start creates the service; later starts reuse the same instance with the
        // new intent, so onCreate runs once per service life.
        svc = svc == null ? Robolectric.buildService(bundle_service.class, i).create() : svc.withIntent(i);
        svc.startCommand(0, 1);
        idle();
    }

    void stopped() {
        // Checks that the app asked to stop bundle_service, then does what the host would: destroy
        // it and drop the controller so the next deliver builds a fresh one.
        assertEquals(bundle_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        svc.destroy();
        svc = null;
        idle();
    }

    void play() {
        // Every tap, whether it starts, pauses or resumes playback, sends a start to
        // bundle_service, which deliver then hands over.
        bundle_player.play.performClick();
        deliver();
    }

    /** Storage tab: rescan, then tap the named track. */
    void addSong(String name) throws InterruptedException {
        // pickSTR switches to the storage tab; refresh disables its button until the scanned list
        // comes back.
        bp.pickSTR(null);
        bp.refresh(null);
        // the scan runs on a thread of its own and hands the list back to the main thread
        assertFalse(bundle_player.refresh.isEnabled());
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so the list
        // handed back can be applied.
        for (int i = 0; i < 500 && !bundle_player.refresh.isEnabled(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Taps every row whose name matches, so a duplicate name is tapped once per copy and an
        // unknown name taps nothing.
        for (int i = 0; i < MainActivity.song.size(); i++)
            if (MainActivity.song.get(i).getName().equals(name)) shadowOf(bundle_player.listSTR).performItemClick(i);
    }

    static void assertToast(int id) {
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    static void assertReleased(SimpleExoPlayer p) throws InterruptedException {
        // A released ExoPlayer quits its playback thread, so waiting up to 2 s for that thread to
        // die is how release is observed.
        Thread t = p.getPlaybackLooper().getThread();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("bundle", 0);
    }

    List<ItemBundle> saved(String key) {
        // Gson returns null for an absent key, so a missing bundle shows up as a null list.
        return new Gson().fromJson(prefs().getString(key, null), new TypeToken<ArrayList<ItemBundle>>() {}.getType());
    }

    /** rain 0.3/1.5/0.8 and waves 0.9/0.75/1.2, saved in the default bundle by an earlier session. */
    void seed() {
        List<ItemBundle> l = Arrays.asList(new ItemBundle("rain", new File(music, "rain.mp3").getPath(), 0.3f, 1.5f, 0.8f),
                new ItemBundle("waves", new File(music, "waves.mp3").getPath(), 0.9f, 0.75f, 1.2f));
        // commit writes synchronously, so the activity built next reads the seeded list.
        prefs().edit().putString("", new Gson().toJson(l)).commit();
    }

    /** The user's finger goes down and up at x on the bar. */
    static void drag(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same x make the bar jump there. x at the left padding gives the bar's
        // minimum; width minus the right padding gives its maximum.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void bundlesAreCreatedSwitchedAndDeleted() throws Exception {
        open();
        addSong("rain");
        play();
        // Kept so the test can check later that switching bundles releases it.
        SimpleExoPlayer old = bundle_service.ExoList.get(0);
        bp.pickPLPL(null);
        // On the playlists tab, downadd opens the new-bundle dialog.
        bundle_player.downadd.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // OK with the name still empty is refused with the dialog34 toast, and the dialog stays
        // open.
        d.findViewById(R.id.ok).performClick();
        assertToast(R.string.dialog34);
        ((EditText) d.findViewById(R.id.name)).setText("Night");
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        // Two rows: the default bundle and Night.
        assertEquals(2, bundle_player.listPL.getAdapter().getCount());

        // switching while playing releases the old bundle's players and stops the service
        shadowOf(bundle_player.listPL).performItemClick(1);
        assertReleased(old);
        stopped();
        assertEquals(0, bundle_player.bun.size());
        // Night, index 1, is remembered as the chosen bundle.
        assertEquals(1, prefs().getInt("plpos", 0));

        AdapterView.OnItemLongClickListener longPress = bundle_player.listPL.getOnItemLongClickListener();
        // Row 0, the default bundle, cannot be deleted; the long press only shows a toast.
        longPress.onItemLongClick(bundle_player.listPL, null, 0, 0);
        assertToast(R.string.dialog40);
        // Deleting Night, the chosen bundle, moves the choice back to 0 and reloads its track,
        // rain.
        longPress.onItemLongClick(bundle_player.listPL, null, 1, 0);
        assertEquals(1, bundle_player.listPL.getAdapter().getCount());
        // Default 1 makes this fail if plpos were removed rather than set to 0.
        assertEquals(0, prefs().getInt("plpos", 1));
        assertEquals("rain", bundle_player.bun.get(0).getName());
    }

    @Test
    public void barsAndSelectionStayOnTheirBundleAfterSwitchAndDelete() throws Exception {
        seed();
        open();
        bp.pickPLPL(null);
        // Adds Night at row 1 and Day at row 2, after the seeded default.
        for (String name : new String[] {"Night", "Day"}) {
            bundle_player.downadd.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.name)).setText(name);
            d.findViewById(R.id.ok).performClick();
        }
        // waves, the 2nd track, is tapped; then Day gets one track and plays
        shadowOf(bundle_player.bundlist).performItemClick(1);
        shadowOf(bundle_player.listPL).performItemClick(2);
        addSong("rain");
        play();
        SeekBar vol = bp.findViewById(R.id.bar_vol);
        // Day has one track, so row 1 tapped earlier in the default bundle must not carry over;
        // the bar has to reach player 0.
        drag(vol, vol.getWidth() - vol.getPaddingRight());
        assertEquals(1f, bundle_service.ExoList.get(0).getVolume(), 0);

        // Night, above the chosen Day, goes; Day stays chosen, also on the next open
        bundle_player.listPL.getOnItemLongClickListener().onItemLongClick(bundle_player.listPL, null, 1, 0);
        // With Night gone, Day moves from index 2 to 1.
        assertEquals(1, prefs().getInt("plpos", 0));
        // Reopening reads plpos again and loads Day's single track.
        open();
        assertEquals(1, bundle_player.bun.size());
        assertEquals("rain", bundle_player.bun.get(0).getName());
    }

    @Test
    public void tracksComeFromStorageAndMySubsAndDeleteModeRemovesThem() throws Exception {
        File calm = new File(music, "calm.mp3");
        calm.createNewFile();
        MainActivity.mysub.add(new Item("calm", calm.getPath()));
        // Saved to storage first so the bundle screen lists calm under my subs when it opens.
        MainActivity.saveDataMySub();
        open();
        addSong("rain");
        // Adding a track shows the dialog26 toast.
        assertToast(R.string.dialog26);
        bp.pickPL(null);
        // Tapping calm appends it after rain. Both tracks get the defaults: volume 0.5, speed 1,
        // pitch 1.
        shadowOf(bundle_player.listMS2).performItemClick(0);
        List<ItemBundle> s = saved("");
        assertEquals(2, s.size());
        assertEquals(calm.getPath(), s.get(1).getPath());
        for (ItemBundle b : s) {
            assertEquals(0.5f, b.getVol(), 0);
            assertEquals(1f, b.getSpeed(), 0);
            assertEquals(1f, b.getPitch(), 0);
        }
        bp.pickPL(null);
        // A long press on a my-subs row deletes the file itself and its list entry, but not the
        // copy already in the bundle.
        bundle_player.listMS2.getOnItemLongClickListener().onItemLongClick(bundle_player.listMS2, null, 0, 0);
        assertFalse(calm.exists());
        assertEquals(0, MainActivity.mysub.size());

        // delete mode: tapping the last track removes it; the bars then act on the new last one
        bundle_player.delete.performClick();
        // In delete mode, tapping row 1 (calm) removes it. The second tap on delete leaves the
        // mode.
        shadowOf(bundle_player.bundlist).performItemClick(1);
        bundle_player.delete.performClick();
        assertEquals(1, saved("").size());
        play();
        SeekBar vol = bp.findViewById(R.id.bar_vol);
        // Only rain is left, so the volume bar reaches player 0 and sets it to 1.
        drag(vol, vol.getWidth() - vol.getPaddingRight());
        assertEquals(1f, bundle_service.ExoList.get(0).getVolume(), 0);
    }

    @Test
    public void playStartsEveryTrackWithItsSettingsPausesResumesAndStops() throws Exception {
        seed();
        open();
        runningMP.run(); // the single-track service plays
        idle();
        // With the single-track service running, this tap first stops it, so its stop request
        // comes before the bundle start that deliver takes.
        bundle_player.play.performClick();
        assertEquals(service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        runningMP.stop(); // as its onDestroy does
        deliver();
        // Copied so the checks below do not depend on what later happens to ExoList.
        List<SimpleExoPlayer> players = new ArrayList<>(bundle_service.ExoList);
        assertEquals(2, players.size());
        for (int i = 0; i < 2; i++) {
            SimpleExoPlayer p = players.get(i);
            ItemBundle b = bundle_player.bun.get(i);
            assertEquals(b.getVol(), p.getVolume(), 0);
            assertEquals(b.getSpeed(), p.getPlaybackParameters().speed, 0);
            assertEquals(b.getPitch(), p.getPlaybackParameters().pitch, 0);
            assertEquals(Player.REPEAT_MODE_ALL, p.getRepeatMode());
            assertTrue(p.getPlayWhenReady());
        }
        // waves was seeded at 0.9 volume, so index 1 shows the players follow the bundle's order.
        assertEquals(0.9f, players.get(1).getVolume(), 0);
        assertTrue(runningBD.isRunning());

        play();
        // The second tap pauses every player and the third resumes them all.
        for (SimpleExoPlayer p : players) assertFalse(p.getPlayWhenReady());
        play();
        for (SimpleExoPlayer p : players) assertTrue(p.getPlayWhenReady());

        // A long press stops playback outright: the service is stopped, every player is released,
        // and checkPlay goes back to "pause".
        bundle_player.play.performLongClick();
        stopped();
        for (SimpleExoPlayer p : players) assertReleased(p);
        assertFalse(runningBD.isRunning());
        assertEquals("pause", bundle_player.checkPlay);
    }

    @Test
    public void barsFollowTheTappedTrackChangeItsPlayerAndResetsAreSaved() {
        seed();
        open();
        play();
        SimpleExoPlayer waves = bundle_service.ExoList.get(1);
        SeekBar vol = bp.findViewById(R.id.bar_vol), speed = bp.findViewById(R.id.bar_speed), pitch = bp.findViewById(R.id.bar_pitch);
        // Tapping waves loads its values onto the bars at 100 steps per unit: 0.9 gives 90, 0.75
        // gives 75, 1.2 gives 120.
        shadowOf(bundle_player.bundlist).performItemClick(1);
        assertEquals(90, vol.getProgress());
        assertEquals(75, speed.getProgress());
        assertEquals(120, pitch.getProgress());

        // Volume to its minimum gives 0 and speed to its maximum gives 2. Pitch at its minimum
        // gives 0.1, not 0.
        drag(vol, vol.getPaddingLeft());
        drag(speed, speed.getWidth() - speed.getPaddingRight());
        drag(pitch, pitch.getPaddingLeft());
        assertEquals(0f, waves.getVolume(), 0);
        assertEquals(2f, waves.getPlaybackParameters().speed, 0);
        assertEquals(0.1f, waves.getPlaybackParameters().pitch, 0.001);
        ItemBundle s = saved("").get(1);
        assertEquals(0f, s.getVol(), 0);
        assertEquals(2f, s.getSpeed(), 0);
        assertEquals(0.1f, s.getPitch(), 0.001);

        // Each reset restores one default on the tapped track only: volume 0.5, speed 1, pitch 1.
        // Rain keeps its seeded 0.3.
        bp.defVol(null);
        bp.defSpeed(null);
        bp.defPitch(null);
        assertEquals(0.5f, waves.getVolume(), 0);
        assertEquals(1f, waves.getPlaybackParameters().speed, 0);
        assertEquals(1f, waves.getPlaybackParameters().pitch, 0);
        s = saved("").get(1);
        assertEquals(0.5f, s.getVol(), 0);
        assertEquals(1f, s.getSpeed(), 0);
        assertEquals(1f, s.getPitch(), 0);
        assertEquals(0.3f, saved("").get(0).getVol(), 0);
    }

    @Test
    public void notificationButtonsActThroughBundleReceiver() throws Exception {
        open();
        addSong("rain");
        play();
        SimpleExoPlayer p = bundle_service.ExoList.get(0);
        // the players live in the app's process: the system is not asked to restart the service
        assertEquals(Service.START_NOT_STICKY, svc.get().onStartCommand(new Intent(app, bundle_service.class), 0, 2));
        // The channel must exist before the foreground notification uses it, and tapping the
        // notification body opens bundle_player.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channelID"));
        Notification n = shadowOf(svc.get()).getLastForegroundNotification();
        assertEquals("channelID", n.getChannelId());
        assertEquals(bundle_player.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // playBundle toggles between pause and resume. delete releases the player and the service
        // stops itself.
        tap(n, R.id.playBundle);
        assertFalse(p.getPlayWhenReady());
        tap(shadowOf(svc.get()).getLastForegroundNotification(), R.id.playBundle);
        assertTrue(p.getPlayWhenReady());
        tap(shadowOf(svc.get()).getLastForegroundNotification(), R.id.delete);
        assertReleased(p);
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
    }

    /** The user taps a button of the notification; BundleReceiver passes it to the service. */
    void tap(Notification n, int id) {
        // The notification's layout is inflated into a throwaway parent so its buttons can be
        // clicked. Their intents reach BundleReceiver, which starts the service again; that is why
        // deliver follows.
        View v = n.contentView.apply(app, new FrameLayout(app));
        v.findViewById(id).performClick();
        idle();
        deliver();
    }

    @Test
    public void sleepTimerNeedsPlaybackAndStopsEverythingWhenItEnds() throws Exception {
        open();
        // With nothing playing, the timer is refused with the dialog35 toast.
        bundle_player.timer.performClick();
        assertToast(R.string.dialog35);
        addSong("rain");
        play();
        bundle_player.timer.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.min)).setText("1");
        ((EditText) d.findViewById(R.id.sec)).setText("5");
        // 1 min and 5 s set a 65 s timer and mark checkTime "on".
        d.findViewById(R.id.okset).performClick();
        assertEquals("on", prefs().getString("checkTime", ""));
        // At 64 s nothing has stopped yet; the last second reaches 65 s, the service is stopped
        // and checkTime turns "off".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        stopped();
        assertEquals("off", prefs().getString("checkTime", ""));
        assertFalse(runningBD.isRunning());
    }

    @Test
    public void affirmationIsSpokenRecordedAndAddedToMySubs() throws Exception {
        open();
        bp.pickAL(null);
        // The test engine does not report readiness by itself, so success is delivered by hand
        // before any button is used.
        shadowOf(bp.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(bp.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        View rec = bp.findViewById(R.id.rec);
        // Recording needs a name first (dialog36), then text (dialog37).
        rec.performClick();
        assertToast(R.string.dialog36);
        bundle_player.ALname.setText("calm");
        rec.performClick();
        assertToast(R.string.dialog37);
        bundle_player.ALinput.setText("I am calm");
        bp.findViewById(R.id.speak).performClick();
        assertEquals("I am calm", shadowOf(bp.tts).getLastSpokenText());
        // the engine fails the first recording: the bar goes and nothing is added
        shadowOf(bp.tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        rec.performClick();
        // Advancing 1 s lets the failure reach the main thread and hide the progress bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bundle_player.ALbar.getVisibility());
        assertEquals(0, MainActivity.mysub.size());

        shadowOf(bp.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        // Success writes a file in Music named after ALname, adds it to my subs, shows the
        // dialog33 toast and switches to the my-subs list.
        rec.performClick();
        idle();
        File f = new File(music, "calm.mp3");
        // The test engine writes the spoken text into the file, which shows it was given the
        // input.
        assertTrue(new String(Files.readAllBytes(f.toPath())).contains("I am calm"));
        Item last = MainActivity.mysub.get(MainActivity.mysub.size() - 1);
        assertEquals("calm", last.getName());
        assertEquals(f.getPath(), last.getPath());
        assertToast(R.string.dialog33);
        assertEquals(View.VISIBLE, bundle_player.listMS2.getVisibility());
    }

    @Test
    public void addOpensTtsStoreOpensStoreAndBackCloses() {
        open();
        // add opens TTS, tagged "BD" so that screen can tell who called it.
        bundle_player.add.performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(TTS.class.getName(), i.getComponent().getClassName());
        assertEquals("BD", i.getStringExtra("from"));
        bp.findViewById(R.id.store).performClick();
        assertEquals(StoreSub.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bp.findViewById(R.id.back).performClick();
        // back only finishes this screen.
        assertTrue(bp.isFinishing());
    }
}
