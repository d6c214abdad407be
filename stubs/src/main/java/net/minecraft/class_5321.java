// Stand-in for Minecraft's RegistryKey (intermediary class_5321): a registry id and a value id.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        // This makes a fresh key on each call, while Minecraft interns keys, so equal keys are one
        // instance.
        return new class_5321<>(registry.value, value);
    }

    // A key naming a registry itself.
    static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
        return new class_5321<>(class_2960.method_60656("root"), id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5321<?> key && key.registry.equals(this.registry) && key.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.registry.hashCode() * 31 + this.value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registry + " / " + this.value + "]";
    }
}
