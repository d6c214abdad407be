/*
 * Maps an owner UUID to a skin texture identifier for client rendering, returning the fallback
 * given at construction when the UUID is null, no world is loaded, or the owner is not found.
 */
package talnetor.tinyme.client.render;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

@Environment(EnvType.CLIENT)
public class SkinResolver {
    private final class_2960 fallback;

    public SkinResolver(class_2960 fallback) {
        this.fallback = fallback;
    }

    public class_2960 resolve(UUID ownerUuid) {
        if (ownerUuid == null) return fallback;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return fallback;
        class_1657 owner = client.field_1687.method_18470(ownerUuid);
        // Only a client player instance has skin data, so any other match, or none, falls through
        // to the fallback.
        if (owner instanceof class_742 clientPlayer) {
            // Texture of the owner's current skin
            return clientPlayer.method_52814().comp_1626().comp_3627();
        }
        return fallback;
    }
}
