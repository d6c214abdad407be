// Stand-in for Minecraft's DefaultAttributeContainer (intermediary class_5132): the base attributes of an entity type.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5132 {
    final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    // DefaultAttributeContainer.Builder
    public static final class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        class_5133() {
        }

        public class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            this.baseValues.put(attribute, baseValue);
            return this;
        }

        // add with the attribute's default
        class_5133 add(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().defaultValue);
        }

        // build
        public class_5132 method_26866() {
            return new class_5132(this.baseValues);
        }
    }
}
