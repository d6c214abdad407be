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
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {

    @GameTest(maxTicks = 80)
    public void GT1_spawnAndTame_ownerUuidNotNull(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT1: taming interaction must succeed"));
        context.method_46226(tinyMe.method_6181(), class_2561.method_43470("GT1: entity must be tamed"));
        context.method_46226(tinyMe.ownerLink().ownerUuid() != null, class_2561.method_43470("GT1: owner UUID must be non-null after tame"));
        context.method_46226(tinyMe.ownerLink().ownerUuid().equals(owner.method_5667()), class_2561.method_43470("GT1: owner UUID must match taming player"));

        context.method_36036();
    }

    @GameTest(maxTicks = 120, setupTicks = 80)
    public void GT_GUI_owner_open_menu(class_4516 context) {
        class_3222 owner = context.method_51891();
        class_3222 nonOwner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI: setup tame failed"));

        context.method_35951(10L, () -> {
            owner.method_6122(class_1268.field_5808, class_1799.field_8037);
            nonOwner.method_6122(class_1268.field_5808, class_1799.field_8037);
            nonOwner.method_5808(tinyMe.method_23317() + 0.9D, tinyMe.method_23318(), tinyMe.method_23321() + 0.5D, nonOwner.method_36454(), nonOwner.method_36455());
        });

        context.method_35951(20L, () -> {
            class_1703 nonOwnerBefore = nonOwner.field_7512;
            class_1269 nonOwnerResult = tinyMe.method_5992(nonOwner, class_1268.field_5808);
            context.method_56606(class_1269.field_5814, nonOwnerResult, class_2561.method_43470("GT_GUI: non-owner interact must fail"));
            context.method_46226(!(nonOwner.field_7512 instanceof CompanionMenuHandler), class_2561.method_43470("GT_GUI: non-owner must not open CompanionMenuHandler"));
            context.method_46226(nonOwner.field_7512 == nonOwnerBefore, class_2561.method_43470("GT_GUI: non-owner screen handler must remain unchanged"));

            class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
            context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI: owner interact must succeed"));
            context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI: expected currentScreenHandler to be CompanionMenuHandler"));

            cleanupGuiEntities(context, tinyMe, owner, nonOwner);
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 140)
    public void GT2_followBandWithinRangeAfterStabilization(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(8, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT2: setup tame failed"));

        context.method_35951(100L, () -> {
            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance >= 2.0D, class_2561.method_43470("GT2: distance below lower follow bound: " + distance));
            context.method_46226(distance <= 3.5D, class_2561.method_43470("GT2: distance above upper follow bound: " + distance));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 120)
    public void GT3_leashReturnWithinTenTicks(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT3: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 12.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        context.method_35951(2L, () -> context.method_56606(TinyMeBrain.State.RETURN, tinyMe.tmBrainState(), class_2561.method_43470("GT3: state must transition to RETURN when owner distance > 10")));

        context.method_35951(10L, () -> {
            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance <= 10.0D, class_2561.method_43470("GT3: owner distance must return to <= 10 within 10 ticks, actual=" + distance));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 180)
    public void GT4_teleportThenFollow_destinationNonSolid(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT4: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 30.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

        boolean[] sawTeleportActuation = new boolean[]{false};
        context.method_36035(() -> {
            if (tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.TELEPORT) {
                sawTeleportActuation[0] = true;
            }
        });

        context.method_35951(40L, () -> {
            context.method_46226(sawTeleportActuation[0], class_2561.method_43470("GT4: expected TELEPORT actuation within 40 ticks"));
            context.method_56606(TinyMeBrain.State.FOLLOW, tinyMe.tmBrainState(), class_2561.method_43470("GT4: expected state FOLLOW after teleport resolution"));

            double distance = tinyMe.method_5739(owner);
            context.method_46226(distance <= 10.0D, class_2561.method_43470("GT4: distance must be <= 10 after teleport flow, actual=" + distance));

            class_2338 at = tinyMe.method_24515();
            boolean nonSolid = !context.method_35943().method_8320(at).method_26212(context.method_35943(), at);
            context.method_46226(nonSolid, class_2561.method_43470("GT4: teleport destination must be non-solid at " + at));

            context.method_36036();
        });
    }

    @GameTest(maxTicks = 160)
    public void GT5_noSwordNoAttackActuation(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT5: setup tame failed"));

        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5980(owner);

        double initialDistance = tinyMe.method_5739(zombie);
        context.method_46226(initialDistance <= 1.6D, class_2561.method_43470("GT5: setup requires reachable target in close range, actual=" + initialDistance));

        boolean[] sawAttack = new boolean[]{false};
        context.method_36035(() -> {
            if (tinyMe.tmBrainLastCommand().commandType() == TinyMeBrain.CommandType.ATTACK) {
                sawAttack[0] = true;
            }
        });

        context.method_35951(40L, () -> {
            context.method_49994(sawAttack[0], class_2561.method_43470("GT5: ATTACK actuation must never occur when sword is missing"));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 700)
    public void GT6_perfInvariants_n20_600Ticks(class_4516 context) {
        class_3222 owner = context.method_51891();
        final int entityCount = 20;
        TinyMeEntity[] tinyMes = new TinyMeEntity[entityCount];

        for (int i = 0; i < entityCount; i++) {
            int x = 1 + ((i % 5) * 2);
            int z = 1 + ((i / 5) * 2);
            TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(x, 2, z));

            class_1269 tameResult = tameWithIronSword(owner, tinyMe);
            context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT6: setup tame failed at index=" + i));
            tinyMes[i] = tinyMe;
        }

        owner.method_5808(5.5D, 2.0D, 4.5D, owner.method_36454(), owner.method_36455());

        class_1642 probeHostile = context.method_35964(class_1299.field_6051, new class_2338(6, 2, 4));
        probeHostile.method_5977(true);
        probeHostile.method_5684(true);
        probeHostile.method_5980(owner);

        context.method_35951(620L, () -> {
            long avgNanosSum = 0L;
            long maxNanos = 0L;
            int minSamples = Integer.MAX_VALUE;

            int maxScanCount = 0;
            double maxScanRadius = 0.0D;
            int maxPathRecalcNoInterrupt = 0;

            for (int index = 0; index < tinyMes.length; index++) {
                TinyMeEntity entity = tinyMes[index];
                context.method_46226(entity != null && entity.method_5805(), class_2561.method_43470("GT6: entity missing or dead at index=" + index));
                context.method_46226(entity.tmPerfScanViolationCount() == 0,
                    class_2561.method_43470("GT6: scan invariant violations recorded for entity=" + index + ", violations=" + entity.tmPerfScanViolationCount()));
                context.method_46226(entity.tmPerfMaxScanCountObserved() <= 16,
                    class_2561.method_43470("GT6: scansCount invariant failed for entity=" + index + ", maxObserved=" + entity.tmPerfMaxScanCountObserved()));
                context.method_46226(entity.tmPerfMaxScanRadiusObserved() <= 12.0D,
                    class_2561.method_43470("GT6: scanRadius invariant failed for entity=" + index + ", maxObserved=" + entity.tmPerfMaxScanRadiusObserved()));
                context.method_46226(entity.tmPerfMaxPathRecalcNoInterruptObserved() <= 1,
                    class_2561.method_43470("GT6: pathRecalc invariant failed for entity=" + index + ", maxObservedNoInterrupt=" + entity.tmPerfMaxPathRecalcNoInterruptObserved()));

                avgNanosSum += entity.tmPerfAvgTickNanos();
                maxNanos = Math.max(maxNanos, entity.tmPerfMaxTickNanos());
                minSamples = Math.min(minSamples, entity.tmPerfTickSampleCount());
                maxScanCount = Math.max(maxScanCount, entity.tmPerfMaxScanCountObserved());
                maxScanRadius = Math.max(maxScanRadius, entity.tmPerfMaxScanRadiusObserved());
                maxPathRecalcNoInterrupt = Math.max(maxPathRecalcNoInterrupt, entity.tmPerfMaxPathRecalcNoInterruptObserved());
            }

            long avgPerEntityNanos = avgNanosSum / entityCount;
            double avgMillis = avgPerEntityNanos / 1_000_000.0D;
            double maxMillis = maxNanos / 1_000_000.0D;

            System.out.println("[Gate-05][GT6] avgTickNanosPerEntity=" + avgPerEntityNanos
                + " maxTickNanos=" + maxNanos
                + " maxScanCount=" + maxScanCount
                + " maxScanRadius=" + maxScanRadius
                + " maxPathRecalcNoInterrupt=" + maxPathRecalcNoInterrupt
                + " minSamples=" + minSamples
                + " avgMs=" + avgMillis
                + " maxMs=" + maxMillis);

            context.method_46226(maxScanCount <= 16,
                class_2561.method_43470("GT6: max scansCount observed exceeded bound, observed=" + maxScanCount));
            context.method_46226(maxScanRadius <= 12.0D,
                class_2561.method_43470("GT6: max scanRadius observed exceeded bound, observed=" + maxScanRadius));
            context.method_46226(maxPathRecalcNoInterrupt <= 1,
                class_2561.method_43470("GT6: max pathRecalc without hard interrupt exceeded bound, observed=" + maxPathRecalcNoInterrupt));

            if (avgPerEntityNanos > 1_000_000L) {
                System.out.println("[Gate-05][GT6] soft warning: avg tick cost above 1ms (environment variance allowed)");
            }
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 260)
    public void GT7_scanBounds_forceExecution(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT7: setup tame failed"));

        owner.method_5808(5.5D, 2.0D, 5.5D, owner.method_36454(), owner.method_36455());
        tinyMe.method_5808(7.5D, 2.0D, 5.5D, tinyMe.method_36454(), tinyMe.method_36455());

        for (int i = 0; i < 25; i++) {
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
            context.method_46226(maxScanRadius == 12.0D,
                class_2561.method_43470("GT7: expected maxScanRadius == 12.0, actual=" + maxScanRadius));
            context.method_46226(maxScanCount <= 16,
                class_2561.method_43470("GT7: expected maxScanCount <= 16, actual=" + maxScanCount));
            context.method_36036();
        });
    }

    @GameTest(maxTicks = 360)
    public void GT8_sitFollow_behaviorGate(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));

        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT8: setup tame failed"));

        class_1269 sitResult = CompanionMenuHandler.setSitFollow(tinyMe, owner, true);
        context.method_46226(sitResult.method_23665(), class_2561.method_43470("GT8-A: owner sit toggle must succeed"));

        owner.method_5808(tinyMe.method_23317() + 4.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());

        class_1642 zombie = context.method_35964(class_1299.field_6051, new class_2338(2, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        double[] sitBaselinePos = new double[]{0.0D, 0.0D, 0.0D};
        boolean[] sitBaselineCaptured = new boolean[]{false};
        boolean[] followPhase = new boolean[]{false};
        boolean[] sawAttackOrBlockWhileSit = new boolean[]{false};
        boolean[] sawAttackOrBlockAfterFollow = new boolean[]{false};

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
            double movedSq = dx * dx + dy * dy + dz * dz;

            context.method_46226(movedSq <= 0.01D, class_2561.method_43470("GT8-A: sitting lock moved unexpectedly, movedSq=" + movedSq));
            context.method_49994(sawAttackOrBlockWhileSit[0], class_2561.method_43470("GT8-A: ATTACK/BLOCK must not occur while sitting"));

            class_1269 followResult = CompanionMenuHandler.setSitFollow(tinyMe, owner, false);
            context.method_46226(followResult.method_23665(), class_2561.method_43470("GT8-B: follow toggle must succeed"));
            followPhase[0] = true;

            zombie.method_5808(tinyMe.method_23317() + 0.6D, tinyMe.method_23318(), tinyMe.method_23321(), zombie.method_36454(), zombie.method_36455());
            zombie.method_5980(owner);
        });

        context.method_35951(280L, () -> {
            context.method_46226(sawAttackOrBlockAfterFollow[0], class_2561.method_43470("GT8-B: ATTACK or BLOCK must resume after follow toggle"));

            zombie.method_31472();
            owner.method_5808(tinyMe.method_23317() + 8.0D, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
        });

        context.method_35951(320L, () -> {
            double dx = tinyMe.method_23317() - sitBaselinePos[0];
            double dy = tinyMe.method_23318() - sitBaselinePos[1];
            double dz = tinyMe.method_23321() - sitBaselinePos[2];
            double movedSq = dx * dx + dy * dy + dz * dz;

            context.method_46226(movedSq >= 0.25D, class_2561.method_43470("GT8-B: movement must resume after follow toggle, movedSq=" + movedSq));
            context.method_36036();
        });
    }
}
