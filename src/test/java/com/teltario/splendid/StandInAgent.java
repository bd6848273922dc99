/*
 * Sets up the emulated device for a Splendid run. It registers a service for the agent's component
 * under an intent filter named for the agent interface, and routes bindService for that component
 * to a new CommandAgentStandIn. It then makes a new temp folder holding one empty file per given
 * name and points SplendidCommand.sCommandPath at it. Call bind before starting any activity or
 * service, so their binds and command lookups meet this state.
 */
package com.teltario.splendid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.teltario.splendidcommandagent.CommandAgentStandIn;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does the device's part for a run: the stand-in agent answers the agent's action and component,
 * and SplendidCommand's folder is a new one holding the named command files.
 */
public class StandInAgent {
    public static CommandAgentStandIn bind(Application application, String... commandFiles) throws Exception {
        ComponentName agentComponent = new ComponentName("com.teltario.splendidcommandagent",
                "com.teltario.splendidcommandagent.SplendidCommandAgentService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.addServiceIfNotPresent(agentComponent);
        // The filter's action is the interface's class name, so resolving that action finds this
        // component; UtilsTest counts on it being the only match.
        packageManager.addIntentFilterForService(agentComponent,
                new IntentFilter(ISplendidCommandAgentService.class.getName()));
        CommandAgentStandIn agent = new CommandAgentStandIn();
        // Binding to agentComponent hands back this object as the binder, so each doCommand call
        // lands in agent.commands in this process.
        shadowOf(application).setComponentNameAndServiceForBindService(agentComponent, agent);

        File folder = Files.createTempDirectory("splendid-bin").toFile();
        folder.deleteOnExit();
        for (String name : commandFiles) {
            File command = new File(folder, name);
            // The files are created empty; with no names given, as in UtilsTest, the folder stays
            // empty.
            command.createNewFile();
            command.deleteOnExit();
        }
        // The field is static, so it stays set for the rest of the JVM until the next bind
        // replaces it.
        SplendidCommand.sCommandPath = folder.getPath();
        return agent;
    }
}
