/*
 * Client-side initializer that binds the TinyMe entity type to its renderer and the companion menu
 * handler type to its inventory screen. These bindings let the client draw the entity and open its
 * menu when the handler is used.
 */
package talnetor.tinyme.client;

import talnetor.tinyme.client.render.TinyMeRenderer;
import talnetor.tinyme.client.screen.TinyMeScreen;
import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_3929;

@Environment(EnvType.CLIENT)
public class TinyMeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Register the entity renderer.
        EntityRendererRegistry.register(TinyMeEntity.TINYME, TinyMeRenderer::new);
        // Register the inventory screen.
        class_3929.method_17542(CompanionMenuHandler.COMPANION_MENU, TinyMeScreen::new);
    }
}
