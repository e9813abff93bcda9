package net.minecraft;

/**
 * Stand-in for the game's profiler type: the client pushes a section before a piece of its work
 * and pops it after.
 */
public interface class_3695 {
    void method_15396(String section);

    void method_15407();
}
