package net.minecraft;

/**
 * Stand-in for the game's client world: the mod only asks whether one is joined.
 */
public class class_638 {
}
