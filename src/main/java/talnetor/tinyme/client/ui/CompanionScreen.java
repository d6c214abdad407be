/*
 * Client-only container screen for the companion menu. It paints a flat panel, draws a slot frame
 * behind every slot of the menu, and adds a single SIT/FOLLOW button. The button's label is read
 * from the menu's isSitting() state each frame, so it follows state changes made elsewhere.
 * Clicking the button only passes the menu's id and button index 0 to the client's field_1761
 * object. Title and inventory labels are suppressed.
 */
package talnetor.tinyme.client.ui;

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
 * Lightweight inventory-style UI for TinyMe, exposing its slots and a SIT/FOLLOW toggle.
 */
@Environment(EnvType.CLIENT)
public class CompanionScreen extends class_465<CompanionMenuHandler> {
    /**
     * Panel size in pixels. It is applied in the constructor and used by the background fill and
     * by the button position.
     */
    private static final int GUI_WIDTH = 176;
    private static final int GUI_HEIGHT = 220;
    private static final int BASE_FILL = -3750202;
    private static final class_2960 SLOT_SPRITE = class_2960.method_60656("container/slot");

    private static final class_2561 SIT = class_2561.method_43470("SIT");
    private static final class_2561 FOLLOW = class_2561.method_43470("FOLLOW");

    private class_4185 sitFollowButton;

    public CompanionScreen(CompanionMenuHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = GUI_WIDTH;
        this.field_2779 = GUI_HEIGHT;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The button sits 8 pixels right of and 33 pixels below the panel's top-left corner, at
        // 80x20. Its first label comes from the menu state when the screen is laid out.
        this.sitFollowButton = this.method_37063(
                class_4185.method_46430(this.currentLabel(), b -> {
                    // Returns without sending anything if the client or its field_1761 object is
                    // missing, so a click in that state is dropped.
                    if (this.field_22787 == null || this.field_22787.field_1761 == null) {
                        return;
                    }
                    this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 0);
                }).method_46434(this.field_2776 + 8, this.field_2800 + 33, 80, 20).method_46431()
        );
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        // Fills the whole panel with one flat colour before any slot frames are drawn over it.
        context.method_25294(x, y, x + this.field_2792, y + this.field_2779, BASE_FILL);

        for (int i = 0; i < this.field_2797.field_7761.size(); i++) {
            class_1735 slot = this.field_2797.method_7611(i);
            // Shifted up and left by one pixel so the 18x18 sprite surrounds the slot position
            // with a one-pixel border.
            int sx = x + slot.field_7873 - 1;
            int sy = y + slot.field_7872 - 1;
            context.method_52706(class_10799.field_56883, SLOT_SPRITE, sx, sy, 18, 18);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Refreshed on every frame rather than only on click, so the label also changes when the
        // sitting state is changed from somewhere other than this button.
        if (this.sitFollowButton != null) {
            this.sitFollowButton.method_25355(this.currentLabel());
        }
        super.method_25394(context, mouseX, mouseY, delta);
        // Runs after the super render, so anything it draws lands over the rest of the screen.
        this.method_2380(context, mouseX, mouseY);
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Intentionally draws no title or inventory labels.
    }

    private class_2561 currentLabel() {
        // Shows the action the button would take: FOLLOW while sitting, SIT otherwise.
        return this.field_2797.isSitting() ? FOLLOW : SIT;
    }
}
