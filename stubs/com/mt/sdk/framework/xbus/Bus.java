/* Stand-in for the maker's framework (outside code): a small synchronous event bus. */
package com.mt.sdk.framework.xbus;

import com.mt.sdk.framework.xbus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers each posted event, synchronously on the posting thread, to every public
 * {@link BusReceiver} method of the registered objects whose single parameter type accepts the
 * event.
 */
public class Bus {
    private static Bus defaultBus;

    private final List<Object> receivers = new ArrayList<>();

    /**
     * The shared bus, made on first use (and again if the field has been cleared).
     */
    public static synchronized Bus getDefault() {
        if (defaultBus == null) {
            defaultBus = new Bus();
        }
        return defaultBus;
    }

    /**
     * Registering the same object again keeps a single registration.
     */
    public void register(Object target) {
        if (target == null) {
            return;
        }
        synchronized (receivers) {
            if (indexOf(target) < 0) {
                receivers.add(target);
            }
        }
    }

    public void unregister(Object target) {
        synchronized (receivers) {
            int index = indexOf(target);
            if (index >= 0) {
                receivers.remove(index);
            }
        }
    }

    /**
     * Works on a copy of the receivers, so a receiver may register or unregister while an event
     * is delivered. An object unregistered during delivery gets no further calls.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Object> snapshot;
        synchronized (receivers) {
            snapshot = new ArrayList<>(receivers);
        }
        Class<?> eventClass = event.getClass();
        for (Object target : snapshot) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.isAnnotationPresent(BusReceiver.class)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isAssignableFrom(eventClass)) {
                    continue;
                }
                if (!isRegistered(target)) {
                    break;
                }
                invoke(target, method, event);
            }
        }
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot call receiver " + method, e);
        }
    }

    private boolean isRegistered(Object target) {
        synchronized (receivers) {
            return indexOf(target) >= 0;
        }
    }

    /** Identity lookup; the caller holds the lock. */
    private int indexOf(Object target) {
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i) == target) {
                return i;
            }
        }
        return -1;
    }
}
