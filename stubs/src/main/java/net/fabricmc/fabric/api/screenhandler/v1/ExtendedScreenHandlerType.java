// Stand-in for Fabric API's ExtendedScreenHandlerType: a menu type whose client menu is made from opening data.
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<T extends class_1703, D> extends class_3917<T> {
    private final ExtendedFactory<T, D> factory;

    /**
     * The codec is dropped here; Fabric keeps it to send the opening data.
     */
    public ExtendedScreenHandlerType(ExtendedFactory<T, D> factory, class_9139<?, D> packetCodec) {
        this.factory = factory;
    }

    public T create(int syncId, class_1661 inventory, D data) {
        return this.factory.create(syncId, inventory, data);
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends class_1703, D> {
        T create(int syncId, class_1661 inventory, D data);
    }
}
