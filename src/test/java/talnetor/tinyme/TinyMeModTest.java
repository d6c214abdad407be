/*
 * Checks what starting the server hook leaves behind: the registry ids under the tinyme namespace,
 * four base attribute values on a freshly created TinyMe, and a spawn entry added to four biomes.
 * The biome check reads the static SPAWNS map, so it holds no matter how many times the hook has
 * already run.
 */
package talnetor.tinyme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.class_1311;
import net.minecraft.class_1972;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class TinyMeModTest {
    @Test
    void mainEntrypointRegistersTheCompanionAndItsMenu() {
        Hooks.startServer(null, null);

        assertEquals(class_2960.method_60655("tinyme", "tinyme"), class_7923.field_41177.method_10221(TinyMeEntity.TINYME));
        assertEquals(class_2960.method_60655("tinyme", "companion_menu"), class_7923.field_41187.method_10221(CompanionMenuHandler.COMPANION_MENU));

        TinyMeEntity tinyMe = TinyMeEntity.TINYME.method_5883(new class_3218(), class_3730.field_16462);
        // Doubles are compared exactly, so 0.38 passes only if the stored base value equals that
        // literal.
        assertEquals(20.0, tinyMe.method_5996(class_5134.field_23716).method_6201());
        assertEquals(2.0, tinyMe.method_5996(class_5134.field_23721).method_6201());
        assertEquals(0.38, tinyMe.method_5996(class_5134.field_23719).method_6201());
        assertEquals(32.0, tinyMe.method_5996(class_5134.field_23717).method_6201());

        // Spawn is a record, so contains matches on all five fields; a change to the group, weight
        // or group sizes fails this check.
        BiomeModifications.Spawn spawn = new BiomeModifications.Spawn(class_1311.field_6294, TinyMeEntity.TINYME, 1, 1, 1);
        for (var biome : List.of(class_1972.field_9451, class_1972.field_9409, class_1972.field_34470, class_1972.field_9414)) {
            assertTrue(BiomeModifications.SPAWNS.get(biome).contains(spawn), "TinyMe spawns in " + biome);
        }
    }
}
