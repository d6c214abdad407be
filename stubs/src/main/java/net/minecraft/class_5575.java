// Stand-in for Minecraft's TypeFilter (intermediary class_5575): narrows a base type to one of its subtypes.
package net.minecraft;

public interface class_5575<B, T extends B> {
    // downcast
    T method_31796(B value);
}
