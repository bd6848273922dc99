/*
 * Robolectric tests drive AsusSplendidActivity through its views and check two things: the command
 * strings the agent records and the values written to the "asus.preference.splendid" preferences.
 * Each launch creates the activity and idles the main looper, so the committed fragment
 * transaction and the fragments' resumes have run. The helpers give a drag on a bar, a reset
 * dialog answered with one button, and the last command sent. The cases cover the
 * colour-temperature bar, the vivid switch, the two reset texts, the advance HSV bars and the A86
 * colour picker.
 */
package com.teltario.splendid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.splendid.widget.ColorIndicatorView;
import com.teltario.splendidcommandagent.CommandAgentStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AsusSplendidActivityTest {
    /**
     * Its commands list holds every line sent, in order.
     */
    private CommandAgentStandIn agent;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Binding with both names makes GammaSetting and HSVSetting both count as present for the
        // screen.
        agent = StandInAgent.bind(RuntimeEnvironment.getApplication(), "GammaSetting", "HSVSetting");
        // The file the data provider writes, read directly here to see what OK saved.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
    }

    private AsusSplendidActivity launch() {
        AsusSplendidActivity activity = Robolectric.setupActivity(AsusSplendidActivity.class);
        // Without this idle the fragments have not resumed, so bars would not yet show stored
        // values.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // As a drag does: the bar moves, then the touch ends.
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone reports no touch, so the stop of tracking is fired through the
        // shadow's listener.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    // A reset text clicked, then a button of the dialog that it opens.
    private static void confirm(View resetText, int button) {
        resetText.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Lets work posted by the dialog's button run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String last(CommandAgentStandIn agent) {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return agent.commands.get(agent.commands.size() - 1);
    }

    @Test
    public void easyTabPreviewsSavesOnOkAndRestoresOnCancel() {
        AsusSplendidActivity activity = launch();
        SeekBar bar = activity.findViewById(R.id.seekBar_color_temperture);
        // The bar runs 0 to 20 and starts at 10 when nothing is stored; progress 15 is 5 steps
        // toward warm, sent as W05 and shown as +5, and progress 7 is 3 steps toward cool, sent as
        // C03.
        assertEquals(20, bar.getMax());
        assertEquals(10, bar.getProgress());

        drag(bar, 15);
        assertEquals("GammaSetting -d W05", last(agent));
        assertEquals("+5", ((TextView) activity.findViewById(R.id.temperature_degree)).getText().toString());
        activity.findViewById(R.id.button_ok).performClick();
        assertEquals(15, prefs.getInt("asus.splendid.last.colortemperature", -1));
        assertTrue(activity.isFinishing());

        activity = launch();
        bar = activity.findViewById(R.id.seekBar_color_temperture);
        assertEquals(15, bar.getProgress());
        drag(bar, 7);
        assertEquals("GammaSetting -d C03", last(agent));
        activity.findViewById(R.id.button_cancel).performClick();
        // Cancel sends the saved 15 again and leaves the stored value alone.
        assertEquals("GammaSetting -d W05", last(agent));
        assertEquals(15, prefs.getInt("asus.splendid.last.colortemperature", -1));
    }

    @Test
    public void vividOnDisablesAdvanceAndIsSavedOnOk() {
        AsusSplendidActivity activity = launch();
        ((Switch) activity.findViewById(R.id.switch_Vivid)).setChecked(true);
        // Turning vivid on sends the command at once and greys both the advance button and the
        // advance bars.
        assertEquals("HSVSetting -v true", last(agent));
        assertFalse(activity.findViewById(R.id.button_advance).isEnabled());
        assertFalse(activity.findViewById(R.id.seekBar_hue).isEnabled());

        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(prefs.getBoolean("asus.splendid.last.enable.vivid", false));
        // A fresh launch reads the stored vivid flag and greys the advance button again.
        assertFalse(launch().findViewById(R.id.button_advance).isEnabled());
    }

    @Test
    public void resetsAskFirstThenResetAndToast() {
        // Seeds a stored 15 so that "last setting" has something to restore.
        prefs.edit().putInt("asus.splendid.last.colortemperature", 15).commit();
        AsusSplendidActivity activity = launch();
        View easy = activity.findViewById(R.id.easy_view);
        SeekBar bar = easy.findViewById(R.id.seekBar_color_temperture);
        drag(bar, 7);
        // The count taken here proves that the negative button sends nothing.
        int sent = agent.commands.size();

        confirm(easy.findViewById(R.id.text_last_setting), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(7, bar.getProgress());
        assertEquals(sent, agent.commands.size());

        confirm(easy.findViewById(R.id.text_last_setting), AlertDialog.BUTTON_POSITIVE);
        assertEquals(15, bar.getProgress());
        assertEquals("GammaSetting -d W05", last(agent));
        assertEquals("Last setting restored", ShadowToast.getTextOfLatestToast());
        // Once the last setting is back in place, its text is greyed.
        assertFalse(easy.findViewById(R.id.text_last_setting).isEnabled());

        confirm(easy.findViewById(R.id.text_reset_to_default), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10, bar.getProgress());
        // Progress 10 is sent as DEF, not as a zero offset.
        assertEquals("GammaSetting -d DEF", last(agent));
        assertEquals("Default setting restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advanceBarsPreviewHsvSaveOnOkAndRestoreOnCancel() {
        AsusSplendidActivity activity = launch();
        activity.findViewById(R.id.button_advance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.advance_view).isShown());
        assertFalse(activity.findViewById(R.id.easy_view).isShown());
        SeekBar hue = activity.findViewById(R.id.seekBar_hue);
        assertEquals(100, hue.getMax());
        // The hue bar runs 0 to 100 and starts at 50; progress 60 is sent as hue 10.0, and the
        // colour is saved as the text "10.0".
        assertEquals(50, hue.getProgress());

        drag(hue, 60);
        assertEquals("HSVSetting -h 10.0 -s 1.0 -i 1.0", last(agent));
        activity.findViewById(R.id.button_ok).performClick();
        assertEquals("10.0", prefs.getString("asus.splendid.last.h", null));

        activity = launch();
        hue = activity.findViewById(R.id.seekBar_hue);
        assertEquals(60, hue.getProgress());
        // Saturation progress 25 is sent as 0.5, with hue 10.0 kept from the stored value.
        drag((SeekBar) activity.findViewById(R.id.seekBar_saturation), 25);
        assertEquals("HSVSetting -h 10.0 -s 0.5 -i 1.0", last(agent));
        // Both fragments hold a text_reset_to_default view, so the search starts from the advance
        // view's parent to avoid finding the easy tab's copy.
        View advance = (View) activity.findViewById(R.id.advance_view).getParent();
        confirm(advance.findViewById(R.id.text_reset_to_default), AlertDialog.BUTTON_POSITIVE);
        // Default resets the colour to hue 0.0, saturation 1.0, intensity 1.0 and puts the hue bar
        // back at 50.
        assertEquals("HSVSetting -h 0.0 -s 1.0 -i 1.0", last(agent));
        assertEquals(50, hue.getProgress());
        activity.findViewById(R.id.button_cancel).performClick();
        assertEquals("HSVSetting -h 10.0 -s 1.0 -i 1.0", last(agent));
        // The 0.5 was only previewed, never saved, so the stored saturation still reads 1.0.
        assertEquals("1.0", prefs.getString("asus.splendid.last.s", "1.0"));
    }

    @Test
    public void pickerOnA86SendsOffsetFromDefaultAndSavesOnOk() {
        // With this device name the screen builds its colour picker panel, which the next lines
        // expect to be a ColorIndicatorView.
        ShadowBuild.setDevice("A86");
        AsusSplendidActivity activity = launch();
        int width = activity.getResources().getDimensionPixelSize(R.dimen.color_panel_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.color_panel_height);
        View indicator = ((ViewGroup) activity.findViewById(R.id.color_indicator)).getChildAt(0);
        assertTrue(indicator instanceof ColorIndicatorView);

        long now = SystemClock.uptimeMillis();
        // A tap at half the panel width and a quarter of its height picks hue 180 and saturation
        // 0.75, sent to panel 1 as "-m 1".
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 2f, height / 4f, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 2f, height / 4f, 0));
        assertEquals("HSVSetting -m 1 -h 180.0 -s 0.75 -i 0.0", last(agent));
        View hueView = ((ViewGroup) activity.findViewById(R.id.color_choosen)).getChildAt(0);
        // The chosen-colour view shows the picked hue and saturation at full value.
        assertEquals(Color.HSVToColor(new float[] { 180, 0.75f, 1 }), ((ColorDrawable) hueView.getBackground()).getColor());

        activity.findViewById(R.id.button_ok).performClick();
        // OK stores the picked values themselves, not the offsets that were sent.
        assertEquals("180.0", prefs.getString("asus.splendid.last.h", null));
        assertEquals("0.75", prefs.getString("asus.splendid.last.s", null));
    }
}
