package net.minecraft;

/**
 * Stand-in for the game's sound manager: holds the sound system in a private field.
 */
public class class_1144 {
    private final class_1140 soundSystem = new class_1140();

    public void play(class_1113 sound) {
        soundSystem.play(sound);
    }

    public void method_4870(class_1113 sound) {
        soundSystem.stop(sound);
    }

    public void tick() {
        soundSystem.tick();
    }

    public int playing(class_3419 category) {
        return soundSystem.playing(category);
    }
}
