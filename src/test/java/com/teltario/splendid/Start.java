package com.teltario.splendid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.splendidcommandagent.CommandAgentStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts Splendid under Robolectric, its Android host here. As the device would, the stand-in
 * agent answers the command agent's action and SplendidCommand's folder holds GammaSetting and
 * HSVSetting; then both screens are launched, and what they show and every command line that the
 * agent received are printed.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A run with no failures counts as successful, so the exit status is 0 only then.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        /**
         * setupActivity takes the activity through create, start, resume and visible; idling the
         * main looper afterwards runs work it posted, so the reads below see settled views.
         */
        private static <T extends Activity> T launch(Class<T> activityClass) {
            T activity = Robolectric.setupActivity(activityClass);
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }

        private static String onOff(boolean on) {
            return on ? "on" : "off";
        }

        @Test
        public void launch() throws Exception {
            CommandAgentStandIn agent = StandInAgent.bind(RuntimeEnvironment.getApplication(), "GammaSetting", "HSVSetting");

            AsusSplendidActivity splendid = launch(AsusSplendidActivity.class);
            SeekBar bar = splendid.findViewById(R.id.seekBar_color_temperture);
            // The tab is judged by whether easy_view is on screen; any other case prints Advance.
            System.out.println("AsusSplendidActivity, " + (splendid.findViewById(R.id.easy_view).isShown() ? "Easy" : "Advance") + " tab");
            System.out.println("  colour temperature: " + bar.getProgress() + " of " + bar.getMax() + ", shown as \""
                    + ((TextView) splendid.findViewById(R.id.temperature_degree)).getText() + "\"");
            System.out.println("  vivid: " + onOff(((Switch) splendid.findViewById(R.id.switch_Vivid)).isChecked()));

            ReadingModeActivity reading = launch(ReadingModeActivity.class);
            System.out.println("ReadingModeActivity, main switch " + onOff(((Switch) reading.getActionBar().getCustomView()).isChecked()));
            ListView list = reading.findViewById(android.R.id.list);
            System.out.println("  " + reading.getString(R.string.reading_mode_recommend) + ": " + list.getCount() + " rows");
            // getChildCount counts only the rows laid out, which can be fewer than getCount, so
            // the loop prints only the rows actually built.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  [" + (((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked() ? "x" : " ") + "] "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.application_name)).getText());
            }

            System.out.println("Command lines the agent received: " + agent.commands.size());
            for (String command : agent.commands) {
                System.out.println("  " + command);
            }
            // As a test does, close the reading-mode store before the run ends.
            ContentProviderClient store = reading.getContentResolver().acquireContentProviderClient("com.teltario.splendid");
            // getLocalContentProvider returns the in-process provider object, so shutdown runs on
            // it directly before the client is released.
            store.getLocalContentProvider().shutdown();
            store.close();
        }
    }
}
