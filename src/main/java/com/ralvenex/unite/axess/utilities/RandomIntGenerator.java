package com.ralvenex.unite.axess.utilities;

import java.util.Random;

/**
 * A generator of integer values used for paging sequence IDs and USP event IDs.
 */
public final class RandomIntGenerator {
    /**
     * Random high bits fixed for the process lifetime, combined with a rising counter.
     */
    private static int sUspIdRandomBits;
    private static int sPagingSequenceId;

    static {
        Random randomForUspIdRandomBits = new Random();
        // Random value placed in the upper 15 bits of the 31-bit identifier
        sUspIdRandomBits = randomForUspIdRandomBits.nextInt(0x00007FFF) << 16 /* NOSONAR */;
    }

    private RandomIntGenerator() {
    }

    /**
     * With random bits 0x00030000 the first call returns 0x00030001; the counter stays in the low
     * 16 bits only up to 65535 calls.
     */
    public static int generateRandomInt() {
        synchronized (RandomIntGenerator.class) {
            return sUspIdRandomBits | ++sPagingSequenceId;
        }
    }
}
