// Stand-in for Minecraft's SpawnRestriction (intermediary class_1317): the rule each entity type spawns by.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1317 {
    private static final Map<class_1299<?>, class_4306<?>> RESTRICTIONS = new HashMap<>();

    private class_1317() {
    }

    public static <T extends class_1308> void method_20637(class_1299<T> type, class_9168 location, class_2902.class_2903 heightmapType, class_4306<T> predicate) {
        // The location and heightmap type are dropped here, while the game keeps them with the
        // predicate for placing spawns.
        if (RESTRICTIONS.putIfAbsent(type, predicate) != null) {
            throw new IllegalStateException("Duplicate spawn restriction registration for " + type);
        }
    }

    // canSpawn
    @SuppressWarnings("unchecked")
    public static <T extends class_1297> boolean method_20638(class_1299<T> type, class_1936 world, class_3730 reason, class_2338 pos, class_5819 random) {
        class_4306<T> predicate = (class_4306<T>) RESTRICTIONS.get(type);
        return predicate == null || predicate.test(type, world, reason, pos, random);
    }

    // SpawnRestriction.SpawnPredicate
    public interface class_4306<T extends class_1297> {
        boolean test(class_1299<T> type, class_1936 world, class_3730 reason, class_2338 pos, class_5819 random);
    }
}
