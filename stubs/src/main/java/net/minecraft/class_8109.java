// Stand-in for Minecraft's DamageSources (intermediary class_8109).
package net.minecraft;

public final class class_8109 {
    private final class_1282 generic = new class_1282(null);

    public class_1282 method_48830() {
        return this.generic;
    }

    // mobAttack
    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282(attacker);
    }
}
