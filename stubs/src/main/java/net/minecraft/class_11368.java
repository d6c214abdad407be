// Stand-in for Minecraft's ReadView (intermediary class_11368): saved data read from a plain map.
package net.minecraft;

import java.util.Map;
import java.util.Optional;

/**
 * Minecraft's ReadView is an interface over NBT, while this stub reads the very map a class_11372
 * wrote, with no encoding between.
 */
public class class_11368 {
    private final Map<?, ?> data;

    public class_11368(class_11372 written) {
        this(written.data);
    }

    private class_11368(Map<?, ?> data) {
        this.data = data;
    }

    public Optional<class_11368> method_71420(String key) {
        return this.data.get(key) instanceof Map<?, ?> child ? Optional.of(new class_11368(child)) : Optional.empty();
    }

    public int method_71424(String key, int fallback) {
        return this.data.get(key) instanceof Number number ? number.intValue() : fallback;
    }

    public long method_71425(String key, long fallback) {
        return this.data.get(key) instanceof Number number ? number.longValue() : fallback;
    }

    public boolean method_71433(String key, boolean fallback) {
        return this.data.get(key) instanceof Boolean value ? value : fallback;
    }

    public Optional<String> method_71441(String key) {
        return this.data.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    Object get(String key) {
        return this.data.get(key);
    }
}
