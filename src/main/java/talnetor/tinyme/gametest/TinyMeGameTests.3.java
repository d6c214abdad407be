package talnetor.tinyme.gametest;
import talnetor.tinyme.core.MimicStates;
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

    // ─────────────────────────────────────────────────────────────────────────
    //  M4 — Panic: cooldown — BIT_PANIC doesn't re-trigger within cooldown
    // ─────────────────────────────────────────────────────────────────────────
    @GameTest(maxTicks = 260)
    public void GT_M4_panic_sets_bit_on_enemy_jump(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT_M4: setup tame failed"));

        // Pre-position owner a few blocks away from TinyMe
        owner.method_5808(tm.method_23317() + 3, tm.method_23318(), tm.method_23321(),
                owner.method_36454(), owner.method_36455());

        // Place hostiles at separate times so panic can trigger twice if cooldown allows
        class_1642[] h1 = new class_1642[1];
        class_1642[] h2 = new class_1642[1];
        // Counters
        int[] tickCount = {0};
        int[] panicRisesTotal = {0};
        int[] panicRisesBefore90 = {0};
        boolean[] lastSet = {false};
        boolean[] panicSeen = {false};

        ctx.method_36035(() -> {
            tickCount[0]++;
            int flags = tm.tmGetMimicFlags();
            boolean set = (flags & 8) != 0;
            if (set) panicSeen[0] = true;
            if (set && !lastSet[0]) {
                panicRisesTotal[0]++;
                // tick relative to immediate (tickCount[0] is already 1 when first called)
                if (tickCount[0] <= 90) panicRisesBefore90[0]++;
            }
            lastSet[0] = set;
        });

        // t+20: spawn 2 zombies
        ctx.method_35951(20, () -> {
            h1[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(4, 2, 1));
            h1[0].method_5977(true); h2[0].method_5977(true);
            h1[0].method_5684(true); h2[0].method_5684(true);
            h1[0].method_5980(owner); h2[0].method_5980(owner);
        });
        // t+30: remove both
        ctx.method_35951(30, () -> {
            if (h1[0] != null) { h1[0].method_31472(); h1[0] = null; }
            if (h2[0] != null) { h2[0].method_31472(); h2[0] = null; }
        });
        // t+40: respawn 2 more → should NOT trigger during cooldown
        ctx.method_35951(40, () -> {
            h1[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(4, 2, 1));
            h1[0].method_5977(true); h2[0].method_5977(true);
            h1[0].method_5684(true); h2[0].method_5684(true);
            h1[0].method_5980(owner); h2[0].method_5980(owner);
        });
        ctx.method_35951(50, () -> {
            if (h1[0] != null) { h1[0].method_31472(); h1[0] = null; }
            if (h2[0] != null) { h2[0].method_31472(); h2[0] = null; }
        });
        // t+110: respawn 2 more → should trigger again (cooldown elapsed)
        ctx.method_35951(110, () -> {
            h1[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(4, 2, 1));
            h1[0].method_5977(true); h2[0].method_5977(true);
            h1[0].method_5684(true); h2[0].method_5684(true);
            h1[0].method_5980(owner); h2[0].method_5980(owner);
        });
        ctx.method_35951(120, () -> {
            if (h1[0] != null) { h1[0].method_31472(); h1[0] = null; }
            if (h2[0] != null) { h2[0].method_31472(); h2[0] = null; }
        });
        ctx.method_35951(200, () -> {
            ctx.method_46226(panicSeen[0],
                    class_2561.method_43470("GT_M4: expected BIT_PANIC to be observed set"));
            ctx.method_46226(panicRisesBefore90[0] <= 1,
                    class_2561.method_43470("GT_M4: panic should not retrigger within cooldown window; risesBefore90="
                            + panicRisesBefore90[0]));
            ctx.method_46226(panicRisesTotal[0] >= 2,
                    class_2561.method_43470("GT_M4: expected panic retrigger after cooldown, totalRises=" + panicRisesTotal[0]));
            ctx.method_64542(owner);
            ctx.method_64542(tm);
            ctx.method_36036();
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  S1 — share food gesture fires when food available + owner HP low
    // ─────────────────────────────────────────────────────────────────────────
    @GameTest(maxTicks = 220)
    public void GT_S1_share_food_gesture_when_owner_lowhp(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT_S1: setup tame failed"));

        // Set a fixed personality, keep following
        tm.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 707L));
        tm.tmSetSitCommanded(false);
        owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(),
                owner.method_36454(), owner.method_36455());

        // Giving food to TinyMe to hold
        tm.inventory().setFoodStack(new class_1799(class_1802.field_8176, 3));
        int foodBefore = tm.inventory().getFoodStack().method_7947();

        // Set owner to 50% health
        owner.method_6033(Math.max(1f, owner.method_6063() * 0.5f));

        boolean[] shareFoodFired = {false};
        ctx.method_36035(() -> {
            int flags = tm.tmGetMimicFlags();
            if ((flags & 0x80) != 0) shareFoodFired[0] = true;
        });

        ctx.method_35951(160, () -> {
            ctx.method_46226(shareFoodFired[0],
                    class_2561.method_43470("GT_S1: expected BIT_SHARE_FOOD to be observed set"));
            // Food should NOT be consumed by the gesture
            int foodAfter = tm.inventory().getFoodStack().method_7947();
            ctx.method_56606(foodBefore, foodAfter,
                    class_2561.method_43470("GT_S1: share food gesture must not consume TinyMe food"));
            ctx.method_64542(owner);
            ctx.method_64542(tm);
            ctx.method_36036();
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  S2 — Victory nod fires after enemy death
    // ─────────────────────────────────────────────────────────────────────────
    @GameTest(maxTicks = 260)
    public void GT_S2_victory_nod_after_kill(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT_S2: setup tame failed"));

        tm.tmSetSitCommanded(false);
        tm.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        owner.method_5808(tm.method_23317() + 2.4, tm.method_23318(), tm.method_23321(),
                owner.method_36454(), owner.method_36455());

        // Spawn a weak zombie that TinyMe will kill quickly
        final class_1642[] zombieHolder = new class_1642[]{
            ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(2, 2, 1))
        };
        zombieHolder[0].method_6033(1.0f); // 1 hp
        zombieHolder[0].method_5977(true);
        zombieHolder[0].method_5980(owner);

        boolean[] enemyDied = {false};
        boolean[] victorySeen = {false};

        ctx.method_36035(() -> {
            class_1642 z = zombieHolder[0];
            if (z == null || !z.method_5805()) {
                enemyDied[0] = true;
            } else {
                // Keep zombie close enough for attack to register
                z.method_5808(tm.method_23317() + 1.1, tm.method_23318(), tm.method_23321(),
                        z.method_36454(), z.method_36455());
            }
            if (enemyDied[0]) {
                int flags = tm.tmGetMimicFlags();
                if (((flags & 0x10) != 0) || tm.tmNodTicks() > 0) {
                    victorySeen[0] = true;
                }
            }
        });

        ctx.method_35951(220, () -> {
            ctx.method_46226(enemyDied[0],
                    class_2561.method_43470("GT_S2: expected hostile to die"));
            ctx.method_46226(victorySeen[0],
                    class_2561.method_43470("GT_S2: expected BIT_VICTORY_NOD or nodTicks after kill"));
            if (zombieHolder[0] != null && zombieHolder[0].method_5805()) {
                ctx.method_64542(zombieHolder[0]);
            }
            ctx.method_64542(owner);
            ctx.method_64542(tm);
            ctx.method_36036();
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  S3 — Idle bonding gesture fires during idle following
    // ─────────────────────────────────────────────────────────────────────────
    @GameTest(maxTicks = 220)
    public void GT_S3_idle_bonding_triggers(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT_S3: setup tame failed"));

        tm.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 808L));
        tm.tmSetSitCommanded(false);
        owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(),
                owner.method_36454(), owner.method_36455());

        boolean[] idleBondSeen = {false};
        ctx.method_36035(() -> {
            int flags = tm.tmGetMimicFlags();
            if ((flags & 4) != 0) idleBondSeen[0] = true;
        });

        ctx.method_35951(180, () -> {
            ctx.method_46226(idleBondSeen[0],
                    class_2561.method_43470("GT_S3: expected BIT_IDLE_BOND to be observed set"));
            ctx.method_64542(owner);
            ctx.method_64542(tm);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 280)
    public void GT17_intent_reachability_matrix(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT17: setup tame failed"));
        owner.method_5808(tm.method_23317() + 2.5, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());

        boolean[] seenCommand = new boolean[TinyMeBrain.CommandType.values().length];
        final class_1642[] hostileHolder = new class_1642[]{null};
        ctx.method_36035(() -> {
            TinyMeBrain.CommandType type = tm.tmBrainLastCommand().commandType();
            if (type != null) seenCommand[type.ordinal()] = true;
        });

        ctx.method_35951(25, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.HOLD.ordinal()],
                class_2561.method_43470("GT17: HOLD was not observed in baseline idle follow window")));
        ctx.method_35951(30, () -> owner.method_5808(tm.method_23317() + 8.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(55, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.MOVE.ordinal()],
                class_2561.method_43470("GT17: MOVE was not observed in follow correction window")));

        ctx.method_35951(60, () -> {
            owner.method_5808(tm.method_23317() + 2.5, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
            tm.method_6033(tm.method_6063());
            class_1642 hostile = ctx.method_35964(net.minecraft.class_1299.field_6051,
                    new class_2338((int) Math.floor(tm.method_23317()), 2, (int) Math.floor(tm.method_23321())));
            hostile.method_5808(tm.method_23317() + 0.6, tm.method_23318(), tm.method_23321(), hostile.method_36454(), hostile.method_36455());
            hostile.method_5977(true);
            hostile.method_5684(true);
            hostile.method_5980(owner);
            hostileHolder[0] = hostile;
            tm.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
            tm.tmSetReachabilityCache(hostile.method_5667(), ctx.method_35943().method_8510(), true);
        });
        ctx.method_35951(105, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.ATTACK.ordinal()],
                class_2561.method_43470("GT17: ATTACK was not observed with sword + reachable hostile")));

        ctx.method_35951(110, () -> {
            tm.method_5673(class_1304.field_6173, class_1799.field_8037);
            tm.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        });
        ctx.method_35951(120, () -> {
            if (hostileHolder[0] != null && hostileHolder[0].method_5805()) {
                hostileHolder[0].method_5808(
                        tm.method_23317() + 0.6,
                        tm.method_23318(),
                        tm.method_23321(),
                        hostileHolder[0].method_36454(),
                        hostileHolder[0].method_36455()
                );
                hostileHolder[0].method_5980(owner);
            }
        });
        ctx.method_35951(145, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.BLOCK.ordinal()],
                class_2561.method_43470("GT17: BLOCK was not observed with shield-only + reachable hostile")));

        ctx.method_35951(150, () -> {
            if (hostileHolder[0] != null) {
                hostileHolder[0].method_31472();
                hostileHolder[0] = null;
            }
            owner.method_5808(tm.method_23317() + 2.5, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
            tm.method_5673(class_1304.field_6173, class_1799.field_8037);
            tm.inventory().setFoodStack(new class_1799(class_1802.field_8176, 1));
            tm.method_6033(2.0f);
        });
        ctx.method_35951(205, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.EAT.ordinal()],
                class_2561.method_43470("GT17: EAT was not observed with low HP + food + safe window")));

        ctx.method_35951(210, () -> {
            tm.tmSetBrainTeleportCooldownUntil(0L);
            owner.method_5808(tm.method_23317() + 30.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
        });
        ctx.method_35951(260, () -> {
            ctx.method_46226(seenCommand[TinyMeBrain.CommandType.TELEPORT.ordinal()],
                    class_2561.method_43470("GT17: TELEPORT was not observed under failsafe distance"));

            for (TinyMeBrain.CommandType type : TinyMeBrain.CommandType.values()) {
                ctx.method_46226(seenCommand[type.ordinal()],
                        class_2561.method_43470("GT17: missing observed intent: " + type));
            }
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 360)
    public void GT18_mimic_bit_liveness(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT18: setup tame failed"));

        tm.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 606L));
        owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
        tm.tmSetSitCommanded(false);
        tm.inventory().setFoodStack(new class_1799(class_1802.field_8176, 2));
        MimicStates.setDebugVictoryNodBitEnabled(true);
        MimicStates.setDebugForcedMimicBits(0);

        int[] bits = new int[]{1, 2, 4, 8, 16};
        boolean[] sawSet = new boolean[bits.length];
        boolean[] sawClearAfterSet = new boolean[bits.length];
        final class_1642[] panicA = new class_1642[]{null};
        final class_1642[] panicB = new class_1642[]{null};
        final class_1642[] panicC = new class_1642[]{null};

        ctx.method_36035(() -> {
            int flags = tm.tmGetMimicFlags();
            for (int i = 0; i < bits.length; i++) {
                boolean set = (flags & bits[i]) != 0;
                if (set) {
                    sawSet[i] = true;
                } else if (sawSet[i]) {
                    sawClearAfterSet[i] = true;
                }
            }
        });

        ctx.method_35951(20, () -> {
            MimicStates.setDebugForcedMimicBits(1);
            owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463, 1));
            owner.method_6019(class_1268.field_5808);
        });
        ctx.method_35951(60, () -> {
            MimicStates.setDebugForcedMimicBits(0);
            owner.method_6021();
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        });
        ctx.method_35951(90, () -> owner.method_5660(true));
        ctx.method_35951(120, () -> owner.method_5660(false));
        ctx.method_35951(150, () -> owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(200, () -> owner.method_5808(tm.method_23317() + 8.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(235, () -> {
            owner.method_5808(tm.method_23317() + 3.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
            panicA[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(3, 2, 1));
            panicB[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(4, 2, 1));
            panicC[0] = ctx.method_35964(net.minecraft.class_1299.field_6051, new class_2338(5, 2, 1));
            panicA[0].method_5977(true); panicB[0].method_5977(true); panicC[0].method_5977(true);
            panicA[0].method_5684(true); panicB[0].method_5684(true); panicC[0].method_5684(true);
            panicA[0].method_5980(owner); panicB[0].method_5980(owner); panicC[0].method_5980(owner);
        });
        ctx.method_35951(275, () -> {
            if (panicA[0] != null) panicA[0].method_31472();
            if (panicB[0] != null) panicB[0].method_31472();
            if (panicC[0] != null) panicC[0].method_31472();
        });

        ctx.method_35951(340, () -> {
            MimicStates.setDebugVictoryNodBitEnabled(false);
            MimicStates.setDebugForcedMimicBits(0);
            for (int i = 0; i < bits.length; i++) {
                ctx.method_46226(sawSet[i], class_2561.method_43470("GT18: expected bit to set at least once, bit=" + bits[i]));
                ctx.method_46226(sawClearAfterSet[i], class_2561.method_43470("GT18: expected bit to clear after set, bit=" + bits[i]));
            }
            ctx.method_36036();
        });
    }

}
