// Stand-in for Minecraft's TrackedData (intermediary class_2940): the key of a tracked entity value.
package net.minecraft;

public record class_2940<T>(int id, class_2941<T> handler) {
}
