/*
 * Finds every field declared on class_310 whose type is assignable to class_3695 and switches
 * their values depending on a boolean read from mc.field_1690. A start-of-tick listener runs every
 * fifth tick. While the flag is false, disableProfiler replaces each field's non-null value that
 * is not already a class_3694 with class_3694.field_16280, saving the originals in
 * replacedProfilers. When the flag turns true, enableProfiler writes the saved values back. The
 * shared flags profilerDisabled and lastDebugScreenState decide which of the two runs. install
 * does nothing after it has succeeded once.
 */
package net.mcreator.thuliumfabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3694;
import net.minecraft.class_3695;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Profiler Overhead Optimizer for Thulium Fabric.
 * 
 * Makes the profiler active only when needed (debug screen).
 */
@Environment(EnvType.CLIENT)
public class ProfilerOptimizer {

    private static final Logger LOGGER = LogManager.getLogger("ThuliumFabric");

    private static boolean installed = false;
    private static boolean profilerDisabled = false;
    private static final List<Field> profilerFields = new ArrayList<>();
    /**
     * Only disableProfiler fills this map and only enableProfiler empties it, so it holds values
     * exactly while profilerDisabled is true.
     */
    private static final Map<Field, Object> replacedProfilers = new HashMap<>();
    private static int checkTick = 0;
    private static boolean lastDebugScreenState = false;
    private static Field renderDebugField = null;
    /**
     * The reflective search in isDebugScreenOpen runs at most once, and its result, possibly null,
     * is kept in renderDebugField.
     */
    private static boolean renderDebugFieldSearched = false;

    public static void install() {
        if (installed) return;

        findProfilerFields();
        // Returning here leaves installed false, so a later install call scans the fields again.
        if (profilerFields.isEmpty()) {
            LOGGER.warn("[Thulium/Profiler] No profiler fields found.");
            return;
        }

        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            checkTick++;
            // checkTick counts up from 1 to 5; on the fifth call it passes and resets, so the body
            // runs once every 5 ticks.
            if (checkTick < 5) return;
            checkTick = 0;

            try {
                class_310 mc = class_310.method_1551();
                // While mc.field_1687 is null, nothing changes and lastDebugScreenState keeps its
                // old value.
                if (mc == null || mc.field_1687 == null) return;

                boolean debugOpen = isDebugScreenOpen();

                // On a change, a switch to open restores the saved values and a switch to closed
                // replaces them.
                if (debugOpen != lastDebugScreenState) {
                    lastDebugScreenState = debugOpen;
                    if (debugOpen) {
                        enableProfiler();
                    } else {
                        disableProfiler();
                    }
                } else if (!debugOpen && !profilerDisabled) {
                    disableProfiler();
                }
            } catch (Exception ignored) {
            }
        });

        installed = true;
        LOGGER.info("[Thulium/Profiler] Installed. {} profiler fields.", profilerFields.size());
    }

    private static void findProfilerFields() {
        try {
            // getDeclaredFields lists only fields declared on class_310 itself, not inherited
            // ones. A field whose setAccessible call throws is skipped without stopping the scan.
            for (Field field : class_310.class.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    if (class_3695.class.isAssignableFrom(field.getType())) {
                        profilerFields.add(field);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void disableProfiler() {
        if (profilerDisabled) return;

        try {
            class_310 mc = class_310.method_1551();
            int replaced = 0;

            for (Field field : profilerFields) {
                try {
                    Object current = field.get(mc);
                    // Skipping null values and class_3694 instances means every value saved in
                    // replacedProfilers is neither null nor class_3694.
                    if (current != null && !(current instanceof class_3694)) {
                        field.set(mc, class_3694.field_16280);
                        replacedProfilers.put(field, current);
                        replaced++;
                    }
                } catch (Exception ignored) {
                }
            }

            // profilerDisabled becomes true only when at least one field was actually replaced.
            if (replaced > 0) {
                profilerDisabled = true;
                LOGGER.debug("[Thulium/Profiler] Disabled {} profiler(s)", replaced);
            }
        } catch (Exception e) {
            LOGGER.debug("[Thulium/Profiler] Disable failed: {}", e.getMessage());
        }
    }

    /**
     * Puts back the profiler that each field held before disableProfiler replaced it.
     */
    private static void enableProfiler() {
        // The map is cleared and the flag reset even if writing a value back threw, so disable can
        // run again on the next closed check.
        if (!profilerDisabled) return;
        try {
            class_310 mc = class_310.method_1551();
            for (Map.Entry<Field, Object> entry : replacedProfilers.entrySet()) {
                entry.getKey().set(mc, entry.getValue());
            }
        } catch (Exception e) {
            LOGGER.debug("[Thulium/Profiler] Enable failed: {}", e.getMessage());
        }
        replacedProfilers.clear();
        profilerDisabled = false;
        LOGGER.debug("[Thulium/Profiler] Re-enabled");
    }

    private static boolean isDebugScreenOpen() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) return false;

            try {
                // The direct read of field_1866 is the normal path; only an exception here leads
                // to the reflective search below.
                return mc.field_1690.field_1866;
            } catch (Exception e) {
                // Fall back to a reflective lookup of the debug screen flag
                if (!renderDebugFieldSearched) {
                    renderDebugFieldSearched = true;
                    try {
                        for (Field f : mc.field_1690.getClass().getDeclaredFields()) {
                            // The first declared boolean field whose name contains either
                            // substring is taken, and the search stops there.
                            if (f.getType() == boolean.class) {
                                f.setAccessible(true);
                                String name = f.getName();
                                if (name.contains("renderDebug") || name.contains("debugScreen")) {
                                    renderDebugField = f;
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (renderDebugField != null) {
                    try {
                        return renderDebugField.getBoolean(mc.field_1690);
                    } catch (Exception ignored) {
                    }
                }
                // When no field matched, or reading it failed, the screen is treated as closed,
                // which keeps the fields replaced.
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
