package talnetor.tinyme.gametest;

import talnetor.tinyme.core.EntityShell;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;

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
    @GameTest(maxTicks = 120)
    public void GT9_food_slot_decrements_on_eat(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT9: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        // slot 5 of the equipment inventory is the stored food slot
        tinyMe.inventory().equipmentInventory().method_5447(5, new class_1799(class_1802.field_8176, 3));
        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        TinyMeBrain.BrainCommand eat = new TinyMeBrain.BrainCommand(TinyMeBrain.CommandType.EAT, TinyMeBrain.MoveMode.FOLLOW_BAND, null, 5);
        context.method_35951(20L, () -> {
            tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
            combat.applyCombat(tinyMe, owner, eat);
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            context.method_56606(2, foodCount, class_2561.method_43470("GT9: stored food count must be 2 after first eat, actual=" + foodCount));
        });
        context.method_35951(40L, () -> {
            tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
            combat.applyCombat(tinyMe, owner, eat);
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            context.method_56606(1, foodCount, class_2561.method_43470("GT9: stored food count must be 1 after second eat, actual=" + foodCount));
        });
        context.method_35951(60L, () -> {
            tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
            combat.applyCombat(tinyMe, owner, eat);
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            context.method_46226(foodCount == 0, class_2561.method_43470("GT9: stored food must be empty after third eat, actual=" + foodCount));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 120)
    public void GT10_runtime_uses_snapshot_decide_path(class_4516 context) {
        TinyMeBrain.resetSnapshotDecideCount();
        TinyMeBrain.setDebugSnapshotCounterEnabled(true);
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT10: setup tame failed"));
        context.method_35951(50L, () -> {
            int count = TinyMeBrain.snapshotDecideCount();
            TinyMeBrain.setDebugSnapshotCounterEnabled(false);
            TinyMeBrain.resetSnapshotDecideCount();
            context.method_46226(count >= 1, class_2561.method_43470("GT10: expected snapshot decide count >= 1, actual=" + count));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 140)
    public void GT11_personality_deterministic_decision_effect(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity lowPlayfulness = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(2, 2, 2));
        TinyMeEntity highPlayfulness = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(8, 2, 8));
        class_1269 tameLow = tameWithIronSword(owner, lowPlayfulness);
        context.method_46226(tameLow.method_23665(), class_2561.method_43470("GT11: low-playfulness setup tame failed"));
        class_1269 tameHigh = tameWithIronSword(owner, highPlayfulness);
        context.method_46226(tameHigh.method_23665(), class_2561.method_43470("GT11: high-playfulness setup tame failed"));
        owner.method_5808(5.5, 2.0, 5.5, owner.method_36454(), owner.method_36455());
        lowPlayfulness.method_5808(8.5, 2.0, 5.5, lowPlayfulness.method_36454(), lowPlayfulness.method_36455());
        highPlayfulness.method_5808(5.5, 2.0, 8.5, highPlayfulness.method_36454(), highPlayfulness.method_36455());
        lowPlayfulness.tmSetPersonalityState(new TinyMeEntity.PersonalityState(50, 50, 5, 0, 101L));
        highPlayfulness.tmSetPersonalityState(new TinyMeEntity.PersonalityState(50, 50, 95, 0, 202L));
        context.method_35951(80L, () -> {
            TinyMeBrain.BrainCommand lowCommand = lowPlayfulness.tmBrainLastCommand();
            TinyMeBrain.BrainCommand highCommand = highPlayfulness.tmBrainLastCommand();
            context.method_46226(highCommand.intentLatchTicks() > lowCommand.intentLatchTicks(), class_2561.method_43470("GT11: high playfulness must yield higher latch deterministically, low=" + lowCommand.intentLatchTicks() + ", high=" + highCommand.intentLatchTicks()));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 220)
    public void GT12_support_eat_emits_and_consumes(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT12: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.tmSetSitCommanded(false);
        tinyMe.method_6033(2.0f);
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 2));
        int[] eatCommandTicks = new int[]{0};
        boolean[] sawAttackOrBlock = new boolean[]{false};
        boolean[] sawCountOneAfterEat = new boolean[]{false};
        context.method_36035(() -> {
            TinyMeBrain.CommandType type = tinyMe.tmBrainLastCommand().commandType();
            if (type == TinyMeBrain.CommandType.EAT) {
                eatCommandTicks[0] = eatCommandTicks[0] + 1;
            }
            if (type == TinyMeBrain.CommandType.ATTACK || type == TinyMeBrain.CommandType.BLOCK) {
                sawAttackOrBlock[0] = true;
            }
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            if (foodCount == 1 && eatCommandTicks[0] >= 1) {
                sawCountOneAfterEat[0] = true;
            }
        });
        context.method_35951(80L, () -> {
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            context.method_46226(eatCommandTicks[0] >= 1, class_2561.method_43470("GT12: expected at least one EAT emission, actual=" + eatCommandTicks[0]));
            context.method_46226(sawCountOneAfterEat[0], class_2561.method_43470("GT12: expected stored food to hit count 1 after first EAT emission"));
            context.method_46226(foodCount <= 1, class_2561.method_43470("GT12: stored food must be <= 1 by mid-window, actual=" + foodCount));
        });
        context.method_35951(90L, () -> {
            tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
            tinyMe.method_6033(2.0f);
        });
        context.method_35951(180L, () -> {
            int foodCount = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            context.method_46226(eatCommandTicks[0] >= 2, class_2561.method_43470("GT12: expected at least two EAT emissions, actual=" + eatCommandTicks[0]));
            context.method_46226(foodCount == 0, class_2561.method_43470("GT12: stored food must be empty after second EAT, actual=" + foodCount));
            context.method_49994(sawAttackOrBlock[0], class_2561.method_43470("GT12: ATTACK/BLOCK must not occur during support-eat window"));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160)
    public void GT16_mimic_bitmask_updates(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT16: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(20L, () -> owner.method_5660(true));
        boolean[] sawCrouchBitSet = new boolean[]{false};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            if ((mimic & 2) != 0) {
                sawCrouchBitSet[0] = true;
            }
        });
        context.method_35951(80L, () -> {
            int mimic = tinyMe.tmGetMimicFlags();
            context.method_46226(sawCrouchBitSet[0], class_2561.method_43470("GT16: expected crouch-sync bit to be observed set"));
            context.method_46226((mimic & 2) != 0, class_2561.method_43470("GT16: expected crouch-sync bit set while owner sneaks, flags=" + mimic));
            owner.method_5660(false);
        });
        context.method_35951(140L, () -> {
            int mimic = tinyMe.tmGetMimicFlags();
            context.method_46226((mimic & 2) == 0, class_2561.method_43470("GT16: expected crouch-sync bit cleared after owner stops sneaking, flags=" + mimic));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 150)
    public void GT13_crouch_sync(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT13: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(20L, () -> owner.method_5660(true));
        context.method_35951(70L, () -> context.method_46226(tinyMe.tmMimicCrouchSync(), class_2561.method_43470("GT13: crouch-sync flag must be active while owner sneaks")));
        context.method_35951(80L, () -> owner.method_5660(false));
        context.method_35951(130L, () -> {
            context.method_49994(tinyMe.tmMimicCrouchSync(), class_2561.method_43470("GT13: crouch-sync flag must clear after owner stops sneaking"));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT14_idle_bonding(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT14: setup tame failed"));
        tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 303L));
        owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        boolean[] sawIdleBonding = new boolean[]{false};
        context.method_36035(() -> {
            if (tinyMe.tmMimicIdleBonding()) {
                sawIdleBonding[0] = true;
            }
        });
        context.method_35951(150L, () -> {
            context.method_46226(sawIdleBonding[0], class_2561.method_43470("GT14: idle bonding flag must trigger at least once in safe follow window"));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160)
    public void GT15_panic_reaction(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT15: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 3.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(20L, () -> {
            for (int i = 0; i < 3; ++i) {
                class_1642 hostile = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(2 + i, 2, 1 + i));
                hostile.method_5977(true);
                hostile.method_5684(true);
                hostile.method_5980(owner);
            }
        });
        boolean[] sawPanic = new boolean[]{false};
        context.method_36035(() -> {
            if (tinyMe.tmMimicPanic()) {
                sawPanic[0] = true;
            }
        });
        context.method_35951(100L, () -> {
            context.method_46226(sawPanic[0], class_2561.method_43470("GT15: panic flag must trigger after sudden hostile jump"));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 220)
    public void GT_M1_eat_together_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M1: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 1));
        tinyMe.method_6033(2.0f);
        owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463, 1));
        boolean[] sawEatBit = new boolean[]{false};
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & 1) != 0;
            if (bitSet) {
                sawEatBit[0] = true;
                bitRun[0] = bitRun[0] + 1;
                if (bitRun[0] > maxBitRun[0]) {
                    maxBitRun[0] = bitRun[0];
                }
            } else {
                bitRun[0] = 0;
            }
        });
        context.method_35951(20L, () -> owner.method_6019(class_1268.field_5808));
        context.method_35951(140L, () -> {
            context.method_46226(sawEatBit[0], class_2561.method_43470("GT_M1: expected BIT_EAT_SYNC to be observed set"));
            context.method_46226(maxBitRun[0] >= 2, class_2561.method_43470("GT_M1: expected BIT_EAT_SYNC hold >=2 ticks, maxRun=" + maxBitRun[0]));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 240)
    public void GT_M2_shield_mirror_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        owner.method_6122(class_1268.field_5810, new class_1799(class_1802.field_8255));
        class_1642 hostile = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
        hostile.method_5977(true);
        hostile.method_5684(true);
        hostile.method_5980(owner);
        boolean[] sawShieldBit = new boolean[]{false};
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & 0x40) != 0;
            if (bitSet) {
                sawShieldBit[0] = true;
                bitRun[0] = bitRun[0] + 1;
                if (bitRun[0] > maxBitRun[0]) {
                    maxBitRun[0] = bitRun[0];
                }
            } else {
                bitRun[0] = 0;
            }
            hostile.method_5808(tinyMe.method_23317() + 1.2, tinyMe.method_23318(), tinyMe.method_23321(), hostile.method_36454(), hostile.method_36455());
        });
        context.method_35951(20L, () -> owner.method_6019(class_1268.field_5810));
        context.method_35951(160L, () -> {
            context.method_46226(sawShieldBit[0], class_2561.method_43470("GT_M2: expected BIT_SHIELD_MIRROR to be observed set"));
            context.method_46226(maxBitRun[0] >= 2, class_2561.method_43470("GT_M2: expected BIT_SHIELD_MIRROR hold >=2 ticks, maxRun=" + maxBitRun[0]));
            context.method_64542(hostile);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT_M3_crouch_sync_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M3: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.6, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        boolean[] sawCrouchBit = new boolean[]{false};
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & 2) != 0;
            if (bitSet) {
                sawCrouchBit[0] = true;
                bitRun[0] = bitRun[0] + 1;
                if (bitRun[0] > maxBitRun[0]) {
                    maxBitRun[0] = bitRun[0];
                }
            } else {
                bitRun[0] = 0;
            }
        });
        context.method_35951(20L, () -> owner.method_5660(true));
        context.method_35951(120L, () -> {
            context.method_46226(sawCrouchBit[0], class_2561.method_43470("GT_M3: expected BIT_CROUCH_SYNC to be observed set"));
            context.method_46226(maxBitRun[0] >= 2, class_2561.method_43470("GT_M3: expected BIT_CROUCH_SYNC hold >=2 ticks, maxRun=" + maxBitRun[0]));
            owner.method_5660(false);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }
}
