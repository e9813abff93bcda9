package net.minecraft;

/**
 * Stand-in for the game's sound instance: a sound of one category.
 */
public class class_1113 {
    private final class_3419 category;

    public class_1113(class_3419 category) {
        this.category = category;
    }

    public class_3419 method_4774() {
        return category;
    }
}
