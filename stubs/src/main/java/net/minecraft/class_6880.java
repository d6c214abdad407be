// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    // RegistryEntry.Reference
    record class_6883<T>(T comp_349) implements class_6880<T> {
    }
}
