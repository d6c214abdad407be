package talnetor.tinyme.entity.core;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;

/**
 * A behaviour mode driven through a TinyMeContext. Both implementations reset all entity state in
 * onEnter and in onExit.
 */
public interface TinyMeProfile {
    /**
     * Called when the entity transitions into this profile.
     * Should reset necessary state (attributes, equipment, etc.)
     */
    void onEnter(TinyMeContext ctx);

    /**
     * Called when the entity transitions out of this profile.
     * Should clean up profile-specific artifacts.
     */
    void onExit(TinyMeContext ctx);

    /**
     * Main server tick logic for this profile.
     */
    void tick(TinyMeContext ctx);

    /**
     * Handle player interaction.
     */
    class_1269 onInteract(TinyMeContext ctx, class_1657 player, class_1268 hand);
}
