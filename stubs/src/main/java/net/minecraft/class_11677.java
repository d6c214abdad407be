// Stand-in for Minecraft's EquipmentModelData (intermediary class_11677): one model per armour slot.
package net.minecraft;

import java.util.function.Function;

public record class_11677<T>(T head, T chest, T legs, T feet) {
    public static <T> class_11677<T> method_72961(class_11677<class_5601> layers, class_5599 models, Function<class_630, T> factory) {
        return new class_11677<>(factory.apply(models.method_32072(layers.head)), factory.apply(models.method_32072(layers.chest)),
                factory.apply(models.method_32072(layers.legs)), factory.apply(models.method_32072(layers.feet)));
    }
}
