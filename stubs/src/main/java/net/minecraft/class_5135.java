// Stand-in for Minecraft's DefaultAttributeRegistry (intermediary class_5135): base attributes by entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    static {
        // Only these few types and attributes are listed, where Minecraft's registry covers every
        // living entity type.
        class_5132 zombie = class_1588.method_26918().method_26868(class_5134.field_23719, 0.23).method_26868(class_5134.field_23721, 3.0).method_26866();
        DEFAULTS.put(class_1299.field_6051, zombie);
        DEFAULTS.put(class_1299.field_6071, zombie);
        DEFAULTS.put(class_1299.field_6046, class_1588.method_26918().method_26868(class_5134.field_23719, 0.25).method_26866());
        DEFAULTS.put(class_1299.field_6091, class_1588.method_26918().method_26868(class_5134.field_23716, 40.0).method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23721, 7.0).method_26866());
        DEFAULTS.put(class_1299.field_6097, class_1309.method_26827().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1).method_26866());
    }

    private class_5135() {
    }

    // get
    public static class_5132 method_26873(class_1299<?> type) {
        return DEFAULTS.get(type);
    }

    public static void put(class_1299<?> type, class_5132 container) {
        DEFAULTS.put(type, container);
    }
}
