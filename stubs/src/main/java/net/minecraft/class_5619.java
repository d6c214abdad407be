// Stand-in for Minecraft's EntityRenderers (intermediary class_5619): the renderer factory of each entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5619 {
    static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();

    private class_5619() {
    }

    // register
    public static <T extends class_1297> void method_32173(class_1299<? extends T> type, class_5617<T> factory) {
        FACTORIES.put(type, factory);
    }
}
