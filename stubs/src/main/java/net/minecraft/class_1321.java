// Stand-in for Minecraft's TameableEntity (intermediary class_1321): tamed flag, owner reference and sitting.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public abstract class class_1321 extends class_1429 {
    private boolean tamed;
    private boolean sitting;
    @Nullable
    private class_10583<class_1309> owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6181() {
        return this.tamed;
    }

    public void method_6173(boolean tamed, boolean updateAttributes) {
        // updateAttributes is ignored here, while the game calls its hook that adjusts attributes
        // for the tamed state when it is true.
        this.tamed = tamed;
    }

    public boolean method_24345() {
        return this.sitting;
    }

    public void method_24346(boolean sitting) {
        this.sitting = sitting;
    }

    @Nullable
    public class_10583<class_1309> method_66287() {
        return this.owner;
    }

    public void method_66288(@Nullable class_10583<class_1309> owner) {
        this.owner = owner;
    }

    @Nullable
    public class_1309 method_35057() {
        return this.owner == null ? null : this.owner.resolve(method_73183(), class_1309.class);
    }

    @Override
    protected void method_5652(class_11372 view) {
        super.method_5652(view);
        if (this.owner != null) {
            view.method_71469("Owner", this.owner.method_66263().toString());
        }
        view.method_71472("Sitting", this.sitting);
    }

    @Override
    protected void method_5749(class_11368 view) {
        super.method_5749(view);
        view.method_71441("Owner").ifPresent(uuid -> {
            method_66288(class_10583.method_73300(UUID.fromString(uuid)));
            method_6173(true, false);
        });
        method_24346(view.method_71433("Sitting", false));
    }
}
