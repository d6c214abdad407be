// Stand-in for Minecraft's Screen (intermediary class_437): sized by the client, holds its widgets and draws them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 title;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    // init(client, width, height)
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        this.children.add(child);
        return child;
    }

    // children
    public List<class_339> method_25396() {
        return this.children;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : this.children) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.blur();
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x80101010);
    }
}
