// Stand-in for Minecraft's Items (intermediary class_1802): the items the mod and its tests use.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_1802 {
    public static final class_1792 field_8162 = plain("air", 64);
    public static final class_1792 field_8831 = plain("dirt", 64);
    public static final class_1792 field_8600 = plain("stick", 64);
    public static final class_1792 field_8288 = plain("totem_of_undying", 1);
    public static final class_1792 field_8371 = sword("iron_sword", 250, 5.0F);
    public static final class_1792 field_8802 = sword("diamond_sword", 1561, 6.0F);
    public static final class_1792 field_22022 = sword("netherite_sword", 2031, 7.0F);
    public static final class_1792 field_8255 = new class_1819("shield");
    public static final class_1792 field_8176 = food("cooked_beef", 8, true);
    public static final class_1792 field_8229 = food("bread", 5, false);
    public static final class_1792 field_8463 = food("golden_apple", 4, false);
    public static final class_1792 field_8367 = food("enchanted_golden_apple", 4, false);
    public static final class_1792 field_8071 = food("golden_carrot", 6, false);
    public static final class_1792 field_8743 = armor("iron_helmet", class_1304.field_6169, class_3489.field_48297, 165, 2);
    public static final class_1792 field_8523 = armor("iron_chestplate", class_1304.field_6174, class_3489.field_48296, 240, 6);
    public static final class_1792 field_8396 = armor("iron_leggings", class_1304.field_6172, class_3489.field_48295, 225, 5);
    public static final class_1792 field_8660 = armor("iron_boots", class_1304.field_6166, class_3489.field_48294, 195, 2);

    private class_1802() {
    }

    private static class_1792 plain(String id, int maxCount) {
        return new class_1792(id, maxCount, 0, Set.of(), Map.of(), 0.0F, 0, 0);
    }

    private static class_1792 sword(String id, int durability, float damage) {
        return new class_1792(id, 1, durability, Set.of(class_3489.field_42611), Map.of(), damage, 0, 0);
    }

    /**
     * Saturation here is nutrition times 0.6, so cooked beef gets 4.8, unlike Minecraft, where
     * each food has its own saturation and cooked beef gives 12.8.
     */
    private static class_1792 food(String id, int nutrition, boolean meat) {
        return new class_1792(id, 64, 0, meat ? Set.of(class_3489.field_49932) : Set.of(),
                Map.of(class_9334.field_50075, new class_4174(nutrition, nutrition * 0.6F)), 0.0F, 0, 32);
    }

    private static class_1792 armor(String id, class_1304 slot, class_6862<class_1792> tag, int durability, int points) {
        return new class_1792(id, 1, durability, Set.of(tag), Map.of(class_9334.field_54196, new class_10192(slot)), 0.0F, points, 0);
    }
}
