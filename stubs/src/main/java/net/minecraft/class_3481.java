// Stand-in for Minecraft's BlockTags (intermediary class_3481).
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_35567 = class_6862.of("animals_spawnable_on");

    private class_3481() {
    }
}
