package com.drararix.core.db.tx;

/**
 * The cid that CidInterceptor captured from the statement being run on this thread.
 */
public class ConnectionFactory {

    private static final ThreadLocal<Long> CID_HOLDER = new ThreadLocal<>();

    public static void putCID(Long cid) {
        CID_HOLDER.set(cid);
    }

    public static Long getCID() {
        return CID_HOLDER.get();
    }

    public static void removeCID() {
        CID_HOLDER.remove();
    }
}
