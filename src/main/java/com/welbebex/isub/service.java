package com.welbebex.isub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

/**
 * Foreground service that plays the tracks of Musicplayer.sub. The players and the progress
 * runnable are static, so Musicplayer, effect and Timer reach them without an instance.
 */
public class service extends Service {

    // Values of the "music2" extra. Receiver forwards the notification's "music" value under it.
    static final int PAUSE = 1, PLAY = 2, NEXT = 3, BACK = 4, DESTROY = 5;
    public static MediaPlayer player, booster;
    public static Handler handler = new Handler();
    SharedPreferences sharedPreferences;
    notifi note;

    /**
     * Keeps Musicplayer's seekBar, prog and du on the player's position every 500 ms while it
     * plays. It stops by itself once the player is gone.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                Musicplayer.seekBar.setMax(player.getDuration());
                Musicplayer.seekBar.setProgress(player.getCurrentPosition());
                Musicplayer.prog.setText(time(player.getCurrentPosition()));
                Musicplayer.du.setText(time(player.getDuration()));
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runningMP.run();
        sharedPreferences = getSharedPreferences("URI", Context.MODE_PRIVATE);

        createChannel(this);
    }

    /**
     * Creates "channelID", which this service's and bundle_service's notifications post to and
     * which must exist from Android 8 on.
     */
    static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("channelID", "Player", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
        }
    }

    /**
     * switchbtn 2 plays the track saved under "Uri", after moving one track on or back for NEXT and
     * BACK; DESTROY stops the service. switchbtn 1 pauses on PAUSE and resumes on PLAY. A tap on a
     * track brings its title and icons under "thongbao"; later starts keep the last one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.getSerializableExtra("thongbao") != null) {
            note = (notifi) intent.getSerializableExtra("thongbao");
        }
        int action = intent.getIntExtra("music2", 0);

        if (sharedPreferences.getInt("switchbtn", 2) == 2) {
            if (action == DESTROY) {
                stopSelf();
                return START_NOT_STICKY;
            } else if (action == NEXT) {
                step(1);
            } else if (action == BACK) {
                step(-1);
            }
            if (!play()) {
                return START_NOT_STICKY;
            }
        } else if (player != null) {
            if (action == PAUSE) {
                player.pause();
                handler.removeCallbacks(runnable);
                Musicplayer.play.setImageResource(R.drawable.pause_ic);
                if (booster != null && booster.isPlaying()) {
                    booster.pause();
                }
            } else if (action == PLAY) {
                player.start();
                handler.removeCallbacks(runnable);
                handler.post(runnable);
                Musicplayer.play.setImageResource(R.drawable.resume_ic);
                if (booster != null) {
                    booster.start();
                }
            }
        }
        sendNotification();
        return START_NOT_STICKY;
    }

    /**
     * Moves Musicplayer.posit by d with wrap-around, as Musicplayer's next and back do, and saves
     * that track's path under "Uri".
     */
    void step(int d) {
        int size = Musicplayer.sub.size();
        if (size > 0) {
            Musicplayer.posit = (Musicplayer.posit + d + size) % size;
            sharedPreferences.edit().putString("Uri", Musicplayer.sub.get(Musicplayer.posit).getPath()).apply();
        }
    }

    /**
     * Plays the path saved under "Uri" at the saved "vol". The player is reused (reset) rather than
     * replaced, so a Timer holding it still reaches the one playing. It loops on its own only when
     * loop and single are both on. A file that can't be played stops the service.
     */
    boolean play() {
        // Every way of choosing a track sets posit first, so the titles follow it.
        if (Musicplayer.posit < Musicplayer.sub.size()) {
            note.setTitlesong(Musicplayer.sub.get(Musicplayer.posit).name);
            Musicplayer.title.setText(note.getTitlesong());
        }
        handler.removeCallbacks(runnable);
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            player.setDataSource(sharedPreferences.getString("Uri", ""));
            player.prepare();
        } catch (IOException e) {
            Log.e("service", "can't play " + sharedPreferences.getString("Uri", ""), e);
            player.release();
            player = null;
            stopSelf();
            return false;
        }
        float vol = sharedPreferences.getFloat("vol", 1f);
        player.setVolume(vol, vol);
        player.setLooping("on".equals(Musicplayer.loopcode) && "on".equals(Musicplayer.singcode));
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Single keeps to this track: again with loop, else it stops. Without single the
                // next track follows, and after the last one loop goes back to the first.
                if ("on".equals(Musicplayer.singcode)) {
                    if ("on".equals(Musicplayer.loopcode)) {
                        mp.start();
                        return;
                    }
                } else if (Musicplayer.posit < Musicplayer.sub.size() - 1 || "on".equals(Musicplayer.loopcode)) {
                    step(1);
                    if (play()) {
                        sendNotification();
                    }
                    return;
                }
                handler.removeCallbacks(runnable);
                Musicplayer.play.setImageResource(R.drawable.pause_ic);
                if (booster != null && booster.isPlaying()) {
                    booster.pause();
                }
                sendNotification();
            }
        });
        player.start();
        handler.post(runnable);
        Musicplayer.play.setImageResource(R.drawable.resume_ic);
        if (booster != null) {
            booster.start();
        }
        return true;
    }

    public void sendNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), Musicplayer.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.mp_notifi);
        remoteViews.setTextViewText(R.id.titleNoti, note.getTitlesong());

        // Playing shows resume_ic wired to PAUSE; paused shows the note's play icon wired to PLAY.
        if (player != null && player.isPlaying()) {
            remoteViews.setImageViewResource(R.id.playNoti, R.drawable.resume_ic);
            remoteViews.setOnClickPendingIntent(R.id.playNoti, getPendingIntent(PAUSE));
        } else {
            remoteViews.setImageViewResource(R.id.playNoti, note.getImage());
            remoteViews.setOnClickPendingIntent(R.id.playNoti, getPendingIntent(PLAY));
        }
        remoteViews.setImageViewResource(R.id.nextNoti, note.getNext());
        remoteViews.setOnClickPendingIntent(R.id.nextNoti, getPendingIntent(NEXT));
        remoteViews.setImageViewResource(R.id.backNoti, note.getBack());
        remoteViews.setOnClickPendingIntent(R.id.backNoti, getPendingIntent(BACK));
        remoteViews.setImageViewResource(R.id.delNoti, note.getDel());
        remoteViews.setOnClickPendingIntent(R.id.delNoti, getPendingIntent(DESTROY));

        Notification notification = new NotificationCompat.Builder(this, "channelID")
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        // The same id on every call replaces the shown notification.
        startForeground(1920, notification);
    }

    /**
     * A broadcast to Receiver with "music" set to action. The action is also the request code, so
     * each button keeps its own PendingIntent.
     */
    private PendingIntent getPendingIntent(int action) {
        Intent intent = new Intent(this, Receiver.class);
        intent.putExtra("music", action);
        return PendingIntent.getBroadcast(getApplicationContext(), action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stops, releases and clears the booster. Callers check it is not null first.
     */
    public static void removeBooster() {
        booster.stop();
        booster.release();
        booster = null;
    }

    /**
     * Milliseconds as mm:ss, so 75000 gives "01:15".
     */
    static String time(int ms) {
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if (player != null) {
            // 8D keeps setting the player's volume, so it is stopped while the player still exists.
            if (effect.checkD == 1) {
                effect.stopEffect();
                Musicplayer.eight.setBackgroundResource(R.drawable.blue_btn);
                Musicplayer.volumeBar.setVisibility(View.VISIBLE);
            }
            player.stop();
            player.release();
            player = null;
        }
        if (booster != null && booster.isPlaying()) {
            booster.pause();
        }
        Musicplayer.play.setImageResource(R.drawable.pause_ic);
        runningMP.stop();
    }
}
