package talnetor.tinyme.gametest;

import talnetor.tinyme.core.EntityShell;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1548;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {
    @GameTest(maxTicks = 140)
    public void GT_C2_no_far_or_behind_attack(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_C2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);
        class_1642 zombie = (class_1642)context.method_35964(class_1299.field_6051, new class_2338(6, 2, 1));
        zombie.method_5977(true);
        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        TinyMeBrain.BrainCommand command = new TinyMeBrain.BrainCommand(TinyMeBrain.CommandType.ATTACK, TinyMeBrain.MoveMode.STRAFE_ORBIT, zombie.method_5667(), 2);
        double[] behindPos = new double[]{0.0, 0.0};
        context.method_35951(10L, () -> {
            tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
            zombie.method_5808(5.0, 2.0, 1.0, zombie.method_36454(), zombie.method_36455());
        });
        for (int t = 11; t <= 14; ++t) {
            context.method_35951(t, () -> {
                tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
                zombie.method_5808(5.0, 2.0, 1.0, zombie.method_36454(), zombie.method_36455());
                combat.applyCombat(tinyMe, owner, command);
            });
        }
        context.method_35951(20L, () -> context.method_46226(zombie.method_6065() != tinyMe, class_2561.method_43470("GT_C2-A: far target attacker must not be TinyMe")));
        context.method_35951(30L, () -> {
            tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
            class_243 forward = EntityShell.safeNormalizeXZ(tinyMe.method_5828(1.0f));
            if (forward.method_1027() < 1.0E-8) {
                forward = new class_243(0.0, 0.0, 1.0);
            }
            class_243 tinyPos = new class_243(tinyMe.method_23317(), tinyMe.method_23318(), tinyMe.method_23321());
            class_243 behindWorldPos = tinyPos.method_1020(forward.method_1021(1.2));
            behindPos[0] = behindWorldPos.field_1352;
            behindPos[1] = behindWorldPos.field_1350;
            zombie.method_5808(behindWorldPos.field_1352, 2.0, behindWorldPos.field_1350, zombie.method_36454(), zombie.method_36455());
        });
        for (int t = 31; t <= 35; ++t) {
            context.method_35951(t, () -> {
                tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
                zombie.method_5808(behindPos[0], 2.0, behindPos[1], zombie.method_36454(), zombie.method_36455());
                combat.applyCombat(tinyMe, owner, command);
            });
        }
        context.method_35951(45L, () -> {
            context.method_46226(zombie.method_6065() != tinyMe, class_2561.method_43470("GT_C2-B: behind target attacker must not be TinyMe while yaw locked"));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 320)
    public void GT_C3_post_hit_backoff_occurs(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_C3: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);
        class_1642 zombie = (class_1642)context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5977(true);
        class_1642[] zombieRef = new class_1642[]{zombie};
        class_1548[] creeperRef = new class_1548[]{null};
        double[] zombiePrevHealth = new double[]{zombie.method_6032()};
        double[] creeperPrevHealth = new double[]{-1.0};
        boolean[] zombieHitSeen = new boolean[]{false};
        boolean[] zombieImmediateRetreatSeen = new boolean[]{false};
        int[] zombieBackoffAtHit = new int[]{-1};
        boolean[] creeperHitSeen = new boolean[]{false};
        int[] creeperBackoffAtHit = new int[]{-1};
        int[] tick = new int[]{0};
        int[] zombieHitTick = new int[]{-1};
        double[] zombieHitTinyX = new double[]{0.0};
        double[] zombieHitTinyZ = new double[]{0.0};
        double[] zombieAwayFromX = new double[]{1.0};
        double[] zombieAwayFromZ = new double[]{0.0};
        context.method_36035(() -> {
            double dist;
            tick[0] = tick[0] + 1;
            class_1642 zNow = zombieRef[0];
            if (!zombieHitSeen[0] && zNow != null && zNow.method_5805()) {
                double curHp = zNow.method_6032();
                if (curHp < zombiePrevHealth[0]) {
                    zombieHitSeen[0] = true;
                    zombieHitTick[0] = tick[0];
                    zombieBackoffAtHit[0] = tinyMe.tmBackoffTicks();
                    zombieHitTinyX[0] = tinyMe.method_23317();
                    zombieHitTinyZ[0] = tinyMe.method_23321();
                    double awayFromX = zombieHitTinyX[0] - zNow.method_23317();
                    double awayFromZ = zombieHitTinyZ[0] - zNow.method_23321();
                    dist = Math.sqrt(awayFromX * awayFromX + awayFromZ * awayFromZ);
                    if (dist > 1.0E-8) {
                        zombieAwayFromX[0] = awayFromX / dist;
                        zombieAwayFromZ[0] = awayFromZ / dist;
                    }
                }
                zombiePrevHealth[0] = curHp;
            }
            if (zombieHitSeen[0] && !zombieImmediateRetreatSeen[0] && tick[0] <= zombieHitTick[0] + 10) {
                double mx = tinyMe.method_23317() - zombieHitTinyX[0];
                double mz = tinyMe.method_23321() - zombieHitTinyZ[0];
                // projection of the movement since the hit onto the away-from-zombie direction
                dist = mx * zombieAwayFromX[0] + mz * zombieAwayFromZ[0];
                if (dist > 0.1) {
                    zombieImmediateRetreatSeen[0] = true;
                }
            }
            class_1548 cNow = creeperRef[0];
            if (!creeperHitSeen[0] && cNow != null && cNow.method_5805()) {
                double curHp = cNow.method_6032();
                if (curHp < creeperPrevHealth[0]) {
                    creeperHitSeen[0] = true;
                    creeperBackoffAtHit[0] = tinyMe.tmBackoffTicks();
                }
                creeperPrevHealth[0] = curHp;
            }
        });
        context.method_35951(180L, () -> {
            context.method_46226(zombieHitSeen[0], class_2561.method_43470("GT_C3: expected at least one successful zombie hit"));
            context.method_46226(zombieImmediateRetreatSeen[0], class_2561.method_43470("GT_C3: expected retreat movement within 10 ticks post-hit"));
            context.method_46226(zombieBackoffAtHit[0] >= 1 && zombieBackoffAtHit[0] <= 10, class_2561.method_43470("GT_C3: expected default backoff ticks in [1,10], actual=" + zombieBackoffAtHit[0]));
            if (zombieRef[0] != null) {
                context.method_64542(zombieRef[0]);
                zombieRef[0] = null;
            }
            class_1548 creeper = (class_1548)context.method_35964(class_1299.field_6046, new class_2338(2, 2, 1));
            creeper.method_5977(true);
            creeperRef[0] = creeper;
            creeperPrevHealth[0] = creeper.method_6032();
        });
        context.method_35951(280L, () -> {
            if (creeperHitSeen[0]) {
                context.method_46226(creeperBackoffAtHit[0] >= 12, class_2561.method_43470("GT_C3: expected stronger creeper backoff (>=12), actual=" + creeperBackoffAtHit[0]));
            }
            if (creeperRef[0] != null) {
                context.method_64542(creeperRef[0]);
            }
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 120)
    public void GT_S0_soft_stop_non_sit_decelerates(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_S0: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        EntityShell.TinyMeMovement movement = new EntityShell.TinyMeMovement();
        TinyMeBrain.BrainCommand hold = TinyMeBrain.BrainCommand.hold(2);
        double[] speedBefore = new double[]{0.0};
        double[] speedAfter1 = new double[]{0.0};
        context.method_35951(20L, () -> {
            tinyMe.method_18800(0.45, tinyMe.method_18798().field_1351, 0.0);
            speedBefore[0] = tinyMe.method_18798().method_37267();
            context.method_46226(speedBefore[0] > 0.1, class_2561.method_43470("GT_S0: setup requires non-trivial initial horizontal speed, actual=" + speedBefore[0]));
        });
        context.method_35951(21L, () -> {
            movement.applyMovement(tinyMe, owner, hold);
            speedAfter1[0] = tinyMe.method_18798().method_37267();
            context.method_46226(speedAfter1[0] < speedBefore[0], class_2561.method_43470("GT_S0: speed must decrease on first soft-stop tick, before=" + speedBefore[0] + ", after1=" + speedAfter1[0]));
            context.method_46226(speedAfter1[0] > 0.002, class_2561.method_43470("GT_S0: speed must not hard-snap to zero immediately, after1=" + speedAfter1[0]));
        });
        for (int t = 22; t <= 27; ++t) {
            context.method_35951(t, () -> movement.applyMovement(tinyMe, owner, hold));
        }
        context.method_35951(28L, () -> {
            double speed = tinyMe.method_18798().method_37267();
            context.method_46226(speed <= 0.03, class_2561.method_43470("GT_S0: soft-stop must settle near zero by 7 ticks, actual=" + speed));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 140)
    public void GT_S1_non_combat_rotation_cadence(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_S1: setup tame failed"));
        long[] lastTick = new long[]{Long.MIN_VALUE};
        int[] updates = new int[]{0};
        context.method_36035(() -> {
            owner.method_5808(tinyMe.method_23317() + 6.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
            long currentTick = tinyMe.tmMovementLastLookTick();
            if (currentTick != lastTick[0]) {
                if (currentTick != Long.MIN_VALUE) {
                    updates[0] = updates[0] + 1;
                }
                lastTick[0] = currentTick;
            }
        });
        context.method_35951(90L, () -> {
            context.method_46226(updates[0] > 0, class_2561.method_43470("GT_S1: expected at least one non-combat look update"));
            context.method_46226(updates[0] <= 24, class_2561.method_43470("GT_S1: non-combat look updates should be decimated, count=" + updates[0]));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160)
    public void GT_S2_teleport_blend_window(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_S2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        int[] tick = new int[]{0};
        int[] brainActuationTick = new int[]{-1};
        int[] completionTick = new int[]{-1};
        double[] brainX = new double[]{0.0};
        double[] brainY = new double[]{0.0};
        double[] brainZ = new double[]{0.0};
        boolean[] sawPreWindow = new boolean[]{false};
        boolean[] sawPostWindow = new boolean[]{false};
        context.method_36035(() -> {
            tick[0] = tick[0] + 1;
            if (brainActuationTick[0] == -1) {
                tinyMe.tmSetBrainTeleportCooldownUntil(0L);
                tinyMe.tmSetBrainStuckTicks(42);
            }
            if (brainActuationTick[0] == -1 && tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                brainActuationTick[0] = tick[0];
                brainX[0] = tinyMe.method_23317();
                brainY[0] = tinyMe.method_23318();
                brainZ[0] = tinyMe.method_23321();
                context.method_46226(tinyMe.tmTeleportPreTicks() > 0, class_2561.method_43470("GT_S2: pre-window must arm on first TELEPORT actuation tick"));
            }
            if (brainActuationTick[0] > 0 && tick[0] == brainActuationTick[0] + 1) {
                double dx = tinyMe.method_23317() - brainX[0];
                double dy = tinyMe.method_23318() - brainY[0];
                double dz = tinyMe.method_23321() - brainZ[0];
                double deltaSq = dx * dx + dy * dy + dz * dz;
                context.method_46226(deltaSq <= 0.01, class_2561.method_43470("GT_S2: first post-actuation tick should remain in pre-window, movedSq=" + deltaSq));
                sawPreWindow[0] = true;
            }
            if (completionTick[0] == -1 && tinyMe.tmTeleportPostTicks() > 0) {
                completionTick[0] = tick[0];
                double distance = tinyMe.method_5739(owner);
                context.method_46226(distance <= 10.0, class_2561.method_43470("GT_S2: teleport destination should be near owner, distance=" + distance));
                class_2338 pos = tinyMe.method_24515();
                boolean nonSolid = !context.method_35943().method_8320(pos).method_26212(context.method_35943(), pos);
                context.method_46226(nonSolid, class_2561.method_43470("GT_S2: teleport destination must be non-solid at " + pos));
            }
            if (completionTick[0] != -1 && tinyMe.tmTeleportPostTicks() > 0) {
                sawPostWindow[0] = true;
            }
        });
        context.method_35951(150L, () -> {
            context.method_46226(brainActuationTick[0] != -1, class_2561.method_43470("GT_S2: expected TELEPORT actuation"));
            context.method_46226(sawPreWindow[0], class_2561.method_43470("GT_S2: pre-window was not observed"));
            context.method_46226(completionTick[0] != -1, class_2561.method_43470("GT_S2: teleport was not resolved during the expected window"));
            int delay = completionTick[0] - brainActuationTick[0];
            context.method_46226(delay >= 1 && delay <= 4, class_2561.method_43470("GT_S2: teleport resolution delay must be within [1,4] ticks, delay=" + delay));
            context.method_46226(sawPostWindow[0], class_2561.method_43470("GT_S2: post-window should be active for at least one tick"));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT_T1_ignore_outside_trigger_6(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_T1: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 hostile = (class_1642)context.method_35964(class_1299.field_6051, new class_2338(11, 2, 1));
        hostile.method_5977(true);
        hostile.method_5684(true);
        hostile.method_5980(owner);
        context.method_35951(80L, () -> {
            context.method_46226(tinyMe.tmBrainLockedTargetId() == null, class_2561.method_43470("GT_T1: lock must remain empty for hostiles outside owner trigger radius"));
            context.method_46226(tinyMe.tmBrainLastCommand().commandType() != TinyMeBrain.CommandType.ATTACK && tinyMe.tmBrainLastCommand().commandType() != TinyMeBrain.CommandType.BLOCK, class_2561.method_43470("GT_T1: no combat actuation expected for outside-trigger hostile"));
            context.method_64542(hostile);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 240)
    public void GT_T2_acquire_within_6_and_lock(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = (TinyMeEntity)context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_T2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 first = (class_1642)context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        first.method_5977(true);
        first.method_5684(true);
        first.method_5980(owner);
        UUID firstId = first.method_5667();
        class_1642[] second = new class_1642[]{null};
        context.method_35951(40L, () -> context.method_46226(firstId.equals(tinyMe.tmBrainLockedTargetId()), class_2561.method_43470("GT_T2: initial target within 6 must be acquired and locked")));
        context.method_35951(50L, () -> {
            second[0] = (class_1642)context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
            second[0].method_5977(true);
            second[0].method_5684(true);
            second[0].method_5980(owner);
        });
        context.method_35951(120L, () -> {
            context.method_46226(firstId.equals(tinyMe.tmBrainLockedTargetId()), class_2561.method_43470("GT_T2: lock must not switch while locked target remains within drop radius"));
            if (second[0] != null) {
                context.method_64542(second[0]);
            }
            context.method_64542(first);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }
}
