/*
 * Stand-in for the interface of the display's command agent, a separate system app on the device
 * that Splendid binds: only the call and the binder glue that Splendid uses.
 */
package com.teltario.splendidcommandagent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISplendidCommandAgentService extends IInterface {

    void doCommand(String command) throws RemoteException;

    abstract class Stub extends Binder implements ISplendidCommandAgentService {
        private static final String DESCRIPTOR = "com.teltario.splendidcommandagent.ISplendidCommandAgentService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISplendidCommandAgentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISplendidCommandAgentService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
