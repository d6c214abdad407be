// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): one renderer per entity type, made from its registered factory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?, ?>> renderers = new HashMap<>();

    // getRenderer
    public class_897<?, ?> method_3953(class_1297 entity) {
        // Built on first use here; Minecraft builds every renderer at resource reload.
        return this.renderers.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = class_5619.FACTORIES.get(type);
            if (factory == null) {
                throw new IllegalStateException("No renderer registered for " + type);
            }
            return factory.create(new class_5617.class_5618());
        });
    }
}
