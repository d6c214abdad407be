// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen for a menu, centred, with its slots.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    /**
     * These label offsets start at 0 here, while Minecraft's constructor sets them to 8, 6, 8 and
     * background height minus 94.
     */
    protected int field_25267;
    protected int field_25268;
    protected int field_25269;
    protected int field_25270;
    protected final T field_2797;
    protected int field_2776;
    protected int field_2800;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    // Background, then widgets, then the slots' items, then the labels.
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        for (class_1735 slot : this.field_2797.field_7761) {
            if (slot.method_7681()) {
                context.text(class_2561.method_43470(slot.method_7677().toString()), this.field_2776 + slot.field_7873, this.field_2800 + slot.field_7872);
            }
        }
        method_2388(context, mouseX, mouseY);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Minecraft also draws the player inventory's title here.
        context.text(this.title, this.field_2776 + this.field_25267, this.field_2800 + this.field_25268);
    }

    // No slot is under the stand-in's mouse, so there is no tooltip.
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }
}
