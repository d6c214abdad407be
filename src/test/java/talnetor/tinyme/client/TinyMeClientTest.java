/*
 * Drives the client side against one owner and one tamed TinyMe. The constructor places the owner
 * at x 0.5 and the TinyMe 2 blocks away at 2.5, creates the client for the owner, and tames the
 * TinyMe with a sword. JUnit makes a new instance for each test, so each test starts from a
 * freshly tamed TinyMe that holds the sword. One test checks the state the registered renderer
 * builds; the other opens the screen and toggles sitting through its only button.
 */
package talnetor.tinyme.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talnetor.tinyme.client.render.TinyMeRenderer;
import talnetor.tinyme.client.screen.TinyMeScreen;
import talnetor.tinyme.core.entity.TinyMeEntity;

import net.minecraft.class_10055;
import net.minecraft.class_12079;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3730;
import net.minecraft.class_3966;
import net.minecraft.class_4185;
import net.minecraft.class_7920;
import net.minecraft.class_8685;
import net.minecraft.class_897;

import org.junit.jupiter.api.Test;

class TinyMeClientTest {
    private final class_3218 world = new class_3218();
    private final class_3222 owner = new class_3222(this.world, false);
    /**
     * Kept in a field so the render test can assertSame that the state carries this exact skin
     * object.
     */
    private final class_8685 ownerSkin = new class_8685(new class_12079.class_12081(class_2960.method_60655("skins", "owner")), class_7920.field_41122);
    private final class_310 client;
    private final TinyMeEntity tinyMe;

    TinyMeClientTest() {
        this.owner.method_5808(0.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(this.owner);
        // The client is created before the taming call, so it already exists when a later
        // interaction opens the screen.
        this.client = new class_310(this.owner, this.ownerSkin);
        this.tinyMe = TinyMeEntity.TINYME.method_5883(this.world, class_3730.field_16462);
        this.tinyMe.method_5808(2.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(this.tinyMe);
        this.owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        this.owner.method_7287(this.tinyMe, class_1268.field_5808);
    }

    @Test
    void registeredRendererDrawsAHalfSizeOwnerWithArmourAndALabelUnderTheCrosshair() {
        this.tinyMe.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
        this.tinyMe.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523));
        class_897<?, ?> renderer = this.client.method_1561().method_3953(this.tinyMe);
        assertInstanceOf(TinyMeRenderer.class, renderer);

        // The cast holds only because the renderer is a TinyMeRenderer, which the assertion above
        // checks.
        class_10055 state = (class_10055) renderer.method_62425(this.tinyMe, 1.0F);
        assertEquals(0.5F, state.field_53453);
        assertSame(this.ownerSkin, state.field_53520);
        assertTrue(state.field_55309.method_31574(class_1802.field_8743));
        assertTrue(state.field_53418.method_31574(class_1802.field_8523));
        // With no crosshair target set, the state has no label.
        assertNull(state.displayName);

        // The label appears only after the target is set and the state is built again with a new
        // method_62425 call. The string is compared exactly, including the two spaces.
        this.client.field_1765 = new class_3966(this.tinyMe);
        assertEquals("♥ 10/10  🛡 8", renderer.method_62425(this.tinyMe, 1.0F).displayName.getString());
    }

    /**
     * Draws the screen before reading the label of its first child, as the button is read in
     * TinyMeStart.
     */
    private String buttonLabel(TinyMeScreen screen) {
        screen.method_25394(new class_332(), 0, 0, 0.0F);
        return ((class_4185) screen.method_25396().get(0)).method_25369().getString();
    }

    private void clickButton(TinyMeScreen screen) {
        ((class_4185) screen.method_25396().get(0)).method_25306();
    }

    @Test
    void ownersRightClickShowsTheScreenWithTheTinyMesStateAndItsButtonTogglesSitting() {
        this.tinyMe.tmSetSitCommanded(true);
        // Empties the hand, so the interaction opens the screen instead of being read as taming or
        // feeding.
        this.owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        this.owner.method_7287(this.tinyMe, class_1268.field_5808);
        TinyMeScreen screen = assertInstanceOf(TinyMeScreen.class, this.client.field_1755);
        assertEquals("Follow", buttonLabel(screen));
        // A fresh class_332 per draw keeps drawn limited to the lines of this one frame.
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0.0F);
        assertTrue(context.drawn.stream().anyMatch(line -> line.startsWith("text " + this.tinyMe.method_6047() + " at ")), "the sword is drawn");

        // Each click flips method_24345 and the label: Follow while sitting, Sit while not.
        clickButton(screen);
        assertFalse(this.tinyMe.method_24345());
        assertEquals("Sit", buttonLabel(screen));

        clickButton(screen);
        assertTrue(this.tinyMe.method_24345());
        assertEquals("Follow", buttonLabel(screen));
    }
}
