/*
 * Keeps four reusable pools of objects: float arrays of length 16, int arrays of length 4,
 * ArrayLists and StringBuilders. Each pool is a deque guarded by synchronizing on the deque
 * itself. applyEarlyOptimizations fills every pool to its base size, records heap use and
 * registers a client-tick listener. That listener checks the heap every 20 ticks and trims the
 * pools every 6000 ticks. A borrow pops an object, or allocates a fresh one when the pool is
 * empty. A return clears the object and pushes it back while the pool holds fewer than twice its
 * base size. Each call to applyEarlyOptimizations pushes another full set of objects and registers
 * another listener.
 */
package net.mcreator.thuliumfabric;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GC / Memory Allocation Optimizer for Thulium Fabric.
 * 
 * Maintains reusable object pools to reduce GC pressure from
 * frequently allocated short-lived objects.
 */
@Environment(EnvType.CLIENT)
public class GCOptimizer {

    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    // float[16] pool
    private static final int FLOAT_ARRAY_POOL_SIZE = 64;
    private static final int FLOAT_ARRAY_LENGTH = 16;
    /**
     * ArrayDeque is not thread-safe, which is why every access in this class happens inside
     * synchronized(floatArrayPool); the other pools follow the same rule.
     */
    private static final Deque<float[]> floatArrayPool = new ArrayDeque<>(FLOAT_ARRAY_POOL_SIZE);

    // int[4] pool
    private static final int INT_ARRAY_POOL_SIZE = 32;
    private static final int INT_ARRAY_LENGTH = 4;
    private static final Deque<int[]> intArrayPool = new ArrayDeque<>(INT_ARRAY_POOL_SIZE);

    // ArrayList pool - temporary collections
    private static final int LIST_POOL_SIZE = 32;
    private static final Deque<ArrayList<?>> listPool = new ArrayDeque<>(LIST_POOL_SIZE);

    // StringBuilder pool - string building
    private static final int SB_POOL_SIZE = 16;
    private static final Deque<StringBuilder> sbPool = new ArrayDeque<>(SB_POOL_SIZE);

    // GC monitoring
    private static long lastGCTime = 0;
    /**
     * System.gc() is called at most once per 120000 ms, or two minutes.
     */
    private static final long GC_INTERVAL_MS = 120000;

    // Periodic cleanup
    private static int tickCounter = 0;
    private static final int CLEANUP_INTERVAL_TICKS = 6000;

    private static long lastUsedMemory = 0;

