// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324): one attribute of one entity.
package net.minecraft;

public class class_1324 {
    private final double baseValue;

    class_1324(double baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * Gives the base value only, with no modifiers, unlike Minecraft.
     */
    public double method_6201() {
        return this.baseValue;
    }
}
