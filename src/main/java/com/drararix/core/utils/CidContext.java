/*
 * Keeps one Long id per thread in a ThreadLocal.
 */
package com.drararix.core.utils;

public class CidContext {

    private static final ThreadLocal<Long> CID_HOLDER = new ThreadLocal<>();

    public static void putCID(Long cid) {

        // A null cid is ignored, so any value set earlier on this thread stays in place; only
        // removeCID clears it.
        if (null != cid) {
            CID_HOLDER.set(cid);
        }

    }

    public static Long getCID() {
        return CID_HOLDER.get();
    }

    public static void removeCID() {
        CID_HOLDER.remove();
    }


}
