package talnetor.tinyme.example;

import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.class_1268;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12079;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3730;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_7920;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import net.minecraft.class_897;

/**
 * The start: does the host's part on the stand-in (stubs/) and shows a session.
 * The loader runs the main entrypoint that fabric.mod.json names, a player tames a TinyMe with an iron sword,
 * then a client joins as that player (running the client entrypoint), opens the TinyMe's screen to make it sit
 * and follow, sees its label; the player walks away, and a zombie comes near.
 */
public final class TinyMeStart {
    private final class_3218 world = new class_3218();
    /**
     * false is the creative flag, as spawnPlayer in the entity tests passes it, so this is a
     * non-creative player.
     */
    private final class_3222 player = new class_3222(this.world, false);
    /**
     * Null until run spawns it, and tick reads it on every line it prints.
     */
    private TinyMeEntity tinyMe;

    private TinyMeStart() {
    }

    public static void main(String[] args) {
        // Comes before the registry lookups on the next line, so the ids printed are the ones the
        // started entrypoint registered for TINYME and COMPANION_MENU.
        Hooks.startServer(null, null);
        System.out.println("Registered entity type " + class_7923.field_41177.method_10221(TinyMeEntity.TINYME)
                + " and menu " + class_7923.field_41187.method_10221(CompanionMenuHandler.COMPANION_MENU));
        new TinyMeStart().run();
    }

    private void run() {
        // Player and TinyMe start 1 block apart along x (0.5 and 1.5), both at height 2.
        this.player.method_5808(0.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(this.player);
        this.tinyMe = TinyMeEntity.TINYME.method_5883(this.world, class_3730.field_16462);
        this.tinyMe.method_5808(1.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(this.tinyMe);

        // The taming interaction moves this sword from the player's hand to the TinyMe, as the
        // taming test asserts, which leaves the hand empty for the second interaction below.
        this.player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        class_1269 result = this.player.method_7287(this.tinyMe, class_1268.field_5808);
        System.out.println("Right-click with an iron sword: " + result + "; tamed=" + this.tinyMe.method_6181()
                + ", owner is the player=" + this.player.method_5667().equals(this.tinyMe.ownerLink().ownerUuid())
                + ", TinyMe holds " + this.tinyMe.method_6047() + ", player holds " + this.player.method_6047());
        tick(3, "settling");

        class_8685 skin = new class_8685(new class_12079.class_12081(class_2960.method_60655("skins", "player")), class_7920.field_41123);
        // The client has to exist before the second interaction, because that interaction is what
        // puts the screen into client.field_1755, which is read right after.
        class_310 client = new class_310(this.player, skin);
        // Same call as the taming one, but with the hand now empty; field_7512 then holds the
        // server-side menu that is printed next to the client screen.
        result = this.player.method_7287(this.tinyMe, class_1268.field_5808);
        class_437 screen = client.field_1755;
        System.out.println("Right-click with an empty hand: " + result + "; the server menu is " + this.player.field_7512.getClass().getSimpleName()
                + ", the client shows " + screen.getClass().getSimpleName() + " whose button reads " + buttonLabel(screen));
        clickButton(screen);
        System.out.println("Clicked the button: it reads " + buttonLabel(screen) + "; the server TinyMe sitting=" + this.tinyMe.method_24345());
        // Moves the owner 4 blocks toward negative x, keeping z, between the two clicks.
        this.player.method_5808(this.player.method_23317() - 4.0, 2.0, this.player.method_23321(), 0.0F, 0.0F);
        tick(2, "owner stepped 4 blocks away");
        clickButton(screen);
        System.out.println("Clicked the button: it reads " + buttonLabel(screen) + "; the server TinyMe sitting=" + this.tinyMe.method_24345());
        client.method_1507(null);
        this.player.method_7346();
        tick(2, "following");

        class_897<?, ?> renderer = client.method_1561().method_3953(this.tinyMe);
        // The crosshair target is set before method_62425 builds the state, because the label is
        // filled in at that point; the client test shows displayName is null without it.
        client.field_1765 = new class_3966(this.tinyMe);
        class_10017 state = renderer.method_62425(this.tinyMe, 1.0F);
        class_11659 queue = new class_11659();
        renderer.method_3936(state, new class_4587(), queue, new class_12075());
        System.out.println("With the crosshair on it, " + renderer.getClass().getSimpleName() + " labels it \"" + state.displayName.getString()
                + "\" and draws " + queue.submitted);

        System.out.println("The owner walks 12 blocks along z.");
        // 60 steps of 0.2 blocks make 12 blocks along z, with one world tick per step, so 3
        // seconds pass with no status lines.
        for (int i = 0; i < 60; i++) {
            this.player.method_5808(this.player.method_23317(), 2.0, this.player.method_23321() + 0.2, 0.0F, 0.0F);
            this.world.tick();
        }
        tick(3, "owner stopped");

        class_1642 zombie = class_1299.field_6051.method_5883(this.world, class_3730.field_16462);
        zombie.method_5808(this.player.method_23317() + 3.0, 2.0, this.player.method_23321(), 0.0F, 0.0F);
        this.world.method_8649(zombie);
        zombie.method_5980(this.player);
        System.out.println("A zombie appears 3 blocks from the owner, health " + zombie.method_6032());
        // Runs at most 20 seconds and stops early once method_5805 turns false. The note is built
        // before tick runs, so each line shows the zombie's health at the start of that second.
        for (int second = 0; second < 20 && zombie.method_5805(); second++) {
            tick(1, "zombie health " + zombie.method_6032());
        }
        System.out.println(zombie.method_5805() ? "The zombie still stands." : "The TinyMe killed the zombie.");
        tick(2, "after the fight");
    }

    /**
     * Draws the screen once with a fresh class_332 and zero arguments, then reads the text of the
     * first child, which must be a class_4185; clickButton presses that same first child.
     */
    private static String buttonLabel(class_437 screen) {
        screen.method_25394(new class_332(), 0, 0, 0.0F);
        return ((class_4185) screen.method_25396().get(0)).method_25369().getString();
    }

    private static void clickButton(class_437 screen) {
        ((class_4185) screen.method_25396().get(0)).method_25306();
    }

    // Ticks the world, printing the TinyMe each second.
    private void tick(int seconds, String note) {
        // Each outer pass is 20 world ticks and prints one line, so tick(3, ...) prints three
        // lines; t divides method_8510() by 20.0 to show seconds.
        for (int second = 0; second < seconds; second++) {
            for (int i = 0; i < 20; i++) {
                this.world.tick();
            }
            System.out.printf("  t=%.1fs TinyMe at (%.2f, %.2f, %.2f), %.2f blocks from its owner, brain %s, command %s (%s)%n",
                    this.world.method_8510() / 20.0, this.tinyMe.method_23317(), this.tinyMe.method_23318(), this.tinyMe.method_23321(),
                    this.tinyMe.method_5739(this.player), this.tinyMe.tmBrainState(), this.tinyMe.tmBrainLastCommand().commandType(), note);
        }
    }
}
