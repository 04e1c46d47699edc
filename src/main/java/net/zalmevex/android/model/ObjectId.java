package net.zalmevex.android.model;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 12-byte id written as 24 hex digits, the way the server's ids look: 4 bytes of seconds since
 * the epoch, 5 random bytes fixed per process and a 3-byte counter.
 */
final class ObjectId {

    private static final byte[] PROCESS = new byte[5];
    private static final AtomicInteger COUNTER;

    static {
        SecureRandom random = new SecureRandom();
        random.nextBytes(PROCESS);
        COUNTER = new AtomicInteger(random.nextInt());
    }

    private final String hex;

    ObjectId() {
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        int count = COUNTER.getAndIncrement() & 0xffffff;
        StringBuilder builder = new StringBuilder(24);
        builder.append(String.format("%08x", seconds));
        for (byte b : PROCESS) {
            builder.append(String.format("%02x", b & 0xff));
        }
        builder.append(String.format("%06x", count));
        hex = builder.toString();
    }

    @Override
    public String toString() {
        return hex;
    }
}
