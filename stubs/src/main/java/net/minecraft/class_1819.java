// Stand-in for Minecraft's ShieldItem (intermediary class_1819).
package net.minecraft;

import java.util.Map;
import java.util.Set;

public class class_1819 extends class_1792 {
    class_1819(String id) {
        super(id, 1, 336, Set.of(), Map.of(class_9334.field_54196, new class_10192(class_1304.field_6171)), 0.0F, 0, 72000);
    }
}
