/*
 * Drives the sub generator along the user's path: home screen, then a player, then TTS, with
 * PickAff and browse each built from the intent the previous screen started. The device's parts
 * are played by hand. The speech engine is brought up through its init listener, and its output is
 * written as small WAV tones followed by onDone calls. The main looper is idled or single-stepped
 * where the app posts work to itself. All inputs are in-phase 400 Hz tones, so samples at known
 * frames show the volumes the mix applied.
 */
package com.welbebex.isub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Sub generator: TTS, PickAff and browse, opened from the players as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class TTSTest {
    Application app;
    MainActivity main;
    File music;

    @Before
    public void setUp() throws Exception {
        // TTS, PickAff and MainActivity keep state in static fields that outlive an activity.
        // Without this reset a test would see the previous test's affirmation, music file,
        // counters and subs.
        TTS.affHolder = null;
        TTS.musicFile = null;
        TTS.checkMusic = "off";
        TTS.doneCount = 0;
        TTS.progress = 0;
        PickAff.now = null;
        MainActivity.mysub = new ArrayList<>();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        // 2 s of a stereo 400 Hz tone, and a file that only looks like music
        music = new File(dir, "song.wav");
        // Stereo, 32000 frames at 16000 Hz, so 2 s long, with 32000 × 2 × 2 = 128000 data bytes
        // after the 44-byte header.
        wav(music, 2, 32000, 10000);
        // Starts with ID3 but holds no sample data; unreadableMusicAddsNothing picks it so the
        // mixer cannot start.
        Files.write(new File(dir, "bad.mp3").toPath(), "ID3 no pcm here".getBytes());
        // a booster saved in an earlier session whose file is gone since
        File gone = new File(dir, "gone.wav");
        // The saved booster points at gone.wav, which is never created, so the booster list starts
        // with an entry whose file is absent.
        app.getSharedPreferences("saveFileList", 0).edit()
                .putString("blist", "[{\"name\":\"Gone\",\"path\":\"" + gone + "\"}]").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the home screen scans the storage on a thread of its own; wait (bounded) for it to end
        for (int i = 0; i < 500 && MainActivity.sharedPreference.getInt("refresh", 1) != 0; i++) Thread.sleep(10);
        // The refresh wait above polls at most 500 times at 10 ms. After it, any thread still
        // running MainActivity code is found by its stack frames and joined for up to 5 s, so a
        // late scan cannot change the lists mid-test.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().startsWith(MainActivity.class.getName())) { t.join(5000); break; }
    }

    @Test
    public void affirmationIsWrittenSpokenAndHandedToTTS() {
        // MP opens the generator from the music player's createSub button.
        TTS tts = openTTS("MP");
        tts.findViewById(R.id.affpick).performClick();
        PickAff aff = (PickAff) open(tts, PickAff.class);
        EditText input = aff.findViewById(R.id.inputaff);
        input.setText("I Am Calm");
        // The counter shows characters typed against a 4000 limit; "I Am Calm" is 9 characters.
        assertEquals("9/4000", text(aff, R.id.string_count));
        aff.findViewById(R.id.speak).performClick();
        // speak passes the text as typed to the engine. ok stores it lower-cased in affHolder and
        // shows the typed form on the TTS screen.
        assertEquals("I Am Calm", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        aff.findViewById(R.id.ok).performClick();
        assertTrue(aff.isFinishing());
        assertEquals("i am calm", TTS.affHolder);
        assertEquals("I Am Calm", TTS.pickAff.getText().toString());
        // opened again, it shows the text; closeaff leaves without handing anything over
        tts.findViewById(R.id.affpick).performClick();
        aff = (PickAff) open(tts, PickAff.class);
        // On reopening, the field is refilled from what was handed over. Typing other and leaving
        // by closeaff leaves affHolder unchanged.
        assertEquals("I Am Calm", text(aff, R.id.inputaff));
        ((EditText) aff.findViewById(R.id.inputaff)).setText("other");
        aff.findViewById(R.id.closeaff).performClick();
        assertTrue(aff.isFinishing());
        assertEquals("i am calm", TTS.affHolder);
    }

    @Test
    public void musicIsPickedFromTheScannedSongs() throws Exception {
        TTS tts = openTTS("MP");
        tts.findViewById(R.id.musicpick).performClick();
        browse b = (browse) open(tts, browse.class);
        TextView count = b.findViewById(R.id.filecount);
        rescan(b);
        // The scan toasts dialog27 at some point and dialog26 last.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.dialog27)));
        assertEquals(app.getString(R.string.dialog26), ShadowToast.getTextOfLatestToast());
        ListView lv = b.findViewById(R.id.listview);
        // Music/song.wav, Music/bad.mp3 and the home screen's Download/Booster.mp3
        assertEquals(3, lv.getAdapter().getCount());
        // the label follows the list (its updater reposts itself at once, so run single tasks)
        for (int i = 0; i < 20 && !count.getText().toString().equals("3 files"); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Up to 20 single tasks are run above, because idle() would not return while the updater
        // keeps reposting itself.
        assertEquals("3 files", count.getText().toString());
        // row finds the position whose rendered name is song. The click closes browse and sets
        // both the shown name and TTS.musicFile to the WAV written in setUp.
        lv.performItemClick(null, row(lv, "song"), 0);
        assertTrue(b.isFinishing());
        assertEquals("song", TTS.pickMusic.getText().toString());
        assertEquals(music, TTS.musicFile);
    }

    @Test
    public void boosterListShowsPicksDropsGoneFilesAndDeletes() {
        // BD opens the generator from the bundle player's add button.
        TTS tts = openTTS("BD");
        View pick = tts.findViewById(R.id.boospick);
        ListView lv = tts.findViewById(R.id.boosterlist);
        // The pick button toggles the booster list: the first click shows it, the second hides it,
        // the third shows it again.
        pick.performClick();
        assertEquals(View.VISIBLE, lv.getVisibility());
        pick.performClick();
        assertEquals(View.GONE, lv.getVisibility());
        pick.performClick();
        // Two boosters: the Gone entry from setUp and Booster, which the home screen provides.
        assertEquals(2, lv.getAdapter().getCount());
        // Picking an entry whose file is absent toasts dialog10 and drops it from both the adapter
        // and the saved blist, leaving the list open.
        lv.performItemClick(null, row(lv, "Gone"), 0);
        assertEquals(app.getString(R.string.dialog10), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(MainActivity.sharedPreference.getString("blist", "").contains("\"Gone\""));
        assertEquals(View.VISIBLE, lv.getVisibility());
        // Picking a present booster puts its name on the pick button and closes the list.
        lv.performItemClick(null, row(lv, "Booster"), 0);
        assertEquals("Booster", text(tts, R.id.boospick));
        assertEquals(View.GONE, lv.getVisibility());
        File file = new File(MainActivity.boosterlist.get(0).getPath());
        assertTrue(file.exists());
        // A long press on position 0, now Booster, deletes its file and leaves blist as an empty
        // JSON array.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertEquals(0, lv.getAdapter().getCount());
        assertFalse(file.exists());
        assertEquals("[]", MainActivity.sharedPreference.getString("blist", null));
    }

    @Test
    public void barsSetTheVolumesTheMixUses() throws Exception {
        TTS tts = openTTS("BD");
        ((EditText) tts.findViewById(R.id.filename)).setText("vol");
        affirm(tts, "calm");
        pickMusic(tts, "song");
        ((SeekBar) tts.findViewById(R.id.alayvol)).setProgress(2);
        ((SeekBar) tts.findViewById(R.id.mlayvol)).setProgress(2);
        mix(tts);
        // At 4 bytes per stereo frame, 44 + 10 × 4 is frame 10's left sample and 44 + 16010 × 4 +
        // 2 is frame 16010's right sample. The tone repeats every 40 frames, so both frames sit at
        // its crest: 3 × 0.08 × 10000 + 0.4 × 10000 = 2400 + 4000 = 6400, within 2 for rounding.
        ByteBuffer out = read(new File(MainActivity.dataDir, "vol.isub"));
        // every input is a 400 Hz tone in phase: frame 10 is its crest (10000), so the mix there
        // is 3 spoken files x 0.08 + music x 0.4, also after the shorter speech has looped (1 s)
        assertEquals(6400, out.getShort(44 + 10 * 4), 2);
        assertEquals(6400, out.getShort(44 + (16000 + 10) * 4 + 2), 2);
        // The bundle player's sub list shows the one new sub.
        assertEquals(1, bundle_player.adapterMS2.getCount());
    }

    @Test
    public void mixMakesASubInMySubs() throws Exception {
        // This path opens the playlists player, switches it to its playlist view and opens the
        // generator from there. openTTS(Activity) is used because the player is already open.
        Activity mp = openPlayer(R.string.l_playlists_home, Musicplayer.class);
        mp.findViewById(R.id.br_pl).performClick();
        mp.findViewById(R.id.createSub).performClick();
        TTS tts = openTTS(mp);
        ((EditText) tts.findViewById(R.id.filename)).setText("calm");
        affirm(tts, "I am calm");
        pickMusic(tts, "song");
        tts.findViewById(R.id.boospick).performClick();
        ListView lv = tts.findViewById(R.id.boosterlist);
        lv.performItemClick(null, row(lv, "Booster"), 0);
        ((SeekBar) tts.findViewById(R.id.alayvol)).setProgress(1);
        ((SeekBar) tts.findViewById(R.id.mlayvol)).setProgress(3);
        // The progress label is looked up before the click so the text set at mix start can be
        // read straight after it.
        TextView prog = TTS.loading.findViewById(R.id.txtprog);
        tts.findViewById(R.id.mix).performClick();
        assertTrue(TTS.loading.isShowing());
        assertEquals(app.getString(R.string.dialog4), prog.getText().toString());
        assertEquals(app.getString(R.string.dialog4), ShadowToast.getTextOfLatestToast());
        // At mix start, the lower-cased affirmation is saved as calm.txt in the public Documents
        // folder.
        File txt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "calm.txt");
        assertEquals("i am calm", new String(Files.readAllBytes(txt.toPath())));
        speakAndMix(tts, prog);
        assertEquals(app.getString(R.string.dialog6), prog.getText().toString());
        // Once the mixer ends, the label shows dialog6, the bar stands at 10 and dialog3 is
        // toasted.
        assertEquals(10, ((ProgressBar) TTS.loading.findViewById(R.id.mixprog)).getProgress());
        assertEquals(app.getString(R.string.dialog3), ShadowToast.getTextOfLatestToast());
        File sub = new File(MainActivity.dataDir, "calm.isub");
        // The intermediate calm.wav and the speech file alarm_ringtone1.wav are removed once the
        // .isub is written.
        assertFalse(new File(MainActivity.dataDir, "calm.wav").exists());
        assertFalse(new File(MainActivity.dataDir, "alarm_ringtone1.wav").exists());
        // the music is the longest input: 2 s, stereo, 16 kHz
        ByteBuffer out = read(sub);
        // WAV header fields are read at their offsets: channels at 22, sample rate at 24, data
        // size at 40. 32000 frames × 4 bytes = 128000 data bytes, and the file holds that plus the
        // 44-byte header.
        assertEquals(2, out.getShort(22));
        assertEquals(16000, out.getInt(24));
        assertEquals(32000 * 4, out.getInt(40));
        assertEquals(out.getInt(40) + 44, out.capacity());
        assertNotEquals(0, out.getShort(44 + 10 * 4));
        // The new sub is first in MainActivity.mysub, saved in preferences and shown in the
        // player's my-sub list.
        Item item = MainActivity.mysub.get(0);
        assertEquals("calm", item.getName());
        assertEquals(sub.getPath(), item.getPath());
        assertTrue(sub.exists());
        assertTrue(MainActivity.sharedPreference.getString("my sub list", "").contains("calm.isub"));
        ListView subs = mp.findViewById(R.id.list_mysub);
        assertEquals(1, subs.getAdapter().getCount());
        // The done button appears when mixing ends; tapping it closes the loading dialog and
        // finishes the generator.
        TextView done = TTS.loading.findViewById(R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertFalse(TTS.loading.isShowing());
        assertTrue(tts.isFinishing());
    }

    @Test
    public void mixWithUntouchedBarsKeepsTheSubsSavedBefore() throws Exception {
        // An entry saved before the mix must survive it alongside the new one.
        MainActivity.edito.putString("my sub list", "[{\"name\":\"Old Sub\",\"path\":\"/old.isub\"}]").apply();
        TTS tts = openTTS("MP");
        ((EditText) tts.findViewById(R.id.filename)).setText("new");
        affirm(tts, "calm");
        pickMusic(tts, "song");
        mix(tts);
        String saved = MainActivity.sharedPreference.getString("my sub list", "");
        assertTrue(saved.contains("Old Sub"));
        assertTrue(saved.contains("new.isub"));
        // step 1 of each bar: 3 spoken files x 0.04 at the crest, the music silent
        assertEquals(1200, read(new File(MainActivity.dataDir, "new.isub")).getShort(44 + 10 * 4), 2);
    }

    @Test
    public void mixAsksForNameThenAffirmation() {
        TTS tts = openTTS("MP");
        // With no name, the mix stops at dialog8. With a name but no affirmation, it stops at
        // dialog9. Neither case opens the loading dialog.
        tts.findViewById(R.id.mix).performClick();
        assertEquals(app.getString(R.string.dialog8), ShadowToast.getTextOfLatestToast());
        ((EditText) tts.findViewById(R.id.filename)).setText("calm");
        tts.findViewById(R.id.mix).performClick();
        assertEquals(app.getString(R.string.dialog9), ShadowToast.getTextOfLatestToast());
        assertFalse(TTS.loading.isShowing());
    }

    @Test
    public void unreadableMusicAddsNothing() throws Exception {
        TTS tts = openTTS("MP");
        ((EditText) tts.findViewById(R.id.filename)).setText("bad");
        affirm(tts, "calm");
        pickMusic(tts, "bad");
        mix(tts);
        // An unreadable music file leaves no sub in the list, no file on disk and no done button.
        assertTrue(MainActivity.mysub.isEmpty());
        assertFalse(new File(MainActivity.dataDir, "bad.isub").exists());
        assertFalse(TTS.loading.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        // the mixer could not start: the loading dialog goes and the user is told
        assertFalse(TTS.loading.isShowing());
        assertEquals(app.getString(R.string.dialog51), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechErrorEndsTheWaitAndARetryWaitsForItsOwnFiles() throws Exception {
        TTS tts = openTTS("MP");
        ((EditText) tts.findViewById(R.id.filename)).setText("calm");
        affirm(tts, "calm");
        TextView prog = TTS.loading.findViewById(R.id.txtprog);
        tts.findViewById(R.id.mix).performClick();
        // the engine writes two files and fails the third
        UtteranceProgressListener engine = shadowOf(TTS.tts).getUtteranceProgressListener();
        engine.onDone("tts");
        engine.onDone("tts");
        engine.onError("tts");
        // One error closes the loading dialog at once, without waiting for a third file.
        assertFalse(TTS.loading.isShowing());
        ShadowLooper looper = poll();
        // An idle looper after the poll shows the error also stopped the 500 ms check from
        // rescheduling itself.
        assertTrue(looper.isIdle());
        // the user mixes again; one file done is not yet three
        tts.findViewById(R.id.mix).performClick();
        engine.onDone("tts");
        poll();
        // The label still reads dialog4, so the mixer has not started: the two files done before
        // the error count for nothing in the new mix. speakAndMix then supplies all three files
        // and the sub is made.
        assertEquals(app.getString(R.string.dialog4), prog.getText().toString());
        speakAndMix(tts, prog);
        assertTrue(new File(MainActivity.dataDir, "calm.isub").exists());
    }

    @Test
    public void leftScreensShutTheirSpeechEngineAndStopTheirLabel() {
        TTS tts = openTTS("MP");
        tts.findViewById(R.id.affpick).performClick();
        // The controller is kept so the screen can be taken through pause, stop and destroy;
        // destroy must shut PickAff's speech engine.
        ActivityController<PickAff> aff = Robolectric.buildActivity(PickAff.class, shadowOf(tts).getNextStartedActivity()).setup();
        aff.get().findViewById(R.id.closeaff).performClick();
        aff.pause().stop().destroy();
        assertTrue(shadowOf(aff.get().tts).isShutdown());
        tts.findViewById(R.id.musicpick).performClick();
        ActivityController<browse> b = Robolectric.buildActivity(browse.class, shadowOf(tts).getNextStartedActivity()).setup();
        TextView count = b.get().findViewById(R.id.filecount);
        b.pause().stop().destroy();
        // The label is cleared after browse is destroyed. Five single tasks must not write the
        // count back, as they would if the updater still ran.
        count.setText("");
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("", count.getText().toString());
    }

    @Test
    public void closeAndStore() {
        TTS tts = openTTS("MP");
        // The store button starts StoreSub, and closetts finishes the generator.
        tts.findViewById(R.id.store).performClick();
        assertEquals(StoreSub.class.getName(), shadowOf(tts).getNextStartedActivity().getComponent().getClassName());
        tts.findViewById(R.id.closetts).performClick();
        assertTrue(tts.isFinishing());
    }

    // --- the app's paths, and the user's and the device's parts

    /** Opens a player from the home screen, then the sub generator from it, as a user would. */
    TTS openTTS(String from) {
        // Any value other than MP opens the bundle player, whose generator button is add rather
        // than createSub.
        Activity p = from.equals("MP") ? openPlayer(R.string.l_playlists_home, Musicplayer.class)
                : openPlayer(R.string.l_bundle_home, bundle_player.class);
        p.findViewById(from.equals("MP") ? R.id.createSub : R.id.add).performClick();
        return openTTS(p);
    }

    TTS openTTS(Activity player) {
        TTS tts = (TTS) open(player, TTS.class);
        // the device's speech engine comes up
        shadowOf(TTS.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    Activity openPlayer(int label, Class<? extends Activity> c) {
        // The player is found by its home-screen label and built from the intent that click
        // started.
        byText(main.getWindow().getDecorView(), app.getString(label)).performClick();
        return open(main, c);
    }

    void affirm(TTS tts, String s) {
        tts.findViewById(R.id.affpick).performClick();
        PickAff aff = (PickAff) open(tts, PickAff.class);
        ((EditText) aff.findViewById(R.id.inputaff)).setText(s);
        aff.findViewById(R.id.ok).performClick();
    }

    void pickMusic(TTS tts, String name) throws InterruptedException {
        tts.findViewById(R.id.musicpick).performClick();
        browse b = (browse) open(tts, browse.class);
        // the home screen's scan can be lost (it may end before onCreate empties the song list),
        // so the user taps the count to rescan
        rescan(b);
        ListView lv = b.findViewById(R.id.listview);
        lv.performItemClick(null, row(lv, name), 0);
        // browse's count label reposts itself at once until browse is destroyed, which a paused
        // looper would run forever; the user has left browse, so the test stops it
        b.handler.removeCallbacksAndMessages(null);
    }

    /** The user taps the count; the scan's own thread hands the list back to the main thread. */
    static void rescan(browse b) throws InterruptedException {
        // The count label doubles as the rescan button: it is disabled while the scan runs and
        // enabled again once the result reaches the main thread. Each round sleeps 10 ms, then
        // runs one main task, for up to 500 rounds. idle() is avoided because the label's updater
        // keeps reposting itself.
        View count = b.findViewById(R.id.filecount);
        count.performClick();
        assertFalse(count.isEnabled());
        for (int i = 0; i < 500 && !count.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    void mix(TTS tts) throws Exception {
        tts.findViewById(R.id.mix).performClick();
        speakAndMix(tts, TTS.loading.findViewById(R.id.txtprog));
    }

    /** Plays the speech engine, lets the app's poll start the mixer, waits for it and idles. */
    void speakAndMix(TTS tts, TextView prog) throws Exception {
        ShadowTextToSpeech engine = shadowOf(TTS.tts);
        // Robolectric wrote the text into the requested files; the engine writes speech there:
        // 1 s, 0.5 s and 0.25 s of a mono 16 kHz 400 Hz tone, one per requested rate
        File[] asked = MainActivity.dataDir.listFiles((d, n) -> n.startsWith("alarm_ringtone"));
        // Requested files are sorted by name. There must be three, and the one sorted last must be
        // the engine's latest synthesizeToFile target.
        Arrays.sort(asked);
        assertEquals(3, asked.length);
        assertEquals(engine.getLastSynthesizeToFile(), asked[2]);
        for (int i = 0; i < 3; i++) {
            // 16000 >> i gives 16000, 8000 and 4000 mono frames at 16 kHz, which is 1 s, 0.5 s and
            // 0.25 s. Each file gets onDone right after it is written, so the done count reaches
            // three only once all the files exist.
            wav(asked[i], 1, 16000 >> i, 10000);
            engine.getUtteranceProgressListener().onDone("tts");
        }
        // Half a second of main-looper time lets the app's poll see the three done files and start
        // the mixer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the mixer runs on its own thread and may already have ended
        assertTrue(Arrays.asList(app.getString(R.string.dialog7), app.getString(R.string.dialog6)).contains(prog.getText().toString()));
        // The mixer thread is found by its name and joined for up to 10 s. The final idle() then
        // runs whatever it posted back on finishing.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("AudioMixer")) t.join(10000);
        idle();
    }

    /** Runs the app's poll once: its first check, 500 ms after the mix starts. */
    static ShadowLooper poll() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Advancing 499 ms leaves the check due at 500 ms still queued. runOneTask then moves the
        // clock to it and runs only that task, so any rescheduled next check stays pending.
        looper.idleFor(Duration.ofMillis(499));
        looper.runOneTask();
        return looper;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the next started activity is of class c, then builds it from that same intent so
     * it sees the extras the app set.
     */
    static Activity open(Activity from, Class<? extends Activity> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Renders each adapter row with getView and matches its itemName text. It throws when no row
     * has the name, so an absent entry fails the test plainly.
     */
    static int row(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) v.findViewById(R.id.itemName)).getText().toString())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search, regardless of visibility, for the first view whose text equals t; null
     * if none. contentEquals compares characters whatever CharSequence type the view holds.
     */
    public static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = byText(((ViewGroup) v).getChildAt(i), t);
                if (r != null) return r;
            }
        return null;
    }

    /** A 16-bit PCM WAV of a 400 Hz tone: channels, frames, crest. */
    static void wav(File f, int ch, int frames, int amp) throws Exception {
        // Data bytes are frames × channels × 2; for example, 32000 stereo frames give 128000
        // bytes, and the RIFF size is 36 more.
        int n = frames * ch * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields: PCM format 1, ch channels, 16000 Hz, byte rate 16000 × ch × 2, block
        // align ch × 2, 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) ch).putInt(16000).putInt(16000 * ch * 2).putShort((short) (ch * 2))
                .putShort((short) 16).put("data".getBytes()).putInt(n);
        // i / ch is the frame index, so every channel of a frame carries the same sample. At 400
        // Hz and 16000 Hz the tone repeats every 40 frames and peaks at frame 10 with value amp.
        for (int i = 0; i < frames * ch; i++)
            b.putShort((short) Math.round(amp * Math.sin(2 * Math.PI * 400 * (i / ch) / 16000)));
        Files.write(f.toPath(), b.array());
    }

    static ByteBuffer read(File f) throws Exception {
        // Little-endian order matches how WAV headers and samples are stored, so getShort and
        // getInt read them directly.
        return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }
}
