// Stand-in for Minecraft's Blocks (intermediary class_2246): the blocks of the flat stand-in world.
package net.minecraft;

import java.util.Set;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", false, Set.of());
    public static final class_2248 field_10219 = new class_2248("grass_block", true, Set.of(class_3481.field_35567));

    private class_2246() {
    }
}
