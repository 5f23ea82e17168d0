/*
 * Stand-in for the TinyBus library (not served by any registry here), written from this app's
 * callers: one bus per application context. post(event) calls the @Subscribe methods of the
 * registered objects whose single parameter type fits the event, always on the main thread: a post
 * from another thread (e.g. a Timer) is handed to the main Looper. An event posted while another
 * is being delivered is queued and delivered after it.
 */
package de.halfbit.tinybus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class TinyBus implements Bus {

    private static Context sContext;
    private static TinyBus sBus;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mReceivers = new ArrayList<>();
    private final ArrayDeque<Object> mQueue = new ArrayDeque<>();
    private boolean mDispatching;

    public static synchronized TinyBus from(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null)
            appContext = context;
        if (sBus == null || sContext != appContext) {
            sContext = appContext;
            sBus = new TinyBus();
        }
        return sBus;
    }

    @Override
    public void register(Object receiver) {
        for (Object registered : mReceivers) {
            if (registered == receiver)
                return;
        }
        mReceivers.add(receiver);
    }

    @Override
    public void unregister(Object receiver) {
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                return;
            }
        }
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        mQueue.add(event);
        if (mDispatching)
            return;
        mDispatching = true;
        try {
            Object next;
            while ((next = mQueue.poll()) != null)
                deliver(next);
        } finally {
            mDispatching = false;
        }
    }

    private void deliver(Object event) {
        for (Object receiver : new ArrayList<>(mReceivers)) {
            if (!mReceivers.contains(receiver))
                continue;
            for (Method method : receiver.getClass().getMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class))
                    continue;
                Class<?>[] types = method.getParameterTypes();
                if (types.length != 1 || !types[0].isInstance(event))
                    continue;
                try {
                    method.invoke(receiver, event);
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
}
