/*
 * Plays every entry of bundle_player.bun at once, one looping ExoPlayer per entry with that
 * entry's speed, pitch and volume, under a foreground notification. onCreate builds the players
 * into the static ExoList and sets bundle_player.checkPlay to "play"; onStartCommand then posts
 * the notification and applies its action code. The notification's buttons broadcast PAUSE, PLAY
 * or DESTROY to BundleReceiver, and handleActionMusic turns the codes it receives into a toggle or
 * into a full release followed by stopSelf.
 */
package com.welbebex.isub;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;

public class bundle_service extends Service {

    /**
     * Action codes carried by the notification broadcasts and the start intent; they double as
     * PendingIntent request codes, so they must stay distinct.
     */
    final int PAUSE = 1, PLAY = 2 , DESTROY = 3;
    DefaultRenderersFactory renderersFactory;
    DefaultTrackSelector trackSelector;
    /**
     * Static so playOrStopAll and releaseAll can reach the players without a service instance;
     * index i holds the player for bundle_player.bun entry i.
     */
    static ArrayList<SimpleExoPlayer> ExoList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        runningBD.run();
        Log.e("bun","start");
        service.createChannel(this);

        // The static list outlives a single service instance, so it is created once and emptied
        // here to keep its indices aligned with bundle_player.bun.
        if (ExoList == null) {
            ExoList = new ArrayList<SimpleExoPlayer>();
        }
        if (ExoList.size() > 0) {
            ExoList.clear();
        }

        for (int i = 0; i < bundle_player.bun.size(); i++) {
            createExo(i);
            Log.e("bun","add");
        }
        Log.e("bun", Integer.toString(ExoList.size()));


        // Every player already called play() in createExo, so the shared state becomes "play"
        // before onStartCommand builds the first notification, which then shows resume_ic wired to
        // PAUSE.
        bundle_player.play.setImageResource(R.drawable.resume_ic);
        bundle_player.checkPlay = "play";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sendNotification();

        // A missing extra yields 0, which matches no case in handleActionMusic, so a plain start
        // only posts the notification.
        int action = intent.getIntExtra("br_action_key", 0);

        handleActionMusic(action);

        // Not sticky: after the process dies the players' list (bundle_player.bun) is gone, so a
        // restart with a null intent would have nothing to play and would crash.
        return START_NOT_STICKY;
    }

    public void sendNotification() {
        // Using RemoteViews to bind custom layouts into Notification

        PendingIntent pendingIntent;
        Context context = getApplicationContext();
        Intent playerIntent = new Intent(context, bundle_player.class);
        pendingIntent = PendingIntent.getActivity(this, 0, playerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.bundle_notifi);

        // The button shows the opposite of what it sends: in "pause" it shows pause_ic and sends
        // PLAY, in "play" it shows resume_ic and sends PAUSE; any other value leaves the layout's
        // default with no click action.
        if(bundle_player.checkPlay=="pause") {
            remoteViews.setImageViewResource(R.id.playBundle, R.drawable.pause_ic);
            remoteViews.setOnClickPendingIntent(R.id.playBundle, getPendingIntent
                    (getApplicationContext(), PLAY));
        }
        else if(bundle_player.checkPlay=="play"){
            remoteViews.setImageViewResource(R.id.playBundle, R.drawable.resume_ic);
            remoteViews.setOnClickPendingIntent(R.id.playBundle, getPendingIntent
                    (getApplicationContext(), PAUSE));
        }

        remoteViews.setImageViewResource(R.id.delete, R.drawable.ic_delete);
        remoteViews.setOnClickPendingIntent(R.id.delete, getPendingIntent
                (getApplicationContext(), DESTROY));


        Notification notification = new NotificationCompat.Builder(this, "channelID")
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent) //터치시 이동할 액티비티
                .setSmallIcon(R.drawable.ic_launcher_foreground) //이거 안해주면 error
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();


        // The same id on every call replaces the posted notification in place, so each repost
        // refreshes the button.
        startForeground(1919, notification); //알림을 던진다.
    }

    private PendingIntent getPendingIntent(Context context, int action) { //intent 종류를 결정해주는 int변수=action
        Intent intent = new Intent(this, BundleReceiver.class); // 전달할 클래스(리시버)
        intent.putExtra("action_key", action); //리시버 코드 -> 코드(액션)값을 전달
        // Android treats broadcast PendingIntents with the same target and request code as one,
        // and FLAG_UPDATE_CURRENT overwrites their extras, so the action doubles as request code
        // to keep the three buttons separate.
        return PendingIntent.getBroadcast(context.getApplicationContext(), action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bundle_player.checkPlay = "pause";

        // After a DESTROY action releaseAll has already emptied the list, so this check keeps the
        // players from being released twice.
        if (ExoList.size() > 0) {
            releaseAll();
        }
        runningBD.stop();
    }

    MediaSource buildMediasource(MediaItem mediaItem){
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,"exoplayer");
        return (new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem));
    }
    public void createExo(int pos){
        renderersFactory = new DefaultRenderersFactory(this);
        trackSelector = new DefaultTrackSelector(this);


        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this,renderersFactory)
                .setTrackSelector(trackSelector)
                .build();

        MediaSource mediaSource = buildMediasource(MediaItem.fromUri(bundle_player.bun.get(pos).getPath()));

        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlaybackParameters(new PlaybackParameters(bundle_player.bun.get(pos).getSpeed().floatValue()
                ,bundle_player.bun.get(pos).getPitch().floatValue()));
        player.setVolume(bundle_player.bun.get(pos).getVol());

        player.prepare(mediaSource);
        player.play();

        ExoList.add(player);
    }
    /**
     * Toggles every player based on checkPlay, not on which button was pressed. From "play" it
     * pauses each player and shows pause_ic; from "pause" or null it resumes them and shows
     * resume_ic, but only while ExoList still holds players, so after releaseAll a toggle changes
     * nothing.
     */
    public static void playOrStopAll(){

            if(bundle_player.checkPlay=="play") {
                bundle_player.play.setImageResource(R.drawable.pause_ic);
                bundle_player.checkPlay="pause";
                Log.e("bun", bundle_player.checkPlay);
                for (int i = 0; i < ExoList.size(); i++) {
                    ExoList.get(i).pause();
                }
            }else if(bundle_player.checkPlay=="pause"||bundle_player.checkPlay==null) {
                if(ExoList.size()>0) {
                    bundle_player.play.setImageResource(R.drawable.resume_ic);
                    bundle_player.checkPlay="play";
                    Log.e("bun", bundle_player.checkPlay);
                    for (int i = 0; i < ExoList.size(); i++) {
                        ExoList.get(i).play();
                    }
                }
            }
    }
    public static void releaseAll(){ //모든 플레이어 종료

        bundle_player.play.setImageResource(R.drawable.pause_ic);

        // Walks the indices of bundle_player.bun, relying on ExoList holding one player per entry;
        // emptying the list afterwards lets onDestroy and later toggles see no players.
        for(int i= 0; i<bundle_player.bun.size() ;i++) {
            ExoList.get(i).stop();
            ExoList.get(i).release();
        }
        ExoList.clear();

    }

    void handleActionMusic(int action){

        // PLAY and PAUSE run the same toggle, then repost the notification so its button matches
        // the new checkPlay; DESTROY releases the players and stops the service, whose onDestroy
        // sets checkPlay to "pause".
        switch (action){
            case PLAY:
                playOrStopAll();
                sendNotification();
                break;
            case PAUSE:
                playOrStopAll();
                sendNotification();
                break;
            case DESTROY:
                releaseAll();
                stopSelf();
        }
    }

}