    public static void applyEarlyOptimizations() {
        // Preallocate pool contents
        for (int i = 0; i < FLOAT_ARRAY_POOL_SIZE; i++) {
            floatArrayPool.push(new float[FLOAT_ARRAY_LENGTH]);
        }
        for (int i = 0; i < INT_ARRAY_POOL_SIZE; i++) {
            intArrayPool.push(new int[INT_ARRAY_LENGTH]);
        }
        for (int i = 0; i < LIST_POOL_SIZE; i++) {
            listPool.push(new ArrayList<>(16));
        }
        for (int i = 0; i < SB_POOL_SIZE; i++) {
            sbPool.push(new StringBuilder(128));
        }

        // Record initial memory state
        Runtime runtime = Runtime.getRuntime();
        // Used heap is computed as total minus free, the same formula monitorMemory uses.
        lastUsedMemory = runtime.totalMemory() - runtime.freeMemory();
        lastGCTime = System.currentTimeMillis();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickCounter++;

            // 6000 is a multiple of 20, so the 20-tick memory checks stay evenly spaced across the
            // counter reset.
            if (tickCounter % 20 == 0) {
                monitorMemory();
            }

            if (tickCounter >= CLEANUP_INTERVAL_TICKS) {
                tickCounter = 0;
                performMaintenance();
            }
        });

        LOGGER.info("[Thulium/GC] Pools initialized. Float:{} Int:{} List:{} SB:{}",
                FLOAT_ARRAY_POOL_SIZE, INT_ARRAY_POOL_SIZE, LIST_POOL_SIZE, SB_POOL_SIZE);
    }

    // === Float[16] Pool ===

    public static float[] borrowFloatArray() {
        // The lock is held only for the pop; when the pool is empty, the fresh array is allocated
        // outside the lock.
        synchronized (floatArrayPool) {
            if (!floatArrayPool.isEmpty()) {
                return floatArrayPool.pop();
            }
        }
        return new float[FLOAT_ARRAY_LENGTH];
    }

    public static void returnFloatArray(float[] arr) {
        // Arrays of the wrong length are rejected, so every array in the pool has exactly 16
        // elements.
        if (arr == null || arr.length != FLOAT_ARRAY_LENGTH) return;
        synchronized (floatArrayPool) {
            // Returns stop being accepted once the pool holds 128 arrays, and extra arrays are
            // left for the garbage collector. The zero fill means a borrower sees the same
            // contents as in a new array.
            if (floatArrayPool.size() < FLOAT_ARRAY_POOL_SIZE * 2) {
                Arrays.fill(arr, 0f);
                floatArrayPool.push(arr);
            }
        }
    }

    // === Int[4] Pool ===

    public static int[] borrowIntArray() {
        synchronized (intArrayPool) {
            if (!intArrayPool.isEmpty()) {
                return intArrayPool.pop();
            }
        }
        return new int[INT_ARRAY_LENGTH];
    }

    public static void returnIntArray(int[] arr) {
        // The same length check keeps every pooled int array at exactly 4 elements.
        if (arr == null || arr.length != INT_ARRAY_LENGTH) return;
        synchronized (intArrayPool) {
            if (intArrayPool.size() < INT_ARRAY_POOL_SIZE * 2) {
                Arrays.fill(arr, 0);
                intArrayPool.push(arr);
            }
        }
    }

    // === ArrayList Pool ===

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> borrowList() {
        synchronized (listPool) {
            if (!listPool.isEmpty()) {
                ArrayList<?> list = listPool.pop();
                // The list is cleared on borrow as well as on return. Because it is empty, the
                // unchecked cast to the caller's element type holds no elements of another type.
                list.clear();
                return (ArrayList<T>) list;
            }
        }
        return new ArrayList<>(16);
    }

    public static void returnList(ArrayList<?> list) {
        if (list == null) return;
        synchronized (listPool) {
            // At most 64 lists are kept; list.clear() empties the list but keeps its backing array
            // for reuse.
            if (listPool.size() < LIST_POOL_SIZE * 2) {
                list.clear();
                listPool.push(list);
            }
        }
    }

    // === StringBuilder Pool ===

    public static StringBuilder borrowStringBuilder() {
        synchronized (sbPool) {
            if (!sbPool.isEmpty()) {
                StringBuilder sb = sbPool.pop();
                // setLength(0) empties the builder but keeps its capacity, so later appends do not
                // have to grow it again.
                sb.setLength(0);
                return sb;
            }
        }
        return new StringBuilder(128);
    }

    public static void returnStringBuilder(StringBuilder sb) {
        if (sb == null) return;
        synchronized (sbPool) {
            if (sbPool.size() < SB_POOL_SIZE * 2) {
                sb.setLength(0);
                // After setLength(0), trimToSize shrinks the backing array, so a builder that grew
                // past 4096 chars does not keep that memory while it sits in the pool.
                if (sb.capacity() > 4096) {
                    sb.trimToSize();
                }
                sbPool.push(sb);
            }
        }
    }

    // === Internal ===

    private static void monitorMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        lastUsedMemory = usedMemory;

        // Usage is measured against the maximum heap, not the current total. For example, 1.8 GB
        // used of a 2 GB maximum gives 0.9, which is above 0.85.
        double usagePercent = (double) usedMemory / (double) maxMemory;

        if (usagePercent > 0.85) {
            long now = System.currentTimeMillis();
            // Even while usage stays above 85%, this check allows at most one System.gc() call
            // every two minutes.
            if (now - lastGCTime > GC_INTERVAL_MS) {
                lastGCTime = now;
                System.gc();
                LOGGER.debug("[Thulium/GC] Memory high ({}%), suggested GC", (int)(usagePercent * 100));
            }
        }
    }

    /**
     * Pools are trimmed back to their base sizes (64, 32, 32, 16). pop removes the most recently
     * pushed objects first.
     */
    private static void performMaintenance() {
        synchronized (floatArrayPool) {
            while (floatArrayPool.size() > FLOAT_ARRAY_POOL_SIZE) {
                floatArrayPool.pop();
            }
        }
        synchronized (intArrayPool) {
            while (intArrayPool.size() > INT_ARRAY_POOL_SIZE) {
                intArrayPool.pop();
            }
        }
        synchronized (listPool) {
            while (listPool.size() > LIST_POOL_SIZE) {
                listPool.pop();
            }
        }
        synchronized (sbPool) {
            while (sbPool.size() > SB_POOL_SIZE) {
                sbPool.pop();
            }
        }
    }
}
