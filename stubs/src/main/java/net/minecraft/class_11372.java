// Stand-in for Minecraft's WriteView (intermediary class_11372): saved data written into a plain map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_11372 {
    /**
     * Minecraft's WriteView is an interface over NBT, while this stub keeps plain Java values in
     * an insertion-ordered map.
     */
    final Map<String, Object> data = new LinkedHashMap<>();

    public class_11372 method_71461(String key) {
        class_11372 child = new class_11372();
        this.data.put(key, child.data);
        return child;
    }

    public void method_71465(String key, int value) {
        this.data.put(key, value);
    }

    public void method_71466(String key, long value) {
        this.data.put(key, value);
    }

    public void method_71469(String key, String value) {
        this.data.put(key, value);
    }

    public void method_71472(String key, boolean value) {
        this.data.put(key, value);
    }

    void put(String key, Object value) {
        this.data.put(key, value);
    }

    @Override
    public String toString() {
        return this.data.toString();
    }
}
