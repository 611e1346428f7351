/*
 * A full-screen form that collects an app version, an Android version and a description. Tapping
 * ok adds them as one new document to the Firestore "report" collection. If any field is empty or
 * holds only whitespace, nothing is sent and a toast is shown instead. The result of the write is
 * reported with one toast for success and another for failure.
 */
package com.welbebex.isub;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class BugReporter extends AppCompatActivity {
    /**
     * The same map is reused on every tap. Each send overwrites the same three keys, so it holds
     * only andver, appver and des.
     */
    Map<String, Object> report = new HashMap<>();
    FirebaseFirestore db;
    TextView ok;
    EditText appver, andver, des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_reporter);
        screen();

        ok = findViewById(R.id.ok);
        appver = findViewById(R.id.inputAppVer);
        andver = findViewById(R.id.inputAndroidVer);
        des = findViewById(R.id.inputDes);
        db = FirebaseFirestore.getInstance();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any blank field blocks the write. The check trims first, so a field of only
                // spaces counts as blank.
                if (isEmpty(appver) || isEmpty(andver) || isEmpty(des)){
                    Toast.makeText(getApplicationContext(),getString(R.string.dialog21),Toast.LENGTH_SHORT).show();
                }else {
                    report.put("andver",andver.getText().toString());
                    report.put("appver",appver.getText().toString());
                    report.put("des",des.getText().toString());

                    // add stores the map as a new document with a generated id. Each valid tap
                    // adds another document, so two taps send two reports.
                    db.collection("report")
                            .add(report)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    // A task that completes without success shows nothing here;
                                    // the failure listener below shows the error toast in that
                                    // case.
                                    if (task.isSuccessful())
                                        Toast.makeText(getApplicationContext(), getString(R.string.dialog22),Toast.LENGTH_SHORT).show();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(getApplicationContext(),getString(R.string.dialog23),Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }

    void screen(){
        // From API 30 on, the insets controller hides the status bar and lets a swipe show it for
        // a while. Older versions use the full-screen window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The action bar is hidden as well, so the form fills the whole screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private boolean isEmpty(EditText etText)
    {
        // For example, "  " trims to "" with length 0 and counts as empty, while "1.0" does not.
        return etText.getText().toString().trim().length() <= 0;
    }
}
