// Stand-in for Minecraft's ModelPartData (intermediary class_5610): a model part and its named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    final Map<String, class_5610> children = new LinkedHashMap<>();
    final class_5606 builder;
    final class_5603 transform;

    class_5610(class_5606 builder, class_5603 transform) {
        this.builder = builder;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        // Replacing a child here drops its children, while Minecraft carries them over.
        this.children.put(name, child);
        return child;
    }
}
