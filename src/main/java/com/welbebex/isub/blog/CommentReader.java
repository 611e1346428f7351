/*
 * Shows the comments of the blog post last opened from the post list and lets the user add one.
 * onCreate makes the window fullscreen and binds the views. retriveData then turns the strings in
 * Blog.cmtlistHolder into CommentItems and attaches the adapter, which must exist before
 * sendData's success callback notifies it. Tapping send rejects blank input with a toast.
 * Otherwise sendData appends "username<split>text<split>avatar" to the post's cmt_content array in
 * the Firestore collection testblog, and once the write succeeds adds the same comment to listcmt.
 */
package com.welbebex.isub.blog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.MainActivity;
import com.welbebex.isub.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class CommentReader extends AppCompatActivity {
    RecyclerView ryc;
    ImageView send;
    EditText inputcmt;
    /**
     * Backing list for the comment rows; the adapter holds this same object, so retriveData and
     * the success callback in sendData add to it directly.
     */
    List<CommentItem> listcmt ;
    CommentAdapter adaptercmt;
    FirebaseFirestore cmtdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_reader);
        screen();

        ryc = findViewById(R.id.cmtsection);
        ryc.setLayoutManager(new LinearLayoutManager(this));
        send=findViewById(R.id.send);
        inputcmt=findViewById(R.id.inputcmt);
        listcmt=new ArrayList<>();
        cmtdb=FirebaseFirestore.getInstance();
        retriveData();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmpty(inputcmt)){
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog38), Toast.LENGTH_SHORT).show();
                }else  {
                    sendData();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden as soon as the write is started, not when it
                    // completes.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });
    }
    /**
     * Blank means nothing is left after trimming, so "   " counts as empty and " a " does not.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        return true;
    }
    /**
     * From API 30 the status bar is hidden through the insets controller and comes back briefly on
     * a swipe; older versions use the fullscreen window flag. The action bar is hidden in both
     * cases.
     */
    void screen(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

    }

    void sendData(){
        // Document key is the trimmed, lowercased title followed by the author name, each '/' as
        // '_'. For example, title " Hello " by "Ann" gives "helloAnn".
        String key = (Blog.titleHolder.trim().toLowerCase()+Blog.nameHolder).replace("/", "_");
        // The text as sent, which typing on before the write answers does not change.
        String text = inputcmt.getText().toString();
        // arrayUnion adds the string only if no equal string is already in the array, so the same
        // user posting the same text with the same avatar stores one entry. Only the success path
        // is handled, so after a failed write the list and the input stay as they were.
        cmtdb.collection("testblog").document(key).update("cmt_content", FieldValue.arrayUnion(MainActivity.username+"<split>"+text+"<split>"+MainActivity.ava)
        ).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                CommentItem commentItem =new CommentItem();
                commentItem.setCover(MainActivity.ava);
                commentItem.setUsername(MainActivity.username);
                commentItem.setContent(text);
                listcmt.add(commentItem);
                adaptercmt.notifyDataSetChanged();
                ryc.invalidate();
                // Cleared only while it still holds the sent text.
                if (inputcmt.getText().toString().equals(text)) inputcmt.setText(null);
            }
        });
    }

    /**
     * Each stored string is split at its first and last "<split>": username before the first,
     * avatar after the last, text in between, so the text may itself contain the marker. For
     * "ann<split>hi<split>a.png" first is 3 and last is 12, giving "ann", "hi" and "a.png". Null
     * entries and entries with fewer than two markers are skipped.
     */
    void retriveData(){
        for (String item : Blog.cmtlistHolder) {

            if (item == null) continue;
            String separator = "<split>";
            int first = item.indexOf(separator);
            int last = item.lastIndexOf(separator);
            if (first < 0 || last == first) continue;

            CommentItem commentItem =new CommentItem();
            commentItem.setUsername(item.substring(0, first));
            commentItem.setContent(item.substring(first + separator.length(), last));
            commentItem.setCover(item.substring(last + separator.length()));
            listcmt.add(commentItem);
            Log.e("cmt",String.valueOf(listcmt.size()));
        }

        // The adapter is built after the loop, so it starts out holding every parsed comment.
        adaptercmt =new CommentAdapter(listcmt);
        ryc.setAdapter(adaptercmt);
        adaptercmt.notifyDataSetChanged();
    }

}
