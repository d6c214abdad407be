// Stand-in for Minecraft's DataTracker (intermediary class_2945): an entity's tracked values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) {
        this.values = values;
    }

    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        // Ids come from one counter shared by all entity classes, unlike Minecraft, which numbers
        // each class's entries after those of its superclasses.
        return new class_2940<>(NEXT_ID.getAndIncrement(), handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!this.values.containsKey(data)) {
            throw new IllegalArgumentException("Tried to get unregistered tracked data " + data.id());
        }
        return (T) this.values.get(data);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!this.values.containsKey(data)) {
            throw new IllegalArgumentException("Tried to set unregistered tracked data " + data.id());
        }
        this.values.put(data, value);
    }

    // DataTracker.Builder
    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        class_9222() {
        }

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            this.values.put(data, value);
            return this;
        }

        class_2945 build() {
            return new class_2945(this.values);
        }
    }
}
