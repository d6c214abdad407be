// Stand-in for Minecraft's HandledScreens (intermediary class_3929): the screen of each menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    public static <M extends class_1703, U extends class_465<M>> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        // A second registration for one type replaces the first here, where Minecraft throws
        // instead.
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    static class_465<?> createScreen(class_3917<?> type, class_1703 handler, class_1661 inventory, class_2561 title) {
        class_3930<class_1703, ?> provider = (class_3930<class_1703, ?>) PROVIDERS.get(type);
        if (provider == null) {
            throw new IllegalStateException("No screen registered for " + type);
        }
        return provider.create(handler, inventory, title);
    }

    // HandledScreens.Provider
    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_465<T>> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
