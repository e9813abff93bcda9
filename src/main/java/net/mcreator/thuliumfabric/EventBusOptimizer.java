/*
 * Counts calls per string id and, once every 600 client ticks, turns those counts into a per-id
 * throttle flag. Callers report each call through trackCallback, which adds to a shared
 * ConcurrentHashMap counter. install registers the end-of-tick listener that runs the analysis, so
 * flags stay unset until install has been called and a full 600-tick window has passed.
 * shouldThrottle then uses the flag together with the current count.
 */
package net.mcreator.thuliumfabric;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Event Bus Optimizer for Thulium Fabric.
 * 
 * Tracks event callback frequency and caches throttle decisions
 * for callbacks that are called very often.
 */
@Environment(EnvType.CLIENT)
public class EventBusOptimizer {

    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    // Callback frequency statistics
    private static final Map<String, AtomicLong> callbackFrequency = new ConcurrentHashMap<>();
    /**
     * Holds an entry for each id seen at an analysis, true or false; an id tracked only after the
     * last analysis has no entry yet, and shouldThrottle treats that as false.
     */
    private static final Map<String, Boolean> throttleDecisions = new ConcurrentHashMap<>();

    // Callbacks called more than 1000 times per 600-tick analysis window are marked for throttling
    private static final Set<String> highFrequencyCallbacks = ConcurrentHashMap.newKeySet();
    private static final long HIGH_FREQ_THRESHOLD = 1000;

    /**
     * Only the tick listener reads or writes this counter.
     */
    private static int statsTickCounter = 0;

    public static void install() {
        // The counter reaches 600 on the 600th tick and goes back to 0, so analysis runs once per
        // 600 ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            statsTickCounter++;
            if (statsTickCounter >= 600) {
                statsTickCounter = 0;
                analyzeFrequencies();
            }
        });
        LOGGER.info("[Thulium/EventBus] Callback optimizer installed.");
    }

    public static void trackCallback(String callbackId) {
        callbackFrequency.computeIfAbsent(callbackId, k -> new AtomicLong(0)).incrementAndGet();
    }

    /**
     * For a flagged id this returns true on every other call, based on the parity of its count: a
     * count of 4 gives true and 5 gives false, so roughly half the calls are throttled.
     */
    public static boolean shouldThrottle(String callbackId) {
        Boolean decision = throttleDecisions.get(callbackId);
        if (decision != null && decision) {
            // Entries are never removed from callbackFrequency, so a flagged id always has a
            // counter here; its count runs from 0 since the last analysis.
            long count = callbackFrequency.getOrDefault(callbackId, new AtomicLong(0)).get();
            return (count & 1) == 0;
        }
        return false;
    }

    public static boolean isHighFrequency(String callbackId) {
        return highFrequencyCallbacks.contains(callbackId);
    }

    /**
     * Leaves the counts in place, so the next analysis rebuilds both collections from them.
     */
    public static void invalidateCache() {
        throttleDecisions.clear();
        highFrequencyCallbacks.clear();
    }

    private static void analyzeFrequencies() {
        try {
            for (Map.Entry<String, AtomicLong> entry : callbackFrequency.entrySet()) {
                String id = entry.getKey();
                // getAndSet(0) reads and resets in one atomic step, so a call tracked during
                // analysis counts toward the next window instead of being lost.
                long freq = entry.getValue().getAndSet(0);

                // The comparison is strict: 1000 calls in a window leave the id unflagged, while
                // 1001 calls flag it.
                if (freq > HIGH_FREQ_THRESHOLD) {
                    highFrequencyCallbacks.add(id);
                    throttleDecisions.put(id, true);
                } else {
                    // Ids that fall back to 1000 or fewer calls, including 0, lose their
                    // high-frequency mark.
                    highFrequencyCallbacks.remove(id);
                    throttleDecisions.put(id, false);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
