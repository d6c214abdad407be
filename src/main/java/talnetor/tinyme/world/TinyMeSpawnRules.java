/*
 * Registers the TinyMe entity as a natural spawn in four biomes and supplies a placement check for
 * it. The check lets one spawn reason straight through. Otherwise it requires a tagged block below
 * the position and, on a class_3218 world, no TinyMe in a wide box around it.
 */
package talnetor.tinyme.world;

import talnetor.tinyme.entity.TinyMeEntity;
import talnetor.tinyme.registry.ModEntities;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1936;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_5819;

public class TinyMeSpawnRules {
    public static void init() {
        // Weight 1 with a minimum and maximum group of 1 means each successful spawn places a
        // single TinyMe.
        BiomeModifications.addSpawn(
                BiomeSelectors.includeByKey(new class_5321[]{
                        class_1972.field_9451,
                        class_1972.field_9409,
                        class_1972.field_34470,
                        class_1972.field_9414
                }),
                class_1311.field_6294,
                ModEntities.TINYME,
                1,  // weight
                1,  // min group
                1   // max group
        );
    }

    /**
     * Custom logic kamu:
     * cek blok di bawah sesuai tag, dan TIDAK ada TinyMe dalam radius 64.
     */
    public static boolean canSpawn(
            class_1299<TinyMeEntity> type,
            class_1936 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random
    ) {

        // This one spawn reason skips both the block tag check and the nearby-entity check.
        if (spawnReason == class_3730.field_16462)
            return true;

        // === 1. Cek blok di bawah posisi sesuai block tag
        if (!world.method_8320(pos.method_10074()).method_26164(class_3481.field_35567)) return false;

        // === 2. Cek cahaya rendah untuk spawner (belum ada efeknya)
        if (world.method_22339(pos) < 8 && spawnReason == class_3730.field_16459) {
        }

        // === 3. No nearby TinyMe (safety: mencegah spam)
        if (world instanceof class_3218 serverWorld) {
            // The box starts as the one-block cell at pos and grows by 64 on every side, so it is
            // 129 blocks wide per axis; the predicate accepts every TinyMe.
            List<TinyMeEntity> nearby =
                    serverWorld.method_18023(
                            ModEntities.TINYME,
                            new class_238(pos).method_1014(64.0),
                            e -> true
                    );
            // One existing TinyMe inside the box is enough to refuse the spawn. When world is not
            // a class_3218, this check is skipped.
            if (!nearby.isEmpty()) return false;
        }

        return true;
    }
}
