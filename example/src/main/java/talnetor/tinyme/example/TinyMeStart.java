package talnetor.tinyme.example;

import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7923;

/**
 * The start: does the host's part on the stand-in (stubs/) and shows a session.
 * The loader runs the main entrypoint that fabric.mod.json names, a player tames a TinyMe with an iron sword,
 * and the world ticks while the TinyMe settles beside its owner.
 */
public final class TinyMeStart {
    private TinyMeStart() {
    }

    public static void main(String[] args) {
        Hooks.startServer(null, null);
        System.out.println("Registered entity type " + class_7923.field_41177.method_10221(TinyMeEntity.TINYME)
                + " and menu " + class_7923.field_41187.method_10221(CompanionMenuHandler.COMPANION_MENU));

        class_3218 world = new class_3218();
        class_3222 player = new class_3222(world, false);
        player.method_5808(0.5, 2.0, 0.5, 0.0F, 0.0F);
        world.method_8649(player);

        TinyMeEntity tinyMe = TinyMeEntity.TINYME.method_5883(world, class_3730.field_16462);
        tinyMe.method_5808(1.5, 2.0, 0.5, 0.0F, 0.0F);
        world.method_8649(tinyMe);

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        class_1269 result = player.method_7287(tinyMe, class_1268.field_5808);
        System.out.println("Right-click with an iron sword: " + result + "; tamed=" + tinyMe.method_6181()
                + ", owner is the player=" + player.method_5667().equals(tinyMe.ownerLink().ownerUuid())
                + ", TinyMe holds " + tinyMe.method_6047() + ", player holds " + player.method_6047());

        tick(world, tinyMe, player, 3);
    }

    // Ticks the world, printing the TinyMe each second.
    private static void tick(class_3218 world, TinyMeEntity tinyMe, class_3222 player, int seconds) {
        for (int second = 1; second <= seconds; second++) {
            for (int i = 0; i < 20; i++) {
                world.tick();
            }
            System.out.printf("  t=%ds TinyMe at (%.2f, %.2f, %.2f), %.2f blocks from its owner, brain %s, command %s%n",
                    world.method_8510() / 20, tinyMe.method_23317(), tinyMe.method_23318(), tinyMe.method_23321(),
                    tinyMe.method_5739(player), tinyMe.tmBrainState(), tinyMe.tmBrainLastCommand().commandType());
        }
    }
}
