/*
 * Stand-in for the display's command agent. The agent is a device: on the phone it runs each
 * command line against the panel. This one only logs each line and keeps them in order for a run
 * to read.
 */
package com.teltario.splendidcommandagent;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommandAgentStandIn extends ISplendidCommandAgentService.Stub {
    public final List<String> commands = new ArrayList<String>();

    @Override
    public void doCommand(String command) {
        Log.i("CommandAgentStandIn", command);
        commands.add(command);
    }
}
