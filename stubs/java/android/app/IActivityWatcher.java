/*
 * Stand-in for the platform's old android.app.IActivityWatcher (dropped from the SDK the app
 * builds against): the callbacks an activity watcher receives, and its binder stub.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IActivityWatcher extends IInterface {
    void activityResuming(int activityId) throws RemoteException;

    void closingSystemDialogs(String reason) throws RemoteException;

    /**
     * Unlike a generated binder stub, this one has no onTransact or asInterface, so remote calls
     * are never dispatched to it.
     */
    abstract class Stub extends Binder implements IActivityWatcher {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
