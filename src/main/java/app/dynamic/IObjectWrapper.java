/*
 * A Binder interface tied to the descriptor "com.google.android.gms.dynamic.IObjectWrapper"; Stub
 * registers that descriptor and asInterface converts an IBinder.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.binder.BinderStub;

public interface IObjectWrapper extends IInterface {

    public static abstract class Stub extends BinderStub implements IObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static IObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder in the same process returns its local object directly. Otherwise calls go
            // through an ObjectWrapperProxy, and a null binder yields null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
