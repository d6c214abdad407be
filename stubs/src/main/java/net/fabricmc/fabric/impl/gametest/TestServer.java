// Stand-in for Minecraft's gametest server, as Fabric API runs it: each @GameTest method in a fresh flat world whose test origin is 0,0,0.
package net.fabricmc.fabric.impl.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.class_3218;
import net.minecraft.class_4516;

public final class TestServer {
    private TestServer() {
    }

    /**
     * The @GameTest methods of the class, by name, each ready to run on its own; a run throws when its test fails.
     */
    public static Map<String, Runnable> tests(Class<?> testClass) {
        Map<String, Runnable> tests = new LinkedHashMap<>();
        java.util.Arrays.stream(testClass.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(GameTest.class))
                .sorted(Comparator.comparing(Method::getName))
                .forEach(method -> tests.put(method.getName(), () -> run(testClass, method)));
        return tests;
    }

    // Setup ticks, the test method, then each tick the world's entities and the test's tasks, until complete() or maxTicks.
    private static void run(Class<?> testClass, Method method) {
        GameTest settings = method.getAnnotation(GameTest.class);
        Hooks.startServer(null, null);
        class_3218 world = new class_3218();
        class_4516 context = new class_4516(world);
        for (int i = 0; i < settings.setupTicks(); i++) {
            world.tick();
        }
        try {
            method.invoke(testClass.getDeclaredConstructor().newInstance(), context);
        } catch (InvocationTargetException e) {
            throw new AssertionError(method.getName() + " failed while starting: " + e.getCause().getMessage(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot run " + method, e);
        }
        for (long tick = 1; tick <= settings.maxTicks() && !context.isComplete(); tick++) {
            world.tick();
            try {
                context.tick(tick);
            } catch (RuntimeException | AssertionError e) {
                throw new AssertionError(method.getName() + " failed at tick " + tick + ": " + e.getMessage(), e);
            }
        }
        if (!context.isComplete()) {
            throw new AssertionError(method.getName() + " timed out after " + settings.maxTicks() + " ticks");
        }
    }
}
