// Stand-in for Minecraft's ItemTags (intermediary class_3489): the item tags the mod asks about.
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_42611 = class_6862.of("swords");
    public static final class_6862<class_1792> field_49932 = class_6862.of("meat");
    public static final class_6862<class_1792> field_48297 = class_6862.of("head_armor");
    public static final class_6862<class_1792> field_48296 = class_6862.of("chest_armor");
    public static final class_6862<class_1792> field_48295 = class_6862.of("leg_armor");
    public static final class_6862<class_1792> field_48294 = class_6862.of("foot_armor");

    private class_3489() {
    }
}
