package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's working profiler: adds up the time spent in each section.
 */
public class class_3693 implements class_3695 {
    private final Map<String, Long> nanosBySection = new HashMap<>();
    private String section;
    private long start;

    @Override
    public void method_15396(String section) {
        this.section = section;
        start = System.nanoTime();
    }

    @Override
    public void method_15407() {
        nanosBySection.merge(section, System.nanoTime() - start, Long::sum);
    }
}
