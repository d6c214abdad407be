// Stand-in for Fabric API's BiomeModifications: adds spawns to the stand-in world's biomes, kept by biome.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_5321;

public final class BiomeModifications {
    public record Spawn(class_1311 group, class_1299<?> type, int weight, int minGroupSize, int maxGroupSize) {
    }

    // The spawns added to each biome.
    public static final Map<class_5321<class_1959>, List<Spawn>> SPAWNS = new HashMap<>();

    private BiomeModifications() {
    }

    /**
     * Adds the spawn to a fixed biome list at once and records it in SPAWNS; Fabric API instead
     * registers a modification that it applies to the biome registry when a server starts.
     */
    public static void addSpawn(Predicate<BiomeSelectionContext> selector, class_1311 group, class_1299<?> type, int weight, int minGroupSize, int maxGroupSize) {
        for (class_5321<class_1959> biome : class_1972.ALL) {
            if (selector.test(() -> biome)) {
                SPAWNS.computeIfAbsent(biome, key -> new ArrayList<>()).add(new Spawn(group, type, weight, minGroupSize, maxGroupSize));
            }
        }
    }
}
