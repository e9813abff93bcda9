/*
 * Reads arguments as flag and value pairs; a bad one prints the usage and exits with status 2. It
 * loads the mods before the window exists, so their entry points run while RenderSystem has no
 * render thread yet.
 */
package net.minecraft.client.main;

import static org.lwjgl.glfw.GLFW.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_638;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for Fabric Loader and the game, to start the mod outside them. The loader's part runs
 * the entry points that fabric.mod.json lists. The game's part opens a hidden GLFW window and makes
 * its thread, which holds the OpenGL context, the render thread; joins a world, plays the sounds
 * asked for and runs the ticks, each with one frame; then prints a summary.
 */
public class Main {
    private static final String USAGE = "Arguments: [--ticks N] [--frame-ms N] [--sounds category=count,...] [--f3 tick,...]";

    public static void main(String[] args) throws Exception {
        int ticks = 200;
        int frameMs = 10;
        Map<class_3419, Integer> sounds = new LinkedHashMap<>();
        Set<Integer> f3Ticks = new HashSet<>();
        try {
            for (int i = 0; i < args.length; i += 2) {
                String value = i + 1 < args.length ? args[i + 1] : "";
                switch (args[i]) {
                    case "--ticks" -> ticks = number(args[i], value);
                    case "--frame-ms" -> frameMs = number(args[i], value);
                    case "--sounds" -> {
                        for (String pair : value.split(",")) {
                            String[] parts = pair.split("=", 2);
                            sounds.put(category(parts[0]), number("--sounds " + parts[0], parts.length > 1 ? parts[1] : ""));
                        }
                    }
                    case "--f3" -> {
                        for (String tick : value.split(",")) {
                            f3Ticks.add(number("--f3", tick));
                        }
                    }
                    default -> throw new IllegalArgumentException("unknown argument '" + args[i] + "'");
                }
            }
        } catch (IllegalArgumentException e) {
            System.err.println("Wrong argument: " + e.getMessage() + "\n" + USAGE);
            System.exit(2);
        }

        class_310 client = new class_310();
        loadMods();

        if (!glfwInit()) {
            throw new IllegalStateException("GLFW could not start: no display (run under xvfb-run)");
        }
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        long window = glfwCreateWindow(854, 480, "Thulium Fabric", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        }
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        RenderSystem.initRenderThread();

        client.field_1687 = new class_638();
        sounds.forEach((category, count) -> {
            for (int i = 0; i < count; i++) {
                client.method_1483().play(new class_1113(category));
            }
        });
        for (int tick = 1; tick <= ticks; tick++) {
            if (f3Ticks.contains(tick)) {
                client.field_1690.field_1866 = !client.field_1690.field_1866;
                System.out.println("F3 pressed at tick " + tick + ": debug screen " + (client.field_1690.field_1866 ? "open" : "closed"));
            }
            client.tick();
            client.render();
            Thread.sleep(frameMs);
            glfwSwapBuffers(window);
            glfwPollEvents();
        }

        StringBuilder playing = new StringBuilder("Sounds playing:");
        for (class_3419 category : class_3419.values()) {
            playing.append(' ').append(category.getName()).append('=').append(client.method_1483().playing(category));
        }
        System.out.println(playing);
        System.out.println("Profiler: " + client.getProfiler().getClass().getName());
        System.out.println("GL_DITHER enabled: " + GL11.glIsEnabled(GL11.GL_DITHER));
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    /**
     * Fabric Loader's part: creates each "main" entry point of fabric.mod.json and initializes it,
     * then each "client" one, in the listed order.
     */
    public static void loadMods() throws Exception {
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Each entry must be a plain class-name string with an accessible no-argument constructor.
        // Fabric Loader also accepts object entries with an adapter and a value, which getAsString
        // here cannot read.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
    }

    private static Object create(JsonElement className) throws Exception {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    private static int number(String argument, String value) {
        try {
            int number = Integer.parseInt(value);
            if (number >= 0) {
                return number;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException(argument + " takes a whole number of 0 or more, not '" + value + "'");
    }

    private static class_3419 category(String name) {
        for (class_3419 category : class_3419.values()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        throw new IllegalArgumentException("no sound category '" + name + "'");
    }
}
