package net.minecraft;

/**
 * Stand-in for the game's options: the debug screen (F3) flag.
 */
public class class_315 {
    public boolean field_1866;
}
