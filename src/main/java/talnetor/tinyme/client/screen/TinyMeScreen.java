/*
 * Client screen for the companion menu handler. It sets a 176x220 panel and adds a toggle button
 * that sends button id 0 for the handler's field_7763 through field_1761.method_2900. The
 * background is drawn as a grey fill overlaid with pieces of the vanilla inventory texture, plus
 * one slot backing per companion slot. Each background draw also relabels the button from the
 * handler's isSitting state.
 */
package talnetor.tinyme.client.screen;

import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;

/**
 * Inventory screen for the TinyMe with a sit/follow toggle button.
 */
@Environment(EnvType.CLIENT)
public class TinyMeScreen extends class_465<CompanionMenuHandler> {
    private static final class_2960 INVENTORY_TEXTURE = class_2960.method_60656("textures/gui/container/inventory.png");
    private static final class_2960 SLOT_SPRITE = class_2960.method_60656("container/slot");

    private class_4185 sitButton;

    public TinyMeScreen(CompanionMenuHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // Panel width and height; the code below uses them to center the panel and to size the
        // fill and the top and bottom bands.
        this.field_2792 = 176;
        this.field_2779 = 220;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Title and player inventory label positions.
        this.field_25267 = 8;
        this.field_25268 = 6;
        this.field_25269 = 8;
        this.field_25270 = 126;

        // Centers the panel; for example, a width of 400 gives x = (400 - 176) / 2 = 112.
        int x = (this.field_22789 - this.field_2792) / 2;
        int y = (this.field_22790 - this.field_2779) / 2;

        // Sit/follow toggle button.
        this.sitButton = class_4185.method_46430(
            class_2561.method_30163("Sit"),
            b -> {
                // If field_22787 or field_1761 is null, the click does nothing.
                if (this.field_22787 != null && this.field_22787.field_1761 != null) {
                    // The click only sends the request; the label changes later, when the next
                    // background draw reads isSitting.
                    this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 0);
                }
            }
        ).method_46434(x + 8, y + 33, 80, 20).method_46431();
        this.method_37063(this.sitButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Runs after super, so method_2380 draws over the rest of the screen.
        this.method_2380(context, mouseX, mouseY);
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Labels are not drawn.
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // Recomputed on every draw, so the panel follows the current field_22789 and field_22790.
        int x = (this.field_22789 - this.field_2792) / 2;
        int y = (this.field_22790 - this.field_2779) / 2;

        // Panel
        context.method_25294(x, y, x + this.field_2792, y + this.field_2779, 0xFFC6C6C6);

        // Frame pieces from the vanilla inventory texture: top and bottom bands.
        context.method_25290(
                class_10799.field_56883,
                INVENTORY_TEXTURE,
                x, y, 0, 0,
                this.field_2792, 7, 256, 256
        );
        // Bottom band: 86 texture rows starting at v 80, drawn from y + 134, so it ends at y +
        // 220, the panel's bottom edge.
        context.method_25290(
                class_10799.field_56883,
                INVENTORY_TEXTURE,
                x, y + 134, 0, 80,
                this.field_2792, 86, 256, 256
        );

        // Left and right side stripes, fixed width.
        context.method_25290(
                class_10799.field_56883,
                INVENTORY_TEXTURE,
                x, y + 7, 0, 7, 7, 127, 256, 256
        );
        // The right stripe starts at x + 169 and is 7 wide, so it ends at 176; both stripes cover
        // y + 7 to y + 134, between the two bands.
        context.method_25290(
                class_10799.field_56883,
                INVENTORY_TEXTURE,
                x + 169, y + 7, 169, 7, 7, 127, 256, 256
        );

        // Slot backings, 18x18, for the handler's companion slots.
        for (int k = 0; k < this.field_2797.companionSlotCount(); k++) {
            // Treats the first companionSlotCount() entries of field_7761 as the companion slots.
            class_1735 slot = this.field_2797.field_7761.get(k);
            // Drawn one pixel up and left of each slot position, so the 18x18 backing surrounds
            // the slot.
            context.method_52706(
                    class_10799.field_56883,
                    SLOT_SPRITE,
                    x + slot.field_7873 - 1,
                    y + slot.field_7872 - 1,
                    18, 18
            );
        }

        // Reflect sitting state on the button label.
        if (this.sitButton != null) {
            // Polled on every background draw, so the label follows the handler's state without
            // any callback.
            boolean sitting = this.field_2797.isSitting();
            this.sitButton.method_25355(class_2561.method_30163(sitting ? "Follow" : "Sit"));
        }
    }
}
