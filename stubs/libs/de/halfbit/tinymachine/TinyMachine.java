/*
 * Stand-in for the TinyMachine library (not served by any registry here), written from this app's
 * caller (AFAppStateMachine): keeps the current state and calls the handler object's @StateHandler
 * methods. fireEvent calls the OnEvent methods of the current state; transitionTo calls the OnExit
 * methods of the old state, then the OnEntry methods of the new one. A method's parameters are
 * filled by type: the event for the event parameter, this machine for a TinyMachine parameter.
 * Calls made off the main thread (e.g. from a Timer) are handed to the main Looper.
 */
package de.halfbit.tinymachine;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TinyMachine {

    private final Object mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mState;

    public TinyMachine(Object handler, int initialState) {
        mHandler = handler;
        mState = initialState;
    }

    public void fireEvent(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireEvent(event);
                }
            });
            return;
        }
        callHandlers(mState, StateHandler.Type.OnEvent, event);
    }

    public void transitionTo(final int state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    transitionTo(state);
                }
            });
            return;
        }
        callHandlers(mState, StateHandler.Type.OnExit, null);
        mState = state;
        callHandlers(mState, StateHandler.Type.OnEntry, null);
    }

    private void callHandlers(int state, int type, Object event) {
        for (Method method : mHandler.getClass().getMethods()) {
            StateHandler annotation = method.getAnnotation(StateHandler.class);
            if (annotation == null || annotation.state() != state || annotation.type() != type)
                continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == TinyMachine.class)
                    args[i] = this;
                else if (event != null && types[i].isInstance(event))
                    args[i] = event;
                else
                    fits = false;
            }
            if (!fits)
                continue;
            try {
                method.invoke(mHandler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                if (cause instanceof Error)
                    throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
