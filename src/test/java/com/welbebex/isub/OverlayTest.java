/*
 * Follows the affirmation overlay from the home screen's overlay entry to sy_menu, whose switches
 * start, stop and restyle WidgetService, and on to flip_viewer for phrase presets. Robolectric
 * records service starts and stops but does not act on them, so start builds WidgetService from
 * the recorded intent and restarted checks for the stop request, then destroys the old controller
 * before starting the new one. The switch, position and style settings live in the "service"
 * preferences and in static fields of sy_menu and the services, which setUp resets. Touches go to
 * the overlay's flipper view, and shakes are accelerometer events sent through the sensor shadow.
 */
package com.welbebex.isub;

import static com.welbebex.isub.TTSTest.byText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The affirmation overlay, from MainActivity.openOM through sy_menu, the services and flip_viewer. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    private Application app;
    /**
     * The menu screen that each test starts from, opened the way a user would open it.
     */
    private sy_menu menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These statics outlive a test and would otherwise carry a lock, switch codes, the chosen
        // preset or the running flag into the next one.
        WidgetService.lockP = 0;
        WidgetServiceforM.lockPW = 0;
        sy_menu.btn4Code = sy_menu.btn5Code = sy_menu.tranCode = 0;
        flip_viewer.pickFl1();
        running.stop();
        // The user opens the overlay entry of the home screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted startup work finish before its overlay entry is clicked.
        idle();
        // The entry is found by its label text, using TTSTest's helper.
        byText(main.getWindow().getDecorView(), main.getString(R.string.l_overlay)).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(sy_menu.class.getName(), i.getComponent().getClassName());
        menu = Robolectric.buildActivity(sy_menu.class, i).setup().get();
    }

    @Test
    public void overlayOnOff() {
        // Without the grant, turning it on sends the user to the overlay setting.
        menu.findViewById(R.id.btn).performClick();
        // The switch turns itself back off when the overlay grant is missing.
        assertFalse(sy_menu.btn.isChecked());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        ServiceController<WidgetService> sc = turnOn();
        assertTrue(prefs("service").getBoolean("switch", false));
        assertTrue(running.isRunning());
        // The window is attached, shows the first phrase, flips on its own, and a notification
        // titled AFFLIPPER is posted.
        assertTrue(WidgetService.Rwidget.isAttachedToWindow());
        assertEquals("I love myself", ((TextView) WidgetService.Rwidget.findViewById(R.id.l1)).getText().toString());
        assertTrue(((ViewFlipper) WidgetService.Rwidget.findViewById(R.id.widget)).isFlipping());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("AFFLIPPER", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        // Turning the switch off saves false, asks for the service to stop and removes the window
        // at once, before the destroy. The destroy then clears running and unregisters the shake
        // listener.
        menu.findViewById(R.id.btn).performClick();
        idle();
        assertFalse(prefs("service").getBoolean("switch", true));
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(WidgetService.Rwidget.isAttachedToWindow());
        sc.destroy();
        assertFalse(running.isRunning());
        // A stopped overlay no longer listens for shakes.
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(sc.get()));
    }

    @Test
    public void destroyedOverlayTakesItsWindow() {
        // The system ends the service while its window shows; before Android 8 it is WidgetServiceforM.
        addAccelerometer();
        // Destroying the service without the menu switch still removes its window.
        turnOn().destroy();
        assertFalse(WidgetService.Rwidget.isAttachedToWindow());
        // The older-Android service is started directly, with start id 1, since the menu starts
        // WidgetService here.
        ServiceController<WidgetServiceforM> m = Robolectric.buildService(WidgetServiceforM.class).create().startCommand(0, 1);
        idle();
        assertTrue(WidgetServiceforM.Rwidget.isAttachedToWindow());
        m.destroy();
        assertFalse(WidgetServiceforM.Rwidget.isAttachedToWindow());
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(m.get()));
    }

    @Test
    public void dragMovesAndIsKept() {
        ServiceController<WidgetService> sc = turnOn();
        // The drag moves by +50 in x and -40 in y from the default position (0, 100), giving (50,
        // 60); the result is saved as floats and does not lock the overlay.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 260);
        touch(MotionEvent.ACTION_UP, 350, 260);
        assertEquals(50, WidgetService.params.x);
        assertEquals(60, WidgetService.params.y);
        assertEquals(50f, prefs("service").getFloat("xP", 0), 0);
        assertEquals(60f, prefs("service").getFloat("yP", 0), 0);
        assertFalse(sy_menu.btn2.isChecked());

        // Off and on again: the new service reads the saved position.
        menu.findViewById(R.id.btn).performClick();
        sc.destroy();
        turnOn();
        assertEquals(50, WidgetService.params.x);
        assertEquals(60, WidgetService.params.y);
    }

    @Test
    public void tapLocksAndShakeUnlocks() {
        addAccelerometer();
        // A saved position, so the test can show that a shake resets it.
        prefs("service").edit().putFloat("xP", 50).putFloat("yP", 60).commit();
        ServiceController<WidgetService> sc = turnOn();
        // A tap with no movement locks the overlay, and the restart marks the window as not
        // touchable.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertTrue(sy_menu.btn2.isChecked());
        assertEquals(1, WidgetService.lockP);
        sc = restarted(sc);
        assertTrue((WidgetService.params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // A shake unlocks the overlay, restarts it touchable and puts it back at the default (0,
        // 100).
        shake();
        assertFalse(sy_menu.btn2.isChecked());
        assertEquals(0, WidgetService.lockP);
        restarted(sc);
        assertEquals(0, WidgetService.params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(0, WidgetService.params.x);
        assertEquals(100, WidgetService.params.y);
    }

    @Test
    public void shakeTurnedOffDoesNothing() {
        addAccelerometer();
        // btn4 turns shake handling off and btn2 locks the overlay before it starts.
        menu.findViewById(R.id.btn4).performClick();
        menu.findViewById(R.id.btn2).performClick();
        prefs("service").edit().putFloat("xP", 50).putFloat("yP", 60).commit();
        turnOn();
        // The shake leaves the lock on, requests no restart and keeps the saved y.
        shake();
        assertTrue(sy_menu.btn2.isChecked());
        assertEquals(1, WidgetService.lockP);
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(60f, prefs("service").getFloat("yP", 0), 0);
    }

    @Test
    public void looksFollowTheSwitches() {
        ServiceController<WidgetService> sc = turnOn();
        assertEquals(Color.BLACK, ((TextView) WidgetService.Rwidget.findViewById(R.id.l1)).getCurrentTextColor());
        // btn5 makes the text white and shows wb; tran then hides wb. Each change restarts the
        // service.
        menu.findViewById(R.id.btn5).performClick();
        sc = restarted(sc);
        assertEquals(Color.WHITE, ((TextView) WidgetService.Rwidget.findViewById(R.id.l1)).getCurrentTextColor());
        assertEquals(View.VISIBLE, WidgetService.wb.getVisibility());
        menu.findViewById(R.id.tran).performClick();
        restarted(sc);
        assertEquals(View.INVISIBLE, WidgetService.wb.getVisibility());
    }

    @Test
    public void presetAppliesAndRestarts() {
        turnOn();
        // The fl2 entry opens flip_viewer with the fr_view_fl2 preview fragment.
        flip_viewer flip = openEntry(R.id.fl2);
        assertTrue(flip.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof fr_view_fl2);
        // Applying the preset sets the ten phrases, restarts the running overlay and returns home.
        flip.findViewById(R.id.apply2).performClick();
        assertEquals("Results come to me quickly", sy_menu.a1);
        assertEquals("My life keeps getting better", sy_menu.a10);
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        home(flip);
    }

    @Test
    public void customPhrasesEditedAndApplied() {
        flip_viewer flip = openEntry(R.id.flcustom);
        // editAff shows the editors; apply4 shows the edited text and saves it as "sra1" in
        // "myaffSR".
        flip.findViewById(R.id.editAff).performClick();
        idle();
        ((EditText) flip.findViewById(R.id.et1)).setText("I am calm");
        flip.findViewById(R.id.apply4).performClick();
        idle();
        assertEquals("I am calm", ((TextView) flip.findViewById(R.id.t1)).getText().toString());
        assertEquals("I am calm", prefs("myaffSR").getString("sra1", null));
        // applyCustom copies the saved phrase into the overlay's first phrase.
        flip.findViewById(R.id.applyCustom).performClick();
        assertEquals("I am calm", sy_menu.a1);
        home(flip);
    }

    /** The user grants drawing over other apps and turns the overlay on; the system starts the service. */
    private ServiceController<WidgetService> turnOn() {
        // Makes the drawing-over-other-apps check pass, so the switch stays on and starts the
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        menu.findViewById(R.id.btn).performClick();
        assertTrue(sy_menu.btn.isChecked());
        return start();
    }

    private ServiceController<WidgetService> start() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), i.getComponent().getClassName());
        // Start id 1, like the first start of a service.
        ServiceController<WidgetService> sc = Robolectric.buildService(WidgetService.class, i).create().startCommand(0, 1);
        idle();
        return sc;
    }

    /** A change restarted the running overlay: the system destroys the old service and starts the new one. */
    private ServiceController<WidgetService> restarted(ServiceController<WidgetService> old) {
        // The change only requested a stop, which Robolectric records but does not carry out, so
        // the old instance is destroyed here before the new start.
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        old.destroy();
        return start();
    }

    private flip_viewer openEntry(int id) {
        menu.findViewById(id).performClick();
        // The activity is built from the intent that the menu entry started.
        flip_viewer flip = Robolectric.buildActivity(flip_viewer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return flip;
    }

    private void home(Activity from) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Only these two flags are compared, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(from.getString(R.string.dialog31), ShadowToast.getTextOfLatestToast());
    }

    private void addAccelerometer() {
        // getDefaultSensor finds no accelerometer unless one is added, so tests that shake add it
        // before the service starts and registers.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The device is shaken: two readings far apart on two axes. */
    private void shake() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The second reading differs from the first by 6 on both the x and y axes.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{0, 0, 0}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{6, 6, 0}).build());
        idle();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event's down time and event time are the same; it goes to the flipper view that
        // handles dragging and tapping.
        WidgetService.Rwidget.findViewById(R.id.widget).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
