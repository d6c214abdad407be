// Stand-in for Minecraft's TestContext (intermediary class_4516): what a gametest uses to spawn, schedule, assert and finish.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class class_4516 {
    private final class_3218 world;
    private final TreeMap<Long, List<Runnable>> scheduled = new TreeMap<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private boolean complete;

    public class_4516(class_3218 world) {
        this.world = world;
    }

    public class_3218 method_35943() {
        return this.world;
    }

    public class_3222 method_51891() {
        class_3222 player = new class_3222(this.world, true);
        player.method_5808(0.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(player);
        return player;
    }

    public <E extends class_1297> E method_35964(class_1299<E> type, class_2338 pos) {
        E entity = type.method_5883(this.world, class_3730.field_16462);
        if (entity == null) {
            throw new IllegalStateException("Cannot create " + type);
        }
        // The position is used as is, where Minecraft's gametests read it relative to the test
        // structure.
        entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, entity.method_36454(), entity.method_36455());
        this.world.method_8649(entity);
        return entity;
    }

    public void method_64542(class_1297 entity) {
        entity.method_5768(this.world);
    }

    public void method_35951(long tick, Runnable task) {
        this.scheduled.computeIfAbsent(tick, key -> new ArrayList<>()).add(task);
    }

    public void method_36035(Runnable task) {
        this.everyTick.add(task);
    }

    public void method_36036() {
        this.complete = true;
    }

    public void method_46226(boolean condition, class_2561 message) {
        if (!condition) {
            // This stub throws AssertionError, where Minecraft's test context throws its own
            // gametest exception.
            throw new AssertionError(message.getString());
        }
    }

    public void method_49994(boolean condition, class_2561 message) {
        method_46226(!condition, message);
    }

    public void method_56606(Object expected, Object actual, class_2561 message) {
        if (!Objects.equals(expected, actual)) {
            throw new AssertionError(message.getString() + " (expected " + expected + ", got " + actual + ")");
        }
    }

    public boolean isComplete() {
        return this.complete;
    }

    // The tasks due by this tick run once, then the every-tick tasks; nothing more runs once the test is complete.
    public void tick(long tick) {
        while (!this.complete && !this.scheduled.isEmpty() && this.scheduled.firstKey() <= tick) {
            Map.Entry<Long, List<Runnable>> due = this.scheduled.pollFirstEntry();
            for (Runnable task : due.getValue()) {
                if (!this.complete) {
                    task.run();
                }
            }
        }
        for (Runnable task : List.copyOf(this.everyTick)) {
            if (!this.complete) {
                task.run();
            }
        }
    }
}
