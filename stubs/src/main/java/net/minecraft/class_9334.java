// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the components the mod reads.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    public static final class_9331<class_10192> field_54196 = new class_9331<>("equippable");

    private class_9334() {
    }
}
