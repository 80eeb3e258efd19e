package com.drararix.core.db;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Per-thread stack of data source names: a nested call pushes its own name and polls it on the way
 * out, so the caller's name is on top again.
 */
public class DynamicDataSourceContextHolder {

    private static final ThreadLocal<Deque<String>> HOLDER = ThreadLocal.withInitial(ArrayDeque::new);

    public static void push(String ds) {
        HOLDER.get().push(ds);
    }

    /**
     * The current name, or null when the stack is empty.
     */
    public static String peek() {
        return HOLDER.get().peek();
    }

    public static void poll() {
        Deque<String> deque = HOLDER.get();
        deque.poll();
        if (deque.isEmpty()) {
            HOLDER.remove();
        }
    }
}
