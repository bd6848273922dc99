/*
 * Checks that command presence follows the command files, and checks the exact lines that run and
 * doCommandHSV send to the agent.
 */
package com.teltario.splendid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.splendidcommandagent.CommandAgentStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplendidCommandTest {

    @Test
    public void aCommandIsThereWhenItsFileIsInTheFolder() throws Exception {
        // After binding with only HSVSetting, the test expects only that command to be found;
        // index 2 (ColorSetting) is absent too.
        StandInAgent.bind(RuntimeEnvironment.getApplication(), "HSVSetting");
        assertFalse(SplendidCommand.isGammaExists());
        assertTrue(SplendidCommand.isHSVExists());
        assertFalse(SplendidCommand.isCommandExists(2));
    }

    @Test
    public void commandLinesNameThePanelAndTheOffsetFromItsDefault() throws Exception {
        CommandAgentStandIn agent = new CommandAgentStandIn();
        // Arguments are trimmed, and mode 0 adds no "-m".
        SplendidCommand.run(agent, 2, " -d W03 ", 0);
        SplendidCommand.run(agent, 0, "-b true -d DEF", 2);
        // Offsets are computed exactly: 90-30 gives 60.0, 0.3-0.1 gives 0.2, 1.0-1.0 gives 0.0;
        // the pad panel is "-m 2", and the extra follows the colour.
        SplendidCommand.doCommandHSV(agent, new SplendidColor(90.0, 0.3, 1.0), false,
                new SplendidColor(30.0, 0.1, 1.0), "-b true -v false", 1);
        // A colour equal to its default sends all zeros, and a null extra adds nothing.
        SplendidCommand.doCommandHSV(agent, new SplendidColor(30.0, 0.1, 1.0), true,
                new SplendidColor(30.0, 0.1, 1.0), null, 1);
        assertEquals(Arrays.asList("ColorSetting -d W03", "GammaSetting -m 2 -b true -d DEF",
                "HSVSetting -m 2 -h 60.0 -s 0.2 -i 0.0 -b true -v false", "HSVSetting -m 1 -h 0.0 -s 0.0 -i 0.0"),
                agent.commands);
    }
}
