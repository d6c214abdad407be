// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the client's actions, sent to the server in the same process.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private final class_3222 serverPlayer;

    class_636(class_310 client, class_3222 serverPlayer) {
        this.client = client;
        this.serverPlayer = serverPlayer;
    }

    // A menu button click: the server menu handles it, then its slots and properties come back to the client menu.
    public void method_2900(int syncId, int buttonId) {
        class_1703 serverHandler = this.serverPlayer.field_7512;
        // Unlike Minecraft, which sends a packet, this calls the server menu directly.
        if (serverHandler == null || serverHandler.field_7763 != syncId || !serverHandler.method_7597(this.serverPlayer)) {
            return;
        }
        if (serverHandler.method_7604(this.serverPlayer, buttonId) && this.client.field_1724.field_7512 != null) {
            serverHandler.copyContentsTo(this.client.field_1724.field_7512);
        }
    }
}
