// Stand-in for Minecraft's DamageSource (intermediary class_1282): what dealt the damage.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    @Nullable
    private final class_1297 attacker;

    class_1282(@Nullable class_1297 attacker) {
        this.attacker = attacker;
    }

    @Nullable
    public class_1297 method_5529() {
        return this.attacker;
    }
}
