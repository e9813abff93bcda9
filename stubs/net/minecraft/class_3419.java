package net.minecraft;

/**
 * Stand-in for the game's sound categories, each with the name the start takes for it.
 */
public enum class_3419 {
    field_15250("master"),
    field_15253("music"),
    field_15247("records"),
    field_15252("weather"),
    field_15245("blocks"),
    field_15251("hostile"),
    field_15254("neutral"),
    field_15248("players"),
    field_15256("ambient"),
    field_15246("voice");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
