package talnetor.tinyme.gametest;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {

    @GameTest(maxTicks = 220, setupTicks = 80)
    public void GT_GUI3_shift_click_routes_correctly(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI3: setup tame failed"));

        tinyMe.getTinyMeInventory().method_5447(0, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(1, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(2, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(3, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(4, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(6, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(5, class_1799.field_8037);
        tinyMe.getStorageInventory().method_5448();

        context.method_35951(10L, () -> {
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            owner.method_5808(tinyMe.method_23317() + 0.5D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        });

        context.method_35951(20L, () -> {
            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI3: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI3: expected CompanionMenuHandler open"));

            CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;
            owner.method_31548().method_5447(0, new class_1799(class_1802.field_8743));
            owner.method_31548().method_5447(1, new class_1799(class_1802.field_8523));
            owner.method_31548().method_5447(2, new class_1799(class_1802.field_8396));
            owner.method_31548().method_5447(3, new class_1799(class_1802.field_8660));
            owner.method_31548().method_5447(4, new class_1799(class_1802.field_8371));
            owner.method_31548().method_5447(5, new class_1799(class_1802.field_8255));
            owner.method_31548().method_5447(6, new class_1799(class_1802.field_8229));
            owner.method_31548().method_5447(7, new class_1799(class_1802.field_8831));
            owner.method_31548().method_5447(8, new class_1799(class_1802.field_8802));

            // Menu slots 43..51 are the player's hotbar slots 0..8
            context.method_49994(menu.method_7601(owner, 43).method_7960(), class_2561.method_43470("GT_GUI3: helmet quickMove should move"));
            context.method_49994(menu.method_7601(owner, 44).method_7960(), class_2561.method_43470("GT_GUI3: chest quickMove should move"));
            context.method_49994(menu.method_7601(owner, 45).method_7960(), class_2561.method_43470("GT_GUI3: legs quickMove should move"));
            context.method_49994(menu.method_7601(owner, 46).method_7960(), class_2561.method_43470("GT_GUI3: boots quickMove should move"));
            context.method_49994(menu.method_7601(owner, 47).method_7960(), class_2561.method_43470("GT_GUI3: sword quickMove should move"));
            context.method_49994(menu.method_7601(owner, 48).method_7960(), class_2561.method_43470("GT_GUI3: offhand quickMove should move"));
            context.method_49994(menu.method_7601(owner, 49).method_7960(), class_2561.method_43470("GT_GUI3: food quickMove should move"));
            context.method_49994(menu.method_7601(owner, 50).method_7960(), class_2561.method_43470("GT_GUI3: dirt quickMove should move to storage"));
            context.method_49994(menu.method_7601(owner, 51).method_7960(), class_2561.method_43470("GT_GUI3: overflow sword quickMove should move to storage"));

            context.method_46226(menu.method_7611(1).method_7677().method_31574(class_1802.field_8743), class_2561.method_43470("GT_GUI3: head slot should contain helmet"));
            context.method_46226(menu.method_7611(2).method_7677().method_31574(class_1802.field_8523), class_2561.method_43470("GT_GUI3: chest slot should contain chestplate"));
            context.method_46226(menu.method_7611(3).method_7677().method_31574(class_1802.field_8396), class_2561.method_43470("GT_GUI3: legs slot should contain leggings"));
            context.method_46226(menu.method_7611(4).method_7677().method_31574(class_1802.field_8660), class_2561.method_43470("GT_GUI3: feet slot should contain boots"));
            context.method_46226(menu.method_7611(0).method_7677().method_31574(class_1802.field_8371), class_2561.method_43470("GT_GUI3: sword slot should contain iron sword"));
            context.method_46226(menu.method_7611(6).method_7677().method_31574(class_1802.field_8255), class_2561.method_43470("GT_GUI3: offhand slot should contain shield"));
            context.method_46226(menu.method_7611(5).method_7677().method_31574(class_1802.field_8229), class_2561.method_43470("GT_GUI3: food slot should contain bread"));

            class_1799 storage7 = menu.method_7611(7).method_7677();
            class_1799 storage8 = menu.method_7611(8).method_7677();
            boolean hasOverflowPair = (storage7.method_31574(class_1802.field_8831) && storage8.method_31574(class_1802.field_8802))
                    || (storage7.method_31574(class_1802.field_8802) && storage8.method_31574(class_1802.field_8831));
            context.method_46226(hasOverflowPair, class_2561.method_43470("GT_GUI3: storage must contain dirt + overflow sword"));
            cleanupGuiEntities(context, tinyMe, owner);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 120, setupTicks = 80)
    public void GT_GUI4_non_owner_cannot_toggle_sit(class_4516 context) {
        class_3222 owner = context.method_51891();
        class_3222 nonOwner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI4: setup tame failed"));

        context.method_35951(20L, () -> {
            CompanionMenuHandler menu = new CompanionMenuHandler(1004, nonOwner.method_31548(), tinyMe);
            boolean before = tinyMe.method_24345();

            context.method_49994(menu.method_7597(nonOwner), class_2561.method_43470("GT_GUI4: non-owner menu canUse must be false"));
            boolean toggled = menu.method_7604(nonOwner, 0);
            context.method_49994(toggled, class_2561.method_43470("GT_GUI4: non-owner onButtonClick must fail"));
            context.method_46226(tinyMe.method_24345() == before, class_2561.method_43470("GT_GUI4: sit state must remain unchanged for non-owner"));
            cleanupGuiEntities(context, tinyMe, owner, nonOwner);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160, setupTicks = 80)
    public void GT_GUI5_owner_toggle_sit_follow_server_authoritative(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI5: setup tame failed"));

        context.method_35951(10L, () -> {
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            owner.method_5808(tinyMe.method_23317() + 0.5D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        });

        context.method_35951(20L, () -> {
            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI5: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI5: expected CompanionMenuHandler open"));
            CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;

            boolean firstToggle = owner.field_7512.method_7604(owner, 0);
            context.method_46226(firstToggle, class_2561.method_43470("GT_GUI5: first button click must succeed"));
            context.method_46226(tinyMe.method_24345(), class_2561.method_43470("GT_GUI5: first click must set sitting true"));
            context.method_46226(menu.isSitting(), class_2561.method_43470("GT_GUI5: menu property must reflect sitting=true"));

            boolean secondToggle = owner.field_7512.method_7604(owner, 0);
            context.method_46226(secondToggle, class_2561.method_43470("GT_GUI5: second button click must succeed"));
            context.method_49994(tinyMe.method_24345(), class_2561.method_43470("GT_GUI5: second click must set sitting false"));
            context.method_49994(menu.isSitting(), class_2561.method_43470("GT_GUI5: menu property must reflect sitting=false"));
            cleanupGuiEntities(context, tinyMe, owner);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160, setupTicks = 80)
    public void GT_GUI6_totem_allowed_in_offhand_slot(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI6: setup tame failed"));
        tinyMe.getTinyMeInventory().method_5447(6, class_1799.field_8037);

        context.method_35951(10L, () -> {
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            owner.method_5808(tinyMe.method_23317() + 0.5D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        });

        context.method_35951(20L, () -> {
            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI6: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI6: expected CompanionMenuHandler open"));
            CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;

            context.method_46226(menu.method_7611(6).method_7680(new class_1799(class_1802.field_8288)), class_2561.method_43470("GT_GUI6: offhand slot must accept Totem of Undying"));
            context.method_49994(menu.method_7611(6).method_7680(new class_1799(class_1802.field_8831)), class_2561.method_43470("GT_GUI6: offhand slot must reject dirt"));
            assertSlotInsertResult(context, menu, owner, 0, new class_1799(class_1802.field_8288), 6, true, "GT_GUI6: offhand slot must accept totem");
            context.method_46226(menu.method_7611(6).method_7677().method_31574(class_1802.field_8288), class_2561.method_43470("GT_GUI6: offhand slot should contain totem"));

            menu.method_7611(6).method_53512(class_1799.field_8037);
            assertSlotInsertResult(context, menu, owner, 1, new class_1799(class_1802.field_8831), 6, false, "GT_GUI6: offhand slot must reject dirt insertion");

            cleanupGuiEntities(context, tinyMe, owner);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 360)
    public void GT_U1_untamed_roams(class_4516 context) {
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        context.method_49994(tinyMe.method_6181(), class_2561.method_43470("GT_U1: setup requires untamed TinyMe"));

        double startX = tinyMe.method_23317();
        double startY = tinyMe.method_23318();
        double startZ = tinyMe.method_23321();
        double[] maxMovedSq = new double[]{0.0D};
        context.method_36035(() -> {
            double dx = tinyMe.method_23317() - startX;
            double dy = tinyMe.method_23318() - startY;
            double dz = tinyMe.method_23321() - startZ;
            double movedSq = dx * dx + dy * dy + dz * dz;
            if (movedSq > maxMovedSq[0]) {
                maxMovedSq[0] = movedSq;
            }
        });

        context.method_35951(300L, () -> {
            double dx = tinyMe.method_23317() - startX;
            double dy = tinyMe.method_23318() - startY;
            double dz = tinyMe.method_23321() - startZ;
            double movedSq = dx * dx + dy * dy + dz * dz;
            context.method_46226(maxMovedSq[0] >= 9.0D,
                    class_2561.method_43470("GT_U1: untamed roam max movedSq must be >= 9.0 within 300 ticks, max=" + maxMovedSq[0] + ", final=" + movedSq));
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 260)
    public void GT_C1_block_not_dominant_attack_occurs(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_C1: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] blockCount = new int[]{0};
        boolean[] sawAttack = new boolean[]{false};
        context.method_36035(() -> {
            TinyMeBrain.CommandType commandType = tinyMe.tmBrainLastCommand().commandType();
            if (commandType == TinyMeBrain.CommandType.BLOCK) {
                blockCount[0]++;
            }
            if (commandType == TinyMeBrain.CommandType.ATTACK) {
                sawAttack[0] = true;
            }
        });

        context.method_35951(200L, () -> {
            context.method_46226(sawAttack[0], class_2561.method_43470("GT_C1: ATTACK must be observed at least once"));
            context.method_46226(blockCount[0] <= 50,
                    class_2561.method_43470("GT_C1: BLOCK must not dominate; count must be <= 50, actual=" + blockCount[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT_SH1_block_occurs_under_threat(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_SH1: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] phase = new int[]{0}; // 0=outside, 1=imminent
        int[] blockCount = new int[]{0};
        int[] attackCount = new int[]{0};

        context.method_36035(() -> {
            owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

            double zombieOffset = phase[0] == 0 ? 1.7D : 1.2D;
            zombie.method_5808(tinyMe.method_23317() + zombieOffset, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());

            TinyMeBrain.CommandType cmd = tinyMe.tmBrainLastCommand().commandType();
            if (cmd == TinyMeBrain.CommandType.BLOCK) {
                blockCount[0]++;
            }
            if (cmd == TinyMeBrain.CommandType.ATTACK) {
                attackCount[0]++;
            }
        });

        context.method_35951(60L, () -> phase[0] = 1);

        context.method_35951(120L, () -> {
            context.method_46226(blockCount[0] > 0, class_2561.method_43470("GT_SH1: BLOCK must be observed at least once in imminent-threat window"));
            context.method_46226(attackCount[0] > 0, class_2561.method_43470("GT_SH1: ATTACK must still be observed to avoid block-only loop"));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 260)
    public void GT_SH2_block_throttled_not_spam(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_SH2: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] phase = new int[]{0}; // 0 outside, 1 imminent, 2 outside
        int[] blockCount = new int[]{0};
        int[] attackCount = new int[]{0};

        context.method_36035(() -> {
            owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

            double outside = 1.7D;
            double inside = 1.2D;
            double zombieOffset = (phase[0] == 1) ? inside : outside;
            zombie.method_5808(tinyMe.method_23317() + zombieOffset, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());

            TinyMeBrain.CommandType cmd = tinyMe.tmBrainLastCommand().commandType();
            if (cmd == TinyMeBrain.CommandType.BLOCK) {
                blockCount[0]++;
            }
            if (cmd == TinyMeBrain.CommandType.ATTACK) {
                attackCount[0]++;
            }
        });

        context.method_35951(40L, () -> phase[0] = 1);
        context.method_35951(170L, () -> phase[0] = 2);

        context.method_35951(200L, () -> {
            context.method_46226(blockCount[0] > 0, class_2561.method_43470("GT_SH2: BLOCK must occur under close threat"));
            context.method_46226(attackCount[0] > 0, class_2561.method_43470("GT_SH2: ATTACK must occur while shield is equipped"));
            context.method_46226(blockCount[0] <= 80, class_2561.method_43470("GT_SH2: BLOCK must be throttled (<=80 in 200 ticks), actual=" + blockCount[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

}
