package talnetor.tinyme.gametest;

import talnetor.tinyme.core.EntityShell;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1548;
import net.minecraft.class_1576;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {

    @GameTest(maxTicks = 260)
    public void GT_L1_latch_reduces_command_flap(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_L1: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 zombie = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        final TinyMeBrain.CommandType[] previous = new TinyMeBrain.CommandType[] { null };
        final boolean[] hasPrevious = new boolean[] { false };
        final int[] transitions = new int[] { 0 };
        final boolean[] sawEngage = new boolean[] { false };

        ctx.method_36035(() -> {
            TinyMeBrain.BrainCommand command = tinyMe.tmBrainLastCommand();
            if (command == null) {
                return;
            }
            if (command.commandType() == TinyMeBrain.CommandType.ATTACK
                || command.commandType() == TinyMeBrain.CommandType.BLOCK
                || command.moveMode() == TinyMeBrain.MoveMode.STRAFE_ORBIT) {
                sawEngage[0] = true;
            }

            if (!hasPrevious[0]) {
                hasPrevious[0] = true;
                previous[0] = command.commandType();
                return;
            }
            if (previous[0] != command.commandType()) {
                transitions[0]++;
                previous[0] = command.commandType();
            }
        });

        ctx.method_35951(40L, () -> owner.method_5808(tinyMe.method_23317() + 2.2D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(80L, () -> owner.method_5808(tinyMe.method_23317() + 3.3D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(120L, () -> owner.method_5808(tinyMe.method_23317() + 2.1D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(160L, () -> owner.method_5808(tinyMe.method_23317() + 3.4D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455()));

        ctx.method_35951(200L, () -> {
            ctx.method_46226(sawEngage[0], class_2561.method_43470("GT_L1: expected engage-window commands to be observed"));
            ctx.method_46226(transitions[0] <= 20, class_2561.method_43470("GT_L1: commandType transitions must be <=20 with latch, actual=" + transitions[0]));
            ctx.method_64542(zombie);
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT_L2_hard_interrupt_bypasses_latch(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_L2: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 zombie = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        final int[] tick = new int[] { 0 };
        final boolean[] interruptApplied = new boolean[] { false };
        final int[] interruptTick = new int[] { 0 };
        final boolean[] sawTeleportQuickly = new boolean[] { false };

        ctx.method_36035(() -> {
            tick[0]++;
            if (!interruptApplied[0]) {
                return;
            }
            int delta = tick[0] - interruptTick[0];
            if (delta <= 4 && tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                sawTeleportQuickly[0] = true;
            }
        });

        ctx.method_35951(50L, () -> ctx.method_46226(tinyMe.tmLatchActive(), class_2561.method_43470("GT_L2: setup requires active latch before hard interrupt trigger")));
        ctx.method_35951(60L, () -> {
            tinyMe.tmSetBrainTeleportCooldownUntil(0L);
            owner.method_5808(tinyMe.method_23317() + 30.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
            interruptApplied[0] = true;
            interruptTick[0] = tick[0];
        });

        ctx.method_35951(70L, () -> {
            ctx.method_46226(sawTeleportQuickly[0], class_2561.method_43470("GT_L2: TELEPORT hard interrupt must bypass latch within <=4 ticks"));
            ctx.method_64542(zombie);
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 900)
    public void GT_P1_trait_updates_on_hit(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P1: setup tame failed"));
        owner.method_5684(true);
        tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(0.55F, 0.50F, 0.50F, 0.50F, 0.55F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1001L));

        final class_1576[] waveEntities = new class_1576[3];
        final float[] waveInitialHealth = new float[3];
        final boolean[] waveHit = new boolean[3];
        final int[] hits = new int[] { 0 };
        final float initialDcb = tinyMe.tmPersonalityDeltaBoldness();

        ctx.method_35951(20L, () -> {
            waveEntities[0] = ctx.method_35964(class_1299.field_6071, new class_2338(2, 2, 1));
            waveEntities[0].method_5977(true);
            waveEntities[0].method_5980(owner);
            waveInitialHealth[0] = waveEntities[0].method_6032();
        });

        ctx.method_35951(260L, () -> {
            waveEntities[1] = ctx.method_35964(class_1299.field_6071, new class_2338(2, 2, 2));
            waveEntities[1].method_5977(true);
            waveEntities[1].method_5980(owner);
            waveInitialHealth[1] = waveEntities[1].method_6032();
        });

        ctx.method_35951(500L, () -> {
            waveEntities[2] = ctx.method_35964(class_1299.field_6071, new class_2338(2, 2, 0));
            waveEntities[2].method_5977(true);
            waveEntities[2].method_5980(owner);
            waveInitialHealth[2] = waveEntities[2].method_6032();
        });

        // Keep each live wave next to TinyMe until it has taken a hit, then count and remove it.
        ctx.method_36035(() -> {
            for (int i = 0; i < waveEntities.length; i++) {
                class_1576 zombie = waveEntities[i];
                if (zombie == null || !zombie.method_5805() || waveHit[i]) {
                    continue;
                }
                zombie.method_5808(tinyMe.method_23317() + 1.0D, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());
                if (zombie.method_6032() < waveInitialHealth[i]) {
                    waveHit[i] = true;
                    hits[0]++;
                    ctx.method_64542(zombie);
                }
            }
        });

        ctx.method_35951(760L, () -> {
            ctx.method_46226(hits[0] >= 3, class_2561.method_43470("GT_P1: expected 3 confirmed hit-success waves, actual=" + hits[0]));
            float finalDcb = tinyMe.tmPersonalityDeltaBoldness();
            ctx.method_46226(finalDcb >= (initialDcb + 0.012F), class_2561.method_43470("GT_P1: expected deltaBoldness increase >= +0.012, initial=" + initialDcb + ", after=" + finalDcb));

            for (class_1576 zombie : waveEntities) {
                if (zombie != null) {
                    ctx.method_64542(zombie);
                }
            }
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 860)
    public void GT_P2_trait_bounds(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P2: setup tame failed"));

        tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(0.50F, 0.50F, 0.50F, 0.50F, 0.50F, 0.249F, 0.249F, 0.249F, 0.249F, 0.249F, 1002L));

        ctx.method_35951(10L, () -> tinyMe.tmApplyTraitEvent(TinyMeEntity.PersonalityEvent.HIT_SUCCESS));
        ctx.method_35951(220L, () -> tinyMe.tmApplyTraitEvent(TinyMeEntity.PersonalityEvent.TOOK_DAMAGE));
        ctx.method_35951(430L, () -> tinyMe.tmApplyTraitEvent(TinyMeEntity.PersonalityEvent.OWNER_HURT_BY_LOCKED));
        ctx.method_35951(640L, () -> tinyMe.tmApplyTraitEvent(TinyMeEntity.PersonalityEvent.PEACEFUL_MIMIC_SUCCESS));
        ctx.method_35951(700L, () -> {
            TinyMeEntity.PersonalityState bounded = tinyMe.tmPersonalityState();
            tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(
                    bounded.baseBoldness(),
                    bounded.basePatience(),
                    bounded.baseDiscipline(),
                    bounded.basePlayfulness(),
                    bounded.baseTemper(),
                    -0.249F,
                    bounded.deltaPatience(),
                    bounded.deltaDiscipline(),
                    bounded.deltaPlayfulness(),
                    bounded.deltaTemper(),
                    bounded.seed()));
            tinyMe.tmApplyTraitEvent(TinyMeEntity.PersonalityEvent.TELEPORT_STUCK);
        });

        ctx.method_35951(820L, () -> {
            TinyMeEntity.PersonalityState state = tinyMe.tmPersonalityState();
            ctx.method_46226(state.deltaBoldness() >= -0.25F && state.deltaBoldness() <= 0.25F,
                    class_2561.method_43470("GT_P2: deltaBoldness must be bounded [-0.25,+0.25], actual=" + state.deltaBoldness()));
            ctx.method_46226(state.deltaPatience() >= -0.25F && state.deltaPatience() <= 0.25F,
                    class_2561.method_43470("GT_P2: deltaPatience must be bounded [-0.25,+0.25], actual=" + state.deltaPatience()));
            ctx.method_46226(state.deltaDiscipline() >= -0.25F && state.deltaDiscipline() <= 0.25F,
                    class_2561.method_43470("GT_P2: deltaDiscipline must be bounded [-0.25,+0.25], actual=" + state.deltaDiscipline()));
            ctx.method_46226(state.deltaPlayfulness() >= -0.25F && state.deltaPlayfulness() <= 0.25F,
                    class_2561.method_43470("GT_P2: deltaPlayfulness must be bounded [-0.25,+0.25], actual=" + state.deltaPlayfulness()));
            ctx.method_46226(state.deltaTemper() >= -0.25F && state.deltaTemper() <= 0.25F,
                    class_2561.method_43470("GT_P2: deltaTemper must be bounded [-0.25,+0.25], actual=" + state.deltaTemper()));

            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 340)
    public void GT_P3_mood_decay(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P3: setup tame failed"));

        ctx.method_35951(10L, () -> {
            boolean hurt = tinyMe.method_64397(ctx.method_35943(), ctx.method_35943().method_48963().method_48830(), 1.0F);
            ctx.method_46226(hurt, class_2561.method_43470("GT_P3: expected TinyMe to take deterministic test damage"));
            ctx.method_46226(Math.abs(tinyMe.tmMoodCaution() - 0.12F) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodCaution should be +0.12 immediately, actual=" + tinyMe.tmMoodCaution()));
        });

        ctx.method_35951(230L, () -> {
            ctx.method_46226(Math.abs(tinyMe.tmMoodCaution()) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodCaution should decay to 0 after 200 ticks, actual=" + tinyMe.tmMoodCaution()));
            ctx.method_46226(Math.abs(tinyMe.tmMoodAggression()) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodAggression should remain 0, actual=" + tinyMe.tmMoodAggression()));
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 260)
    public void GT_P4_constraints_untouched(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P4: setup tame failed"));
        owner.method_5684(true);
        tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(1.0F, 0.5F, 0.5F, 0.5F, 1.0F, 0.25F, 0.0F, 0.0F, 0.0F, 0.25F, 1004L));

        class_1548 creeper = ctx.method_35964(class_1299.field_6046, new class_2338(4, 2, 1));
        creeper.method_5977(true);
        creeper.method_5980(owner);
        float initialHealth = creeper.method_6032();

        final boolean[] teleportedInsideRange = new boolean[] { false };
        ctx.method_36035(() -> {
            if (!creeper.method_5805()) {
                return;
            }
            double targetX = teleportedInsideRange[0] ? (tinyMe.method_23317() + 1.0D) : (tinyMe.method_23317() + 2.3D);
            creeper.method_5808(targetX, tinyMe.method_23318(), tinyMe.method_23321(), creeper.method_36454(), creeper.method_36455());
        });

        ctx.method_35951(12L, () -> ctx.method_46226(creeper.method_6032() >= initialHealth,
                class_2561.method_43470("GT_P4: target outside ATTACK_RANGE must not be damaged, hp=" + creeper.method_6032() + ", initial=" + initialHealth)));

        ctx.method_35951(14L, () -> teleportedInsideRange[0] = true);
        ctx.method_35951(120L, () -> {
            ctx.method_46226(creeper.method_6032() < initialHealth,
                    class_2561.method_43470("GT_P4: target within ATTACK_RANGE should be damaged eventually; hp=" + creeper.method_6032() + ", initial=" + initialHealth));
            ctx.method_64542(creeper);
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT_SWAP_01_eat_does_not_lose_sword(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_SWAP_01: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 2));

        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        TinyMeBrain.BrainCommand eatCommand = new TinyMeBrain.BrainCommand(
            TinyMeBrain.CommandType.EAT,
            TinyMeBrain.MoveMode.FOLLOW_BAND,
            null,
            5);

        ctx.method_35951(20L, () -> {
            combat.applyCombat(tinyMe, owner, eatCommand);
            ctx.method_46226(tinyMe.method_6047().method_31574(class_1802.field_8176),
                    class_2561.method_43470("GT_SWAP_01: mainhand should be temporary food immediately after eat start"));
            ctx.method_46226(tinyMe.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_01: sword must be saved while food is in mainhand"));
            ctx.method_46226(tinyMe.tmSavedMainhandForEat().method_31574(class_1802.field_8371),
                    class_2561.method_43470("GT_SWAP_01: saved mainhand stack must be iron sword"));
            int count = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            ctx.method_56606(1, count,
                    class_2561.method_43470("GT_SWAP_01: food slot should decrement to 1 after first eat, actual=" + count));
        });

        ctx.method_35951(23L, () -> {
            ctx.method_46226(tinyMe.method_6047().method_31574(class_1802.field_8371),
                    class_2561.method_43470("GT_SWAP_01: sword should restore within 3 ticks after first eat"));
        });

        ctx.method_35951(24L, () -> {
            ctx.method_49994(tinyMe.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_01: saved sword buffer should clear after restore"));
        });

        ctx.method_35951(40L, () -> {
            combat.applyCombat(tinyMe, owner, eatCommand);
            ctx.method_46226(tinyMe.method_6047().method_31574(class_1802.field_8176),
                    class_2561.method_43470("GT_SWAP_01: mainhand should swap to food for second eat"));
            ctx.method_46226(tinyMe.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_01: sword must be saved again for second eat"));
        });

        ctx.method_35951(43L, () -> {
            ctx.method_46226(tinyMe.method_6047().method_31574(class_1802.field_8371),
                    class_2561.method_43470("GT_SWAP_01: sword should restore within 3 ticks after second eat"));
            ctx.method_49994(tinyMe.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_01: saved sword buffer should be empty after second restore"));
            int count = tinyMe.inventory().getFoodStack().method_7960() ? 0 : tinyMe.inventory().getFoodStack().method_7947();
            ctx.method_56606(0, count,
                    class_2561.method_43470("GT_SWAP_01: food slot should be empty after second eat, actual=" + count));
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }
}
