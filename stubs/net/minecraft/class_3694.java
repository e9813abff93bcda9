package net.minecraft;

/**
 * Stand-in for the game's dummy profiler: records nothing.
 */
public class class_3694 implements class_3695 {
    public static final class_3694 field_16280 = new class_3694();

    @Override
    public void method_15396(String section) {
    }

    @Override
    public void method_15407() {
    }
}
