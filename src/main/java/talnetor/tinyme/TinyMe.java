/*
 * Entry point for the mod's shared setup: on initialization it registers entities, then screen
 * handlers, then sets up spawn rules, in that order.
 */
package talnetor.tinyme;

import talnetor.tinyme.registry.ModEntities;
import talnetor.tinyme.registry.ModScreenHandlers;
import talnetor.tinyme.world.TinyMeSpawnRules;

import net.fabricmc.api.ModInitializer;

public class TinyMe implements ModInitializer {
    public static final String MOD_ID = "tinyme";

    @Override
    public void onInitialize() {
        ModEntities.register();
        ModScreenHandlers.register();
        TinyMeSpawnRules.init();
    }
}
