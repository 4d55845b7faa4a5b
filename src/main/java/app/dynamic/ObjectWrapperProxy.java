/*
 * Holds a binder from another process and returns it from asBinder, adding no calls of its own.
 */
package app.dynamic;

import android.os.IBinder;

/**
 * Wraps a binder of another process.
 */
public class ObjectWrapperProxy implements IObjectWrapper {
    private final IBinder remote;

    public ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
