// Stand-in for Minecraft's World (intermediary class_1937): flat and unbounded, solid floor up to y = 1, air above; holds and ticks entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public abstract class class_1937 implements class_1936 {
    /**
     * Seeded with 0, so runs repeat the same numbers, unlike Minecraft, whose world random has an
     * unpredictable seed.
     */
    public final class_5819 field_9229 = new class_5819(0L);
    private final List<class_1297> entities = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    private final boolean client;
    private long time;

    protected class_1937(boolean client) {
        this.client = client;
    }

    public boolean method_8608() {
        return this.client;
    }

    public long method_8510() {
        return this.time;
    }

    // Each tick: the time advances, then every entity ticks.
    public void tick() {
        this.time++;
        for (class_1297 entity : List.copyOf(this.entities)) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
    }

    // spawnEntity
    public boolean method_8649(class_1297 entity) {
        this.entities.add(entity);
        return true;
    }

    void removeEntity(class_1297 entity) {
        this.entities.remove(entity);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return (pos.method_10264() <= 1 ? class_2246.field_10219 : class_2246.field_10124).method_9564();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return class_3610.EMPTY;
    }

    // The stand-in's sky stays clear.
    public boolean method_8419() {
        return false;
    }

    public int method_31607() {
        return -64;
    }

    public boolean method_24794(class_2338 pos) {
        return pos.method_10264() >= method_31607() && pos.method_10264() < 320;
    }

    // No solid block inside the box.
    public boolean method_8587(@Nullable class_1297 entity, class_238 box) {
        // Only solid blocks are tested here, each as a full cube; Minecraft also uses each block's
        // real collision shape, entities with hard collision and the world border.
        for (int x = (int) Math.floor(box.field_1323); x < box.field_1320; x++) {
            for (int y = (int) Math.floor(box.field_1322); y < box.field_1325; y++) {
                for (int z = (int) Math.floor(box.field_1321); z < box.field_1324; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (method_8320(pos).method_26212(this, pos) && new class_238(pos).intersects(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public class_8109 method_48963() {
        return this.damageSources;
    }

    @Nullable
    public class_1297 method_8469(int id) {
        return this.entities.stream().filter(entity -> entity.method_5628() == id).findFirst().orElse(null);
    }

    @Nullable
    public class_1297 method_66347(UUID uuid) {
        return this.entities.stream().filter(entity -> entity.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : this.entities) {
            T match = filter.method_31796(entity);
            if (match != null && entity.method_5829().intersects(box) && predicate.test(match)) {
                found.add(match);
            }
        }
        return found;
    }

    @Nullable
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        // A negative maxDistance still limits the search here, and spectators count, unlike
        // Minecraft, where a negative distance means no limit and spectators are skipped.
        return this.entities.stream()
                .filter(other -> other instanceof class_1657 && other.method_5805() && other.method_5858(entity) <= maxDistance * maxDistance)
                .map(other -> (class_1657) other)
                .min(Comparator.comparingDouble(player -> player.method_5858(entity)))
                .orElse(null);
    }

    @Nullable
    public class_1657 method_18470(UUID uuid) {
        return method_66347(uuid) instanceof class_1657 player ? player : null;
    }

    // The server tells watching clients about an entity event; there are none to tell.
    public void method_8421(class_1297 entity, byte status) {
    }
}
