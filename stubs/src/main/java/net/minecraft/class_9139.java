// Stand-in for Minecraft's PacketCodec (intermediary class_9139): the client runs in the same process, so values pass as they are.
package net.minecraft;

public interface class_9139<B, V> {
}
