package net.mcreator.thuliumfabric;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sound engine optimizer.
 *
 * Counts active sounds per category by reading the sound engine's
 * active sounds map via reflection, and stops excess sounds when the
 * total limit is exceeded and a category is above its own limit.
 */
@Environment(EnvType.CLIENT)
public class SoundEngineOptimizer {
    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    // Per-category sound limits
    private static final Map<class_3419, Integer> CATEGORY_LIMITS = new ConcurrentHashMap<>();

    // Active sound counts per category
    private static final Map<class_3419, AtomicInteger> activeSoundCounts = new ConcurrentHashMap<>();

    // Recent sound tracker for de-duplication
    private static final Map<String, Long> recentSounds = new ConcurrentHashMap<>();
    private static final long DEDUP_WINDOW_MS = 50;

    // Total active sound limit
    private static final int TOTAL_SOUND_LIMIT = 80; // active sound limit

    // Total active sounds counter
    private static final AtomicInteger totalActiveSounds = new AtomicInteger(0);

    // Tick counter for periodic cleanup
    private static int cleanupTick = 0;

    // Reflection fields for accessing SoundEngine's internal state
    private static Field soundEngineField = null;
    private static Field instanceToChannelField = null;
    private static boolean reflectionSearched = false;
    private static boolean reflectionAvailable = false;

