package com.teltevan.cordova.plugin.inappbrowser.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection utilities.
 */
public class ReflectionUtils {

    private static final String TAG = ReflectionUtils.class.getSimpleName();

    /**
     * Invokes a method using reflection.
     *
     * @param receiver the object that has the method
     * @param methodName the method name
     * @param args method args
     * @param <T> the return type of the invocation
     * @param <R> the receiver type
     * @return the result of the method
     */
    public static final <T, R> T invoke(final R receiver, final String methodName, final Object... args) {
        if (receiver == null) {
            Log.w(TAG, "receiver is null");
            return null;
        }

        // Uses the receiver's runtime class, so public methods declared on a subclass are found
        // too.
        return invoke(receiver.getClass(), receiver, methodName, args);
    }

    /**
     * Invokes a static method using reflection.
     *
     * @param target the class that has the method
     * @param methodName the method name
     * @param args the args for the method
     * @param <T> the return type of the invocation
     * @param <R> the target type
     * @return the result of the method invocation
     */
    public static final <T, R> T invoke(final Class<R> target, final String methodName,
                                         final Object... args) {
        // Static calls pass a null receiver to Method.invoke.
        return invoke(target, null, methodName, args);
    }

    private static <T, R> T invoke(final Class<?> target, final R receiver, final String methodName,
                                   final Object... args) {
        final Class<?>[] classes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types come from the runtime classes of the args. A null arg throws
            // NullPointerException here, outside the try. A method declared with a primitive or
            // supertype parameter is not matched, since Integer never matches int.
            classes[i] = args[i].getClass();
        }

        try {
            // getMethod finds public methods only, inherited ones included. A miss throws
            // NoSuchMethodException, which is logged and returned as null.
            final Method method = target.getMethod(methodName, classes);
            if (method == null) {
                Log.w(TAG, "Method " + methodName + " does not exist on class " + target.getSimpleName());
                return null;
            }

            // The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
            return (T) method.invoke(receiver, args);

        } catch (Exception e) {
            Log.e(TAG, "Failed to execute method " + methodName + " on " + target.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Extract a value from a field.

     * @param receiver the object that has the field
     * @param name the field name
     * @param <R> the receiver type
     * @param <T> the field type
     * @return the field value
     */
    public static final <R, T> T extract(final R receiver, final String name) {
        if (receiver == null) {
            Log.w(TAG, "receiver is null");
            return null;
        }

        final Class<?> target = receiver.getClass();

        try {
            // getField sees public fields only, inherited ones included. A miss throws, and the
            // catch returns null.
            final Field field = target.getField(name);
            if (field == null) {
                Log.w(TAG, "Field " + name + " does not exist on class " + target.getSimpleName());
                return null;
            }

            return (T) field.get(receiver);

        } catch (Exception e) {
            Log.e(TAG, "Failed to get field " + name + "on " + target.getSimpleName(), e);
            return null;
        }
    }
}
