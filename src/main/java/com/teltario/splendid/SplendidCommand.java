package com.teltario.splendid;

import android.os.RemoteException;

import com.teltario.splendid.util.Arith;
import com.teltario.splendid.util.Utils;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

import java.io.File;

/**
 * Builds the display's command lines and hands them to the command agent. A command is there when
 * a file of its name is in sCommandPath.
 */
public class SplendidCommand {
    // 0: colour temperature (gamma), 1: HSV, 2: the A80's one command for both.
    public static final String[] COMMAND_NAME_LIST = new String[] { "GammaSetting", "HSVSetting", "ColorSetting" };

    public static String sCommandPath = "/system/bin/";

    public static boolean isCommandExists(int cmd) {
        return new File(sCommandPath, COMMAND_NAME_LIST[cmd]).exists();
    }

    public static boolean isGammaExists() {
        return isCommandExists(0);
    }

    public static boolean isHSVExists() {
        return isCommandExists(1);
    }

    /**
     * ddsMode 1 (phone) or 2 (pad) names the Padphone panel as " -m <mode>"; 0 names none. A null
     * service throws, and every caller catches and logs that.
     */
    public static void run(ISplendidCommandAgentService service, int cmd, String args, int ddsMode) throws RemoteException {
        String command = COMMAND_NAME_LIST[cmd];
        if (ddsMode != 0) {
            command += " -m " + ddsMode;
        }
        service.doCommand(command + " " + args.trim());
    }

    /**
     * For independent vivid HSV panels: the colour is sent as its offset from the panel's default,
     * then the extra (callers start it with an optional boot flag), to panel 1 when isPhone, else
     * panel 2.
     */
    public static void doCommandHSV(ISplendidCommandAgentService service, SplendidColor color, boolean isPhone,
            SplendidColor colorDefault, String extra, int cmd) throws RemoteException {
        String args = Utils.convertColorHSV(Arith.sub(color.h, colorDefault.h),
                Arith.sub(color.s, colorDefault.s), Arith.sub(color.v, colorDefault.v));
        if (extra != null) {
            args += " " + extra.trim();
        }
        run(service, cmd, args, isPhone ? 1 : 2);
    }
}
