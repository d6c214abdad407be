// Stand-in for Minecraft's EntityRenderState (intermediary class_10017): what a renderer draws an entity from.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_10017 {
    // The name label shown above the entity, if any.
    @Nullable
    public class_2561 displayName;
}
