package com.ixnefen.libp31.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a callback interface so its calls run on the main thread, in call order, whatever thread
 * makes them. Object methods (equals, hashCode, toString) answer at once from the wrapped callback.
 */
public final class ThreadedCallbacks {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadedCallbacks() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type, final T callback) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args)
                            throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(callback, args);
                        }
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(callback, args);
                                } catch (IllegalAccessException e) {
                                    throw new RuntimeException(e);
                                } catch (InvocationTargetException e) {
                                    throw new RuntimeException(e.getCause());
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
