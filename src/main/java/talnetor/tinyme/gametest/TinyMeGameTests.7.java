package talnetor.tinyme.gametest;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.core.entity.TinyMeEntity;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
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

    // ── T3 – Range-based lock clear (>14 blocks), no-damage ──────────────────

    @GameTest(maxTicks = 220)
    public void GT_T3_drop_when_leaves_14_no_damage(class_4516 context) {
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_T3: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        java.util.UUID lockedId = zombie.method_5667();

        context.method_35951(40, () -> context.method_46226(lockedId.equals(tinyMe.tmBrainLockedTargetId()),
                class_2561.method_43470("GT_T3: setup requires target lock before drop check")));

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
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_T4: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(7, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        java.util.UUID lockedId = zombie.method_5667();

        context.method_35951(40, () -> context.method_46226(lockedId.equals(tinyMe.tmBrainLockedTargetId()),
                class_2561.method_43470("GT_T4: setup requires target lock before damage/drop flow")));

        context.method_35951(45, () -> {
            owner.method_6015(zombie);
            zombie.method_5980(owner);
        });

        context.method_35951(55, () -> context.method_46226(tinyMe.tmBrainLockedTargetDamagedOwner(),
                class_2561.method_43470("GT_T4: damaged-owner flag must become true after damage attribution")));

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
        class_3222 player = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        context.method_49994(tinyMe.method_6181(), class_2561.method_43470("GT_U2: setup requires untamed TinyMe"));

        player.method_5808(tinyMe.method_23317() + 8.0D, tinyMe.method_23318(), tinyMe.method_23321(),
                player.method_36454(), player.method_36455());
        player.method_5660(false);

        double[] startDistance = new double[]{0.0D};
        double[] approachDistance = new double[]{0.0D};
        double[] fleeStartDistance = new double[]{0.0D};

        context.method_35951(1, () -> player.method_5660(true));
        context.method_35951(2, () -> player.method_5660(false));
        context.method_35951(3, () -> player.method_5660(true));
        context.method_35951(4, () -> player.method_5660(false));

        context.method_35951(10, () -> startDistance[0] = tinyMe.method_5739(player));
        context.method_35951(100, () -> {
            approachDistance[0] = tinyMe.method_5739(player);
            context.method_46226(approachDistance[0] < startDistance[0] - 0.5D,
                    class_2561.method_43470("GT_U2: approach window must reduce distance, start="
                            + startDistance[0] + ", approach=" + approachDistance[0]));
        });

        context.method_35951(125, () -> fleeStartDistance[0] = tinyMe.method_5739(player));
        context.method_35951(170, () -> {
            double fleeDistance = tinyMe.method_5739(player);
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
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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

            if (movedSq >= 1.0D || horizontalSpeed > 0.08D) {
                sawMeaningfulMovement[0] = true;
            }

            if (movedSq >= 9.0D) {
                pauseDetectionArmed[0] = true;
            }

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
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_FLAP: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        TinyMeBrain.CommandType[] previousType = new TinyMeBrain.CommandType[] { null };
        TinyMeBrain.MoveMode[] previousMode = new TinyMeBrain.MoveMode[] { null };
        java.util.UUID[] previousTargetId = new java.util.UUID[] { null };
        boolean[] initialized = new boolean[] { false };
        boolean[] sawEngageWindow = new boolean[] { false };

        int[] commandTypeChanges = new int[] { 0 };
        int[] moveModeChanges = new int[] { 0 };
        int[] targetIdChanges = new int[] { 0 };

        context.method_36035(() -> {
            TinyMeBrain.BrainCommand command = tinyMe.tmBrainLastCommand();
            if (command == null) {
                return;
            }
            if (command.commandType() == TinyMeBrain.CommandType.ATTACK
                    || command.commandType() == TinyMeBrain.CommandType.BLOCK
                    || command.moveMode() == TinyMeBrain.MoveMode.STRAFE_ORBIT) {
                sawEngageWindow[0] = true;
            }

            java.util.UUID currentTargetId = command.targetId();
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
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_ORBIT: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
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
            if (command.targetId() == null || !command.targetId().equals(zombie.method_5667())) {
                return;
            }

            double vx = tinyMe.method_18798().field_1352;
            double vz = tinyMe.method_18798().field_1350;
            double speedSq = vx * vx + vz * vz;
            if (speedSq <= 1.0E-4D) {
                return;
            }

            double rx = tinyMe.method_23317() - zombie.method_23317();
            double rz = tinyMe.method_23321() - zombie.method_23321();
            double cross = rx * vz - rz * vx;

            int sign = cross > 0.01D ? 1 : (cross < -0.01D ? -1 : 0);
            if (sign == 0) {
                return;
            }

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
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_UNARMED: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, class_1799.field_8037);
        tinyMe.method_5673(class_1304.field_6171, class_1799.field_8037);

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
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
        class_3222 owner = context.method_51891();
        TinyMeEntity tinyMe = context.method_35964(talnetor.tinyme.core.entity.TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 tameResult = tameWithIronSword(owner, tinyMe);
        context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_LOOP_CONVERGE: setup tame failed"));

        owner.method_5808(tinyMe.method_23317() + 2.5D, tinyMe.method_23318(), tinyMe.method_23321(),
                owner.method_36454(), owner.method_36455());
        tinyMe.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8371));

        class_1642 zombie = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
        zombie.method_5977(true);
        zombie.method_5684(true);
        zombie.method_5980(owner);

        double[] minDistance = new double[] { Double.POSITIVE_INFINITY };

        context.method_36035(() -> {
            if (!zombie.method_5805()) {
                return;
            }
            double distance = tinyMe.method_5739(zombie);
            if (distance < minDistance[0]) {
                minDistance[0] = distance;
            }
        });

        context.method_35951(120, () -> {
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

}
