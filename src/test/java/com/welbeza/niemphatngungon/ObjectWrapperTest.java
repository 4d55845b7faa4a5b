/*
 * Checks how IObjectWrapper.Stub.asInterface turns a binder into an interface under Robolectric:
 * null gives null, the binder of a local stub gives that same stub back, and any other binder is
 * wrapped in an ObjectWrapperProxy that keeps that binder.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dynamic.IObjectWrapper;
import app.dynamic.ObjectWrapperProxy;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {
    /** Null, same-process and other binders. */
    @Test
    public void asInterface() {
        assertNull(IObjectWrapper.Stub.asInterface(null));
        IObjectWrapper local = new IObjectWrapper.Stub() {};
        assertSame(local, IObjectWrapper.Stub.asInterface(local.asBinder()));
        Binder remote = new Binder();
        IObjectWrapper proxy = IObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());
    }
}
