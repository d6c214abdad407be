// Stand-in for Minecraft's EntityModel (intermediary class_583).
package net.minecraft;

public abstract class class_583<S> {
    protected final class_630 root;

    protected class_583(class_630 root) {
        this.root = root;
    }

    /**
     * Empty here; Minecraft resets the pose.
     */
    public void method_2819(S state) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this.root.layer.id() + ")";
    }
}
