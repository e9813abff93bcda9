package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's sound system. Its first Map field holds the sounds playing, keyed by
 * instance. A stopped sound ends at once, and the map drops it on the next tick, as the game does.
 */
public class class_1140 {
    /** Each sound, and whether it still plays. */
    private final Map<class_1113, Boolean> sources = new LinkedHashMap<>();

    public void play(class_1113 sound) {
        sources.put(sound, true);
    }

    public void stop(class_1113 sound) {
        sources.replace(sound, false);
    }

    public void tick() {
        sources.values().removeIf(playing -> !playing);
    }

    public int playing(class_3419 category) {
        return (int) sources.entrySet().stream()
                .filter(entry -> entry.getValue() && entry.getKey().method_4774() == category)
                .count();
    }
}
