/*
 * Mod entry point: on initialization it runs the entity class's register hook and then the
 * companion menu handler's register hook, and it exposes the shared mod id and logger.
 */
package talnetor.tinyme;

import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TinyMeMod implements ModInitializer {
    public static final String MOD_ID = "tinyme";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        TinyMeEntity.register();
        CompanionMenuHandler.register();
    }
}
