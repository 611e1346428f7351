/*
 * Drives the community screens under Robolectric, as Ann, who is signed in through Google and
 * Firebase before each test. Each test seeds posts in the "testblog" collection, opens Blog
 * through MainActivity, and follows taps into BlogReader, CommentReader or BlogEditor by the
 * intents each screen starts. It then checks both the views and the stored documents. The main
 * looper is idled after each asynchronous step, so work posted to the main thread has run before
 * anything is asserted. Static fields on MainActivity and BlogEditor are reset first, because
 * statics outlive an activity and would carry one test's state into the next.
 */
package com.welbebex.isub.blog;

import static com.welbebex.isub.TTSTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.welbebex.isub.MainActivity;
import com.welbebex.isub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community: the signed-in user opens it from MainActivity, reads the feeds, a
 * post and its comments, votes, comments and writes a post, over the Firestore and Storage
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    /**
     * One hour in milliseconds (60 * 60 * 1000); post times are built as offsets of it from now.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private FirebaseFirestore db;
    /**
     * Taken once per test instance, so every post seeded in one test is timed against the same
     * instant; a post at now - HOUR is the one the feeds are expected to treat as past.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front because the editor tests pick, write and delete picture files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Statics survive between tests in one JVM, so a name, avatar or position left by an
        // earlier test is cleared here.
        MainActivity.username = null;
        MainActivity.ava = null;
        BlogEditor.posit = 0;
        // The user answers the account picker; the app's "user" document holds the profile.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "g1").putExtra("idToken", "tok")
                .putExtra("email", "ann@example.com").putExtra("photoUrl", "file:///ann.png"));
        // Uses the same id token that the account picker returned, so the Google account and the
        // Firebase user match.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tok", null));
        db = FirebaseFirestore.getInstance();
        // Keyed "ann" with ID "g1", the Google id given above; the name "Ann" is what later shows
        // up in vote lists, comments and post ids such as "my dayAnn".
        db.collection("user").document("ann").set(Map.of("ID", "g1", "name", "Ann", "ava", "file:///ann.png"));
        idle();
    }

    private static void idle() {
        // In paused looper mode, nothing posted to the main thread runs until this call runs every
        // task due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c, Activity from) {
        // Takes and consumes the next intent the activity started, so each expected screen change
        // needs its own start; if nothing was started, i is null and the call fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the captured
        // intent, as a real launch would.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /** Opens the community through MainActivity's Community entry. */
    private Blog openBlog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // byText finds the view showing the Community label anywhere in MainActivity's window.
        byText(main.getWindow().getDecorView(), app.getString(R.string.l_community)).performClick();
        return start(Blog.class, main);
    }


    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A post as BlogEditor writes it; its id is the lower-cased title plus the author. */
    private String post(String title, String user, long future, int votes, String useful, String result) {
        List<String> voters = new ArrayList<>();
        // Voter names are "v0" to "v(votes-1)", so the list size is the vote count; for example, 3
        // votes give v0, v1, v2.
        for (int i = 0; i < votes; i++) voters.add("v" + i);
        Map<String, Object> p = new HashMap<>();
        p.put("title", title);
        p.put("username", user);
        p.put("future", future);
        // Set a day before future; for a post at now + HOUR this is now - 23 h, which the reader
        // test formats and expects.
        p.put("time", new Timestamp(new Date(future - 24 * HOUR)));
        p.put("des", title + " intro");
        p.put("ava", "file:///" + user + ".png");
        p.put("cmt", 0);
        p.put("cmt_content", new ArrayList<>());
        p.put("vote", voters);
        p.put("content", List.of(Map.of("type", "text", "text", title + " intro")));
        p.put("useful", useful);
        p.put("result", result);
        // Lower-cased, then trimmed: " P2 " with Cy gives "p2Cy", and "Old" with Bob gives
        // "oldBob"; the stored title keeps its spaces.
        String id = title.toLowerCase().trim() + user;
        db.collection("testblog").document(id).set(p);
        return id;
    }

    private Map<String, Object> doc(String id) {
        // Reads the task result at once and gives null for a document that does not exist, which
        // the failed-upload test relies on.
        return db.collection("testblog").document(id).get().getResult().getData();
    }

    private static List<String> titles(RecyclerView ryc) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < ryc.getAdapter().getItemCount(); i++) {
            // A holder only exists for a laid-out row, so each position is scrolled to and laid
            // out again before it is read.
            ryc.scrollToPosition(i);
            ryc.measure(0, 0);
            ryc.layout(0, 0, ryc.getWidth(), ryc.getHeight());
            t.add(text(ryc.findViewHolderForAdapterPosition(i).itemView, R.id.title));
        }
        return t;
    }

    private File picture(int width) throws Exception {
        // Named by its width, so a decoded image can be traced back to its file: a drawable 61 px
        // wide must come from "61.png".
        File f = new File(app.getFilesDir(), width + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Square, blank PNG; only its size matters to the checks.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void hubSwitchesTabsShowsHelpAndOpensTheEditor() {
        Blog blog = openBlog();
        TabLayout tabs = blog.findViewById(R.id.tablayout);
        ViewPager vp = blog.findViewById(R.id.vp);
        // Tab 1 is the Top feed; tabs 0 and 2 are the home and result feeds whose pages are looked
        // up below.
        assertEquals("Top", tabs.getTabAt(1).getText());
        tabs.getTabAt(2).view.performClick();
        idle();
        assertEquals(2, vp.getCurrentItem());
        tabs.getTabAt(0).view.performClick();
        assertEquals(0, vp.getCurrentItem());

        blog.findViewById(R.id.info).performClick();
        // ShadowDialog records the last dialog shown, which is how the help dialog is reached
        // without a view reference.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.closeQ).performClick();
        assertFalse(info.isShowing());

        blog.findViewById(R.id.create).performClick();
        BlogEditor ed = start(BlogEditor.class, blog);
        ed.findViewById(R.id.back).performClick();
        assertTrue(ed.isFinishing());
    }

    private static <T> T page(Blog blog, Class<T> c) {
        // Gives the first fragment of that class among the Blog's fragments; fails with the class
        // name when the pager has not created that page.
        for (Object f : blog.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getName());
    }

    /**
     * The user scrolls to the end of the list, and on at its end again before the page answers;
     * gives how many posts it holds then.
     */
    private static int toEnd(RecyclerView ryc) {
        // A scroll far past any content lands at the end; the -1/+1 pair then reaches the end a
        // second time before idle runs, and the counts asserted after it show that a repeated end
        // loads only one page.
        ryc.scrollBy(0, 10000);
        ryc.scrollBy(0, -1);
        ryc.scrollBy(0, 1);
        idle();
        return ryc.getAdapter().getItemCount();
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void homeFeedPagesLivePostsNewestFirstAndMarksUseful() {
        // Old has the most votes but has already passed; P1 has 19 and P2 has 20, so only P2 is
        // expected to be marked useful, as checked at the end.
        post("Old", "Bob", now - HOUR, 25, "no", "no");
        String p1 = post("P1", "Bob", now + HOUR, 19, "no", "no");
        String p2 = post(" P2 ", "Cy", now + 2 * HOUR, 20, "no", "no");
        post("P3", "Bob", now + 3 * HOUR, 0, "no", "no");
        post("P4", "Cy", now + 4 * HOUR, 0, "no", "no");
        Blog blog = openBlog();
        RecyclerView ryc = page(blog, Blog_pageHome.class).ryc;
        // Two at first, then one more each time the list reaches its end; the expired post never.
        assertEquals(2, ryc.getAdapter().getItemCount());
        assertEquals(3, toEnd(ryc));
        assertEquals(4, toEnd(ryc));
        assertEquals(4, toEnd(ryc));
        // Newest future first; the expired post never appears, and " P2 " keeps its spaces in the
        // title.
        assertEquals(Arrays.asList("P4", "P3", " P2 ", "P1"), titles(ryc));
        assertEquals("yes", doc(p2).get("useful"));
        assertEquals("no", doc(p1).get("useful"));
        assertEquals("no", doc("oldBob").get("useful"));
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void topAndResultFeedsPageTheirPosts() {
        // U0 has passed but is still expected on Top (last in its list); U1 is the only U post
        // with a result, so it is also expected in the Result feed.
        post("U0", "Bob", now - HOUR, 20, "yes", "no");
        post("U1", "Bob", now + HOUR, 20, "yes", "yes");
        post("U2", "Cy", now + 2 * HOUR, 20, "yes", "no");
        post("U3", "Bob", now + 3 * HOUR, 20, "yes", "no");
        post("R1", "Cy", now + 4 * HOUR, 0, "no", "yes");
        post("R2", "Bob", now + 5 * HOUR, 0, "no", "yes");
        Blog blog = openBlog();
        TabLayout tabs = blog.findViewById(R.id.tablayout);
        tabs.getTabAt(1).view.performClick();
        idle();
        // Top: one at first, then two at each end of the list.
        RecyclerView top = page(blog, Blog_pageUseful.class).ryc;
        assertEquals(1, top.getAdapter().getItemCount());
        assertEquals(3, toEnd(top));
        assertEquals(4, toEnd(top));
        assertEquals(Arrays.asList("U3", "U2", "U1", "U0"), titles(top));
        // Result: two at first, then one more.
        tabs.getTabAt(2).view.performClick();
        idle();
        RecyclerView result = page(blog, Blog_pageResult.class).ryc;
        assertEquals(2, result.getAdapter().getItemCount());
        assertEquals(3, toEnd(result));
        assertEquals(3, toEnd(result));
        // Only posts with result "yes" are expected, newest future first; U0, U2 and U3 have
        // result "no".
        assertEquals(Arrays.asList("R2", "R1", "U1"), titles(result));
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void recycledFeedRowsShowTheirOwnPostAndATimelessOneOpens() {
        // P1 gets the earliest future, so with newest first it sits last, at position 6.
        for (int i = 1; i <= 7; i++) post("P" + i, "Bob", now + i * HOUR, 0, "no", "no");
        // A null time on P1 checks that a post without a time still binds its row and opens.
        db.collection("testblog").document("p1Bob").update("time", null);
        Blog blog = openBlog();
        RecyclerView ryc = page(blog, Blog_pageHome.class).ryc;
        // Five trips to the end are more than the pages needed for seven posts, so the count must
        // settle at 7.
        for (int k = 0; k < 5; k++) toEnd(ryc);
        assertEquals(7, ryc.getAdapter().getItemCount());
        // Down the feed and back up: only rows 3 and 6 show the ad section; the last post has no time.
        for (int k = 0; k < 40; k++) {
            // Twenty steps down and twenty back up, so holders are rebound both ways and a stale
            // ad section or time would show.
            ryc.scrollBy(0, k < 20 ? 150 : -150);
            for (int i = 0; i < ryc.getChildCount(); i++) {
                View row = ryc.getChildAt(i);
                int p = ryc.getChildAdapterPosition(row);
                // Only positions 3 and 6 pass p % 3 == 0 && p > 0; row 0 never shows it.
                assertEquals("row " + p, p % 3 == 0 && p > 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.adSection).getVisibility());
                if (p == 6) assertEquals("", text(row, R.id.time));
            }
        }
        // Scrolls to the bottom so position 6 has a holder to click.
        ryc.scrollBy(0, 10000);
        ryc.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("", text(start(BlogReader.class, blog).getWindow().getDecorView(), R.id.time));
    }

    /** Opens the home feed's first post as a tap does. */
    private BlogReader openPost() {
        Blog blog = openBlog();
        page(blog, Blog_pageHome.class).ryc.findViewHolderForAdapterPosition(0).itemView.performClick();
        return start(BlogReader.class, blog);
    }

    private String tips() {
        String id = post("Tips", "Bob", now + HOUR, 3, "no", "no");
        // Comments are stored as "name<split>text<split>avatar"; cmt stays 0, yet the reader is
        // expected to show 1, so the count shown follows the list.
        db.collection("testblog").document(id).update("cmt_content", List.of("Cy<split>Nice<split>file:///cy.png"));
        return id;
    }

    @Test
    public void readingShowsThePostAndVoteAddsTheReader() throws Exception {
        String id = tips();
        String url = Uri.fromFile(picture(60)).toString();
        // Three blocks: text, an image from a local file, and a "video" block, which the reader is
        // expected to show with both text and image hidden.
        db.collection("testblog").document(id).update("content", List.of(Map.of("type", "text", "text", "Hello world"),
                Map.of("type", "img", "url", url), Map.of("type", "video")));
        BlogReader reader = openPost();
        View screen = reader.getWindow().getDecorView();
        assertEquals("Tips", text(screen, R.id.title));
        assertEquals("Bob", text(screen, R.id.username));
        // Formatted in the default time zone from the post's time field, which is 23 hours before
        // now here.
        assertEquals(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(now - 23 * HOUR)), text(screen, R.id.time));
        assertEquals("3", text(screen, R.id.votecount));
        // The bar's progress is expected to equal the vote count of 3.
        assertEquals(3, ((ProgressBar) reader.findViewById(R.id.votebar)).getProgress());
        assertEquals("1", text(screen, R.id.commentcount));
        RecyclerView ryc = reader.findViewById(R.id.ryc);
        assertEquals(3, ryc.getAdapter().getItemCount());
        View text = ryc.getChildAt(0), img = ryc.getChildAt(1), other = ryc.getChildAt(2);
        assertEquals("Hello world", text(text, R.id.readerText));
        assertEquals(View.GONE, text.findViewById(R.id.readerImg).getVisibility());
        assertEquals(View.VISIBLE, img.findViewById(R.id.readerImg).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.readerText).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.readerImg).getVisibility());

        reader.findViewById(R.id.vote).performClick();
        idle();
        assertEquals("Voted!", ShadowToast.getTextOfLatestToast());
        assertFalse(reader.findViewById(R.id.vote).isEnabled());
        // Ann is appended after the existing voters, and the button is disabled so she cannot vote
        // again.
        assertEquals(Arrays.asList("v0", "v1", "v2", "Ann"), doc(id).get("vote"));
    }

    @Test
    public void commentsShowAndSendAddsOneButNotAnEmptyOne() {
        String id = tips();
        BlogReader reader = openPost();
        reader.findViewById(R.id.comment).performClick();
        CommentReader cr = start(CommentReader.class, reader);
        RecyclerView ryc = cr.findViewById(R.id.cmtsection);
        assertEquals("Cy", text(ryc.getChildAt(0), R.id.username));
        assertEquals("Nice", text(ryc.getChildAt(0), R.id.content));

        TextView input = cr.findViewById(R.id.inputcmt);
        // The user taps the box; the host's activity keeps the focused view in its shadow.
        shadowOf(cr).setCurrentFocus(input);
        // Whitespace-only input counts as empty: it gets the dialog38 toast and nothing is added.
        input.setText("   ");
        cr.findViewById(R.id.send).performClick();
        idle();
        assertEquals(app.getString(R.string.dialog38), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) doc(id).get("cmt_content")).size());

        input.setText("Great post");
        cr.findViewById(R.id.send).performClick();
        idle();
        // The new comment is stored in the same split format, with the name and avatar taken from
        // Ann's user document.
        assertEquals(Arrays.asList("Cy<split>Nice<split>file:///cy.png", "Ann<split>Great post<split>file:///ann.png"),
                doc(id).get("cmt_content"));
        assertEquals(2, ryc.getChildCount());
        assertEquals("Ann", text(ryc.getChildAt(1), R.id.username));
        assertEquals("Great post", text(ryc.getChildAt(1), R.id.content));
        // The box is cleared after a successful send.
        assertEquals("", input.getText().toString());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void recycledCommentRowsLoseTheSpecialLook() {
        String id = tips();
        // Only the first comment is by Mira Vale, the author whose row is expected to look
        // different from all the others.
        List<String> cmts = new ArrayList<>(List.of("Mira Vale<split>Hi<split>file:///m.png"));
        for (int i = 0; i < 12; i++) cmts.add("Cy<split>c" + i + "<split>file:///cy.png");
        db.collection("testblog").document(id).update("cmt_content", cmts);
        BlogReader reader = openPost();
        reader.findViewById(R.id.comment).performClick();
        RecyclerView ryc = start(CommentReader.class, reader).findViewById(R.id.cmtsection);
        for (int k = 0; k < 20; k++) {
            ryc.scrollBy(0, 60);
            // Child 0 is skipped because Mira's row can only ever be the topmost visible child.
            for (int i = 1; i < ryc.getChildCount(); i++) {
                TextView name = ryc.getChildAt(i).findViewById(R.id.username);
                assertEquals("Cy", name.getText().toString());
                // Plain look: black text, no shadow and no background; a holder reused after
                // showing Mira's row must have these reset.
                assertEquals(Color.BLACK, name.getCurrentTextColor());
                assertEquals(0f, name.getShadowRadius(), 0f);
                assertNull(ryc.getChildAt(i).getBackground());
            }
        }
    }

    @Test
    public void aPictureThatCannotBeUploadedIsToldAndNothingIsPosted() throws Exception {
        Blog blog = openBlog();
        blog.findViewById(R.id.create).performClick();
        BlogEditor ed = start(BlogEditor.class, blog);
        ((TextView) ed.findViewById(R.id.title)).setText("Lost");
        ed.findViewById(R.id.addimg).performClick();
        File pic = picture(60);
        // Answers the picker intent the editor started, as if the user chose this file.
        shadowOf(ed).receiveResult(shadowOf(ed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        idle();
        // The picture is deleted before the user posts.
        assertTrue(pic.delete());
        ed.findViewById(R.id.done).performClick();
        idle();
        // The dialog50 toast is shown, the editor stays open, and no "lostAnn" document (the title
        // "Lost" plus Ann) is written.
        assertEquals(app.getString(R.string.dialog50), ShadowToast.getTextOfLatestToast());
        assertFalse(ed.isFinishing());
        assertNull(doc("lostAnn"));
    }

    @Test
    public void writingAPostUploadsItsPicturesAndPublishesIt() throws Exception {
        Blog blog = openBlog();
        blog.findViewById(R.id.create).performClick();
        BlogEditor ed = start(BlogEditor.class, blog);
        RecyclerView ryc = ed.findViewById(R.id.content);
        ((TextView) ed.findViewById(R.id.title)).setText(" My Day ");
        ((TextView) ryc.getChildAt(0).findViewById(R.id.text)).setText("First words");
        // Three pictures, 60, 61 and 62 px wide, each picked through the ACTION_PICK intent.
        for (int w = 60; w < 63; w++) {
            ed.findViewById(R.id.addimg).performClick();
            Intent pick = shadowOf(ed).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(w))));
            idle();
        }
        // The user scrolls down the post and back up: rows are bound again.
        for (int k = 0; k < 20; k++) ryc.scrollBy(0, 150);
        for (int k = 0; k < 20; k++) ryc.scrollBy(0, -150);
        idle();
        // Each image row still shows its own picture, and no empty text blocks piled up.
        List<WordItem> blocks = BlogEditor.list;
        assertEquals("First words", text(ryc.getChildAt(0), R.id.text));
        for (int i = 0; i < ryc.getChildCount(); i++) {
            WordItem b = blocks.get(ryc.getChildAdapterPosition(ryc.getChildAt(i)));
            // An image block's cover indexes BlogEditor.listuri; the picture shown must be as wide
            // as the number in that file's name.
            if (b.getType().equals("img"))
                assertEquals(BlogEditor.listuri.get(b.getCover()).getLastPathSegment(),
                        ((ImageView) ryc.getChildAt(i).findViewById(R.id.cover)).getDrawable().getIntrinsicWidth() + ".png");
        }
        // No two text blocks may sit side by side after the pictures are added and the rows
        // rebound.
        for (int i = 1; i < blocks.size(); i++)
            assertFalse(blocks.get(i - 1).getType().equals("text") && blocks.get(i).getType().equals("text"));
        // Remove mode: the tapped block goes.
        ed.findViewById(R.id.remove).performClick();
        assertEquals("text", blocks.get(2).getType());
        ryc.scrollBy(0, 300);
        ryc.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.text).performClick();
        ed.findViewById(R.id.remove).performClick();
        idle();
        List<String> types = new ArrayList<>();
        for (WordItem b : blocks) types.add(b.getType());
        // Block 2, a text block, is gone, leaving text, img, img, img, text.
        assertEquals(Arrays.asList("text", "img", "img", "img", "text"), types);

        ed.findViewById(R.id.link).performClick();
        assertEquals("You can't use this feature now", ShadowToast.getTextOfLatestToast());
        ed.findViewById(R.id.done).performClick();
        idle();
        assertEquals("Upload successful", ShadowToast.getTextOfLatestToast());
        assertTrue(ed.isFinishing());
        // " My Day " becomes "my day" after lower-casing and trimming, followed by Ann, while the
        // stored title keeps its spaces.
        Map<String, Object> post = doc("my dayAnn");
        assertEquals(" My Day ", post.get("title"));
        // des is expected to come from the first text block.
        assertEquals("First words", post.get("des"));
        assertEquals("Ann", post.get("username"));
        assertEquals("file:///ann.png", post.get("ava"));
        assertEquals(List.of(), post.get("vote"));
        assertEquals("no", post.get("useful"));
        Timestamp server = (Timestamp) db.collection("time").document("gettime").get().getResult().get("now");
        // A post is expected to be live for 24 hours from the server time kept in time/gettime.
        assertEquals(server.getSeconds() * 1000 + 24 * HOUR, post.get("future"));
        List<Map<String, Object>> content = (List<Map<String, Object>>) post.get("content");
        assertEquals("First words", content.get(0).get("text"));
        for (int i = 1; i < 4; i++) {
            // Uploaded files are expected under files/firebase-storage/blog/ by each block's cover
            // name; for i = 1 to 3, each copy must be as long as 60.png to 62.png.
            File up = new File(app.getFilesDir(), "firebase-storage/blog/" + content.get(i).get("cover"));
            assertEquals(Uri.fromFile(up).toString(), content.get(i).get("url"));
            assertEquals(new File(app.getFilesDir(), (59 + i) + ".png").length(), up.length());
        }
        // The post's cover is expected to be the first image's URL.
        assertEquals(content.get(1).get("url"), post.get("cover"));
    }
}
