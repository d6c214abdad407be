/*
 * Fabric game tests that script TinyMe companion scenarios. Most of them spawn a TinyMeEntity,
 * tame it through tameWithIronSword, and arrange the owner, equipment and hostiles by position.
 * They then assert on the brain's last command or state, mimic flag bits, perf counters, inventory
 * slots or the CompanionMenuHandler. Delayed callbacks keyed by tick offset make the checks, while
 * a per-tick callback records what happens between them in one-element arrays that both can reach.
 * Tests that switch the static debug hooks on TinyMeBrain or MimicStates switch them back in their
 * last callback.
 */
package talnetor.tinyme.gametest;
import talnetor.tinyme.core.EntityShell;
import talnetor.tinyme.core.MimicStates;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1548;
import net.minecraft.class_1576;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

/**
 * The class has no fields, so scenarios share nothing except the static switches and counters
 * reached through TinyMeBrain and MimicStates. A method's maxTicks is set above the latest
 * callback it schedules; for example, GT6 checks at tick 620 under a limit of 700.
 */
public final class TinyMeGameTests {

    /**
     * Runs without any delayed callback. tameWithIronSword performs the interaction directly, so
     * the success result, the tamed flag from method_6181 and the owner link are all checked in
     * the same call before the test finishes.
     */
    @GameTest(maxTicks = 80)
    public void GT1_spawnAndTame_ownerUuidNotNull(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT1: taming interaction must succeed"));
        context.method_46226(tinyMe.method_6181(), class_2561.method_43470("GT1: entity must be tamed"));
        // Checked on its own before the equality test on the next line. That line calls equals on
        // the stored UUID and would throw, rather than report, if the link were empty.
        context.method_46226(tinyMe.ownerLink().ownerUuid() != null, class_2561.method_43470("GT1: owner UUID must be non-null after tame"));
        // The stored UUID must match the taming player's method_5667 value, which ties ownership
        // to the player who performed the interaction.
        context.method_46226(tinyMe.ownerLink().ownerUuid().equals(owner.method_5667()), class_2561.method_43470("GT1: owner UUID must match taming player"));

        context.method_36036();
    }

    /**
     * Both players come from the same factory call, but only the first goes through the taming
     * helper, so the second has never interacted and acts as the non-owner. The interactions wait
     * until tick 20 so that the hand-clearing and repositioning at tick 10 happen first.
     */
    @GameTest(maxTicks = 120, setupTicks = 80)
    public void GT_GUI_owner_open_menu(class_4516 context) {
        class_3222 owner = context.method_51891();
        class_3222 nonOwner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI: setup tame failed"));

        context.method_35951(10L, () -> {
            // The taming helper leaves the iron sword in the owner's main hand. Emptying both main
            // hands makes the tick-20 interactions empty-handed, so their outcome rests on
            // ownership and not on a held item. The non-owner is placed 0.9 along X and 0.5 along
            // Z from TinyMe.
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            nonOwner.method_6122(class_1268.field_5808, class_1799.field_8037);
            nonOwner.method_5808(tinyMe.method_23317() + 0.9D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, nonOwner.method_36454(), nonOwner.method_36455());
        });

        context.method_35951(20L, () -> {
            // Keeping the previous handler reference lets the identity check below prove that a
            // refused interaction replaced nothing at all. That is stronger than only ruling out a
            // CompanionMenuHandler.
            class_1703 nonOwnerBefore = nonOwner.field_7512;
            class_1269 nonOwnerResult = tinyMe.method_5992(nonOwner, class_1268.field_5808);
            // The refusal must equal the specific class_1269.field_5814 value, so returning any
            // other non-success result from the entity fails this line.
            context.method_56606(class_1269.field_5814, nonOwnerResult, class_2561.method_43470("GT_GUI: non-owner interact must fail"));
            context.method_46226(!(nonOwner.field_7512 instanceof CompanionMenuHandler), class_2561.method_43470("GT_GUI: non-owner must not open CompanionMenuHandler"));
            context.method_46226(nonOwner.field_7512 == nonOwnerBefore, class_2561.method_43470("GT_GUI: non-owner screen handler must remain unchanged"));

            // The owner's interaction runs in the same callback right after the refused one, so
            // both see the same tame state and positions.
            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI: expected currentScreenHandler to be CompanionMenuHandler"));

            // Both players are passed, so each goes through method_7346 and method_64542 before
            // TinyMe itself is handed to method_64542.
            cleanupGuiEntities(context, tinyMe, owner, nonOwner);
            context.method_36036();
        });
    }

    /**
     * TinyMe spawns at X 8, and the taming helper moves the owner to 0.5 blocks along X and Z from
     * it. The distance is sampled once at tick 100, so the test proves the entity ends inside
     * [PREFERRED_MIN_DISTANCE, PREFERRED_MAX_DISTANCE], not that it never left that band.
     */
    @GameTest(maxTicks = 140)
    public void GT2_followBandWithinRangeAfterStabilization(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(8, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT2: setup tame failed"));

        context.method_35951(100L, () -> {
            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance >= TinyMeBrain.PREFERRED_MIN_DISTANCE, class_2561.method_43470("GT2: distance below lower follow bound: " + distance));
            context.method_46226(distance <= TinyMeBrain.PREFERRED_MAX_DISTANCE, class_2561.method_43470("GT2: distance above upper follow bound: " + distance));
            context.method_36036();
        });
    }

    /**
     * Places the owner 12 blocks along X, beyond the distance of 10 named in the messages. The
     * state is read 2 ticks later and the distance 10 ticks later, so the brain must choose RETURN
     * within 2 ticks and close the gap to HARD_LEASH_DISTANCE within 10.
     */
    @GameTest(maxTicks = 120)
    public void GT3_leashReturnWithinTenTicks(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT3: setup tame failed"));

        // The move happens in the test body before any tick runs, so both delayed checks count
        // from the same starting gap of 12.
        owner.method_5808(tinyMe.method_23317() + 12.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(2L, () -> context.method_56606(TinyMeBrain.State.RETURN, tinyMe.tmBrainState(), class_2561.method_43470("GT3: state must transition to RETURN when owner distance > 10")));

        context.method_35951(10L, () -> {
            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance <= TinyMeBrain.HARD_LEASH_DISTANCE, class_2561.method_43470("GT3: owner distance must return to <= 10 within 10 ticks, actual=" + distance));
            context.method_36036();
        });
    }

