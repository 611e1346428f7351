/*
 * Robolectric tests of MainActivity's home screen: the sign-in dialog gate, profile setup that
 * writes a "user" document to Firestore, returning users, sign-out, the banner slider, the storage
 * scan and the navigation buttons. Helpers build Google account result intents, seed user
 * documents, answer the account picker and poll until images or the scan finish. The tests read
 * Firestore task results right after each call, so they depend on those tasks having completed by
 * then. setUp clears the static user fields, since statics carry over between tests.
 */
package com.welbebex.isub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.ava = MainActivity.username = MainActivity.userID = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private MainActivity start() {
        // Built from the package's launch intent, so the activity starts the way the launcher
        // starts it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        shadowOf(a).clearNextStartedActivities(); // the permission prompts
        return a;
    }

    private Intent account(String id) {
        // The idToken has the form token-<id>, which signedInBefore must match; photoUrl names a
        // cache file that only some tests create.
        return new Intent().putExtra("id", id).putExtra("idToken", "token-" + id).putExtra("email", id + "@example.com")
                .putExtra("photoUrl", Uri.fromFile(new File(app.getCacheDir(), id + ".png")).toString());
    }

    // The user answers the account picker that login starts.
    private static void answerSignIn(MainActivity a, int result, Intent data) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login)).performClick();
        // The picker must be started for a result with the request code the activity expects back;
        // receiveResult echoes that code.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_PICK_ACCOUNT, picker.intent.getAction());
        assertEquals(890, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, result, data);
        idle();
    }

    // An account that signed in on an earlier launch.
    private void signedInBefore(String id) {
        GoogleSignIn.getSignedInAccountFromIntent(account(id));
        // The credential uses the same token-<id> form that account puts in idToken.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-" + id, null));
    }

    private static void addUser(String id, String name, String ava) {
        // The keys ID, name and ava are the fields the profile tests read back from the "user"
        // collection.
        Map<String, Object> m = new HashMap<>();
        m.put("ID", id);
        m.put("name", name);
        m.put("ava", ava);
        FirebaseFirestore.getInstance().collection("user").add(m);
    }

    // Picasso decodes on its own threads, batches on the (host's) clock and posts to the main looper.
    private static boolean shown(ImageView v) throws InterruptedException {
        // Polls every 20 ms, advancing the main looper 250 ms each time, for up to 20 s of wall
        // time, and reports whether a drawable arrived.
        for (long end = System.currentTimeMillis() + 20000; v.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return v.getDrawable() != null;
    }

    // A signed-in user with a profile opens the home screen.
    private MainActivity home() {
        signedInBefore("u1");
        addUser("u1", "Alice11", Uri.fromFile(new File(app.getCacheDir(), "u1.png")).toString());
        return start();
    }

    // The home screen's button that shows this text.
    private static void click(Activity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must carry the text, so an ambiguous label fails the test instead of
        // clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    // runBack's scan ends by marking "refresh" 0.
    private static void awaitScan() throws InterruptedException {
        // Default 1 counts a missing key as still scanning. The assert fails the test after 30 s.
        for (long end = System.currentTimeMillis() + 30000; MainActivity.sharedPreference.getInt("refresh", 1) != 0; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 8×8 PNG, so image decoders can load it as a picture.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void signInGate() {
        MainActivity a = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(R.id.login));
        // Back does not dismiss the sign-in dialog, and community starts nothing while no one is
        // signed in.
        d.onBackPressed();
        assertTrue(d.isShowing());
        click(a, R.string.l_community);
        assertNull(shadowOf(a).getNextStartedActivity());

        // A cancelled picker shows the dialog24 toast and leaves the gate up.
        answerSignIn(a, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.dialog24), toast());
        assertTrue(d.isShowing());

        // A successful pick shows dialog28, closes the gate, and stores the id both in the static
        // field and in preferences.
        answerSignIn(a, Activity.RESULT_OK, account("u1"));
        assertEquals(a.getString(R.string.dialog28), toast());
        assertFalse(d.isShowing());
        assertEquals("u1", MainActivity.userID);
        assertEquals("u1", MainActivity.sharedPreference.getString("userID", null));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void profileSetup() throws Exception {
        MainActivity a = start();
        // u1 has no user document yet, so the latest dialog is the profile form, not the gate.
        answerSignIn(a, Activity.RESULT_OK, account("u1"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView pic = d.findViewById(R.id.avatar);
        pic.performClick();
        // The avatar opens the gallery picker with the request code the activity expects back.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(7878, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("me.png"))));
        assertNotNull(pic.getDrawable());

        EditText name = d.findViewById(R.id.username);
        name.setText("Newbie1");
        // The counter shows characters typed against the limit: "Newbie1" is 7 of 20.
        assertEquals("7/20", ((TextView) d.findViewById(R.id.namecount)).getText().toString());
        // Saving uploads the picture, stores its URL in the new document and in MainActivity.ava,
        // and shows the dialog3 toast.
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(a.getString(R.string.dialog3), toast());
        assertFalse(d.isShowing());
        QuerySnapshot users = FirebaseFirestore.getInstance().collection("user").whereEqualTo("ID", "u1").get().getResult();
        assertEquals(1, users.size());
        Map<String, Object> doc = null;
        for (QueryDocumentSnapshot s : users) doc = s.getData();
        assertEquals("Newbie1", doc.get("name"));
        String ava = (String) doc.get("ava");
        assertTrue(ava, ava.contains("/firebase-storage/avatar/"));
        assertTrue(new File(Uri.parse(ava).getPath()).isFile());
        assertEquals(ava, MainActivity.ava);
        ImageView home = a.findViewById(R.id.avatar);
        assertTrue(shown(home));
    }

    @Test
    public void profileSetupRefusesShortNameMissingPictureAndTakenName() throws Exception {
        addUser("u2", "Taken12", "http://localhost/t.png");
        MainActivity a = start();
        answerSignIn(a, Activity.RESULT_OK, account("u1"));
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.username);
        // Three characters is too short. "Robert1" passes the length check but no picture was
        // chosen (dialog29). "Taken12" belongs to u2.
        name.setText("Bob");
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("Your name is too short", toast());
        name.setText("Robert1");
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(a.getString(R.string.dialog29), toast());
        name.setText("Taken12");
        d.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("This name already exists", toast());
        assertTrue(d.isShowing());
        // Only u2's seeded document exists, so none of the refused attempts wrote anything.
        assertEquals(1, FirebaseFirestore.getInstance().collection("user").get().getResult().size());
    }

    @Test
    public void returningUserAndSignOut() throws Exception {
        String ava = Uri.fromFile(picture("ava.png")).toString();
        // The profile exists before sign-in, so signing in skips the profile form.
        addUser("u1", "Alice11", ava);
        answerSignIn(start(), Activity.RESULT_OK, account("u1"));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clearing the statics imitates a fresh process; the next launch must reload them.
        MainActivity.ava = MainActivity.username = MainActivity.userID = null;

        MainActivity a = start();
        // A known user gets no new dialog, and name, picture and id are loaded again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(ava, MainActivity.ava);
        assertEquals("Alice11", MainActivity.username);
        assertEquals("u1", MainActivity.userID);
        ImageView home = a.findViewById(R.id.avatar);
        assertTrue(shown(home));

        // A long press on the avatar signs out and finishes the screen; the next launch shows the
        // sign-in gate again.
        assertTrue(home.performLongClick());
        assertTrue(a.isFinishing());
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.login));
    }

    @Test
    public void bannerCycles() throws Exception {
        MainActivity a = start();
        SliderView s = a.findViewById(R.id.slider_view);
        assertEquals(0, s.getCurrentPagePosition());
        // Slides advance every 4 s through four pages, so i % 4 wraps to page 0 after the fourth
        // step.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(i % 4, s.getCurrentPagePosition());
        }
        assertTrue(shown((ImageView) s.getChildAt(0)));
        // A new banner in the database: one page in the slider again, cycling through four slides.
        FirebaseDatabase.getInstance(null).getReference("BannerStore").setValue("android.resource://com.welbebex.isub/drawable/banner_order");
        idle();
        assertEquals(1, s.getChildCount());
        // 16 s is four slides of 4 s, bringing the slider back to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, s.getCurrentPagePosition());
    }

    @Test
    public void accountWithoutProfilePhoto() throws Exception {
        String ava = Uri.fromFile(picture("bob.png")).toString();
        addUser("u2", "Bob22", ava);
        Intent noPhoto = account("u2");
        // Without photoUrl, the picture comes from the saved user document instead.
        noPhoto.removeExtra("photoUrl");
        answerSignIn(start(), Activity.RESULT_OK, noPhoto);
        assertEquals("Bob22", MainActivity.username);
        // a later launch shows the saved picture
        assertTrue(shown(start().findViewById(R.id.avatar)));
    }

    @Test
    public void musicScanListsAudioOfEveryRootAndCopiesBoosterOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Covers a nested folder, the storage root and several extensions; notes.txt must be
        // skipped.
        touch(new File(music, "calm/Calm.flac"));
        touch(new File(music, "Focus.mp3"));
        touch(new File(music, "notes.txt"));
        touch(new File(Environment.getExternalStorageDirectory(), "Rain.wav"));
        touch(new File(Environment.getExternalStorageDirectory(), "Mine.isub"));
        home();
        awaitScan();
        Map<String, String> found = new HashMap<>();
        for (Item i : MainActivity.song) found.put(i.getName(), i.getPath());
        // Names drop the extension, and paths point at the file found.
        assertEquals(new File(music, "calm/Calm.flac").getPath(), found.get("Calm"));
        assertTrue(found.containsKey("Focus") && found.containsKey("Rain") && found.containsKey("Mine"));
        assertFalse(found.containsKey("notes") || found.containsKey("notes.txt"));
        assertTrue(MainActivity.sharedPreference.getString("slist", "").contains("\"name\":\"Calm\""));

        // The scan also copies the raw booster sound into Downloads, byte for byte.
        File booster = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Booster.mp3");
        assertEquals(app.getResources().openRawResource(R.raw.knockknock_booster).readAllBytes().length, booster.length());
        // refresh 1 forces a second scan. The booster list must still hold exactly one entry.
        MainActivity.edito.putInt("refresh", 1).commit();
        start();
        awaitScan();
        assertEquals(1, MainActivity.boosterlist.size());
        assertEquals("Booster", MainActivity.boosterlist.get(0).getName());
        assertTrue(MainActivity.sharedPreference.getString("blist", "").contains(booster.getPath()));
    }

    @Test
    public void firstLaunchAsksBothStoragePermissionsAtOnce() {
        // No permissions were granted here, so setup must ask.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent prompt = shadowOf(a).getNextStartedActivityForResult().intent;
        // Both storage permissions go in one prompt with request code 1919, and no second prompt
        // follows.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertEquals(1919, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void navigation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = home();
        awaitScan();
        // The two arrays are paired by index: each button must open the screen at the same
        // position.
        int[] buttons = {R.string.l_playlists_home, R.string.l_bundle_home, R.string.l_store, R.string.l_community, R.string.l_about, R.string.l_bug};
        Class<?>[] screens = {Musicplayer.class, bundle_player.class, StoreSub.class, com.welbebex.isub.blog.Blog.class, classAboutUs.class, BugReporter.class};
        Intent about = null;
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == classAboutUs.class) about = started;
        }
        int[] links = {R.string.l_youtube, R.string.l_facebook, R.string.l_instagram};
        // Social buttons open a view intent whose host is checked.
        String[] hosts = {"www.youtube.com", "www.facebook.com", "instagram.com"};
        for (int i = 0; i < links.length; i++) {
            click(a, links[i]);
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(hosts[i], started.getData().getHost());
        }
        click(a, R.string.l_logout);
        // Logout shows the dialog47 toast.
        assertEquals(a.getString(R.string.dialog47), toast());

        classAboutUs au = Robolectric.buildActivity(classAboutUs.class, about).setup().get();
        // The about screen shows the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) au.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void bugReport() {
        MainActivity a = home();
        click(a, R.string.l_bug);
        BugReporter b = Robolectric.buildActivity(BugReporter.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) b.findViewById(R.id.inputAppVer)).setText("1.0");
        ((EditText) b.findViewById(R.id.inputAndroidVer)).setText("15");
        // Without a description, the report is refused with the dialog21 toast.
        b.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(b.getString(R.string.dialog21), toast());

        ((EditText) b.findViewById(R.id.inputDes)).setText("The timer stops early");
        // With a description, one "report" document holds the three typed fields, and the dialog22
        // toast confirms it.
        b.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(b.getString(R.string.dialog22), toast());
        QuerySnapshot reports = FirebaseFirestore.getInstance().collection("report").get().getResult();
        assertEquals(1, reports.size());
        Map<String, Object> doc = reports.getDocuments().get(0).getData();
        assertEquals("1.0", doc.get("appver"));
        assertEquals("15", doc.get("andver"));
        assertEquals("The timer stops early", doc.get("des"));
    }
}