    /**
     * Call once on the client. Each call registers another tick callback and resets every
     * per-category counter to zero.
     */
    public static void install() {
        // Category limits on concurrent sound sources
        // These limit how many sounds of each type can play simultaneously
        CATEGORY_LIMITS.put(class_3419.field_15250, 30); // High limit for master
        CATEGORY_LIMITS.put(class_3419.field_15253, 2); // Music — very low, low priority
        CATEGORY_LIMITS.put(class_3419.field_15247, 3); // Records (jukebox) — low priority
        CATEGORY_LIMITS.put(class_3419.field_15252, 4); // Rain/thunder — low priority
        CATEGORY_LIMITS.put(class_3419.field_15245, 15); // Block sounds
        CATEGORY_LIMITS.put(class_3419.field_15251, 12); // Monster/enemy sounds
        CATEGORY_LIMITS.put(class_3419.field_15254, 10); // Animal sounds
        CATEGORY_LIMITS.put(class_3419.field_15248, 15); // Player sounds
        CATEGORY_LIMITS.put(class_3419.field_15256, 8); // Ambient/cave sounds
        CATEGORY_LIMITS.put(class_3419.field_15246, 5); // Voice

        // Initialize active sound counters
        for (class_3419 source : class_3419.values()) {
            // Every class_3419 value gets a counter, even those missing from CATEGORY_LIMITS.
            // Those categories are counted but never stopped.
            activeSoundCounts.put(source, new AtomicInteger(0));
        }

        // Cleanup tick — stops excess sounds exceeding category/total limits
        // Also corrects sound counts every ~5 seconds to handle leaks
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The counter runs 1..100 and resets at 100. Enforcement therefore runs at ticks 20,
            // 40, 60, 80 and 100, but the stale-entry sweep only at 40 and 80 of each cycle.
            cleanupTick++;
            // Clean stale dedup entries
            if (cleanupTick % 40 == 0) {
                long now = System.currentTimeMillis();
                // Entries older than one second are dropped.
                recentSounds.entrySet().removeIf(e -> now - e.getValue() > 1000);
            }

            // Enforce active sound limits every second
            if (cleanupTick % 20 == 0) {
                enforceActiveSoundLimits();
            }

            // Correct sound counts every ~5 seconds to handle leaks
            if (cleanupTick % 100 == 0) {
                // Runs after enforcement in the same tick, so the decay hits counts that were just
                // refreshed. The next enforcement overwrites them from the live map.
                correctSoundCounts();
                cleanupTick = 0;
            }
        });

        LOGGER.info("[Thulium/Sound] Sound optimizer installed (no-mixin). Limit: {}", TOTAL_SOUND_LIMIT);
    }

    /**
     * Enforce active sound limits using reflection to access SoundEngine's internal state.
     * Called every second from the tick handler.
     */
    private static void enforceActiveSoundLimits() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.method_1483() == null)
                return;

            class_1144 soundManager = mc.method_1483();

            // Search for SoundEngine reflection on first run
            if (!reflectionSearched) {
                // Set before searching so a failed lookup is never retried. Enforcement then stays
                // off for the rest of the session.
                reflectionSearched = true;
                findSoundEngineFields(soundManager);
            }

            if (!reflectionAvailable)
                return;

            // Access SoundEngine via SoundManager reflection
            class_1140 engine = getSoundEngine(soundManager);
            if (engine == null)
                return;

            // Get the active sounds map (instanceToChannel or similar)
            Map<?, ?> activeSounds = getActiveSoundsMap(engine);
            if (activeSounds == null)
                return;

            // Counts every map entry, including keys that are not class_1113. Such keys are
            // skipped below, so this total can exceed the sum of the per-category counts.
            int currentTotal = activeSounds.size();
            totalActiveSounds.set(currentTotal);

            // Count sounds by source using a temp map — no shared state mutation
            Map<class_3419, AtomicInteger> tempCounts = new ConcurrentHashMap<>();
            for (class_3419 source : class_3419.values()) {
                tempCounts.put(source, new AtomicInteger(0));
            }
            for (Object key : activeSounds.keySet()) {
                if (key instanceof class_1113 sound) {
                    class_3419 source = sound.method_4774();
                    AtomicInteger cnt = tempCounts.get(source);
                    if (cnt != null) cnt.incrementAndGet();
                }
            }
            // Update shared counts — single write per category
            for (Map.Entry<class_3419, AtomicInteger> entry : tempCounts.entrySet()) {
                // Shared counts are written only after the full tally, so no reader sees a
                // half-built, partly zeroed set.
                AtomicInteger real = activeSoundCounts.get(entry.getKey());
                if (real != null) real.set(entry.getValue().get());
            }

            // Enforce total limit — stop excess sounds
            if (currentTotal > TOTAL_SOUND_LIMIT) {
                // Example: 95 active sounds gives up to 15 to stop. Fewer are stopped when the
                // excess sits in the skipped categories or in categories under their limit.
                int toRemove = currentTotal - TOTAL_SOUND_LIMIT;
                int removed = 0;
                for (Object key : activeSounds.keySet()) {
                    if (removed >= toRemove)
                        break;
                    if (key instanceof class_1113 sound) {
                        // Don't stop music, voice or master sounds
                        class_3419 source = sound.method_4774();
                        if (source == class_3419.field_15253 || source == class_3419.field_15246 || source == class_3419.field_15250) {
                            continue;
                        }
                        // Don't stop sounds from categories under their limit
                        Integer categoryLimit = CATEGORY_LIMITS.get(source);
                        AtomicInteger categoryCount = activeSoundCounts.get(source);
                        // Only sounds whose category has a limit and is over it are stopped.
                        // Categories absent from CATEGORY_LIMITS are never stopped.
                        if (categoryLimit != null && categoryCount != null && categoryCount.get() > categoryLimit) {
                            try {
                                soundManager.method_4870(sound);
                                // Counted only when the stop call returns without throwing.
                                removed++;
                                // Lowering the count ends stopping in this category once it drops
                                // back to its limit. Example: limit 15, count 18 stops at most 3.
                                categoryCount.decrementAndGet();
                            } catch (Exception e) {
                                // Skip sounds that can't be stopped
                            }
                        }
                    }
                }
                if (removed > 0) {
                    LOGGER.debug("[Thulium/Sound] Stopped {} excess sounds (was {})", removed, currentTotal);
                }
                return;
            }

        } catch (Exception e) {
            LOGGER.debug("[Thulium/Sound] enforce error: {}", e.getMessage());
        }
    }

    /**
     * Find SoundEngine-related fields in SoundManager via reflection.
     */
    private static void findSoundEngineFields(class_1144 soundManager) {
        try {
            // Find SoundEngine field in SoundManager
            for (Field f : class_1144.class.getDeclaredFields()) {
                // The first declared field whose type is class_1140 or a subtype is taken.
                if (class_1140.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    soundEngineField = f;
                    LOGGER.debug("[Thulium/Sound] Found SoundEngine field: {}", f.getName());
                    break;
                }
            }

            if (soundEngineField == null) {
                LOGGER.warn("[Thulium/Sound] SoundEngine field not found");
                return;
            }

            // Find the instanceToChannel or activeSounds map in SoundEngine
            class_1140 engine = (class_1140) soundEngineField.get(soundManager);
            if (engine == null)
                return;

            // Look for Map fields containing SoundInstance keys
            for (Field f : class_1140.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object val = f.get(engine);
                    if (val instanceof Map<?, ?> map) {
                        // Check if it contains SoundInstance keys
                        boolean isSoundMap = map.isEmpty(); // empty map is ambiguous
                        if (!map.isEmpty()) {
                            Iterator<?> iterator = map.keySet().iterator();
                            if (iterator.hasNext()) {
                                Object key = iterator.next();
                                if (key instanceof class_1113) {
                                    isSoundMap = true;
                                }
                            }
                        }
                        if (isSoundMap || map.isEmpty()) {
                            instanceToChannelField = f;
                            reflectionAvailable = true;
                            LOGGER.debug("[Thulium/Sound] Found sounds map: {}", f.getName());
                            return;
                        }
                    }
                }
            }

            if (!reflectionAvailable) {
                LOGGER.warn("[Thulium/Sound] Could not find active sounds map");
            }
        } catch (Exception e) {
            LOGGER.warn("[Thulium/Sound] Reflection failed: {}", e.getMessage());
        }
    }

    /**
     * Get SoundEngine instance from SoundManager via reflection.
     */
    private static class_1140 getSoundEngine(class_1144 soundManager) {
        try {
            if (soundEngineField == null)
                return null;
            // Any reflection failure yields null, and the caller skips this pass.
            return (class_1140) soundEngineField.get(soundManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the active sounds map from SoundEngine via reflection.
     */
    private static Map<?, ?> getActiveSoundsMap(class_1140 engine) {
        try {
            if (instanceToChannelField == null)
                return null;
            Object val = instanceToChannelField.get(engine);
            if (val instanceof Map<?, ?> map)
                return map;
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Correct sound counts to prevent drift from sounds that ended without proper callbacks.
     * Called periodically (every ~5 seconds) to keep counts accurate.
     */
    private static void correctSoundCounts() {
        for (Map.Entry<class_3419, AtomicInteger> entry : activeSoundCounts.entrySet()) {
            AtomicInteger cnt = entry.getValue();
            int current = cnt.get();
            if (current > 0) {
                // Decay counts gradually — don't reset to zero instantly
                // If count is high, apply half-decay to allow gradual correction
                cnt.addAndGet(-Math.max(1, current / 2));
                if (cnt.get() < 0)
                    cnt.set(0);
            }
        }
        // Decay total counter similarly
        int total = totalActiveSounds.get();
        if (total > 0) {
            // Same decay for the total: 80 becomes 40.
            totalActiveSounds.addAndGet(-Math.max(1, total / 2));
            if (totalActiveSounds.get() < 0)
                totalActiveSounds.set(0);
        }
    }
}