    /**
     * With the owner 30 blocks away, the test expects four things by tick 40: a TELEPORT command
     * seen on some tick, the state back at FOLLOW, the distance within HARD_LEASH_DISTANCE, and
     * TinyMe standing in a block that is not solid.
     */
    @GameTest(maxTicks = 180)
    public void GT4_teleportThenFollow_destinationNonSolid(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT4: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 30.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

        // Lambdas may only capture effectively final locals, so a one-element array acts as a
        // mutable cell: the per-tick callback sets it and the tick-40 callback reads it. Every
        // counter and flag in this file is held this way.
        boolean[] sawTeleportActuation = new boolean[]{false};
        // Runs on every tick, so a TELEPORT that is emitted and replaced well before tick 40 is
        // still recorded. A single read at tick 40 would miss it.
        context.method_36035(() -> {
            if (tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                sawTeleportActuation[0] = true;
            }
        });

        context.method_35951(40L, () -> {
            context.method_46226(sawTeleportActuation[0], class_2561.method_43470("GT4: expected TELEPORT actuation within 40 ticks"));
            context.method_56606(TinyMeBrain.State.FOLLOW, tinyMe.tmBrainState(), class_2561.method_43470("GT4: expected state FOLLOW after teleport resolution"));

            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance <= TinyMeBrain.HARD_LEASH_DISTANCE, class_2561.method_43470("GT4: distance must be <= 10 after teleport flow, actual=" + distance));

            // method_24515 gives the block position TinyMe occupies. The check passes when
            // method_26212 reports false for that block's state in the test world via
            // method_35943, which the message calls non-solid.
            class_2338 at = tinyMe.method_24515();
            boolean nonSolid = !context.method_35943().method_8320(at).method_26212(context.method_35943(), at);
            context.method_46226(nonSolid, class_2561.method_43470("GT4: teleport destination must be non-solid at " + at));

            context.method_36036();
        });
    }

    /**
     * The main hand is emptied after taming, so TinyMe holds no sword while a hostile spawns one
     * block along X. The distance guard proves the target is close, so a pass means ATTACK was
     * withheld while a target stood within 1.6.
     */
    @GameTest(maxTicks = 160)
    public void GT5_noSwordNoAttackActuation(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT5: setup tame failed"));

        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);

        // Spawned one block along X from TinyMe and handed the owner through method_5980, the same
        // call that prepares hostiles throughout this file.
        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5980(owner);

        double initialDistance = tinyMe.method_5739(zombie);
        // The setup is asserted rather than assumed: if spawn placement changes so that this 1.6
        // bound fails, the no-ATTACK result below would no longer show anything.
        context.method_46226(initialDistance <= 1.6D, class_2561.method_43470("GT5: setup requires reachable target in close range, actual=" + initialDistance));

        boolean[] sawAttack = new boolean[]{false};
        context.method_36035(() -> {
            if (tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.ATTACK) {
                sawAttack[0] = true;
            }
        });

        context.method_35951(40L, () -> {
            // method_49994 passes only when its first argument is false, so any tick in the
            // 40-tick window whose last command was ATTACK fails the test.
            context.method_49994(sawAttack[0], class_2561.method_43470("GT5: ATTACK actuation must never occur when sword is missing"));
            context.method_36036();
        });
    }

    /**
     * Stress scenario: 20 tamed entities run around one owner and one hostile probe, then every
     * entity's self-reported perf counters are checked against fixed bounds. Only the scan, radius
     * and path-recalc figures are asserted; tick timing is printed and at most warns.
     */
    @GameTest(maxTicks = 700)
    public void GT6_perfInvariants_n20_600Ticks(class_4516 context) {
        class_3222 owner = context.method_51891();
        final int entityCount = 20;
        TinyMeEntity[] tinyMes = new TinyMeEntity[entityCount];

        for (int i = 0; i < entityCount; i++) {
            // Lays the 20 entities out on a 5-by-4 grid two blocks apart. Index 13 gives x = 1 +
            // (13 % 5) * 2 = 7 and z = 1 + (13 / 5) * 2 = 5, so x takes 1, 3, 5, 7, 9 and z takes
            // 1, 3, 5, 7.
            int x = 1 + ((i % 5) * 2);
            int z = 1 + ((i / 5) * 2);
            TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(x, 2, z));

            // Taming each entity moves the owner next to it, so after the loop the owner sits
            // beside the last one until it is placed at the fixed position below.
            class_1269 tameResult = tameWithIronSword(owner, tinyMe);
            context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT6: setup tame failed at index=" + i));
            tinyMes[i] = tinyMe;
        }

        // (5.5, 2.0, 4.5) lies inside the X 1..9 by Z 1..7 spread of the grid, roughly central, so
        // the owner is within about six blocks of every entity in XZ.
        owner.method_5808(5.5D, 2.0D, 4.5D, owner.method_36454(), owner.method_36455());

        // A single hostile placed at (6, 2, 4), right beside the owner, gives all 20 entities the
        // same target near the middle of the grid, so the scan counters below are exercised.
        class_1642 probeHostile = context.method_35964(class_1299.field_6051, new class_2338(6, 2, 4));
        probeHostile.method_5977(true);
        probeHostile.method_5684(true);
        probeHostile.method_5980(owner);

        // All checks run once at tick 620, under the 700-tick limit.
        context.method_35951(620L, () -> {
            long avgNanosSum = 0L;
            long maxNanos = 0L;
            // Starts at Integer.MAX_VALUE so the first entity replaces it. With 20 entities it
            // ends as the smallest sample count, which is only printed.
            int minSamples = Integer.MAX_VALUE;

            int maxScanCount = 0;
            double maxScanRadius = 0.0D;
            int maxPathRecalcNoInterrupt = 0;

            for (int index = 0; index < tinyMes.length; index++) {
                TinyMeEntity entity = tinyMes[index];
                context.method_46226(entity != null && entity.method_5805(), class_2561.method_43470("GT6: entity missing or dead at index=" + index));
                // Each entity counts its own scan invariant violations. Any non-zero count fails,
                // even when the observed maxima below are within their bounds.
                context.method_46226(entity.tmPerfScanViolationCount() == 0,
                    class_2561.method_43470("GT6: scan invariant violations recorded for entity=" + index + ", violations=" + entity.tmPerfScanViolationCount()));
                // Per-entity ceilings, each taken from the entity's own maximum counters: at most
                // 16 scans, a radius of at most 12.0, and at most one path recalculation without a
                // hard interrupt.
                context.method_46226(entity.tmPerfMaxScanCountObserved() <= 16,
                    class_2561.method_43470("GT6: scansCount invariant failed for entity=" + index + ", maxObserved=" + entity.tmPerfMaxScanCountObserved()));
                context.method_46226(entity.tmPerfMaxScanRadiusObserved() <= 12.0D,
                    class_2561.method_43470("GT6: scanRadius invariant failed for entity=" + index + ", maxObserved=" + entity.tmPerfMaxScanRadiusObserved()));
                context.method_46226(entity.tmPerfMaxPathRecalcNoInterruptObserved() <= 1,
                    class_2561.method_43470("GT6: pathRecalc invariant failed for entity=" + index + ", maxObservedNoInterrupt=" + entity.tmPerfMaxPathRecalcNoInterruptObserved()));

                // Sums each entity's average tick cost and keeps the worst single tick, the lowest
                // sample count and the largest scan figures, so the log line and the aggregate
                // asserts describe all 20 at once.
                avgNanosSum += entity.tmPerfAvgTickNanos();
                maxNanos = Math.max(maxNanos, entity.tmPerfMaxTickNanos());
                minSamples = Math.min(minSamples, entity.tmPerfTickSampleCount());
                maxScanCount = Math.max(maxScanCount, entity.tmPerfMaxScanCountObserved());
                maxScanRadius = Math.max(maxScanRadius, entity.tmPerfMaxScanRadiusObserved());
                maxPathRecalcNoInterrupt = Math.max(maxPathRecalcNoInterrupt, entity.tmPerfMaxPathRecalcNoInterruptObserved());
            }

            // Integer division by 20: a summed average of 9,999,999 ns gives 499,999 ns per
            // entity. The millisecond values derived from it feed the log line only.
            long avgPerEntityNanos = avgNanosSum / entityCount;
            double avgMillis = avgPerEntityNanos / 1_000_000.0D;
            double maxMillis = maxNanos / 1_000_000.0D;

            // One stdout line per run records the measured figures before the aggregate checks, so
            // the numbers are printed even when those checks fail.
            System.out.println("[GT6] avgTickNanosPerEntity=" + avgPerEntityNanos
                + " maxTickNanos=" + maxNanos
                + " maxScanCount=" + maxScanCount
                + " maxScanRadius=" + maxScanRadius
                + " maxPathRecalcNoInterrupt=" + maxPathRecalcNoInterrupt
                + " minSamples=" + minSamples
                + " avgMs=" + avgMillis
                + " maxMs=" + maxMillis);

            // These repeat the per-entity bounds on the aggregated maxima, so a failure reports
            // the worst value across all 20 entities.
            context.method_46226(maxScanCount <= 16,
                class_2561.method_43470("GT6: max scansCount observed exceeded bound, observed=" + maxScanCount));
            context.method_46226(maxScanRadius <= 12.0D,
                class_2561.method_43470("GT6: max scanRadius observed exceeded bound, observed=" + maxScanRadius));
            context.method_46226(maxPathRecalcNoInterrupt <= 1,
                class_2561.method_43470("GT6: max pathRecalc without hard interrupt exceeded bound, observed=" + maxPathRecalcNoInterrupt));

            // Above 1,000,000 ns (1 ms) average per entity, the test only prints a warning and
            // still reaches its finishing call.
            if (avgPerEntityNanos > 1_000_000L) {
                System.out.println("[GT6] soft warning: avg tick cost above 1ms (environment variance allowed)");
            }
            context.method_36036();
        });
    }

    /**
     * Exercises scanning under load. 25 hostiles surround the owner and TinyMe, more than the
     * 16-scan ceiling. After 200 ticks the entity must have scanned at least once, reached exactly
     * the 12.0 radius, and kept its scan count at or under 16.
     */
    @GameTest(maxTicks = 260)
    public void GT7_scanBounds_forceExecution(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT7: setup tame failed"));

        // The owner and TinyMe are placed 2 blocks apart along X at Z 5.5, inside the hostile grid
        // built below.
        owner.method_5808(5.5D, 2.0D, 5.5D, owner.method_36454(), owner.method_36455());
        tinyMe.method_5808(7.5D, 2.0D, 5.5D, tinyMe.method_36454(), tinyMe.method_36455());

        for (int i = 0; i < 25; i++) {
            // Maps i = 0..24 onto a 5-by-5 grid with 2-block spacing. For i = 17, gx = 2 and gz =
            // 3, so x = 5 and z = 7; x and z each take 1, 3, 5, 7 and 9.
            int gx = i % 5;
            int gz = i / 5;
            int x = 1 + (gx * 2);
            int z = 1 + (gz * 2);
            class_1642 hostile = context.method_35964(class_1299.field_6051, new class_2338(x, 2, z));
            hostile.method_5977(true);
            hostile.method_5684(true);
            hostile.method_5980(owner);
        }

        context.method_35951(200L, () -> {
            int scanExecutedCount = tinyMe.tmPerfScanExecutedCount();
            int maxScanCount = tinyMe.tmPerfMaxScanCountObserved();
            double maxScanRadius = tinyMe.tmPerfMaxScanRadiusObserved();

            context.method_46226(scanExecutedCount >= 1,
                class_2561.method_43470("GT7: expected scan execution count >= 1, actual=" + scanExecutedCount));
            // Exact equality, not an upper bound: the radius must actually reach 12.0 at least
            // once. A change that shrinks the scan radius fails here even though it would satisfy
            // the ceiling checked in GT6.
            context.method_46226(maxScanRadius == 12.0D,
                class_2561.method_43470("GT7: expected maxScanRadius == 12.0, actual=" + maxScanRadius));
            context.method_46226(maxScanCount <= 16,
                class_2561.method_43470("GT7: expected maxScanCount <= 16, actual=" + maxScanCount));
            context.method_36036();
        });
    }

    /**
     * Three phases on one entity. While sitting, it must stay put and issue no ATTACK or BLOCK
     * with a hostile beside it. After the switch to follow at tick 200, ATTACK or BLOCK must
     * appear. From tick 280, with the hostile removed and the owner 8 blocks away, it must have
     * left its sitting spot by tick 320.
     */
    @GameTest(maxTicks = 360)
    public void GT8_sitFollow_behaviorGate(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT8: setup tame failed"));

        // CompanionMenuHandler.setSitFollow is called directly with true; the switch back at tick
        // 200 goes through the same method with false.
        class_1269 sitResult = CompanionMenuHandler.setSitFollow(tinyMe, owner, true);
        context.method_46226(sitResult.method_23665(), class_2561.method_43470("GT8-A: owner sit toggle must succeed"));

        owner.method_5808(tinyMe.method_23317() + 4.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

        // The hostile starts one block along X from TinyMe, so the sitting phase is tested with a
        // hostile beside it.
        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        double[] sitBaselinePos = new double[]{0.0D, 0.0D, 0.0D};
        boolean[] sitBaselineCaptured = new boolean[]{false};
        boolean[] followPhase = new boolean[]{false};
        boolean[] sawAttackOrBlockWhileSit = new boolean[]{false};
        boolean[] sawAttackOrBlockAfterFollow = new boolean[]{false};

        // Files each ATTACK or BLOCK tick under the phase current at that moment. followPhase
        // flips only inside the tick-200 callback, so everything observed before that counts
        // against sitting.
        context.method_36035(() -> {
            TinyMeBrain.CommandType commandType = tinyMe.tmBrainLastCommand().commandType();
            boolean attackOrBlock = commandType == TinyMeBrain.CommandType.ATTACK || commandType == TinyMeBrain.CommandType.BLOCK;
            if (!attackOrBlock) {
                return;
            }
            if (followPhase[0]) {
                sawAttackOrBlockAfterFollow[0] = true;
            } else {
                sawAttackOrBlockWhileSit[0] = true;
            }
        });

        // The baseline is taken at tick 40, not at spawn, so any settling right after the sit
        // toggle is excluded from the no-movement check.
        context.method_35951(40L, () -> {
            sitBaselinePos[0] = tinyMe.method_23317();
            sitBaselinePos[1] = tinyMe.method_23318();
            sitBaselinePos[2] = tinyMe.method_23321();
            sitBaselineCaptured[0] = true;
        });

        context.method_35951(200L, () -> {
            context.method_46226(sitBaselineCaptured[0], class_2561.method_43470("GT8-A: baseline position capture failed"));

            double dx = tinyMe.method_23317() - sitBaselinePos[0];
            double dy = tinyMe.method_23318() - sitBaselinePos[1];
            double dz = tinyMe.method_23321() - sitBaselinePos[2];
            // Squared displacement from the baseline. The 0.01 limit below means at most 0.1
            // blocks of drift between ticks 40 and 200.
            double movedSq = dx * dx + dy * dy + dz * dz;

            context.method_46226(movedSq <= 0.01D, class_2561.method_43470("GT8-A: sitting lock moved unexpectedly, movedSq=" + movedSq));
            context.method_49994(sawAttackOrBlockWhileSit[0], class_2561.method_43470("GT8-A: ATTACK/BLOCK must not occur while sitting"));

            // Switching to follow, raising followPhase and moving the hostile to 0.6 blocks along
            // X all happen in one callback, so the follow phase starts with a hostile directly
            // beside TinyMe.
            class_1269 followResult = CompanionMenuHandler.setSitFollow(tinyMe, owner, false);
            context.method_46226(followResult.method_23665(), class_2561.method_43470("GT8-B: follow toggle must succeed"));
            followPhase[0] = true;

            zombie.method_5808(tinyMe.method_23317() + 0.6D, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());
            zombie.method_5980(owner);
        });

        context.method_35951(280L, () -> {
            context.method_46226(sawAttackOrBlockAfterFollow[0], class_2561.method_43470("GT8-B: ATTACK or BLOCK must resume after follow toggle"));

            // The hostile is removed, using the call the M4 comments label removal, and the owner
            // is moved 8 blocks along X. The last phase therefore measures movement with no
            // hostile present.
            zombie.method_31472();
            owner.method_5808(tinyMe.method_23317() + 8.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        });

        context.method_35951(320L, () -> {
            double dx = tinyMe.method_23317() - sitBaselinePos[0];
            double dy = tinyMe.method_23318() - sitBaselinePos[1];
            double dz = tinyMe.method_23321() - sitBaselinePos[2];
            double movedSq = dx * dx + dy * dy + dz * dz;

            // 0.25 squared means at least 0.5 blocks from where TinyMe sat, showing movement
            // resumed after the follow toggle.
            context.method_46226(movedSq >= 0.25D, class_2561.method_43470("GT8-B: movement must resume after follow toggle, movedSq=" + movedSq));
            context.method_36036();
        });
    }

    /**
     * Drives eating directly instead of through the brain. An EAT command is applied through a
     * separate EntityShell.TinyMeCombat at ticks 20, 40 and 60, and the stored food must fall 3,
     * 2, 1, 0, one item per application.
     */
    @GameTest(maxTicks = 120)
    public void GT9_food_slot_decrements_on_eat(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT9: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        // The main hand is emptied before the food is stored and again before each application, so
        // every eat starts from the same empty-handed state.
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        // Places a stack of 3 directly into FOOD_SLOT of the equipment inventory. The counts below
        // read it back through inventory().getFoodStack(), so the test relies on both referring to
        // the same slot.
        tinyMe.inventory().equipmentInventory().method_5447(TinyMeEntity.FOOD_SLOT, new class_1799(class_1802.field_8176, 3));
        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        // The command carries FOLLOW_BAND, no target, and 5 as its last argument. It is built once
        // and reused, so all three applications get identical input.
        TinyMeBrain.BrainCommand eat = new TinyMeBrain.BrainCommand(TinyMeBrain.CommandType.EAT, TinyMeBrain.MoveMode.FOLLOW_BAND, null, 5);
        context.method_35951(20L, () -> {
            tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
            combat.applyCombat(tinyMe, owner, eat);
            // An empty stack counts as 0 before its count is read; this guard is repeated wherever
            // the file reads stored food.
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

    /**
     * Checks that the live runtime reaches the snapshot-based decision path. The static counter is
     * reset and enabled before spawning, so only decisions made during this test's 50 ticks are
     * counted.
     */
    @GameTest(maxTicks = 120)
    public void GT10_runtime_uses_snapshot_decide_path(class_4516 context) {
        TinyMeBrain.resetSnapshotDecideCount();
        TinyMeBrain.setDebugSnapshotCounterEnabled(true);
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT10: setup tame failed"));
        context.method_35951(50L, () -> {
            int count = TinyMeBrain.snapshotDecideCount();
            // The shared static switch and counter are restored before the assertion, so a failure
            // here still leaves them off and zeroed for later tests.
            TinyMeBrain.setDebugSnapshotCounterEnabled(false);
            TinyMeBrain.resetSnapshotDecideCount();
            context.method_46226(count >= 1, class_2561.method_43470("GT10: expected snapshot decide count >= 1, actual=" + count));
            context.method_36036();
        });
    }

    /**
     * Two entities differ only in the third PersonalityState argument (5 versus 95, named low and
     * high playfulness) and in the last argument. They are placed at equal distance from the
     * owner. After 80 ticks, the one with 95 must report a longer intentLatchTicks on its last
     * command.
     */
    @GameTest(maxTicks = 140)
    public void GT11_personality_deterministic_decision_effect(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity lowPlayfulness = context.method_35964(TinyMeEntity.TINYME, new class_2338(2, 2, 2));
        TinyMeEntity highPlayfulness = context.method_35964(TinyMeEntity.TINYME, new class_2338(8, 2, 8));
        class_1269 tameLow = tameWithIronSword(owner, lowPlayfulness);
        context.method_46226(tameLow.method_23665(), class_2561.method_43470("GT11: low-playfulness setup tame failed"));
        class_1269 tameHigh = tameWithIronSword(owner, highPlayfulness);
        context.method_46226(tameHigh.method_23665(), class_2561.method_43470("GT11: high-playfulness setup tame failed"));
        // The owner stands at (5.5, 2, 5.5), with one entity 3 blocks along X and the other 3
        // blocks along Z, so both face the same owner distance.
        owner.method_5808(5.5, 2.0, 5.5, owner.method_36454(), owner.method_36455());
        lowPlayfulness.method_5808(8.5, 2.0, 5.5, lowPlayfulness.method_36454(), lowPlayfulness.method_36455());
        highPlayfulness.method_5808(5.5, 2.0, 8.5, highPlayfulness.method_36454(), highPlayfulness.method_36455());
        lowPlayfulness.tmSetPersonalityState(new TinyMeEntity.PersonalityState(50, 50, 5, 0, 101L));
        highPlayfulness.tmSetPersonalityState(new TinyMeEntity.PersonalityState(50, 50, 95, 0, 202L));
        context.method_35951(80L, () -> {
            TinyMeBrain.BrainCommand lowCommand = lowPlayfulness.tmBrainLastCommand();
            TinyMeBrain.BrainCommand highCommand = highPlayfulness.tmBrainLastCommand();
            // Strictly greater, so equal latch values fail: playfulness must change the latch, and
            // in this direction.
            context.method_46226(highCommand.intentLatchTicks() > lowCommand.intentLatchTicks(), class_2561.method_43470("GT11: high playfulness must yield higher latch deterministically, low=" + lowCommand.intentLatchTicks() + ", high=" + highCommand.intentLatchTicks()));
            context.method_36036();
        });
    }

    /**
     * Lets the brain decide eating on its own: HP is set to 2.0, the main hand emptied, and 2 food
     * stored. By tick 80, at least one EAT and a drop to 1 are required. HP is lowered again at
     * tick 90, and by tick 180 a second EAT must have emptied the food without any ATTACK or
     * BLOCK.
     */
    @GameTest(maxTicks = 220)
    public void GT12_support_eat_emits_and_consumes(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT12: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.tmSetSitCommanded(false);
        tinyMe.method_6033(2.0f);
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 2));
        // Counts ticks whose last command is EAT, not separate emissions, so one EAT that persists
        // for two ticks already reaches 2.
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
            // Records the food count reaching 1 only on a tick where at least one EAT had already
            // been seen, tying the drop to an eat.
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
        // Restores the low-HP and empty-hand conditions, so the second eat starts from the same
        // situation as the first.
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

    /**
     * Watches the crouch-sync bit in the mimic flags. The owner sneaks from tick 20, and the bit
     * must have been seen and still be set at tick 80. Sixty ticks after sneaking stops, it must
     * be clear.
     */
    @GameTest(maxTicks = 160)
    public void GT16_mimic_bitmask_updates(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT16: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(20L, () -> owner.method_5660(true));
        boolean[] sawCrouchBitSet = new boolean[]{false};
        // Records the bit on any tick, so a set state that flickers still counts; the tick-80 read
        // separately requires it to be set at that moment.
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            if ((mimic & MimicStates.BIT_CROUCH_SYNC) != 0) {
                sawCrouchBitSet[0] = true;
            }
        });
        context.method_35951(80L, () -> {
            int mimic = tinyMe.tmGetMimicFlags();
            context.method_46226(sawCrouchBitSet[0], class_2561.method_43470("GT16: expected crouch-sync bit to be observed set"));
            context.method_46226((mimic & MimicStates.BIT_CROUCH_SYNC) != 0, class_2561.method_43470("GT16: expected crouch-sync bit set while owner sneaks, flags=" + mimic));
            // Releasing sneak at the end of the tick-80 check starts the 60-tick window the
            // tick-140 check allows for the bit to clear.
            owner.method_5660(false);
        });
        context.method_35951(140L, () -> {
            int mimic = tinyMe.tmGetMimicFlags();
            context.method_46226((mimic & MimicStates.BIT_CROUCH_SYNC) == 0, class_2561.method_43470("GT16: expected crouch-sync bit cleared after owner stops sneaking, flags=" + mimic));
            context.method_36036();
        });
    }

    /**
     * The same sneak cycle as GT16, read through the boolean tmMimicCrouchSync accessor: sneaking
     * lasts from tick 20 to 80, and each state is checked 50 ticks after it begins.
     */
    @GameTest(maxTicks = 150)
    public void GT13_crouch_sync(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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

    /**
     * Fixed personality (80, 10, 90, 0, 303L) and the owner 2.8 blocks away with no hostile. The
     * idle-bonding flag must be seen on at least one tick within 150.
     */
    @GameTest(maxTicks = 180)
    public void GT14_idle_bonding(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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

    /**
     * Three hostiles appear together at tick 20 after 20 calm ticks, and the panic flag must be
     * seen on some tick before tick 100.
     */
    @GameTest(maxTicks = 160)
    public void GT15_panic_reaction(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT15: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 3.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(20L, () -> {
            for (int i = 0; i < 3; ++i) {
                // i = 0, 1, 2 gives (2,2,1), (3,2,2) and (4,2,3): a diagonal line starting one
                // block along X from TinyMe.
                class_1642 hostile = context.method_35964(class_1299.field_6051, new class_2338(2 + i, 2, 1 + i));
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

    /**
     * Sets up both sides of eating together. TinyMe holds 1 stored food at 2.0 HP, and the owner
     * holds field_8463 in its main hand, using it at tick 20 through method_6019. By tick 140,
     * BIT_EAT_SYNC must have been seen and held on at least two consecutive ticks.
     */
    @GameTest(maxTicks = 220)
    public void GT_M1_eat_together_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M1: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 1));
        tinyMe.method_6033(2.0f);
        owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463, 1));
        boolean[] sawEatBit = new boolean[]{false};
        // bitRun counts consecutive set ticks and resets to 0 on a clear tick, while maxBitRun
        // keeps the peak. Set, set, clear gives runs 1, 2, 0 and a peak of 2, which passes; a bit
        // that only flickers for single ticks peaks at 1 and fails.
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & MimicStates.BIT_EAT_SYNC) != 0;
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

    /**
     * Mirrors the owner's shield use. TinyMe gets field_8255 (the shield in the GUI tests) in
     * field_6171, and the owner holds the same item in field_5810 and uses it from tick 20. By
     * tick 160, BIT_SHIELD_MIRROR must have been seen and held for two consecutive ticks.
     */
    @GameTest(maxTicks = 240)
    public void GT_M2_shield_mirror_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        owner.method_6122(class_1268.field_5810, new class_1799(class_1802.field_8255));
        class_1642 hostile = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
        hostile.method_5977(true);
        hostile.method_5684(true);
        hostile.method_5980(owner);
        boolean[] sawShieldBit = new boolean[]{false};
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & MimicStates.BIT_SHIELD_MIRROR) != 0;
            if (bitSet) {
                sawShieldBit[0] = true;
                bitRun[0] = bitRun[0] + 1;
                if (bitRun[0] > maxBitRun[0]) {
                    maxBitRun[0] = bitRun[0];
                }
            } else {
                bitRun[0] = 0;
            }
            // After the flag is sampled, the hostile is pulled back to 1.2 blocks along X from
            // TinyMe every tick, so the threat stays at a fixed close distance for the whole
            // window.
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

    /**
     * Like M1 but for BIT_CROUCH_SYNC. The owner starts sneaking at tick 20, and by tick 120 the
     * bit must have been held for two consecutive ticks.
     */
    @GameTest(maxTicks = 180)
    public void GT_M3_crouch_sync_sets_bit(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_M3: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.6, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        boolean[] sawCrouchBit = new boolean[]{false};
        int[] bitRun = new int[]{0};
        int[] maxBitRun = new int[]{0};
        context.method_36035(() -> {
            int mimic = tinyMe.tmGetMimicFlags();
            boolean bitSet = (mimic & MimicStates.BIT_CROUCH_SYNC) != 0;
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

    // ─────────────────────────────────────────────────────────────────────────
    //  M4 — Panic: cooldown — BIT_PANIC doesn't re-trigger within cooldown
    // ─────────────────────────────────────────────────────────────────────────
    @GameTest(maxTicks = 260)
    public void GT_M4_panic_sets_bit_on_enemy_jump(class_4516 ctx) {
        // Three identical bursts of two hostiles (spawned at ticks 20, 40 and 110, each removed 10
        // ticks later) probe the panic cooldown. At most one BIT_PANIC rise may fall in the first
        // 90 observed ticks, which cover the bursts at 20 and 40. At least two rises are required
        // overall, so the burst at 110 has to trigger again.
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
            boolean set = (flags & MimicStates.BIT_PANIC) != 0;
            if (set) panicSeen[0] = true;
            // A rise is a set tick that follows an unset one, so a bit that stays set across many
            // ticks counts once; lastSet is updated after this check on every tick.
            if (set && !lastSet[0]) {
                panicRisesTotal[0]++;
                // tick relative to immediate (tickCount[0] is already 1 when first called)
                if (tickCount[0] <= 90) panicRisesBefore90[0]++;
            }
            lastSet[0] = set;
        });

        // t+20: spawn 2 zombies
        ctx.method_35951(20, () -> {
            // Both hostiles are kept in the holder arrays so the removal callback 10 ticks later
            // can reach them. X 3 and 4 are two and three blocks along X from TinyMe.
            h1[0] = ctx.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
            h1[0].method_5977(true); h2[0].method_5977(true);
            h1[0].method_5684(true); h2[0].method_5684(true);
            h1[0].method_5980(owner); h2[0].method_5980(owner);
        });
        // t+30: remove both
        ctx.method_35951(30, () -> {
            // The null checks skip holders already emptied, and nulling the holders lets the next
            // burst reuse them.
            if (h1[0] != null) { h1[0].method_31472(); h1[0] = null; }
            if (h2[0] != null) { h2[0].method_31472(); h2[0] = null; }
        });
        // t+40: respawn 2 more → should NOT trigger during cooldown
        ctx.method_35951(40, () -> {
            // This burst comes 20 ticks after the first, inside the 90-tick window, so a second
            // rise from it fails the risesBefore90 check.
            h1[0] = ctx.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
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
            // Arriving at 110, past the 90-tick window, a rise here counts only toward
            // panicRisesTotal, which must reach 2.
            h1[0] = ctx.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
            h2[0] = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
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
        // With food stored and the owner at half health, BIT_SHARE_FOOD must be seen by tick 160
        // while the stored food count stays exactly as it was. The gesture must therefore appear
        // without any food leaving the stack.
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
        // Read before any tick runs, so it is the 3 just stored; foodAfter is compared against it
        // exactly.
        int foodBefore = tm.inventory().getFoodStack().method_7947();

        // Set owner to 50% health
        owner.method_6033(Math.max(1f, owner.method_6063() * 0.5f));

        boolean[] shareFoodFired = {false};
        ctx.method_36035(() -> {
            int flags = tm.tmGetMimicFlags();
            if ((flags & MimicStates.BIT_SHARE_FOOD) != 0) shareFoodFired[0] = true;
        });

        ctx.method_35951(160, () -> {
            ctx.method_46226(shareFoodFired[0],
                    class_2561.method_43470("GT_S1: expected BIT_SHARE_FOOD to be observed set"));
            // Food should NOT be consumed by the gesture
            int foodAfter = tm.inventory().getFoodStack().method_7947();
            // Exact equality against the earlier count, so any consumption or transfer during the
            // 160 ticks fails this check.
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
        // TinyMe gets field_8371 (the iron sword of the taming helper) in its main hand. A hostile
        // at 1.0 HP is kept 1.1 blocks along X from it. After the hostile dies, the victory nod
        // must show on some tick by 220, either as BIT_VICTORY_NOD or as a positive tmNodTicks.
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT_S2: setup tame failed"));

        tm.tmSetSitCommanded(false);
        tm.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        owner.method_5808(tm.method_23317() + 2.4, tm.method_23318(), tm.method_23321(),
                owner.method_36454(), owner.method_36455());

        // Spawn a weak zombie that TinyMe will kill quickly
        class_1642 zombie = ctx.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_6033(1.0f); // 1 hp
        zombie.method_5977(true);
        zombie.method_5980(owner);

        boolean[] enemyDied = {false};
        boolean[] victorySeen = {false};

        ctx.method_36035(() -> {
            // Once the hostile is no longer alive, enemyDied latches true and the nod is looked
            // for on every later tick. While the hostile is alive, it is dragged back to 1.1
            // blocks each tick.
            if (!zombie.method_5805()) {
                enemyDied[0] = true;
            } else {
                // Keep zombie close enough for attack to register
                zombie.method_5808(tm.method_23317() + 1.1, tm.method_23318(), tm.method_23321(),
                        zombie.method_36454(), zombie.method_36455());
            }
            if (enemyDied[0]) {
                int flags = tm.tmGetMimicFlags();
                // Either signal counts, so the check holds whether the nod shows in the flag bits
                // or only in the nod timer.
                if (((flags & MimicStates.BIT_VICTORY_NOD) != 0) || tm.tmNodTicks() > 0) {
                    victorySeen[0] = true;
                }
            }
        });

        ctx.method_35951(220, () -> {
            ctx.method_46226(enemyDied[0],
                    class_2561.method_43470("GT_S2: expected hostile to die"));
            ctx.method_46226(victorySeen[0],
                    class_2561.method_43470("GT_S2: expected BIT_VICTORY_NOD or nodTicks after kill"));
            if (zombie.method_5805()) {
                ctx.method_64542(zombie);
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
        // Fixed personality (80, 10, 90, 0, 808L), follow mode, and the owner 2.8 blocks away.
        // BIT_IDLE_BOND must appear in the flags on some tick by 180.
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
            if ((flags & MimicStates.BIT_IDLE_BOND) != 0) idleBondSeen[0] = true;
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
        // Walks TinyMe through every CommandType in one timeline, recording each type seen on any
        // tick. It requires HOLD by 25, MOVE after the owner jumps 8 blocks, ATTACK with a sword
        // and a reachable hostile, BLOCK with a shield only, EAT at low HP with food and no
        // hostile, and TELEPORT after a 30-block jump with the cooldown cleared.
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT17: setup tame failed"));
        owner.method_5808(tm.method_23317() + 2.5, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());

        // Indexed by ordinal and sized from values(), so the final loop fails if a CommandType is
        // added without a phase here that produces it.
        boolean[] seenCommand = new boolean[TinyMeBrain.CommandType.values().length];
        final class_1642[] hostileHolder = new class_1642[]{null};
        ctx.method_36035(() -> {
            TinyMeBrain.CommandType type = tm.tmBrainLastCommand().commandType();
            // A null command type is skipped so it never indexes the array.
            if (type != null) seenCommand[type.ordinal()] = true;
        });

        ctx.method_35951(25, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.HOLD.ordinal()],
                class_2561.method_43470("GT17: HOLD was not observed in baseline idle follow window")));
        // Moves the owner 8 blocks along X at tick 30; MOVE must appear by tick 55.
        ctx.method_35951(30, () -> owner.method_5808(tm.method_23317() + 8.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(55, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.MOVE.ordinal()],
                class_2561.method_43470("GT17: MOVE was not observed in follow correction window")));

        ctx.method_35951(60, () -> {
            owner.method_5808(tm.method_23317() + 2.5, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
            // Restores full HP by passing method_6063 to method_6033 before the combat phases; HP
            // is lowered only later, at tick 150, for the EAT phase.
            tm.method_6033(tm.method_6063());
            // Spawned in the block at TinyMe's floored X and Z, then moved 0.6 blocks along X from
            // it, so the hostile starts right next to TinyMe.
            class_1642 hostile = ctx.method_35964(class_1299.field_6051,
                    new class_2338((int) Math.floor(tm.method_23317()), 2, (int) Math.floor(tm.method_23321())));
            hostile.method_5808(tm.method_23317() + 0.6, tm.method_23318(), tm.method_23321(), hostile.method_36454(), hostile.method_36455());
            hostile.method_5977(true);
            hostile.method_5684(true);
            hostile.method_5980(owner);
            hostileHolder[0] = hostile;
            tm.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
            // Seeds the reachability cache with the hostile's UUID, a value read from the test
            // world through method_8510, and true, so the ATTACK phase starts with the hostile
            // marked reachable.
            tm.tmSetReachabilityCache(hostile.method_5667(), ctx.method_35943().method_8510(), true);
        });
        ctx.method_35951(105, () -> ctx.method_46226(seenCommand[TinyMeBrain.CommandType.ATTACK.ordinal()],
                class_2561.method_43470("GT17: ATTACK was not observed with sword + reachable hostile")));

        ctx.method_35951(110, () -> {
            // Taking the sword away and giving TinyMe field_8255 in field_6171 switches to the
            // shield-only case, which must yield BLOCK by tick 145.
            tm.method_5673(class_1304.field_6173, class_1799.field_8037);
            tm.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        });
        ctx.method_35951(120, () -> {
            // At tick 120 the hostile, if still alive, is put back 0.6 blocks from TinyMe so the
            // BLOCK phase has a close threat.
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
            // Removing the hostile, storing 1 food and dropping HP to 2.0 set up the EAT phase,
            // which must show EAT by tick 205.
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
            // The teleport cooldown is cleared before the 30-block move, so a running cooldown
            // cannot delay the TELEPORT this phase waits for.
            tm.tmSetBrainTeleportCooldownUntil(0L);
            owner.method_5808(tm.method_23317() + 30.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
        });
        ctx.method_35951(260, () -> {
            ctx.method_46226(seenCommand[TinyMeBrain.CommandType.TELEPORT.ordinal()],
                    class_2561.method_43470("GT17: TELEPORT was not observed under failsafe distance"));

            // Rechecks every type, including any not named above, against the record of all ticks.
            for (TinyMeBrain.CommandType type : TinyMeBrain.CommandType.values()) {
                ctx.method_46226(seenCommand[type.ordinal()],
                        class_2561.method_43470("GT17: missing observed intent: " + type));
            }
            ctx.method_36036();
        });
    }

    @GameTest(maxTicks = 360)
    public void GT18_mimic_bit_liveness(class_4516 ctx) {
        // Liveness of five mimic bits in one run: each bit must be seen set on some tick and later
        // seen clear. The timeline forces BIT_EAT_SYNC through the debug hook while the owner uses
        // an item. It then cycles sneaking, moves the owner near and far, and spawns three
        // hostiles, with the victory-nod debug gate enabled throughout.
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tm = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tm);
        ctx.method_46226(tame.method_23665(), class_2561.method_43470("GT18: setup tame failed"));

        tm.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 606L));
        owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
        tm.tmSetSitCommanded(false);
        tm.inventory().setFoodStack(new class_1799(class_1802.field_8176, 2));
        // Both static debug hooks are set here and reset in the tick-340 callback, because every
        // test shares them.
        MimicStates.setDebugVictoryNodBitEnabled(true);
        MimicStates.setDebugForcedMimicBits(0);

        int[] bits = new int[]{MimicStates.BIT_EAT_SYNC, MimicStates.BIT_CROUCH_SYNC, MimicStates.BIT_IDLE_BOND, MimicStates.BIT_PANIC, MimicStates.BIT_VICTORY_NOD};
        boolean[] sawSet = new boolean[bits.length];
        // A bit counts as cleared only after it was first seen set, so a bit that never sets fails
        // both checks.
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
            // Between ticks 20 and 60, the debug hook forces BIT_EAT_SYNC on whatever the owner's
            // item use does. Dropping the force at 60 lets the bit clear.
            MimicStates.setDebugForcedMimicBits(MimicStates.BIT_EAT_SYNC);
            owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463, 1));
            owner.method_6019(class_1268.field_5808);
        });
        ctx.method_35951(60, () -> {
            MimicStates.setDebugForcedMimicBits(0);
            // At tick 60, method_6021 is called and the main hand emptied, ending the owner's item
            // use along with the forced bit.
            owner.method_6021();
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        });
        // Thirty ticks of sneaking give BIT_CROUCH_SYNC its set-then-clear cycle.
        ctx.method_35951(90, () -> owner.method_5660(true));
        ctx.method_35951(120, () -> owner.method_5660(false));
        // The owner is moved to 2.8 blocks at tick 150 and to 8 blocks at tick 200, giving a calm
        // nearby window and then a change of distance before the hostiles arrive.
        ctx.method_35951(150, () -> owner.method_5808(tm.method_23317() + 2.8, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(200, () -> owner.method_5808(tm.method_23317() + 8.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455()));
        ctx.method_35951(235, () -> {
            // The owner returns to 3 blocks and three hostiles appear together, repeating the
            // panic setup from GT15; they are removed 40 ticks later, at tick 275.
            owner.method_5808(tm.method_23317() + 3.0, tm.method_23318(), tm.method_23321(), owner.method_36454(), owner.method_36455());
            panicA[0] = ctx.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
            panicB[0] = ctx.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
            panicC[0] = ctx.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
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
            // The hooks are restored before the assertions, so a failing assertion cannot leave
            // the victory-nod gate enabled.
            MimicStates.setDebugVictoryNodBitEnabled(false);
            MimicStates.setDebugForcedMimicBits(0);
            for (int i = 0; i < bits.length; i++) {
                ctx.method_46226(sawSet[i], class_2561.method_43470("GT18: expected bit to set at least once, bit=" + bits[i]));
                ctx.method_46226(sawClearAfterSet[i], class_2561.method_43470("GT18: expected bit to clear after set, bit=" + bits[i]));
            }
            ctx.method_36036();
        });
    }

	/**
	 * The same idle-bond expectation as GT_S3, with personality seed 404L and a 150-tick window.
	 */
	@GameTest(maxTicks = 200)
	public void GT_W0_idle_bond_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_W0_IDLE: setup tame failed"));

		tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 404L));
		owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
		boolean[] sawIdleBit = new boolean[]{false};
		context.method_36035(() -> {
			int flags = tinyMe.tmGetMimicFlags();
			// idle bond bit
			if ((flags & MimicStates.BIT_IDLE_BOND) != 0) {
				sawIdleBit[0] = true;
			}
		});

		context.method_35951(150L, () -> {
			context.method_46226(sawIdleBit[0], class_2561.method_43470("GT_W0_IDLE: expected BIT_IDLE_BOND to be observed set"));
			context.method_64542(owner);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	/**
	 * With the owner 30 blocks away, BIT_TELEPORT_BLEND must show up in the mimic flags on some
	 * tick within 90.
	 */
	@GameTest(maxTicks = 180)
	public void GT_W0_teleport_blend_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_W0_TP: setup tame failed"));

		owner.method_5808(tinyMe.method_23317() + 30.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
		boolean[] sawTeleportBlendBit = new boolean[]{false};
		context.method_36035(() -> {
			int flags = tinyMe.tmGetMimicFlags();
			// teleport blend bit
			if ((flags & MimicStates.BIT_TELEPORT_BLEND) != 0) {
				sawTeleportBlendBit[0] = true;
			}
		});

		context.method_35951(90L, () -> {
			context.method_46226(sawTeleportBlendBit[0], class_2561.method_43470("GT_W0_TP: expected BIT_TELEPORT_BLEND to be observed set"));
			context.method_64542(owner);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	/**
	 * Enables the victory-nod debug gate and requires BIT_VICTORY_NOD to be seen set by tick 150.
	 * It then disables the gate and requires a clear-after-set to be seen by tick 220.
	 */
	@GameTest(maxTicks = 260)
	public void GT_W0_victory_nod_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_W0_NOD: setup tame failed"));
		tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 505L));
		owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

		MimicStates.setDebugVictoryNodBitEnabled(true);
		MimicStates.setDebugForcedMimicBits(0);

		boolean[] sawSet = new boolean[]{false};
		boolean[] sawClearAfterSet = new boolean[]{false};
		context.method_36035(() -> {
			int flags = tinyMe.tmGetMimicFlags();
			// victory nod bit
			boolean active = (flags & MimicStates.BIT_VICTORY_NOD) != 0;
			if (active) {
				sawSet[0] = true;
			} else if (sawSet[0]) {
				sawClearAfterSet[0] = true;
			}
		});

		context.method_35951(150L, () -> {
			context.method_46226(sawSet[0], class_2561.method_43470("GT_W0_NOD: expected BIT_VICTORY_NOD to be observed set"));
			// The gate is switched off here, leaving 70 ticks before the final check for the
			// per-tick record to see the bit clear.
			MimicStates.setDebugVictoryNodBitEnabled(false);
		});

		context.method_35951(220L, () -> {
			// Switched off again before asserting, so the static hooks end up reset even if the
			// tick-150 callback did not reach its own reset.
			MimicStates.setDebugVictoryNodBitEnabled(false);
			MimicStates.setDebugForcedMimicBits(0);
			context.method_46226(sawClearAfterSet[0], class_2561.method_43470("GT_W0_NOD: expected BIT_VICTORY_NOD to clear after debug gate disabled"));
			context.method_64542(owner);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	/**
	 * Uses an untamed, sit-commanded TinyMe with its pitch set to 0. triggerAcknowledgement at
	 * tick 10 must swing the pitch at least 8.0 from the value read just before. By tick 35, the
	 * pitch must be back within 0.5 of that value.
	 */
	@GameTest(maxTicks = 100)
	public void GT_W0_ack_nod_timer_changes(class_4516 context) {
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		tinyMe.tmSetSitCommanded(true);
		tinyMe.method_36457(0.0f);

		float[] basePitch = new float[]{0.0f};
		float[] maxPitchDelta = new float[]{0.0f};
		// The baseline is read at tick 10 instead of being assumed to be the 0 set at spawn, and
		// the nod is triggered in the same callback.
		context.method_35951(10L, () -> {
			basePitch[0] = tinyMe.method_36455();
			tinyMe.triggerAcknowledgement();
		});

		// Keeps the largest absolute pitch difference seen on any tick. Before tick 10, the
		// baseline is still the 0.0 the array started with.
		context.method_36035(() -> {
			float delta = Math.abs(tinyMe.method_36455() - basePitch[0]);
			if (delta > maxPitchDelta[0]) {
				maxPitchDelta[0] = delta;
			}
		});

		// Twenty-five ticks after the trigger, the swing must have reached at least 8.0 and the
		// pitch must have settled within 0.5, so the nod both happens and ends inside that span.
		context.method_35951(35L, () -> {
			float endDelta = Math.abs(tinyMe.method_36455() - basePitch[0]);
			context.method_46226(
					maxPitchDelta[0] >= 8.0f,
					class_2561.method_43470("GT_W0_ACK: expected acknowledgement nod pitch offset >= 8.0, maxDelta=" + maxPitchDelta[0])
			);
			context.method_46226(
					endDelta <= 0.5f,
					class_2561.method_43470("GT_W0_ACK: expected nod pitch to settle near baseline, endDelta=" + endDelta)
			);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	/**
	 * Three bursts of three hostiles, at ticks 20, 60 and 100, each removed 8 ticks later, repeat
	 * the panic setup. The test counts nod starts (tmNodTicks turning positive): at most one may
	 * fall in the first 120 observed ticks, and at least one must occur overall.
	 */
	@GameTest(maxTicks = 280)
	public void GT_N1_ack_nod_rate_limited_under_panic(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_N1: setup tame failed"));
		owner.method_5808(tinyMe.method_23317() + 3.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

		class_1642[] panicHostileA = new class_1642[]{null};
		class_1642[] panicHostileB = new class_1642[]{null};
		class_1642[] panicHostileC = new class_1642[]{null};
		int[] observedTicks = new int[]{0};
		int[] nodActivationsFirst120 = new int[]{0};
		int[] nodActivationsTotal = new int[]{0};
		boolean[] nodPreviouslyActive = new boolean[]{false};
		context.method_36035(() -> {
			observedTicks[0]++;
			boolean nodActive = tinyMe.tmNodTicks() > 0;
			// A start is a tick with tmNodTicks > 0 that follows a tick without, so a nod lasting
			// many ticks counts once.
			if (nodActive && !nodPreviouslyActive[0]) {
				nodActivationsTotal[0]++;
				// The 120-tick window covers all three bursts, so a second nod start anywhere
				// across them fails the limit.
				if (observedTicks[0] <= 120) {
					nodActivationsFirst120[0]++;
				}
			}
			nodPreviouslyActive[0] = nodActive;
		});

		context.method_35951(20L, () -> {
			panicHostileA[0] = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
			panicHostileA[0].method_5977(true);
			panicHostileB[0].method_5977(true);
			panicHostileC[0].method_5977(true);
			panicHostileA[0].method_5684(true);
			panicHostileB[0].method_5684(true);
			panicHostileC[0].method_5684(true);
			panicHostileA[0].method_5980(owner);
			panicHostileB[0].method_5980(owner);
			panicHostileC[0].method_5980(owner);
		});

		// Each burst is removed 8 ticks after spawning, and the holders are nulled so the next
		// burst can reuse them.
		context.method_35951(28L, () -> {
			if (panicHostileA[0] != null) {
				panicHostileA[0].method_31472();
				panicHostileA[0] = null;
			}
			if (panicHostileB[0] != null) {
				panicHostileB[0].method_31472();
				panicHostileB[0] = null;
			}
			if (panicHostileC[0] != null) {
				panicHostileC[0].method_31472();
				panicHostileC[0] = null;
			}
		});

		context.method_35951(60L, () -> {
			panicHostileA[0] = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
			panicHostileA[0].method_5977(true);
			panicHostileB[0].method_5977(true);
			panicHostileC[0].method_5977(true);
			panicHostileA[0].method_5684(true);
			panicHostileB[0].method_5684(true);
			panicHostileC[0].method_5684(true);
			panicHostileA[0].method_5980(owner);
			panicHostileB[0].method_5980(owner);
			panicHostileC[0].method_5980(owner);
		});

		context.method_35951(68L, () -> {
			if (panicHostileA[0] != null) {
				panicHostileA[0].method_31472();
				panicHostileA[0] = null;
			}
			if (panicHostileB[0] != null) {
				panicHostileB[0].method_31472();
				panicHostileB[0] = null;
			}
			if (panicHostileC[0] != null) {
				panicHostileC[0].method_31472();
				panicHostileC[0] = null;
			}
		});

		context.method_35951(100L, () -> {
			panicHostileA[0] = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
			panicHostileA[0].method_5977(true);
			panicHostileB[0].method_5977(true);
			panicHostileC[0].method_5977(true);
			panicHostileA[0].method_5684(true);
			panicHostileB[0].method_5684(true);
			panicHostileC[0].method_5684(true);
			panicHostileA[0].method_5980(owner);
			panicHostileB[0].method_5980(owner);
			panicHostileC[0].method_5980(owner);
		});

		context.method_35951(108L, () -> {
			if (panicHostileA[0] != null) {
				panicHostileA[0].method_31472();
				panicHostileA[0] = null;
			}
			if (panicHostileB[0] != null) {
				panicHostileB[0].method_31472();
				panicHostileB[0] = null;
			}
			if (panicHostileC[0] != null) {
				panicHostileC[0].method_31472();
				panicHostileC[0] = null;
			}
		});

		context.method_35951(220L, () -> {
			context.method_46226(
					nodActivationsFirst120[0] <= 1,
					class_2561.method_43470("GT_N1: nod activations in first 120 ticks must be <= 1, actual=" + nodActivationsFirst120[0])
			);
			context.method_46226(nodActivationsTotal[0] >= 1, class_2561.method_43470("GT_N1: expected at least one acknowledgement nod activation"));

			// Removes any hostile still held before the owner and TinyMe are cleaned up.
			if (panicHostileA[0] != null) {
				panicHostileA[0].method_31472();
			}
			if (panicHostileB[0] != null) {
				panicHostileB[0].method_31472();
			}
			if (panicHostileC[0] != null) {
				panicHostileC[0].method_31472();
			}
			context.method_64542(owner);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	/**
	 * Checks which items each special menu slot takes, using real clicks through
	 * assertSlotInsertResult. The four target slots are emptied first, because the helper's reject
	 * path requires an empty target. Four wrong items must then bounce back to the cursor, and
	 * four right ones must land.
	 */
	@GameTest(maxTicks = 160, setupTicks = 80)
	public void GT_GUI2_slot_type_restrictions(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI2: setup tame failed"));
		// The same TinyMeEntity slot constants index both the entity inventory here and the menu
		// slots later, so the test relies on the menu placing these slots at those indices.
		tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.SWORD_SLOT, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.ARMOR_HEAD_SLOT, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.SHIELD_SLOT, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.FOOD_SLOT, class_1799.field_8037);

		// The owner's main hand is emptied and the owner placed 0.5 blocks along X and Z from
		// TinyMe, so the tick-20 interaction is made empty-handed.
		context.method_35951(10L, () -> {
			owner.method_6122(class_1268.field_5808, class_1799.field_8037);
			owner.method_5808(tinyMe.method_23317() + 0.5, tinyMe.method_23318(), tinyMe.method_23321() + 0.5, owner.method_36454(), owner.method_36455());
		});

		context.method_35951(20L, () -> {
			class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
			context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI2: owner interact must succeed"));
			context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI2: expected CompanionMenuHandler open"));
			// The cast follows the instanceof check just above, and every click below goes through
			// this menu instance.
			CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;

			// Each call uses its own hotbar slot, 0 to 7, so no earlier item occupies the hotbar
			// slot the next call fills. Rejections run first, while all four targets are still
			// empty.
			assertSlotInsertResult(context, menu, owner, 0, new class_1799(class_1802.field_8831), TinyMeEntity.SWORD_SLOT, false, "GT_GUI2: sword slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 1, new class_1799(class_1802.field_8831), TinyMeEntity.SHIELD_SLOT, false, "GT_GUI2: shield slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 2, new class_1799(class_1802.field_8831), TinyMeEntity.ARMOR_HEAD_SLOT, false, "GT_GUI2: helmet slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 3, new class_1799(class_1802.field_8600), TinyMeEntity.FOOD_SLOT, false, "GT_GUI2: food slot must reject non-food");

			// Accepted inserts come after all rejections, since once a slot holds an item, the
			// reject branch's empty-target check could no longer pass for it.
			assertSlotInsertResult(context, menu, owner, 4, new class_1799(class_1802.field_8371), TinyMeEntity.SWORD_SLOT, true, "GT_GUI2: sword slot must accept iron sword");
			assertSlotInsertResult(context, menu, owner, 5, new class_1799(class_1802.field_8255), TinyMeEntity.SHIELD_SLOT, true, "GT_GUI2: shield slot must accept shield");
			assertSlotInsertResult(context, menu, owner, 6, new class_1799(class_1802.field_8743), TinyMeEntity.ARMOR_HEAD_SLOT, true, "GT_GUI2: helmet slot must accept helmet");
			assertSlotInsertResult(context, menu, owner, 7, new class_1799(class_1802.field_8229), TinyMeEntity.FOOD_SLOT, true, "GT_GUI2: food slot must accept food");

			// Rechecks each slot's final content through method_7611 after all clicks, confirming
			// the later inserts left the earlier slots intact.
			context.method_46226(menu.method_7611(TinyMeEntity.SWORD_SLOT).method_7677().method_31574(class_1802.field_8371), class_2561.method_43470("GT_GUI2: sword slot should contain iron sword"));
			context.method_46226(menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_7677().method_31574(class_1802.field_8255), class_2561.method_43470("GT_GUI2: shield slot should contain shield"));
			context.method_46226(menu.method_7611(TinyMeEntity.ARMOR_HEAD_SLOT).method_7677().method_31574(class_1802.field_8743), class_2561.method_43470("GT_GUI2: helmet slot should contain iron helmet"));
			context.method_46226(menu.method_7611(TinyMeEntity.FOOD_SLOT).method_7677().method_31574(class_1802.field_8229), class_2561.method_43470("GT_GUI2: food slot should contain bread"));

			cleanupGuiEntities(context, tinyMe, owner);
			context.method_36036();
		});
	}

    /**
     * Moves items out of the owner's hotbar with method_7601 on menu slots 43 to 51. Each gear
     * item must reach its dedicated slot. Dirt and a second sword, which finds the sword slot
     * taken, must go to storage.
     */
    @GameTest(maxTicks = 220, setupTicks = 80)
    public void GT_GUI3_shift_click_routes_correctly(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI3: setup tame failed"));

        // All equipment slots and storage are emptied first, so every routed item has a free
        // destination and the storage check can look at fixed slots.
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.SWORD_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.ARMOR_HEAD_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.ARMOR_CHEST_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.ARMOR_LEGS_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.ARMOR_FEET_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.SHIELD_SLOT, class_1799.field_8037);
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.FOOD_SLOT, class_1799.field_8037);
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
            // Hotbar order matters. The iron sword in slot 4 moves (menu slot 47) before the
            // second sword in slot 8 (menu slot 51), so SWORD_SLOT is already filled when the
            // second one moves and it has to overflow to storage.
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
            // method_49994 passes only when the returned stack is non-empty, so each of these
            // moves must report moving something.
            context.method_49994(menu.method_7601(owner, 50).method_7960(), class_2561.method_43470("GT_GUI3: dirt quickMove should move to storage"));
            context.method_49994(menu.method_7601(owner, 51).method_7960(), class_2561.method_43470("GT_GUI3: overflow sword quickMove should move to storage"));

            context.method_46226(menu.method_7611(TinyMeEntity.ARMOR_HEAD_SLOT).method_7677().method_31574(class_1802.field_8743), class_2561.method_43470("GT_GUI3: head slot should contain helmet"));
            context.method_46226(menu.method_7611(TinyMeEntity.ARMOR_CHEST_SLOT).method_7677().method_31574(class_1802.field_8523), class_2561.method_43470("GT_GUI3: chest slot should contain chestplate"));
            context.method_46226(menu.method_7611(TinyMeEntity.ARMOR_LEGS_SLOT).method_7677().method_31574(class_1802.field_8396), class_2561.method_43470("GT_GUI3: legs slot should contain leggings"));
            context.method_46226(menu.method_7611(TinyMeEntity.ARMOR_FEET_SLOT).method_7677().method_31574(class_1802.field_8660), class_2561.method_43470("GT_GUI3: feet slot should contain boots"));
            context.method_46226(menu.method_7611(TinyMeEntity.SWORD_SLOT).method_7677().method_31574(class_1802.field_8371), class_2561.method_43470("GT_GUI3: sword slot should contain iron sword"));
            context.method_46226(menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_7677().method_31574(class_1802.field_8255), class_2561.method_43470("GT_GUI3: offhand slot should contain shield"));
            context.method_46226(menu.method_7611(TinyMeEntity.FOOD_SLOT).method_7677().method_31574(class_1802.field_8229), class_2561.method_43470("GT_GUI3: food slot should contain bread"));

            // Menu slots 7 and 8 are read as the two storage destinations. Dirt and the overflow
            // sword may arrive in either order, so both arrangements are accepted.
            class_1799 storage7 = menu.method_7611(7).method_7677();
            class_1799 storage8 = menu.method_7611(8).method_7677();
            boolean hasOverflowPair = (storage7.method_31574(class_1802.field_8831) && storage8.method_31574(class_1802.field_8802))
                    || (storage7.method_31574(class_1802.field_8802) && storage8.method_31574(class_1802.field_8831));
            context.method_46226(hasOverflowPair, class_2561.method_43470("GT_GUI3: storage must contain dirt + overflow sword"));
            cleanupGuiEntities(context, tinyMe, owner);
            context.method_36036();
        });
    }

    /**
     * Builds a CompanionMenuHandler by hand for the non-owner, with 1004 as its first argument and
     * the non-owner's inventory, without opening one through interaction. It then checks that
     * canUse is false, that button 0 is refused, and that the sit state does not change.
     */
    @GameTest(maxTicks = 120, setupTicks = 80)
    public void GT_GUI4_non_owner_cannot_toggle_sit(class_4516 context) {
        class_3222 owner = context.method_51891();
        class_3222 nonOwner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI4: setup tame failed"));

        context.method_35951(20L, () -> {
            CompanionMenuHandler menu = new CompanionMenuHandler(1004, nonOwner.method_31548(), tinyMe);
            // The sit state is read before the button click, so the last check compares against
            // the entity's actual starting state.
            boolean before = tinyMe.method_24345();

            context.method_49994(menu.method_7597(nonOwner), class_2561.method_43470("GT_GUI4: non-owner menu canUse must be false"));
            boolean toggled = menu.method_7604(nonOwner, 0);
            context.method_49994(toggled, class_2561.method_43470("GT_GUI4: non-owner onButtonClick must fail"));
            context.method_46226(tinyMe.method_24345() == before, class_2561.method_43470("GT_GUI4: sit state must remain unchanged for non-owner"));
            cleanupGuiEntities(context, tinyMe, owner, nonOwner);
            context.method_36036();
        });
    }

    /**
     * Clicks button 0 twice through the owner's open menu. The first click must succeed and make
     * TinyMe sit; the second must succeed and undo it. menu.isSitting must match the entity after
     * each click.
     */
    @GameTest(maxTicks = 160, setupTicks = 80)
    public void GT_GUI5_owner_toggle_sit_follow_server_authoritative(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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

            // The same button id 0 sets sitting on the first click and clears it on the second, so
            // the test depends on sitting being false right after taming.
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

    /**
     * Checks that the SHIELD_SLOT menu slot takes the item the messages call a totem and refuses
     * dirt. This is tested both through method_7680 directly and through real clicks with
     * assertSlotInsertResult.
     */
    @GameTest(maxTicks = 160, setupTicks = 80)
    public void GT_GUI6_totem_allowed_in_offhand_slot(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI6: setup tame failed"));
        // Emptied so the accept path has a free slot.
        tinyMe.getTinyMeInventory().method_5447(TinyMeEntity.SHIELD_SLOT, class_1799.field_8037);

        context.method_35951(10L, () -> {
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            owner.method_5808(tinyMe.method_23317() + 0.5D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        });

        context.method_35951(20L, () -> {
            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI6: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI6: expected CompanionMenuHandler open"));
            CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;

            // method_7680 only asks the slot and inserts nothing, so the slot is still empty for
            // the click-driven accept that follows.
            context.method_46226(menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_7680(new class_1799(class_1802.field_8288)), class_2561.method_43470("GT_GUI6: offhand slot must accept Totem of Undying"));
            context.method_49994(menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_7680(new class_1799(class_1802.field_8831)), class_2561.method_43470("GT_GUI6: offhand slot must reject dirt"));
            assertSlotInsertResult(context, menu, owner, 0, new class_1799(class_1802.field_8288), TinyMeEntity.SHIELD_SLOT, true, "GT_GUI6: offhand slot must accept totem");
            context.method_46226(menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_7677().method_31574(class_1802.field_8288), class_2561.method_43470("GT_GUI6: offhand slot should contain totem"));

            // Emptied again after the accepted totem, because the reject path in
            // assertSlotInsertResult requires the target to stay empty.
            menu.method_7611(TinyMeEntity.SHIELD_SLOT).method_53512(class_1799.field_8037);
            assertSlotInsertResult(context, menu, owner, 1, new class_1799(class_1802.field_8831), TinyMeEntity.SHIELD_SLOT, false, "GT_GUI6: offhand slot must reject dirt insertion");

            cleanupGuiEntities(context, tinyMe, owner);
            context.method_36036();
        });
    }

    /**
     * An untamed TinyMe with no player nearby must wander: the largest squared distance from its
     * spawn point over 300 ticks must reach 9.0, which is 3 blocks.
     */
    @GameTest(maxTicks = 360)
    public void GT_U1_untamed_roams(class_4516 context) {
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        // method_49994 requires false here, so a TinyMe that spawns already tamed fails the setup.
        context.method_49994(tinyMe.method_6181(), class_2561.method_43470("GT_U1: setup requires untamed TinyMe"));

        double startX = tinyMe.method_23317();
        double startY = tinyMe.method_23318();
        double startZ = tinyMe.method_23321();
        double[] maxMovedSq = new double[]{0.0D};
        // Tracks the farthest point reached on any tick, so a TinyMe that wandered off and came
        // back still passes; the final displacement is only reported.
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

    /**
     * With a sword, a shield and a hostile one block away, ATTACK must show up at least once.
     * BLOCK may be the last command on at most 50 of about 200 ticks, so blocking cannot crowd out
     * attacking.
     */
    @GameTest(maxTicks = 260)
    public void GT_C1_block_not_dominant_attack_occurs(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_C1: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        // Equipment is set explicitly in field_6173 and field_6171 after taming, so this test does
        // not depend on what the taming interaction leaves on TinyMe.
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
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
            // 50 of the roughly 200 observed ticks is a quarter; blockCount counts ticks, not
            // separate BLOCK commands.
            context.method_46226(blockCount[0] <= 50,
                    class_2561.method_43470("GT_C1: BLOCK must not dominate; count must be <= 50, actual=" + blockCount[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * Holds the distances fixed every tick: the owner at 2.5 blocks, and the hostile at 1.7 blocks
     * along X until tick 60, then 1.2 blocks. By tick 120, both BLOCK and ATTACK must each have
     * been the last command on some tick.
     */
    @GameTest(maxTicks = 180)
    public void GT_SH1_block_occurs_under_threat(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_SH1: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] phase = new int[]{0}; // 0=outside, 1=imminent
        int[] blockCount = new int[]{0};
        int[] attackCount = new int[]{0};

        context.method_36035(() -> {
            // Pinning the owner and hostile on every tick keeps their distances fixed however
            // TinyMe or the hostile move, so only the phase changes the threat distance.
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
            // Both counts cover all 120 ticks across both phases, so a BLOCK seen before tick 60
            // also satisfies the first check.
            context.method_46226(blockCount[0] > 0, class_2561.method_43470("GT_SH1: BLOCK must be observed at least once in imminent-threat window"));
            context.method_46226(attackCount[0] > 0, class_2561.method_43470("GT_SH1: ATTACK must still be observed to avoid block-only loop"));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * Three pinned phases: the hostile sits at 1.7 blocks until tick 40, at 1.2 blocks until 170,
     * and at 1.7 again afterwards. By tick 200, BLOCK and ATTACK must each appear, and BLOCK ticks
     * must stay at or under 80, which is 40 percent of 200.
     */
    @GameTest(maxTicks = 260)
    public void GT_SH2_block_throttled_not_spam(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_SH2: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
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
            // Only phase 1 uses the inside distance; phases 0 and 2 share the outside one.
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

    /**
     * Calls applyCombat directly with a fixed ATTACK command in two setups, with TinyMe pinned at
     * (1, 2, 1) facing yaw 0: first a hostile 4 blocks along X, then a hostile 1.2 blocks behind.
     * In neither case may the hostile's method_6065, which the messages call the attacker, be
     * TinyMe.
     */
    @GameTest(maxTicks = 140)
    public void GT_C2_no_far_or_behind_attack(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_C2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);
        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(6, 2, 1));
        zombie.method_5977(true);
        // The command and combat instance are built once and reused in both phases: ATTACK with
        // STRAFE_ORBIT, the hostile's UUID as target, and 2 as the last argument.
        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        TinyMeBrain.BrainCommand command = new TinyMeBrain.BrainCommand(TinyMeBrain.CommandType.ATTACK, TinyMeBrain.MoveMode.STRAFE_ORBIT, zombie.method_5667(), 2);
        double[] behindPos = new double[]{0.0, 0.0};
        context.method_35951(10L, () -> {
            tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
            zombie.method_5808(5.0, 2.0, 1.0, zombie.method_36454(), zombie.method_36455());
        });
        // The loop variable serves only as the delay argument and is never captured by the lambda,
        // so it need not be effectively final. On ticks 11 to 14, each callback re-pins both
        // entities and applies the command once.
        for (int t = 11; t <= 14; ++t) {
            context.method_35951(t, () -> {
                tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
                zombie.method_5808(5.0, 2.0, 1.0, zombie.method_36454(), zombie.method_36455());
                combat.applyCombat(tinyMe, owner, command);
            });
        }
        // Checked at tick 20, a few ticks after the last application at 14.
        context.method_35951(20L, () -> context.method_46226(zombie.method_6065() != tinyMe, class_2561.method_43470("GT_C2-A: far target attacker must not be TinyMe")));
        context.method_35951(30L, () -> {
            tinyMe.method_5808(1.0, 2.0, 1.0, 0.0f, 0.0f);
            // Forward is the XZ direction of method_5828(1.0f), normalized by
            // EntityShell.safeNormalizeXZ. A squared length under 1.0E-8 falls back to +Z, so the
            // behind point is still defined.
            class_243 forward = EntityShell.safeNormalizeXZ(tinyMe.method_5828(1.0f));
            if (forward.method_1027() < 1.0E-8) {
                forward = new class_243(0.0, 0.0, 1.0);
            }
            class_243 tinyPos = new class_243(tinyMe.method_23317(), tinyMe.method_23318(), tinyMe.method_23321());
            // Behind point = position minus 1.2 times forward. With forward (0, 0, 1) and TinyMe
            // at (1, 2, 1), that gives X 1.0 and Z -0.2. Only X and Z are stored; Y is pinned to
            // 2.0.
            class_243 behindWorldPos = tinyPos.method_1020(forward.method_1021(1.2));
            behindPos[0] = behindWorldPos.field_1352;
            behindPos[1] = behindWorldPos.field_1350;
            zombie.method_5808(behindWorldPos.field_1352, 2.0, behindWorldPos.field_1350, zombie.method_36454(), zombie.method_36455());
        });
        // On ticks 31 to 35, TinyMe is re-pinned at yaw 0 and the hostile put at the stored behind
        // point before each application, so TinyMe cannot turn toward it between calls.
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

    /**
     * Watches the first hit on a hostile beside a sword-armed TinyMe. Within 10 ticks, TinyMe must
     * move more than 0.1 blocks directly away from the hostile, and its backoff counter at the hit
     * tick must be in [1, 10]. From tick 180, a creeper replaces the hostile, and if it is hit,
     * the backoff must then be at least 12.
     */
    @GameTest(maxTicks = 320)
    public void GT_C3_post_hit_backoff_occurs(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_C3: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);
        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5977(true);
        // The zombie sits in a holder so it can be cleared at tick 180; the creeper holder starts
        // empty. creeperPrevHealth starts at -1.0, which no health value is below, so no creeper
        // hit can be detected before its real starting health is recorded.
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
        // This tick counter is local to the scenario and counts per-tick calls, so zombieHitTick
        // and the 10-tick window use the same units.
        context.method_36035(() -> {
            tick[0] = tick[0] + 1;
            class_1642 zNow = zombieRef[0];
            if (!zombieHitSeen[0] && zNow != null && zNow.method_5805()) {
                double curHp = zNow.method_6032();
                // A hit is the first tick whose health is below the previous tick's. Everything
                // the retreat check needs is captured at that moment, and hit detection stops
                // afterwards.
                if (curHp < zombiePrevHealth[0]) {
                    zombieHitSeen[0] = true;
                    zombieHitTick[0] = tick[0];
                    zombieBackoffAtHit[0] = tinyMe.tmBackoffTicks();
                    zombieHitTinyX[0] = tinyMe.method_23317();
                    zombieHitTinyZ[0] = tinyMe.method_23321();
                    // Unit vector from the hostile to TinyMe in XZ at the hit: TinyMe at X 2.0 and
                    // the hostile at X 3.0 gives (-1, 0). If the two coincide within 1.0E-8, the
                    // default (1, 0) is kept.
                    double awayFromX = zombieHitTinyX[0] - zNow.method_23317();
                    double awayFromZ = zombieHitTinyZ[0] - zNow.method_23321();
                    double dist = Math.sqrt(awayFromX * awayFromX + awayFromZ * awayFromZ);
                    if (dist > 1.0E-8) {
                        zombieAwayFromX[0] = awayFromX / dist;
                        zombieAwayFromZ[0] = awayFromZ / dist;
                    }
                }
                zombiePrevHealth[0] = curHp;
            }
            // Only the 10 ticks after the hit are checked, and one qualifying tick is enough. With
            // away (-1, 0), moving from X 2.0 to 1.8 projects to 0.2 and passes.
            if (zombieHitSeen[0] && !zombieImmediateRetreatSeen[0] && tick[0] <= zombieHitTick[0] + 10) {
                double mx = tinyMe.method_23317() - zombieHitTinyX[0];
                double mz = tinyMe.method_23321() - zombieHitTinyZ[0];
                // projection of the movement since the hit onto the away-from-zombie direction
                double retreat = mx * zombieAwayFromX[0] + mz * zombieAwayFromZ[0];
                if (retreat > 0.1) {
                    zombieImmediateRetreatSeen[0] = true;
                }
            }
            class_1548 cNow = creeperRef[0];
            // The same first-hit detection for the creeper, recording only its backoff ticks.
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
            // The backoff read at the hit tick must be in [1, 10], the range the message calls the
            // default.
            context.method_46226(zombieBackoffAtHit[0] >= 1 && zombieBackoffAtHit[0] <= 10, class_2561.method_43470("GT_C3: expected default backoff ticks in [1,10], actual=" + zombieBackoffAtHit[0]));
            if (zombieRef[0] != null) {
                context.method_64542(zombieRef[0]);
                zombieRef[0] = null;
            }
            // The creeper spawns only after the zombie checks, in the same block the zombie
            // started in.
            class_1548 creeper = context.method_35964(class_1299.field_6046, new class_2338(2, 2, 1));
            creeper.method_5977(true);
            creeperRef[0] = creeper;
            creeperPrevHealth[0] = creeper.method_6032();
        });
        context.method_35951(280L, () -> {
            // The creeper bound applies only when a hit was observed in those 100 ticks; a run
            // with no creeper hit does not fail on it.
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

    /**
     * Calls applyMovement directly with a HOLD command after giving TinyMe 0.45 horizontal speed.
     * One application must slow it but leave it above 0.002. After seven applications, on ticks 21
     * to 27, speed must be 0.03 or less.
     */
    @GameTest(maxTicks = 120)
    public void GT_S0_soft_stop_non_sit_decelerates(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_S0: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        EntityShell.TinyMeMovement movement = new EntityShell.TinyMeMovement();
        TinyMeBrain.BrainCommand hold = TinyMeBrain.BrainCommand.hold(2);
        double[] speedBefore = new double[]{0.0};
        double[] speedAfter1 = new double[]{0.0};
        context.method_35951(20L, () -> {
            // Sets X velocity to 0.45, keeps the current Y component, and sets Z to 0;
            // method_37267 then measures horizontal speed.
            tinyMe.method_18800(0.45, tinyMe.method_18798().field_1351, 0.0);
            speedBefore[0] = tinyMe.method_18798().method_37267();
            context.method_46226(speedBefore[0] > 0.1, class_2561.method_43470("GT_S0: setup requires non-trivial initial horizontal speed, actual=" + speedBefore[0]));
        });
        context.method_35951(21L, () -> {
            movement.applyMovement(tinyMe, owner, hold);
            speedAfter1[0] = tinyMe.method_18798().method_37267();
            context.method_46226(speedAfter1[0] < speedBefore[0], class_2561.method_43470("GT_S0: speed must decrease on first soft-stop tick, before=" + speedBefore[0] + ", after1=" + speedAfter1[0]));
            // Staying above 0.002 after one application rules out stopping instantly.
            context.method_46226(speedAfter1[0] > 0.002, class_2561.method_43470("GT_S0: speed must not hard-snap to zero immediately, after1=" + speedAfter1[0]));
        });
        for (int t = 22; t <= 27; ++t) {
            context.method_35951(t, () -> movement.applyMovement(tinyMe, owner, hold));
        }
        context.method_35951(28L, () -> {
            double speed = tinyMe.method_18798().method_37267();
            // If speed shrank by a constant factor each application, reaching 0.03 from 0.45 in
            // seven steps would need a factor of at most about 0.68, since 0.45 × 0.68^7 ≈ 0.030.
            context.method_46226(speed <= 0.03, class_2561.method_43470("GT_S0: soft-stop must settle near zero by 7 ticks, actual=" + speed));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * Pins the owner 6 blocks along X every tick and counts changes of tmMovementLastLookTick. By
     * tick 90 there must be at least one change and no more than 24, so look updates outside
     * combat happen less often than every tick.
     */
    @GameTest(maxTicks = 140)
    public void GT_S1_non_combat_rotation_cadence(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_S1: setup tame failed"));
        long[] lastTick = new long[]{Long.MIN_VALUE};
        int[] updates = new int[]{0};
        context.method_36035(() -> {
            owner.method_5808(tinyMe.method_23317() + 6.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
            long currentTick = tinyMe.tmMovementLastLookTick();
            if (currentTick != lastTick[0]) {
                // Long.MIN_VALUE is lastTick's starting value and is not counted as an update, so
                // only real look ticks add to the count.
                if (currentTick != Long.MIN_VALUE) {
                    updates[0] = updates[0] + 1;
                }
                lastTick[0] = currentTick;
            }
        });
        context.method_35951(90L, () -> {
            context.method_46226(updates[0] > 0, class_2561.method_43470("GT_S1: expected at least one non-combat look update"));
            // 24 changes in about 90 ticks means updates are, on average, at least 3.75 ticks
            // apart.
            context.method_46226(updates[0] <= 24, class_2561.method_43470("GT_S1: non-combat look updates should be decimated, count=" + updates[0]));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * Forces a TELEPORT with the owner nearby by clearing the cooldown and setting stuck ticks to
     * 42 on each tick until it is emitted. The first TELEPORT tick must arm the pre-window, and
     * the next tick must show no real movement. The landing (first tick with tmTeleportPostTicks >
     * 0) must come 1 to 4 ticks after emission, within 10 blocks of the owner, in a block that is
     * not solid.
     */
    @GameTest(maxTicks = 160)
    public void GT_S2_teleport_blend_window(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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
            // Forcing stops once TELEPORT has been seen, so later ticks show the brain's own
            // behaviour.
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
            // Exactly one tick after emission, the squared movement must be 0.01 or less, which is
            // 0.1 blocks.
            if (brainActuationTick[0] > 0 && tick[0] == brainActuationTick[0] + 1) {
                double dx = tinyMe.method_23317() - brainX[0];
                double dy = tinyMe.method_23318() - brainY[0];
                double dz = tinyMe.method_23321() - brainZ[0];
                double deltaSq = dx * dx + dy * dy + dz * dz;
                context.method_46226(deltaSq <= 0.01, class_2561.method_43470("GT_S2: first post-actuation tick should remain in pre-window, movedSq=" + deltaSq));
                sawPreWindow[0] = true;
            }
            // Runs once, on the first tick of the post-window, and checks distance and landing
            // block there.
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
            // Emission at tick 37 and landing at tick 39 give a delay of 2, inside [1, 4].
            int delay = completionTick[0] - brainActuationTick[0];
            context.method_46226(delay >= 1 && delay <= 4, class_2561.method_43470("GT_S2: teleport resolution delay must be within [1,4] ticks, delay=" + delay));
            context.method_46226(sawPostWindow[0], class_2561.method_43470("GT_S2: post-window should be active for at least one tick"));
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * A hostile spawned at X 11 is 10 blocks along X from TinyMe and about 7.5 from the owner, who
     * stands 2.5 blocks along X from TinyMe; that is beyond the 6 in the method name. By tick 80,
     * nothing may be locked, and the last command must be neither ATTACK nor BLOCK.
     */
    @GameTest(maxTicks = 180)
    public void GT_T1_ignore_outside_trigger_6(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_T1: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 hostile = context.method_35964(class_1299.field_6051, new class_2338(11, 2, 1));
        hostile.method_5977(true);
        hostile.method_5684(true);
        hostile.method_5980(owner);
        context.method_35951(80L, () -> {
            // The state is read only at tick 80, so a lock that came and went before then is not
            // caught.
            context.method_46226(tinyMe.tmBrainLockedTargetId() == null, class_2561.method_43470("GT_T1: lock must remain empty for hostiles outside owner trigger radius"));
            context.method_46226(tinyMe.tmBrainLastCommand().commandType() != TinyMeBrain.CommandType.ATTACK && tinyMe.tmBrainLastCommand().commandType() != TinyMeBrain.CommandType.BLOCK, class_2561.method_43470("GT_T1: no combat actuation expected for outside-trigger hostile"));
            context.method_64542(hostile);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * The first hostile, at X 7, is about 3.5 blocks along X from the owner, within 6, and must be
     * locked by tick 40. A second hostile, placed at X 5 at tick 50 and nearer to the owner, must
     * not take the lock by tick 120.
     */
    @GameTest(maxTicks = 240)
    public void GT_T2_acquire_within_6_and_lock(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tame = tameWithIronSword(owner, tinyMe);
        context.method_46226(tame.method_23665(), class_2561.method_43470("GT_T2: setup tame failed"));
        owner.method_5808(tinyMe.method_23317() + 2.5, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        class_1642 first = context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        first.method_5977(true);
        first.method_5684(true);
        first.method_5980(owner);
        UUID firstId = first.method_5667();
        class_1642[] second = new class_1642[]{null};
        context.method_35951(40L, () -> context.method_46226(firstId.equals(tinyMe.tmBrainLockedTargetId()), class_2561.method_43470("GT_T2: initial target within 6 must be acquired and locked")));
        context.method_35951(50L, () -> {
            second[0] = context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
            second[0].method_5977(true);
            second[0].method_5684(true);
            second[0].method_5980(owner);
        });
        context.method_35951(120L, () -> {
            // The lock must still be the first hostile's UUID, so a nearer hostile does not switch
            // the target while the first remains within the drop radius.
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

    // ── T3 – Range-based lock clear (>14 blocks), no-damage ──────────────────

    @GameTest(maxTicks = 220)
    public void GT_T3_drop_when_leaves_14_no_damage(class_4516 context) {
        // Locks a hostile as in T2, then at tick 50 moves it to 15 blocks along X from the owner.
        // By tick 90, the lock must be gone, and the damaged-owner flag must still be false.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_T3: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        UUID lockedId = zombie.method_5667();

        context.method_35951(40, () -> context.method_46226(lockedId.equals(tinyMe.tmBrainLockedTargetId()),
                class_2561.method_43470("GT_T3: setup requires target lock before drop check")));

        // The hostile is placed relative to the owner's position, not TinyMe's, so the 15 is
        // measured from the owner, past the 14 in the messages.
        context.method_35951(50, () -> zombie.method_5808(owner.method_23317() + 15.0D, zombie.method_23318(), owner.method_23321(),
                zombie.method_36454(), zombie.method_36455()));

        context.method_35951(90, () -> {
            context.method_46226(tinyMe.tmBrainLockedTargetId() == null,
                class_2561.method_43470("GT_T3: lock must clear when target leaves owner drop radius > 14"));
            context.method_46226(!tinyMe.tmBrainLockedTargetDamagedOwner(),
                class_2561.method_43470("GT_T3: damaged-owner flag must remain false in no-damage scenario"));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── T4 – Range-based lock clear (>14 blocks), after owner damage ─────────

    @GameTest(maxTicks = 240)
    public void GT_T4_drop_when_leaves_14_after_damage(class_4516 context) {
        // Like T3, except that at tick 45 the owner's method_6015 is called with the hostile,
        // which the messages treat as damage attribution. The damaged-owner flag must be set by
        // tick 55, and the lock must still drop after the move to 15 blocks at tick 60.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_T4: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        UUID lockedId = zombie.method_5667();

        context.method_35951(40, () -> context.method_46226(lockedId.equals(tinyMe.tmBrainLockedTargetId()),
                class_2561.method_43470("GT_T4: setup requires target lock before damage/drop flow")));

        context.method_35951(45, () -> {
            owner.method_6015(zombie);
            // method_5980 is repeated with the owner after the attribution call.
            zombie.method_5980(owner);
        });

        context.method_35951(55, () -> context.method_46226(tinyMe.tmBrainLockedTargetDamagedOwner(),
                class_2561.method_43470("GT_T4: damaged-owner flag must become true after damage attribution")));

        // The move happens after the flag check, so the test covers dropping a lock whose target
        // is already flagged.
        context.method_35951(60, () -> zombie.method_5808(owner.method_23317() + 15.0D, zombie.method_23318(), owner.method_23321(),
                zombie.method_36454(), zombie.method_36455()));

        context.method_35951(100, () -> {
            context.method_46226(tinyMe.tmBrainLockedTargetId() == null,
                class_2561.method_43470("GT_T4: lock must still drop at >14 even after owner damage"));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── U2 – Untamed no-go-back (crouch approaches, then flees) ─────────────

    @GameTest(maxTicks = 260)
    public void GT_U2_untamed_crouch_pulse_window(class_4516 context) {
        // An untamed TinyMe with a player 8 blocks along X. Two one-tick sneak pulses on ticks 1
        // to 4 must bring TinyMe at least 0.5 blocks closer between ticks 10 and 100. It must then
        // move at least 0.5 blocks away between ticks 125 and 170.
        class_3222 player = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        context.method_49994(tinyMe.method_6181(), class_2561.method_43470("GT_U2: setup requires untamed TinyMe"));

        player.method_5808(tinyMe.method_23317() + 8.0D, tinyMe.method_23318(), tinyMe.method_23321(),
                player.method_36454(), player.method_36455());
        // Sneaking is set off explicitly, so the pulses start from a known state.
        player.method_5660(false);

        double[] startDistance = new double[]{0.0D};
        double[] approachDistance = new double[]{0.0D};
        double[] fleeStartDistance = new double[]{0.0D};

        // Each on and each off lasts a single tick, giving two pulses over ticks 1 to 4.
        context.method_35951(1, () -> player.method_5660(true));
        context.method_35951(2, () -> player.method_5660(false));
        context.method_35951(3, () -> player.method_5660(true));
        context.method_35951(4, () -> player.method_5660(false));

        context.method_35951(10, () -> startDistance[0] = tinyMe.method_5739(player));
        context.method_35951(100, () -> {
            approachDistance[0] = tinyMe.method_5739(player);
            // Measured from the tick-10 distance, so only closing after the pulses counts.
            context.method_46226(approachDistance[0] < startDistance[0] - 0.5D,
                    class_2561.method_43470("GT_U2: approach window must reduce distance, start="
                            + startDistance[0] + ", approach=" + approachDistance[0]));
        });

        context.method_35951(125, () -> fleeStartDistance[0] = tinyMe.method_5739(player));
        context.method_35951(170, () -> {
            double fleeDistance = tinyMe.method_5739(player);
            // The flee window starts from the tick-125 distance instead of from the start, so it
            // requires moving away after the approach.
            context.method_46226(fleeDistance > fleeStartDistance[0] + 0.5D,
                    class_2561.method_43470("GT_U2: flee window must increase distance, fleeStart="
                            + fleeStartDistance[0] + ", flee=" + fleeDistance));
            context.method_64542(player);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── U3 – Roam pause occurs (live tracked) ────────────────────────────────

    @GameTest(maxTicks = 460)
    public void GT_U3_roam_pause_occurs(class_4516 context) {
        // An untamed TinyMe alone must show meaningful movement and get at least 3 blocks from
        // spawn (squared 9.0) within 400 ticks. At some point after that, it must stay nearly
        // still for 20 ticks in a row.
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        context.method_49994(tinyMe.method_6181(), class_2561.method_43470("GT_U3: setup requires untamed TinyMe"));

        double startX = tinyMe.method_23317();
        double startY = tinyMe.method_23318();
        double startZ = tinyMe.method_23321();
        double[] maxMovedSq = new double[]{0.0D};
        int[] consecutiveLowVelocityTicks = new int[]{0};
        int[] maxConsecutiveLowVelocityTicks = new int[]{0};
        boolean[] sawMeaningfulMovement = new boolean[]{false};
        boolean[] pauseDetectionArmed = new boolean[]{false};

        context.method_36035(() -> {
            double horizontalSpeed = tinyMe.method_18798().method_37267();
            double dx = tinyMe.method_23317() - startX;
            double dy = tinyMe.method_23318() - startY;
            double dz = tinyMe.method_23321() - startZ;
            double movedSq = dx * dx + dy * dy + dz * dz;

            // Meaningful movement means either at least 1 block from spawn or horizontal speed
            // above 0.08.
            if (movedSq >= 1.0D || horizontalSpeed > 0.08D) {
                sawMeaningfulMovement[0] = true;
            }

            // Pause counting stays armed once 3 blocks from spawn have been reached, so pauses
            // before that do not count.
            if (movedSq >= 9.0D) {
                pauseDetectionArmed[0] = true;
            }

            // While armed, a tick at or below 0.02 extends the run, and a faster tick resets it.
            // Before arming, the run stays at 0, since neither branch can raise it.
            if (pauseDetectionArmed[0] && horizontalSpeed <= 0.02D) {
                consecutiveLowVelocityTicks[0]++;
                if (consecutiveLowVelocityTicks[0] > maxConsecutiveLowVelocityTicks[0]) {
                    maxConsecutiveLowVelocityTicks[0] = consecutiveLowVelocityTicks[0];
                }
            } else if (horizontalSpeed > 0.02D) {
                consecutiveLowVelocityTicks[0] = 0;
            }

            if (movedSq > maxMovedSq[0]) {
                maxMovedSq[0] = movedSq;
            }
        });

        context.method_35951(400, () -> {
            context.method_46226(sawMeaningfulMovement[0],
                    class_2561.method_43470("GT_U3: expected untamed roam to show meaningful movement before pause detection"));
            context.method_46226(maxConsecutiveLowVelocityTicks[0] >= 20,
                    class_2561.method_43470("GT_U3: expected >=20 consecutive low-velocity ticks during roam pause, max="
                            + maxConsecutiveLowVelocityTicks[0]));
            context.method_46226(maxMovedSq[0] >= 9.0D,
                    class_2561.method_43470("GT_U3: expected untamed roam displacement >= 9.0 movedSq, actual=" + maxMovedSq[0]));
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── LOOP-FLAP – Command flap guard (total transition budgets, tamed) ─────

    @GameTest(maxTicks = 260)
    public void GT_LOOP_command_flap_guard(class_4516 context) {
        // With a hostile 3 blocks along X from TinyMe, counts every change of command type, move
        // mode and target UUID over 200 ticks, capped at 20, 30 and 3. An engage command (ATTACK,
        // BLOCK or STRAFE_ORBIT) must also have appeared.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_FLAP: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        TinyMeBrain.CommandType[] previousType = new TinyMeBrain.CommandType[] { null };
        TinyMeBrain.MoveMode[] previousMode = new TinyMeBrain.MoveMode[] { null };
        UUID[] previousTargetId = new UUID[] { null };
        boolean[] initialized = new boolean[] { false };
        boolean[] sawEngageWindow = new boolean[] { false };

        int[] commandTypeChanges = new int[] { 0 };
        int[] moveModeChanges = new int[] { 0 };
        int[] targetIdChanges = new int[] { 0 };

        context.method_36035(() -> {
            TinyMeBrain.BrainCommand command = tinyMe.tmBrainLastCommand();
            // Ticks without a command are skipped entirely: they neither count nor move the
            // baseline.
            if (command == null) {
                return;
            }
            if (command.commandType() == TinyMeBrain.CommandType.ATTACK
                    || command.commandType() == TinyMeBrain.CommandType.BLOCK
                    || command.moveMode() == TinyMeBrain.MoveMode.STRAFE_ORBIT) {
                sawEngageWindow[0] = true;
            }

            UUID currentTargetId = command.targetId();
            // The first command only sets the baseline; transitions are counted from the second
            // one on.
            if (!initialized[0]) {
                previousType[0] = command.commandType();
                previousMode[0] = command.moveMode();
                previousTargetId[0] = currentTargetId;
                initialized[0] = true;
                return;
            }

            if (previousType[0] != command.commandType()) {
                commandTypeChanges[0]++;
            }
            if (previousMode[0] != command.moveMode()) {
                moveModeChanges[0]++;
            }

            // Null to an id, an id to null, and one id to another all count as changes; null to
            // null does not. For example, null, A, A, null gives 2 changes.
            boolean targetChanged = (previousTargetId[0] == null && currentTargetId != null)
                    || (previousTargetId[0] != null && !previousTargetId[0].equals(currentTargetId));
            if (targetChanged) {
                targetIdChanges[0]++;
            }

            previousType[0] = command.commandType();
            previousMode[0] = command.moveMode();
            previousTargetId[0] = currentTargetId;
        });

        context.method_35951(200, () -> {
            context.method_46226(sawEngageWindow[0],
                    class_2561.method_43470("GT_LOOP_FLAP: expected engage-window commands to be observed"));
            context.method_46226(commandTypeChanges[0] <= 20,
                    class_2561.method_43470("GT_LOOP_FLAP: commandType transitions must be <=20, actual="
                            + commandTypeChanges[0]));
            context.method_46226(moveModeChanges[0] <= 30,
                    class_2561.method_43470("GT_LOOP_FLAP: moveMode transitions must be <=30, actual="
                            + moveModeChanges[0]));
            context.method_46226(targetIdChanges[0] <= 3,
                    class_2561.method_43470("GT_LOOP_FLAP: targetId transitions must be <=3, actual="
                            + targetIdChanges[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── LOOP-ORBIT – Strafe orbit direction stability (sign flip guard) ──────

    @GameTest(maxTicks = 180)
    public void GT_LOOP_orbit_direction_stability(class_4516 context) {
        // Samples TinyMe's orbit direction around the hostile while the last command is
        // STRAFE_ORBIT on that hostile and TinyMe is moving. At least 20 samples are required by
        // tick 120, and the direction may flip at most 4 times.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_ORBIT: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] previousDirectionSign = new int[] { 0 };
        int[] directionSignFlips = new int[] { 0 };
        int[] orbitSamples = new int[] { 0 };

        context.method_36035(() -> {
            TinyMeBrain.BrainCommand command = tinyMe.tmBrainLastCommand();
            if (command == null || command.moveMode() != TinyMeBrain.MoveMode.STRAFE_ORBIT) {
                return;
            }
            // Only orbiting aimed at this hostile is sampled, so an orbit around another target
            // cannot disturb the count.
            if (command.targetId() == null || !command.targetId().equals(zombie.method_5667())) {
                return;
            }

            double vx = tinyMe.method_18798().field_1352;
            double vz = tinyMe.method_18798().field_1350;
            double speedSq = vx * vx + vz * vz;
            // A squared horizontal speed at or below 1.0E-4 (speed 0.01) carries too little
            // direction to sample.
            if (speedSq <= 1.0E-4D) {
                return;
            }

            double rx = tinyMe.method_23317() - zombie.method_23317();
            double rz = tinyMe.method_23321() - zombie.method_23321();
            // The cross product of TinyMe's offset from the hostile with its velocity gives the
            // turning direction. Offset (1, 0) and velocity (0, 0.1) give 0.1, sign +1; velocity
            // (0, -0.1) gives sign -1.
            double cross = rx * vz - rz * vx;

            // Values within ±0.01 count as neither direction and are skipped, so near-radial moves
            // do not register as flips.
            int sign = cross > 0.01D ? 1 : (cross < -0.01D ? -1 : 0);
            if (sign == 0) {
                return;
            }

            // A flip needs an earlier sign; the first sample only sets it.
            if (previousDirectionSign[0] != 0 && sign != previousDirectionSign[0]) {
                directionSignFlips[0]++;
            }
            previousDirectionSign[0] = sign;
            orbitSamples[0]++;
        });

        context.method_35951(120, () -> {
            context.method_46226(orbitSamples[0] >= 20,
                    class_2561.method_43470("GT_LOOP_ORBIT: expected >=20 STRAFE_ORBIT direction samples, actual="
                            + orbitSamples[0]));
            context.method_46226(directionSignFlips[0] <= 4,
                    class_2561.method_43470("GT_LOOP_ORBIT: direction sign flips must be <=4, actual="
                            + directionSignFlips[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── LOOP-UNARMED – Engage without weapon must not deadlock in orbit ───────

    @GameTest(maxTicks = 220)
    public void GT_LOOP_unarmed_engage_deadlock(class_4516 context) {
        // With both hands empty and a hostile nearby, ATTACK must never be the last command in 150
        // ticks, and STRAFE_ORBIT may not run for more than 80 consecutive ticks.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_UNARMED: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] attackCount = new int[] { 0 };
        int[] consecutiveStrafeOrbit = new int[] { 0 };
        int[] maxConsecutiveStrafeOrbit = new int[] { 0 };

        context.method_36035(() -> {
            TinyMeBrain.BrainCommand command = tinyMe.tmBrainLastCommand();
            if (command == null) {
                return;
            }
            if (command.commandType() == TinyMeBrain.CommandType.ATTACK) {
                attackCount[0]++;
            }

            // Any tick with another move mode resets the streak; the maximum keeps the longest
            // run.
            if (command.moveMode() == TinyMeBrain.MoveMode.STRAFE_ORBIT) {
                consecutiveStrafeOrbit[0]++;
                if (consecutiveStrafeOrbit[0] > maxConsecutiveStrafeOrbit[0]) {
                    maxConsecutiveStrafeOrbit[0] = consecutiveStrafeOrbit[0];
                }
            } else {
                consecutiveStrafeOrbit[0] = 0;
            }
        });

        context.method_35951(150, () -> {
            context.method_46226(attackCount[0] == 0,
                    class_2561.method_43470("GT_LOOP_UNARMED: ATTACK must not occur when sword is missing, actual="
                            + attackCount[0]));
            context.method_46226(maxConsecutiveStrafeOrbit[0] <= 80,
                    class_2561.method_43470("GT_LOOP_UNARMED: STRAFE_ORBIT streak must be <=80 ticks, actual="
                            + maxConsecutiveStrafeOrbit[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    // ── LOOP-CONVERGE – Tamed engage should converge inside attack range ─────

    @GameTest(maxTicks = 240)
    public void GT_LOOP_distance_convergence(class_4516 context) {
        // With a sword and a hostile 3 blocks along X, the closest distance between TinyMe and the
        // living hostile over 120 ticks must reach 1.475 or less.
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_CONVERGE: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        double[] minDistance = new double[] { Double.POSITIVE_INFINITY };

        context.method_36035(() -> {
            // Distances are taken only while the hostile is alive, so positions after its death do
            // not count.
            if (!zombie.method_5805()) {
                return;
            }
            double distance = tinyMe.method_5739(zombie);
            if (distance < minDistance[0]) {
                minDistance[0] = distance;
            }
        });

        context.method_35951(120, () -> {
            // 1.475 is a local literal the message calls ATTACK_RANGE. It is not read from the
            // brain, so a change to the real range has to be mirrored here.
            double attackRange = 1.475D;
            context.method_46226(minDistance[0] <= attackRange,
                    class_2561.method_43470("GT_LOOP_CONVERGE: expected min distance <= ATTACK_RANGE(" + attackRange
                            + "), actual=" + minDistance[0]));
            context.method_64542(zombie);
            context.method_64542(owner);
            context.method_64542(tinyMe);
            context.method_36036();
        });
    }

    /**
     * With a hostile nearby, moves the owner between 2.1 and 3.4 blocks from TinyMe every 40
     * ticks. Command type changes are capped at 20 over 200 ticks, and an engage command must
     * appear.
     */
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

            // The first command only sets the baseline, and previous changes only when the type
            // does.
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

    /**
     * Checks at tick 50 that a latch is active. At tick 60, moves the owner 30 blocks away with
     * the teleport cooldown cleared. TELEPORT must then be the last command on some tick within 4
     * counted ticks, showing the hard interrupt overrides the latch.
     */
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
        // The per-tick count at this moment becomes the reference. Ticks up to 4 counts later
        // qualify, and the check at tick 70 leaves room for that window.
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

    /**
     * Three hostiles of type field_6071 spawn at ticks 20, 260 and 500, each kept next to TinyMe
     * until its health drops below its starting value. By tick 760, all three hits must be
     * counted, and deltaBoldness must have risen by at least 0.012 from its start.
     */
    @GameTest(maxTicks = 900)
    public void GT_P1_trait_updates_on_hit(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P1: setup tame failed"));
        owner.method_5684(true);
        // Following the field order the GT_P2 rebuild shows, this sets base boldness 0.55, base
        // patience, discipline and playfulness 0.50, base temper 0.55, all five deltas 0, and seed
        // 1001.
        tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(0.55F, 0.50F, 0.50F, 0.50F, 0.55F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1001L));

        final class_1576[] waveEntities = new class_1576[3];
        final float[] waveInitialHealth = new float[3];
        final boolean[] waveHit = new boolean[3];
        final int[] hits = new int[] { 0 };
        // Read in the test body after the state is set, so it is the starting delta the final
        // increase is measured from.
        final float initialDeltaBoldness = tinyMe.tmPersonalityDeltaBoldness();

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
                // Waves not yet spawned, no longer alive, or already hit are skipped, so each wave
                // counts at most once.
                if (zombie == null || !zombie.method_5805() || waveHit[i]) {
                    continue;
                }
                zombie.method_5808(tinyMe.method_23317() + 1.0D, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());
                // Any health below the recorded start counts as one hit, and the wave is then
                // passed to method_64542.
                if (zombie.method_6032() < waveInitialHealth[i]) {
                    waveHit[i] = true;
                    hits[0]++;
                    ctx.method_64542(zombie);
                }
            }
        });

        ctx.method_35951(760L, () -> {
            ctx.method_46226(hits[0] >= 3, class_2561.method_43470("GT_P1: expected 3 confirmed hit-success waves, actual=" + hits[0]));
            float finalDeltaBoldness = tinyMe.tmPersonalityDeltaBoldness();
            // 0.012 over three hits is 0.004 per hit on average.
            ctx.method_46226(finalDeltaBoldness >= (initialDeltaBoldness + 0.012F), class_2561.method_43470("GT_P1: expected deltaBoldness increase >= +0.012, initial=" + initialDeltaBoldness + ", after=" + finalDeltaBoldness));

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

    /**
     * Starts all five deltas at 0.249, just inside ±0.25, and applies four trait events 210 ticks
     * apart. It then sets deltaBoldness to -0.249 and applies TELEPORT_STUCK. At tick 820, each
     * delta must still be within [-0.25, 0.25].
     */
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
            // Rebuilds the state from its accessors with only deltaBoldness replaced by -0.249,
            // putting it next to the lower bound before the final event.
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
            // The bounds are inclusive at both ends, so a delta clamped to exactly ±0.25 passes.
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

    /**
     * Damages TinyMe once for 1.0 through method_64397 at tick 10. moodCaution must read 0.12
     * immediately. At tick 230, it must have decayed to 0, while moodAggression stays 0.
     */
    @GameTest(maxTicks = 340)
    public void GT_P3_mood_decay(class_4516 ctx) {
        class_3222 owner = ctx.method_51891();
        TinyMeEntity tinyMe = ctx.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tamed = tameWithIronSword(owner, tinyMe);
        ctx.method_46226(tamed.method_23665(), class_2561.method_43470("GT_P3: setup tame failed"));

        ctx.method_35951(10L, () -> {
            // The damage source comes from the test world's method_48963().method_48830(). The
            // call must report true, or the mood check after it would test nothing.
            boolean hurt = tinyMe.method_64397(ctx.method_35943(), ctx.method_35943().method_48963().method_48830(), 1.0F);
            ctx.method_46226(hurt, class_2561.method_43470("GT_P3: expected TinyMe to take deterministic test damage"));
            // The comparisons allow 0.0001 for float rounding.
            ctx.method_46226(Math.abs(tinyMe.tmMoodCaution() - 0.12F) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodCaution should be +0.12 immediately, actual=" + tinyMe.tmMoodCaution()));
        });

        ctx.method_35951(230L, () -> {
            // 220 ticks after the hit, past the 200 in the message, caution must be back at 0.
            ctx.method_46226(Math.abs(tinyMe.tmMoodCaution()) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodCaution should decay to 0 after 200 ticks, actual=" + tinyMe.tmMoodCaution()));
            ctx.method_46226(Math.abs(tinyMe.tmMoodAggression()) < 0.0001F,
                    class_2561.method_43470("GT_P3: moodAggression should remain 0, actual=" + tinyMe.tmMoodAggression()));
            ctx.method_64542(owner);
            ctx.method_64542(tinyMe);
            ctx.method_36036();
        });
    }

    /**
     * Maxes out boldness and temper (bases 1.0, deltas 0.25) and pins a creeper 2.3 blocks along X
     * from TinyMe until tick 14, then 1.0 blocks. It must be undamaged at tick 12 and damaged by
     * tick 120, so the extreme personality cannot stretch the attack range.
     */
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
            // The +2.3 offset lies beyond the 1.475 the convergence test uses as attack range, and
            // +1.0 lies within it.
            double targetX = teleportedInsideRange[0] ? (tinyMe.method_23317() + 1.0D) : (tinyMe.method_23317() + 2.3D);
            creeper.method_5808(targetX, tinyMe.method_23318(), tinyMe.method_23321(), creeper.method_36454(), creeper.method_36455());
        });

        // Checked at tick 12, before the switch at 14, so only the outside distance has been in
        // effect.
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

    /**
     * Applies EAT twice through applyCombat while a sword is held. Each time, the food must take
     * the main hand at once and the sword must be saved. Within 3 ticks, the sword must be back
     * and the saved buffer cleared. The stored food goes 2, 1, 0.
     */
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
            // Right after applyCombat, in the same callback, the main hand must already hold the
            // food and the sword must sit in the saved buffer.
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

        // Ticks 23 and 24 check the restore and the buffer clearing separately, so a restore that
        // leaves the buffer set fails at 24.
        ctx.method_35951(23L, () -> {
            ctx.method_46226(tinyMe.method_6047().method_31574(class_1802.field_8371),
                    class_2561.method_43470("GT_SWAP_01: sword should restore within 3 ticks after first eat"));
        });

        ctx.method_35951(24L, () -> {
            ctx.method_49994(tinyMe.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_01: saved sword buffer should clear after restore"));
        });

        // The second eat reuses the same combat instance and command, 20 ticks after the first.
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

    /**
     * After one EAT on a sword-holding TinyMe with 1 food, counts the iron sword across both
     * hands, four further equipment slots, the food slot and every storage slot. At tick 24,
     * exactly one must exist, it must be in the main hand, and the saved buffer and food slot must
     * be empty.
     */
    @GameTest(maxTicks = 160)
    public void GT_SWAP_02_no_duplication(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_SWAP_02: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

        tinyme.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));
        tinyme.method_5673(class_1304.field_6171, class_1799.field_8037);
        tinyme.inventory().setFoodStack(new class_1799(class_1802.field_8176, 1));
        // Storage is cleared and the off hand emptied, so any extra sword found can only come from
        // the swap.
        tinyme.getStorageInventory().method_5448();

        EntityShell.TinyMeCombat combat = new EntityShell.TinyMeCombat();
        TinyMeBrain.BrainCommand eat = new TinyMeBrain.BrainCommand(
                TinyMeBrain.CommandType.EAT,
                TinyMeBrain.MoveMode.FOLLOW_BAND,
                null,
                5
        );

        helper.method_35951(20L, () -> {
            combat.applyCombat(tinyme, owner, eat);
        });

        helper.method_35951(24L, () -> {
            // Stack counts are summed, not slots, so a stack of two in one place also fails the
            // exactly-one check.
            int swordCount = 0;
            if (tinyme.method_6047().method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6047().method_7947();
            }
            if (tinyme.method_6079().method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6079().method_7947();
            }
            if (tinyme.method_6118(class_1304.field_6169).method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6118(class_1304.field_6169).method_7947();
            }
            if (tinyme.method_6118(class_1304.field_6174).method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6118(class_1304.field_6174).method_7947();
            }
            if (tinyme.method_6118(class_1304.field_6172).method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6118(class_1304.field_6172).method_7947();
            }
            if (tinyme.method_6118(class_1304.field_6166).method_31574(class_1802.field_8371)) {
                swordCount += tinyme.method_6118(class_1304.field_6166).method_7947();
            }

            class_1799 foodSlot = tinyme.inventory().getFoodStack();
            if (foodSlot.method_31574(class_1802.field_8371)) {
                swordCount += foodSlot.method_7947();
            }

            // Storage is walked through storageSize and getStorageStack on the inventory wrapper.
            for (int i = 0; i < tinyme.inventory().storageSize(); i++) {
                class_1799 storage = tinyme.inventory().getStorageStack(i);
                if (storage.method_31574(class_1802.field_8371)) {
                    swordCount += storage.method_7947();
                }
            }

            helper.method_56606(1, swordCount,
                    class_2561.method_43470("GT_SWAP_02: iron sword must exist exactly once after eat swap, count=" + swordCount));
            helper.method_46226(tinyme.method_6047().method_31574(class_1802.field_8371),
                    class_2561.method_43470("GT_SWAP_02: mainhand should restore to iron sword"));
            helper.method_49994(tinyme.tmHasSavedMainhandForEat(),
                    class_2561.method_43470("GT_SWAP_02: saved sword buffer should be empty after restore"));

            int foodRemaining = tinyme.inventory().getFoodStack().method_7960()
                    ? 0
                    : tinyme.inventory().getFoodStack().method_7947();
            helper.method_56606(0, foodRemaining,
                    class_2561.method_43470("GT_SWAP_02: food slot should be empty after one eat, actual=" + foodRemaining));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * At tick 40, puts TinyMe into a 12-tick backoff and forces a stuck condition. A TELEPORT must
     * be emitted within 0 to 2 counted ticks of the trigger and land 1 to 4 ticks later, leaving
     * TinyMe within 10 blocks of the owner.
     */
    @GameTest(maxTicks = 220)
    public void GT_TP1_teleport_preempts_backoff(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_TP1: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

        // now counts per-tick calls and is the clock for both the trigger and the two measured
        // events.
        int[] now = {0};
        boolean[] triggered = {false};
        int[] triggerNow = {-1};
        int[] preCommandTick = {-1};
        int[] postCommandTick = {-1};

        helper.method_36035(() -> {
            now[0]++;
            if (triggered[0] && preCommandTick[0] == -1) {
                // Force stuck during backoff window; teleport should preempt.
                tinyme.tmSetBrainStuckTicks(42);
            }
            if (triggered[0] && preCommandTick[0] == -1
                    && tinyme.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                preCommandTick[0] = now[0];
            }
            if (preCommandTick[0] != -1 && postCommandTick[0] == -1 && tinyme.tmTeleportPostTicks() > 0) {
                postCommandTick[0] = now[0];
            }
        });

        helper.method_35951(40L, () -> {
            // A backoff of 12 ticks against the owner's method_5628 value with strength 0.35, the
            // cleared cooldown, and stuck count 42 are all set in one callback, so the teleport
            // request meets an active backoff.
            tinyme.tmSetBackoffTicks(12);
            tinyme.tmSetBackoffTargetId(owner.method_5628());
            tinyme.tmSetBackoffStrength(0.35F);
            tinyme.tmSetBrainTeleportCooldownUntil(0L);
            tinyme.tmSetBrainStuckTicks(42);
            triggered[0] = true;
            triggerNow[0] = now[0];
        });

        helper.method_35951(80L, () -> {
            helper.method_46226(preCommandTick[0] != -1,
                    class_2561.method_43470("GT_TP1: expected TELEPORT command emission after trigger"));
            helper.method_46226(postCommandTick[0] != -1,
                    class_2561.method_43470("GT_TP1: expected teleport resolution with post-blend window"));

            // A delay of 0 is allowed because the per-tick callback may see TELEPORT on the same
            // count the trigger recorded.
            int delta = preCommandTick[0] - triggerNow[0];
            int postDelta = postCommandTick[0] - preCommandTick[0];
            helper.method_46226(delta >= 0 && delta <= 2,
                    class_2561.method_43470("GT_TP1: TELEPORT actuation should occur quickly, delay=" + delta));
            helper.method_46226(postDelta >= 1 && postDelta <= 4,
                    class_2561.method_43470("GT_TP1: teleport resolution delay must be within [1,4], delay=" + postDelta));

            helper.method_46226(tinyme.method_5739(owner) <= 10.0D,
                    class_2561.method_43470("GT_TP1: TinyMe should be near owner after teleport, distance=" + tinyme.method_5739(owner)));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * Like TP1, but the competing state is an intent latch built up by a nearby hostile. At tick
     * 60, the latch must be active and the last command not TELEPORT. Stuck is then forced, and
     * the same timing and distance bounds apply.
     */
    @GameTest(maxTicks = 220)
    public void GT_TP2_teleport_preempts_latch(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_TP2: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

        class_1642 zombie = helper.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        int[] now = {0};
        boolean[] triggered = {false};
        int[] triggerNow = {-1};
        int[] preCommandTick = {-1};
        int[] postCommandTick = {-1};

        helper.method_36035(() -> {
            now[0]++;
            if (triggered[0] && preCommandTick[0] == -1) {
                tinyme.tmSetBrainStuckTicks(42);
            }
            if (triggered[0] && preCommandTick[0] == -1
                    && tinyme.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                preCommandTick[0] = now[0];
            }
            if (preCommandTick[0] != -1 && postCommandTick[0] == -1 && tinyme.tmTeleportPostTicks() > 0) {
                postCommandTick[0] = now[0];
            }
        });

        helper.method_35951(60L, () -> {
            helper.method_46226(tinyme.tmLatchActive(), class_2561.method_43470("GT_TP2: setup requires active latch before teleport trigger"));
            helper.method_46226(tinyme.tmBrainLastCommand().commandType() != TinyMeBrain.CommandType.TELEPORT,
                    class_2561.method_43470("GT_TP2: pre-trigger command should be non-teleport"));

            tinyme.tmSetBrainTeleportCooldownUntil(0L);
            tinyme.tmSetBrainStuckTicks(42);
            triggered[0] = true;
            triggerNow[0] = now[0];
        });

        helper.method_35951(100L, () -> {
            helper.method_46226(preCommandTick[0] != -1,
                    class_2561.method_43470("GT_TP2: TELEPORT command should preempt latched command"));
            helper.method_46226(postCommandTick[0] != -1,
                    class_2561.method_43470("GT_TP2: expected teleport resolution with post-blend window"));

            int delta = preCommandTick[0] - triggerNow[0];
            int postDelta = postCommandTick[0] - preCommandTick[0];
            helper.method_46226(delta >= 0 && delta <= 2,
                    class_2561.method_43470("GT_TP2: TELEPORT actuation should occur within <=2 ticks, delay=" + delta));
            helper.method_46226(postDelta >= 1 && postDelta <= 4,
                    class_2561.method_43470("GT_TP2: teleport resolution delay must be within [1,4], delay=" + postDelta));

            helper.method_46226(tinyme.method_5739(owner) <= 10.0D,
                    class_2561.method_43470("GT_TP2: TinyMe should be near owner after teleport, distance=" + tinyme.method_5739(owner)));

            helper.method_64542(zombie);
            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * Builds a brain snapshot by reflection, with the dedicated food slot empty and one food item
     * in storage slot 0. storageHasFood and anyStorageUsable must be true, while foodAvailable
     * stays false.
     */
    @GameTest(maxTicks = 120)
    public void GT_STORE1_storage_food_reflected_in_snapshot(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_STORE1: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

        tinyme.inventory().setFoodStack(class_1799.field_8037);
        tinyme.inventory().setStorageStack(0, new class_1799(class_1802.field_8176));
        // HP is capped at 4.0, or at the maximum if that is lower, before the snapshot is taken.
        tinyme.method_6033(Math.min(tinyme.method_6063(), 4.0F));

        helper.method_35951(20L, () -> {
            TinyMeBrain.Snapshot snapshot = reflectBuildSnapshot(tinyme, owner);
            helper.method_46226(snapshot.storageHasFood(),
                    class_2561.method_43470("GT_STORE1: storageHasFood must be true when food exists in storage"));
            helper.method_46226(snapshot.anyStorageUsable(),
                    class_2561.method_43470("GT_STORE1: anyStorageUsable must be true when storage has food"));
            // foodAvailable has to stay false, showing that the snapshot keeps the dedicated slot
            // separate from storage.
            helper.method_49994(snapshot.foodAvailable(),
                    class_2561.method_43470("GT_STORE1: dedicated food slot should remain empty in this setup"));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * Storage slot 0 holds the item GT_GUI6 calls a totem; the snapshot must report
     * storageHasTotem and anyStorageUsable.
     */
    @GameTest(maxTicks = 120)
    public void GT_STORE2_storage_totem_reflected(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_STORE2: setup tame failed"));

        tinyme.inventory().setStorageStack(0, new class_1799(class_1802.field_8288));

        helper.method_35951(20L, () -> {
            TinyMeBrain.Snapshot snapshot = reflectBuildSnapshot(tinyme, owner);
            helper.method_46226(snapshot.storageHasTotem(),
                    class_2561.method_43470("GT_STORE2: storageHasTotem must be true when totem exists in storage"));
            helper.method_46226(snapshot.anyStorageUsable(),
                    class_2561.method_43470("GT_STORE2: anyStorageUsable must be true when storage has totem"));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * Storage slots 0 to 3 receive the head, chest, legs and feet items used in GT_GUI3; the
     * snapshot must flag each armor piece and anyStorageUsable.
     */
    @GameTest(maxTicks = 120)
    public void GT_STORE3_storage_armor_reflected(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_STORE3: setup tame failed"));

        tinyme.inventory().setStorageStack(0, new class_1799(class_1802.field_8743));
        tinyme.inventory().setStorageStack(1, new class_1799(class_1802.field_8523));
        tinyme.inventory().setStorageStack(2, new class_1799(class_1802.field_8396));
        tinyme.inventory().setStorageStack(3, new class_1799(class_1802.field_8660));

        helper.method_35951(20L, () -> {
            TinyMeBrain.Snapshot snapshot = reflectBuildSnapshot(tinyme, owner);
            helper.method_46226(snapshot.storageHasArmorHead(),
                    class_2561.method_43470("GT_STORE3: storageHasArmorHead must be true"));
            helper.method_46226(snapshot.storageHasArmorChest(),
                    class_2561.method_43470("GT_STORE3: storageHasArmorChest must be true"));
            helper.method_46226(snapshot.storageHasArmorLegs(),
                    class_2561.method_43470("GT_STORE3: storageHasArmorLegs must be true"));
            helper.method_46226(snapshot.storageHasArmorFeet(),
                    class_2561.method_43470("GT_STORE3: storageHasArmorFeet must be true"));
            helper.method_46226(snapshot.anyStorageUsable(),
                    class_2561.method_43470("GT_STORE3: anyStorageUsable must be true when storage has armor"));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

    /**
     * Taming helper used by most scenarios. It places the owner 0.5 blocks along X and Z from
     * TinyMe, puts field_8371 (the iron sword of the method name) in the owner's main hand, and
     * returns the result of TinyMe's interaction. The owner's position and main hand stay changed
     * afterwards, which is why callers reposition the owner and empty its hand.
     */
    private static class_1269 tameWithIronSword(class_3222 owner, TinyMeEntity tinyme) {
        owner.method_5808(tinyme.method_23317() + 0.5D, tinyme.method_23318(), tinyme.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        return tinyme.method_5992(owner, class_1268.field_5808);
    }

    /**
     * Drives one item through the menu with real clicks. It puts the item in a hotbar slot, picks
     * it up with a click on that slot, clicks the target slot, and checks the outcome. If
     * accepted, the cursor is empty and the target holds the item. If rejected, the cursor still
     * holds it, the target is empty, and another click on the hotbar slot puts it back.
     */
    private static void assertSlotInsertResult(
            class_4516 helper,
            CompanionMenuHandler menu,
            class_3222 owner,
            int hotbarSlot,
            class_1799 candidate,
            int targetMenuSlot,
            boolean expectInserted,
            String message
    ) {
        // Menu slot index of the given hotbar slot.
        int hotbarMenuSlot = 43 + hotbarSlot;
        // method_46651(1) is applied to the candidate before it goes into the hotbar, and the
        // checks below compare by item through method_7909, not by stack identity.
        owner.method_31548().method_5447(hotbarSlot, candidate.method_46651(1));

        // Menu slot 43 + hotbarSlot is that hotbar slot in menu numbering, so hotbarSlot 3 becomes
        // 46. The click uses button 0 and action field_7790, after which the item must be on the
        // cursor.
        menu.method_7593(hotbarMenuSlot, 0, class_1713.field_7790, owner);
        helper.method_46226(menu.method_34255().method_31574(candidate.method_7909()),
                class_2561.method_43470(message + " (cursor pickup mismatch)"));

        // Clicking the target with the item on the cursor is the insertion attempt, and the
        // outcome is left to the target slot.
        menu.method_7593(targetMenuSlot, 0, class_1713.field_7790, owner);
        if (expectInserted) {
            helper.method_46226(menu.method_34255().method_7960(),
                    class_2561.method_43470(message + " (cursor should be empty after accepted insert)"));
            helper.method_46226(menu.method_7611(targetMenuSlot).method_7677().method_31574(candidate.method_7909()),
                    class_2561.method_43470(message + " (target slot should contain inserted item)"));
            return;
        }

        helper.method_46226(menu.method_34255().method_31574(candidate.method_7909()),
                class_2561.method_43470(message + " (cursor should retain rejected item)"));
        // The target must be empty beforehand for this to pass, which is why callers empty target
        // slots before rejection tests.
        helper.method_46226(menu.method_7611(targetMenuSlot).method_7677().method_7960(),
                class_2561.method_43470(message + " (target slot should remain empty after reject)"));

        // Returns the rejected item to the hotbar, leaving the cursor empty for the next call.
        menu.method_7593(hotbarMenuSlot, 0, class_1713.field_7790, owner);
        helper.method_46226(menu.method_34255().method_7960(),
                class_2561.method_43470(message + " (cursor should be cleared after restore to hotbar)"));
    }

    /**
     * Tear-down for menu tests. Each non-null player goes through method_7346 and then
     * method_64542, followed by TinyMe through method_64542 if present. The varargs lets callers
     * pass one or two players.
     */
    private static void cleanupGuiEntities(class_4516 helper, TinyMeEntity tinyme, class_3222... players) {
        for (class_3222 player : players) {
            if (player == null) {
                continue;
            }
            player.method_7346();
            helper.method_64542(player);
        }
        if (tinyme != null) {
            helper.method_64542(tinyme);
        }
    }

    // ScanSummary and buildSnapshot are not accessible from here, so both are reached by reflection.
    private static TinyMeBrain.Snapshot reflectBuildSnapshot(TinyMeEntity tinyme, class_3222 owner) {
        try {
            // Looks up EntityShell$ScanSummary by name and its (int, double, double, boolean,
            // UUID) constructor. A rename or signature change surfaces as a
            // ReflectiveOperationException when the test runs, not at compile time.
            Class<?> scanSummaryClass = Class.forName("talnetor.tinyme.core.EntityShell$ScanSummary");
            Constructor<?> scanCtor = scanSummaryClass.getDeclaredConstructor(
                    int.class,
                    double.class,
                    double.class,
                    boolean.class,
                    UUID.class
            );
            scanCtor.setAccessible(true);
            // The fixed arguments 0, 99.0, 99.0, true and null build the same summary on each
            // call, so the snapshot varies only with TinyMe's and the owner's state.
            Object scanSummary = scanCtor.newInstance(0, 99.0D, 99.0D, true, null);

            // buildSnapshot is looked up by exact parameter types: TinyMeEntity, class_1657 and
            // the summary class.
            Method buildSnapshot = EntityShell.class.getDeclaredMethod(
                    "buildSnapshot",
                    TinyMeEntity.class,
                    class_1657.class,
                    scanSummaryClass
            );
            buildSnapshot.setAccessible(true);
            // Passing null as the receiver invokes buildSnapshot as a static method.
            return (TinyMeBrain.Snapshot) buildSnapshot.invoke(null, tinyme, owner, scanSummary);
        } catch (ReflectiveOperationException error) {
            // Every reflective failure is rethrown unchecked with the original as its cause,
            // including an exception thrown inside buildSnapshot, which reflection wraps in
            // InvocationTargetException.
            throw new RuntimeException("Failed to reflect EntityShell.buildSnapshot", error);
        }
    }
}
