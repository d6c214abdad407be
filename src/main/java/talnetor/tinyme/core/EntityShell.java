/*
 * Runs one companion entity's behaviour each server tick. A bounded hostile scan around the owner,
 * or around a nearby player while untamed, feeds a target lock and a snapshot. The shared
 * TinyMeBrain turns the snapshot into a command, applyLatch holds that command steady, and the
 * nested TinyMeMovement and TinyMeCombat controllers execute it before mimic signals are applied.
 * Behaviour state lives on the entity behind its tm accessors, so the movement and combat
 * controllers keep no fields of their own. PerfCounters records scans and tick times and allows
 * one path recalc per ten-tick window unless a hard interrupt occurs. Client ticks only run
 * MIMIC_STATES.applyClient.
 */
package talnetor.tinyme.core;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1560;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Every member is static and the private constructor blocks instances. tickServer and tickClient
 * are the entry points, and the public helpers below forward to the nested classes without adding
 * logic.
 */
public final class EntityShell {
    /**
     * Boolean.getBoolean is true only when the JVM system property is set to the text "true". When
     * it is set, each server tick ends in assertDebugInvariants, which throws
     * IllegalStateException on any breach.
     */
    private static final boolean DEBUG_PERF_ASSERTS = Boolean.getBoolean("tinyme.debug.asserts"); // Debug invariant enforcement is opt-in.
    /**
     * The scan uses an axis-aligned cube 24 blocks wide around its center, not a sphere.
     * PerfCounters and TinyMeUtils reuse this value as their radius limit.
     */
    private static final double SNAPSHOT_SCAN_RADIUS = 12.0; // Bounded owner-centric hostile scan radius.
    private static final int SNAPSHOT_SCAN_CAP = 16; // Hard cap on hostiles counted per scan.
    private static final double UNTAMED_OWNER_CANDIDATE_RADIUS = 12.0; // Shared radius for crouch-pulse owner detection in untamed mode.
    /**
     * The trigger and drop radii form a hysteresis band. A hostile must come within 6 blocks of
     * the owner to be locked, but an existing lock survives until the hostile is more than 14
     * blocks away. The squared forms, 36 and 196, are compared against squared distances, so no
     * square root is needed.
     */
    private static final double OWNER_TARGET_TRIGGER_RADIUS = 6.0; // Owner-centric trigger radius controlling when TinyMe should acquire a new hostile target.
    private static final double OWNER_TARGET_DROP_RADIUS = 14.0; // Owner-centric drop radius controlling when locked targets are released.
    private static final double OWNER_TARGET_TRIGGER_RADIUS_SQ = OWNER_TARGET_TRIGGER_RADIUS * OWNER_TARGET_TRIGGER_RADIUS; // Squared trigger radius for cheap distance comparisons.
    private static final double OWNER_TARGET_DROP_RADIUS_SQ = OWNER_TARGET_DROP_RADIUS * OWNER_TARGET_DROP_RADIUS; // Squared drop radius for cheap distance comparisons.
    /**
     * Counts ticks from the first crouch edge. The second edge must arrive while the window
     * counter in updateUntamedPulseState is still above zero.
     */
    private static final int CROUCH_PULSE_WINDOW_TICKS = 20; // Max spacing between two crouch downs to count as a double-tap.
    /**
     * When this approach counter reaches zero, updateUntamedPulseState starts the 60-tick flee
     * counter. A successful double crouch therefore gives 120 ticks of approach followed by 60
     * ticks of flee.
     */
    private static final int UNTAMED_APPROACH_WINDOW_TICKS = 120; // Six seconds approach/follow window.
    private static final int UNTAMED_FLEE_WINDOW_TICKS = 60; // Three seconds flee burst.
    /**
     * latchDurationTicks picks one of these three windows. Teleport and return-to-owner commands
     * get 0 instead, which leaves the latch inactive.
     */
    private static final int DEFAULT_LATCH_TICKS = 12; // Default hysteresis window for non-critical commands.
    private static final int COMBAT_LATCH_TICKS = 20; // Default attack/block intent window.
    private static final int ROAM_LATCH_TICKS = 40; // Longer untamed roam window for stable local wandering.
    /**
     * The value is stored in tmLatchedTargetEntityId whenever a command has no target or its
     * target cannot be resolved. isHardInterrupt and rebuildLatchedCommand compare against it.
     */
    private static final int NO_TARGET_ENTITY_ID = -1; // Sentinel saved entity id for no command target.
    /**
     * Enum values() returns a fresh array on every call. Caching it avoids that allocation and
     * lets rebuildLatchedCommand map stored ordinals back to constants after checking their range.
     */
    private static final TinyMeBrain.CommandType[] COMMAND_TYPES = TinyMeBrain.CommandType.values(); // Cached enum values.
    private static final TinyMeBrain.MoveMode[] MOVE_MODES = TinyMeBrain.MoveMode.values(); // Cached enum values.
    private static final TinyMeBrain BRAIN = new TinyMeBrain(); // Shared brain instance used by execution loop.
    private static final MimicStates MIMIC_STATES = new MimicStates(); // Shared mimic controller instance used on both logical sides.
    private static final TinyMeMovement MOVEMENT = new TinyMeMovement(); // Movement subcontroller (follow, return, micro-move maintenance).
    private static final TinyMeCombat COMBAT = new TinyMeCombat(); // Combat subcontroller (attack, block, eat sequencing).
    /**
     * These three constants are shared by every seated entity on every tick, so nothing may modify
     * them.
     */
    private static final TinyMeBrain.BrainCommand SITTING_HOLD = TinyMeBrain.BrainCommand.hold(2); // Reused sit-state hold command.
    private static final TinyMeBrain.Snapshot SITTING_SNAPSHOT = TinyMeBrain.Snapshot.defaults(); // Reused safe-idle snapshot while seated.
    private static final TinyMeBrain.Decision SITTING_DECISION = TinyMeBrain.Decision.hold(2); // Reused safe-idle decision while seated.

    private EntityShell() {
    }

    /**
     * Server-side authoritative sim loop:
     * snapshot -> decision -> latch/preemption -> execute -> mimic sync.
     */
    public static void tickServer(TinyMeEntity self) {
        // The sim runs only when the world's method_8608 is false and the entity passes
        // method_5805. Otherwise the tick ends before any perf, latch or brain state is touched.
        if (self.method_73183().method_8608() || !self.method_5805()) {
            return; // Client side never runs decision state and never keeps latch ownership.
        }

        // The timing covers everything up to recordTickNanos, including the early return for
        // sitting. beginTick resets the per-tick scan maxima and the hard-interrupt flag before
        // any scan can record into them.
        long tickStartNanos = System.nanoTime();
        PerfCounters.beginTick(self);

        @Nullable class_1657 resolvedOwner = self.tmResolveOwnerPlayer();
        // Personality seeding uses the resolved player's UUID when one is found and falls back to
        // the stored ownerLink UUID otherwise. The call does not depend on the owner being online.
        self.tmEnsurePersonalityInitialized(resolvedOwner == null ? self.ownerLink().ownerUuid() : resolvedOwner.method_5667());
        @Nullable class_1657 owner = resolvedOwner;
        // When method_6181 is false, the player found near the entity replaces the resolved owner
        // for the rest of the tick, so scans and movement centre on that player. The tamed branch
        // clears the crouch-pulse counters so they start fresh if the entity becomes untamed
        // again.
        if (!self.method_6181()) {
            owner = resolveUntamedPulsePlayer(self); // Untamed TinyMe tracks the nearest player as pseudo-owner.
            updateUntamedPulseState(self, owner);
        } else {
            self.tmResetUntamedPulseState();
        }

        // A sit command skips scanning, the brain and the latch entirely. Mood decay and tick
        // timing still run, so both paths keep the same bookkeeping.
        if (self.tmSitCommanded()) {
            handleSittingTick(self, owner);
            self.tmDecayPersonalityMood();
            PerfCounters.recordTickNanos(self, System.nanoTime() - tickStartNanos);
            if (DEBUG_PERF_ASSERTS) {
                PerfCounters.assertDebugInvariants(self);
            }
            return;
        }

        // The order of these steps matters. The lock is reconciled from the raw scan, which can
        // only acquire hostiles within 6 blocks. The summary is then rewritten around the locked
        // target, so a hostile locked at 10 blocks still reaches the brain as the current enemy.
        ScanSummary scanSummary = boundedScanHelper(self, owner); // Single bounded hostile scan for both target locking and brain inputs in this tick.
        reconcileOwnerCentricTargetLock(self, owner, scanSummary);
        scanSummary = applyLockedTargetToSummary(self, owner, scanSummary);
        TinyMeBrain.Snapshot snapshot = buildSnapshot(self, owner, scanSummary);
        TinyMeBrain.Decision modelDecision = BRAIN.decide(snapshot);

        // Brain state, intent latch length and the mimic permission are stored before execution.
        // TinyMeMovement and MIMIC_STATES can therefore read this tick's values.
        self.tmSetBrainState(toBrainState(modelDecision.state()));
        self.tmSetBrainIntentLatchTicks(modelDecision.intentLatchTicks());
        self.tmSetBrainMimicAllowed(isMimicAllowed(snapshot, modelDecision));

        // The perf hard-interrupt flag is raised from the raw brain command, before filterUnified
        // or the latch can change it.
        TinyMeBrain.BrainCommand decision = TinyMeBrain.toBrainCommand(modelDecision, snapshot, self, owner);
        if (decision.commandType() == TinyMeBrain.CommandType.TELEPORT
                || decision.moveMode() == TinyMeBrain.MoveMode.RETURN_TO_OWNER) {
            PerfCounters.markHardInterruptEvent(self);
        }
        TinyMeBrain.BrainCommand filtered = BRAIN.filterUnified(snapshot, decision, false);
        // The latch may replace the filtered command with the previously executed one. Whatever it
        // returns is what execute and computeMimicSignals see.
        TinyMeBrain.BrainCommand latched = applyLatch(self, snapshot, self.method_73183().method_8510(), filtered);
        execute(self, owner, latched);
        // computeMimicSignals receives the latched command, so the teleport flag follows what was
        // actually executed rather than what the brain asked for.
        MimicStates.MimicSignals signals = computeMimicSignals(self, owner, snapshot, modelDecision, latched); // Build once and reuse for sync and action pulse.
        MIMIC_STATES.apply(self, owner, signals); // Keep data-tracked states consistent on both logical sides.
        self.tmDecayPersonalityMood();
        PerfCounters.recordTickNanos(self, System.nanoTime() - tickStartNanos);
        if (DEBUG_PERF_ASSERTS) {
            PerfCounters.assertDebugInvariants(self);
        }
    }

    /**
     * Mirror of the server guard: the client path only runs when method_8608 is true, and it only
     * replays mimic state without making any decisions.
     */
    public static void tickClient(TinyMeEntity self) {
        if (!self.method_73183().method_8608() || !self.method_5805()) {
            return;
        }
        MIMIC_STATES.applyClient(self);
    }

    // Perf hook for scan bookkeeping.
    public static void perfRecordScan(TinyMeEntity self, double radiusUsed, int scanCount) {
        PerfCounters.recordScan(self, radiusUsed, scanCount);
    }

    // Shared path-recalc gate so all movement change-points respect min-recalc windows.
    public static boolean perfAllowPathRecalc(TinyMeEntity self, long worldTick, boolean hardInterrupt) {
        return PerfCounters.allowPathRecalc(self, worldTick, hardInterrupt);
    }

    public static int scanExecutedCount(TinyMeEntity self) {
        return PerfCounters.scanExecutedCount(self);
    }

    /**
     * The public static helpers from here down delegate to TinyMeUtils unchanged and keep the same
     * rules for invalid ranges, nulls and missing worlds.
     */
    public static int clampInt(int value, int min, int max) {
        return TinyMeUtils.clampInt(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return TinyMeUtils.clampLong(value, min, max);
    }

    public static boolean isCooldownReady(long nowTick, long cooldownUntilTick) {
        return TinyMeUtils.isCooldownReady(nowTick, cooldownUntilTick);
    }

    public static long nextCooldownTick(long nowTick, int cooldownTicks, long maxFutureTicks) {
        return TinyMeUtils.nextCooldownTick(nowTick, cooldownTicks, maxFutureTicks);
    }

    public static double distanceSq(class_1297 a, class_1297 b) {
        return TinyMeUtils.distanceSq(a, b);
    }

    public static double distanceSq(double ax, double ay, double az, double bx, double by, double bz) {
        return TinyMeUtils.distanceSq(ax, ay, az, bx, by, bz);
    }

    public static boolean hasUsableSword(TinyMeEntity self) {
        return TinyMeUtils.hasUsableSword(self);
    }

    public static boolean hasUsableShield(TinyMeEntity self) {
        return TinyMeUtils.hasUsableShield(self);
    }

    public static class_243 safeNormalizeXZ(class_243 vector) {
        return TinyMeUtils.safeNormalizeXZ(vector);
    }

    public static class_243 clampToLeash(class_243 destination, class_243 ownerPos, double maxRadius) {
        return TinyMeUtils.clampToLeash(destination, ownerPos, maxRadius);
    }

    public static List<class_1309> findHostilesNearOwner(@Nullable TinyMeEntity self, class_1937 world, class_1657 owner, double radius) {
        return TinyMeUtils.findHostilesNearOwner(self, world, owner, radius);
    }

    public static int countEnemyDensityNearOwner(@Nullable TinyMeEntity self, class_1937 world, class_1657 owner, double radius) {
        return TinyMeUtils.countEnemyDensityNearOwner(self, world, owner, radius);
    }

    public static boolean isReachableWithThrottle(TinyMeEntity self, class_1309 target, long worldTime, int throttleTicks) {
        return TinyMeUtils.isReachableWithThrottle(self, target, worldTime, throttleTicks);
    }

    @Nullable
    public static class_1309 resolveLivingByUuid(TinyMeEntity self, @Nullable UUID uuid) {
        return TinyMeUtils.resolveLivingByUuid(self, uuid);
    }

    @Nullable
    public static class_243 findSafeTeleportNearOwner(TinyMeEntity self, class_1657 owner, double minRadius, double maxRadius, int attempts) {
        return TinyMeUtils.findSafeTeleportNearOwner(self, owner, minRadius, maxRadius, attempts);
    }

    /**
     * Returns the command to execute this tick. A null input becomes hold(0). Untamed entities
     * bypass the latch. Hard interrupts are cached and pass through. Inside an active latch, a
     * different command is replaced by the last executed one. Example: ATTACK cached at tick 100
     * holds until 120. A MOVE wanted at tick 105 still gets ATTACK back. At tick 120 the latch has
     * lapsed, so it is cleared and MOVE is cached until 132.
     */
    private static TinyMeBrain.BrainCommand applyLatch(TinyMeEntity self, TinyMeBrain.Snapshot snapshot, long worldTime, TinyMeBrain.BrainCommand command) {
        if (command == null) {
            return TinyMeBrain.BrainCommand.hold(0);
        }

        // Clearing here means an entity that becomes tamed starts with no latch left over from its
        // untamed phase.
        if (!self.method_6181()) {
            clearLatchState(self);
            return command; // Untamed support commands always pass straight through.
        }

        if (isHardInterrupt(self, snapshot, command)) {
            // Teleport and return-to-owner have a duration of 0, so caching them leaves the latch
            // inactive and the next command is accepted at once. Other hard interrupts, such as a
            // stuck overflow, do start a fresh window.
            cacheLatchState(self, worldTime, command);
            return command; // Hard-interrupt commands always override.
        }

        // Both the flag and the expiry tick must agree. An expired flag is cleared below, so later
        // calls see a consistent inactive state.
        boolean latchActive = self.tmLatchActive() && worldTime < self.tmLatchUntilTick();
        if (!latchActive && self.tmLatchActive()) {
            clearLatchState(self);
        }
        // matchesLatchedCommand compares against tmBrainLastCommand, which execute writes every
        // tick, not against the cached primitives. A matching command passes through without
        // extending the expiry.
        if (latchActive && !matchesLatchedCommand(self, command)) {
            TinyMeBrain.BrainCommand latched = self.tmBrainLastCommand();
            if (latched != null) {
                return latched; // Return exact stored command without allocating a rebuilt clone.
            }
            // Used only when no last command is stored. If the stored ordinals are invalid, for
            // example the -1 left by clearLatchState, rebuild returns null and the new command
            // starts a fresh latch instead.
            TinyMeBrain.BrainCommand rebuilt = rebuildLatchedCommand(self);
            if (rebuilt != null) {
                return rebuilt;
            }
            clearLatchState(self);
            cacheLatchState(self, worldTime, command);
            return command;
        }

        // An active latch with a matching command is not re-cached, so the window still ends at
        // its original tick.
        if (!latchActive) {
            cacheLatchState(self, worldTime, command);
        }

        return command;
    }

    /**
     * Hard interrupt policy:
     * sitting, owner-outside follow range, stuck overflow, lost latched target, teleport, or explicit return-to-owner.
     */
    private static boolean isHardInterrupt(TinyMeEntity self, TinyMeBrain.Snapshot snapshot, TinyMeBrain.BrainCommand command) {
        // Checks run in a fixed order. Any single condition is enough, and the snapshot's owner
        // distance is Infinity when no owner is present, so a tamed entity with no owner always
        // counts as a hard interrupt.
        if (command.commandType() == TinyMeBrain.CommandType.TELEPORT) {
            return true;
        }
        if (command.moveMode() == TinyMeBrain.MoveMode.RETURN_TO_OWNER) {
            return true;
        }
        if (self.tmSitCommanded() || snapshot.sitting()) {
            return true;
        }
        if (snapshot.selfOwnerDistance() > TinyMeBrain.HARD_LEASH_DISTANCE) {
            return true;
        }
        if (snapshot.stuckTicks() > TinyMeBrain.STUCK_THRESHOLD_TICKS) {
            return true;
        }
        // Treats the target as lost when the latch recorded a live target id but the new command
        // carries no target. A latch cached with no target, or whose target was already gone,
        // never triggers this rule.
        return self.tmLatchActive() && self.tmLatchedTargetEntityId() != NO_TARGET_ENTITY_ID && command.targetId() == null;
    }

    /**
     * Field-by-field equality, including every float range and the orbit phase. Float.compare
     * treats NaN as equal to NaN but distinguishes 0.0 from -0.0. Returns false whenever nothing
     * has been executed yet.
     */
    private static boolean matchesLatchedCommand(TinyMeEntity self, TinyMeBrain.BrainCommand command) {
        TinyMeBrain.BrainCommand latched = self.tmBrainLastCommand();
        if (latched == null) {
            return false;
        }
        if (latched.commandType() != command.commandType()) {
            return false;
        }
        if (latched.moveMode() != command.moveMode()) {
            return false;
        }
        if (!sameUuid(latched.targetId(), command.targetId())) {
            return false;
        }
        if (latched.intentLatchTicks() != command.intentLatchTicks()) {
            return false;
        }
        if (Float.compare(latched.desiredRadius(), command.desiredRadius()) != 0) {
            return false;
        }
        if (Float.compare(latched.desiredMinRange(), command.desiredMinRange()) != 0) {
            return false;
        }
        if (Float.compare(latched.desiredMaxRange(), command.desiredMaxRange()) != 0) {
            return false;
        }
        return latched.orbitDirPhaseTicks() == command.orbitDirPhaseTicks();
    }

    /**
     * Null-safe UUID equality: two nulls match, and a null never matches a non-null.
     */
    private static boolean sameUuid(@Nullable UUID a, @Nullable UUID b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Updates compact latch cache (scalars/enums only).
     * Latch TTL is command-specific; teleport/return remain one-shot TTL=0.
     */
    private static void cacheLatchState(TinyMeEntity self, long worldTime, TinyMeBrain.BrainCommand command) {
        // The target is stored as a numeric entity id, resolved now. A target that is absent or
        // fails method_5805 is stored as NO_TARGET_ENTITY_ID, and rebuildLatchedCommand later
        // resolves it back by that id.
        int commandOrdinal = command.commandType().ordinal();
        int moveModeOrdinal = command.moveMode().ordinal();
        int targetEntityId = resolveTargetEntityId(self, command.targetId());
        int intentLatchTicks = command.intentLatchTicks();
        float desiredRadius = command.desiredRadius();
        float desiredMinRange = command.desiredMinRange();
        float desiredMaxRange = command.desiredMaxRange();
        int orbitDirPhaseTicks = command.orbitDirPhaseTicks();

        // An identical command inside a live window is left as is, so re-caching it cannot push
        // the expiry forward.
        boolean unchanged = self.tmLatchActive()
                && worldTime < self.tmLatchUntilTick()
                && self.tmLatchedCommandTypeOrdinal() == commandOrdinal
                && self.tmLatchedMoveModeOrdinal() == moveModeOrdinal
                && self.tmLatchedTargetEntityId() == targetEntityId
                && self.tmLatchedIntentLatchTicks() == intentLatchTicks
                && Float.compare(self.tmLatchedDesiredRadius(), desiredRadius) == 0
                && Float.compare(self.tmLatchedDesiredMinRange(), desiredMinRange) == 0
                && Float.compare(self.tmLatchedDesiredMaxRange(), desiredMaxRange) == 0
                && self.tmLatchedOrbitDirPhaseTicks() == orbitDirPhaseTicks;
        if (unchanged) {
            return;
        }

        int durationTicks = latchDurationTicks(command);
        self.tmSetLatchedCommandTypeOrdinal(commandOrdinal);
        self.tmSetLatchedMoveModeOrdinal(moveModeOrdinal);
        self.tmSetLatchedTargetEntityId(targetEntityId);
        self.tmSetLatchedIntentLatchTicks(intentLatchTicks);
        self.tmSetLatchedDesiredRadius(desiredRadius);
        self.tmSetLatchedDesiredMinRange(desiredMinRange);
        self.tmSetLatchedDesiredMaxRange(desiredMaxRange);
        self.tmSetLatchedOrbitDirPhaseTicks(orbitDirPhaseTicks);
        // A zero duration stores the current tick and an inactive flag. The latched fields are
        // still written, but applyLatch never treats them as live.
        self.tmSetLatchUntilTick(worldTime + Math.max(0, durationTicks));
        self.tmSetLatchActive(durationTicks > 0);
    }

    private static int latchDurationTicks(TinyMeBrain.BrainCommand command) {
        // The teleport and return checks come first, so even an ATTACK command in RETURN_TO_OWNER
        // mode gets 0. Then ATTACK, BLOCK, STRAFE_ORBIT and BACKOFF get 20, ROAM gets 40, and
        // everything else gets 12.
        if (command.commandType() == TinyMeBrain.CommandType.TELEPORT || command.moveMode() == TinyMeBrain.MoveMode.RETURN_TO_OWNER) {
            return 0;
        }
        if (command.commandType() == TinyMeBrain.CommandType.ATTACK || command.commandType() == TinyMeBrain.CommandType.BLOCK) {
            return COMBAT_LATCH_TICKS;
        }
        if (command.moveMode() == TinyMeBrain.MoveMode.STRAFE_ORBIT || command.moveMode() == TinyMeBrain.MoveMode.BACKOFF) {
            return COMBAT_LATCH_TICKS;
        }
        if (command.moveMode() == TinyMeBrain.MoveMode.ROAM) {
            return ROAM_LATCH_TICKS;
        }
        return DEFAULT_LATCH_TICKS;
    }

    /**
     * resolveLivingByUuid only resolves on a class_3218 world, so on any other world every target
     * maps to NO_TARGET_ENTITY_ID.
     */
    private static int resolveTargetEntityId(TinyMeEntity self, @Nullable UUID targetId) {
        if (targetId == null) {
            return NO_TARGET_ENTITY_ID;
        }
        class_1309 target = TinyMeUtils.resolveLivingByUuid(self, targetId);
        if (target == null || !target.method_5805()) {
            return NO_TARGET_ENTITY_ID;
        }
        return target.method_5628();
    }

    @Nullable
    private static TinyMeBrain.BrainCommand rebuildLatchedCommand(TinyMeEntity self) {
        // Ordinals are range-checked against the cached enum arrays. The -1 written by
        // clearLatchState fails this check, so a cleared latch rebuilds to null.
        int typeOrdinal = self.tmLatchedCommandTypeOrdinal();
        if (typeOrdinal < 0 || typeOrdinal >= COMMAND_TYPES.length) {
            return null;
        }
        int modeOrdinal = self.tmLatchedMoveModeOrdinal();
        if (modeOrdinal < 0 || modeOrdinal >= MOVE_MODES.length) {
            return null;
        }

        @Nullable UUID targetId = null;
        int targetEntityId = self.tmLatchedTargetEntityId();
        // A latched target that has despawned or fails method_5805 turns into a null targetId
        // rather than failing the whole rebuild.
        if (targetEntityId != NO_TARGET_ENTITY_ID) {
            class_1297 targetEntity = self.method_73183().method_8469(targetEntityId);
            if (targetEntity instanceof class_1309 living && living.method_5805()) {
                targetId = living.method_5667();
            }
        }

        return new TinyMeBrain.BrainCommand(
                COMMAND_TYPES[typeOrdinal],
                MOVE_MODES[modeOrdinal],
                targetId,
                self.tmLatchedIntentLatchTicks(),
                self.tmLatchedDesiredRadius(),
                self.tmLatchedDesiredMinRange(),
                self.tmLatchedDesiredMaxRange(),
                self.tmLatchedOrbitDirPhaseTicks()
        ); // Rebuild latched fallback from stored primitives.
    }

    /**
     * Resets every latched field to a value that rebuildLatchedCommand rejects and that
     * matchesLatchedCommand cannot confuse with a real command. The expiry tick 0 makes the latch
     * inactive at any later tick.
     */
    private static void clearLatchState(TinyMeEntity self) {
        self.tmSetLatchedCommandTypeOrdinal(-1);
        self.tmSetLatchedMoveModeOrdinal(-1);
        self.tmSetLatchedTargetEntityId(NO_TARGET_ENTITY_ID);
        self.tmSetLatchedIntentLatchTicks(0);
        self.tmSetLatchedDesiredRadius(-1.0F);
        self.tmSetLatchedDesiredMinRange(-1.0F);
        self.tmSetLatchedDesiredMaxRange(-1.0F);
        self.tmSetLatchedOrbitDirPhaseTicks(0);
        self.tmSetLatchUntilTick(0L);
        self.tmSetLatchActive(false);
    }

    /**
     * Builds an immutable world summary for the decision model.
     * Relies on bounded owner-centric hostile scan with strict distance/count cost gates.
     */
    private static TinyMeBrain.Snapshot buildSnapshot(TinyMeEntity self, @Nullable class_1657 owner, ScanSummary scanSummary) {
        // Collects every brain input for one tick. The enemy fields come only from the scan
        // summary, while health, gear, inventory, personality and untamed timers are read from the
        // entity.
        boolean ownerPresent = owner != null;
        boolean ownerAuthorized = ownerPresent && self.isOwner(owner);
        double selfOwnerDistance = ownerPresent
                ? Math.sqrt(TinyMeUtils.distanceSq(self, owner))
                : Double.POSITIVE_INFINITY;

        // The max health floor of 1 avoids dividing by zero, and the ratio is clamped to 0..1.
        // Example: health 15 of 20 gives 0.75; health 25 against a reported max of 20 still gives
        // 1.0.
        double maxHealth = Math.max(1.0F, self.method_6063());
        double hpRatio = Math.max(0.0, Math.min(1.0, self.method_6032() / maxHealth));
        boolean cooldownReady = TinyMeUtils.isCooldownReady(self.method_73183().method_8510(), self.tmBrainTeleportCooldownUntil());
        TinyMeEntity.TinyMeInventory inventory = self.inventory();
        // The food slot only counts when its stack is non-empty and carries the
        // class_9334.field_50075 component. executeEat and computeMimicSignals apply the same
        // component check.
        boolean foodAvailable = !inventory.getFoodStack().method_7960() && inventory.getFoodStack().method_58694(class_9334.field_50075) != null;
        boolean storageHasFood = inventory.storageHasFood();
        boolean storageHasTotem = inventory.storageHasTotem();
        boolean storageHasArmorHead = inventory.storageHasArmorForSlot(class_1304.field_6169);
        boolean storageHasArmorChest = inventory.storageHasArmorForSlot(class_1304.field_6174);
        boolean storageHasArmorLegs = inventory.storageHasArmorForSlot(class_1304.field_6172);
        boolean storageHasArmorFeet = inventory.storageHasArmorForSlot(class_1304.field_6166);
        boolean anyStorageUsable = storageHasFood
                || storageHasTotem
                || storageHasArmorHead
                || storageHasArmorChest
                || storageHasArmorLegs
                || storageHasArmorFeet;
        // This is the brain's eat gate. TinyMeCombat.isEatSafeWindow checks again at execution
        // time with its own fixed distances and a 12-block hostile count.
        boolean safeWindowForEat = ownerPresent
                && scanSummary.enemyCount() == 0
                && selfOwnerDistance >= TinyMeBrain.PREFERRED_MIN_DISTANCE
                && selfOwnerDistance <= TinyMeBrain.PREFERRED_MAX_DISTANCE;
        // Both untamed flags are forced false for tamed entities, even when their counters still
        // hold stale values.
        boolean untamedApproachActive = !self.method_6181() && self.tmUntamedApproachTicks() > 0;
        boolean untamedFleeActive = !self.method_6181() && self.tmUntamedFleeTicks() > 0;

        return new TinyMeBrain.Snapshot(
                selfOwnerDistance,
                scanSummary.selfTargetDistance(),
                scanSummary.ownerTargetDistance(),
                hpRatio,
                scanSummary.enemyCount(),
                scanSummary.reachable(),
                self.tmBrainStuckTicks(),
                cooldownReady,
                TinyMeUtils.hasUsableSword(self),
                TinyMeUtils.hasUsableShield(self),
                self.tmPersonalityTraitAggression(),
                self.tmPersonalityTraitCaution(),
                self.tmPersonalityTraitPlayfulness(),
                self.tmPersonalityMoodShift(),
                foodAvailable,
                safeWindowForEat,
                ownerPresent,
                ownerAuthorized,
                self.method_5805(),
                self.method_6181(),
                self.method_24345(),
                untamedApproachActive,
                untamedFleeActive,
                self.tmBrainLockedTargetId(),
                self.tmBrainLockedTargetDamagedOwner(),
                storageHasFood,
                storageHasTotem,
                storageHasArmorHead,
                storageHasArmorChest,
                storageHasArmorLegs,
                storageHasArmorFeet,
                anyStorageUsable
        );
    }

    /**
     * Bounded owner<->hostile scan.
     * Enforces scanRadius <= 12 and scanCount <= 16, and can feed target lock trigger.
     */
    private static ScanSummary boundedScanHelper(TinyMeEntity self, @Nullable class_1657 owner) {
        // Centres the scan on the owner when present and on the entity otherwise. The execution is
        // counted before the query, so an empty result still registers as one scan.
        double cx = owner != null ? owner.method_23317() : self.method_23317();
        double cy = owner != null ? owner.method_23318() : self.method_23318();
        double cz = owner != null ? owner.method_23321() : self.method_23321();
        PerfCounters.recordScanExecution(self, SNAPSHOT_SCAN_RADIUS);

        class_238 scanBox = new class_238(
                cx - SNAPSHOT_SCAN_RADIUS, cy - SNAPSHOT_SCAN_RADIUS, cz - SNAPSHOT_SCAN_RADIUS,
                cx + SNAPSHOT_SCAN_RADIUS, cy + SNAPSHOT_SCAN_RADIUS, cz + SNAPSHOT_SCAN_RADIUS
        );

        // The predicate drops hostiles that are busy with, or were last hit by, a player other
        // than the owner. With a null owner every hostile passing method_5805 is accepted.
        List<class_1588> hostiles = self.method_73183().method_8390(
                class_1588.class,
                scanBox,
                candidate -> isSnapshotHostileCandidate(candidate, owner)
        );

        // The perf count is capped at 16 even when the query returns more entities. Only the loop
        // below decides which hostiles count for the brain.
        int cappedCount = Math.min(SNAPSHOT_SCAN_CAP, hostiles.size());
        PerfCounters.recordScan(self, SNAPSHOT_SCAN_RADIUS, cappedCount);
        if (cappedCount == 0) {
            // The empty summary uses 99.0 as its "no hostile" distance on both metrics, with no
            // reachability and no acquire target.
            return new ScanSummary(0, 99.0, 99.0, false, null);
        }

        class_1588 nearestTrigger = null; // Tracks nearest hostile from owner center while respecting the strict deterministic order.
        double nearestTriggerOwnerDistanceSq = Double.POSITIVE_INFINITY; // Tracks best owner-distance squared for owner-centric trigger/drop decisions.
        double nearestTriggerSelfDistanceSq = Double.POSITIVE_INFINITY; // Tracks self distance for nearest in-trigger hostile.
        int nearestTriggerEntityId = Integer.MAX_VALUE; // Tie-break key by numeric entity id for deterministic behavior.
        int triggerCount = 0;

        // The loop stops after 16 hostiles inside the trigger radius but keeps walking past
        // entries outside it. With a null owner every entry is skipped, so the result is always
        // the empty summary.
        for (int i = 0; i < hostiles.size() && triggerCount < SNAPSHOT_SCAN_CAP; i++) {
            class_1588 hostile = hostiles.get(i);
            if (hostile == null || !hostile.method_5805() || owner == null) {
                continue; // Skip invalid entries and ownerless scans.
            }
            double ownerDistanceSq = TinyMeUtils.distanceSq(owner, hostile);
            // Example: a hostile 4 blocks east and 3 blocks north of the owner is at squared
            // distance 25, within 36, so it counts. One at 5 and 5 is at 50 and is skipped, even
            // though the 12-block scan box included it.
            if (ownerDistanceSq > OWNER_TARGET_TRIGGER_RADIUS_SQ) {
                continue; // Keep brain hostile counting aligned with owner-centric trigger radius.
            }
            triggerCount++;

            double selfDistanceSq = TinyMeUtils.distanceSq(self, hostile);
            int entityId = hostile.method_5628();
            // Nearest to the owner wins, and equal distances go to the lower entity id. The result
            // therefore does not depend on the order the world returns entities in.
            if (ownerDistanceSq < nearestTriggerOwnerDistanceSq
                    || (ownerDistanceSq == nearestTriggerOwnerDistanceSq && entityId < nearestTriggerEntityId)) {
                nearestTrigger = hostile;
                nearestTriggerOwnerDistanceSq = ownerDistanceSq;
                nearestTriggerSelfDistanceSq = selfDistanceSq;
                nearestTriggerEntityId = entityId;
            }
        }

        if (nearestTrigger == null) {
            // No hostile in trigger is implicitly no hostile in tick-snapshot scope.
            return new ScanSummary(0, 99.0, 99.0, false, null);
        }

        double selfTargetDistance = Math.sqrt(nearestTriggerSelfDistanceSq); // Convert once for brain/reporting.
        double ownerTargetDistance = Math.sqrt(nearestTriggerOwnerDistanceSq); // Cached owner-distance metric used by owner-centric lock gates.
        // Reachability here is only method_6057 or a self distance within 2 blocks (squared 4). It
        // does not use the throttled path check in isReachableWithThrottle.
        boolean reachable = self.method_6057(nearestTrigger) || nearestTriggerSelfDistanceSq <= 4.0; // Line of sight or close contact counts as reachable.
        UUID targetId = nearestTrigger.method_5667();
        return new ScanSummary(triggerCount, selfTargetDistance, ownerTargetDistance, reachable, targetId);
    }

    /**
     * Executes the latched/filtered command and applies safety micro-movement helpers.
     * Also updates stuck counters for snapshot signals used next tick.
     */
    private static void execute(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand command) {
        // Stored before any controller runs. applyLatch reads it next tick as the command to hold
        // and as the reference for matchesLatchedCommand.
        self.tmSetBrainLastCommand(command); // Keep current command for latch rebuild.

        // Movement runs before combat, and updateStuck runs last so it samples the navigator path
        // that this tick's movement set.
        MOVEMENT.applyMovement(self, owner, command);
        COMBAT.applyCombat(self, owner, command);
        MOVEMENT.updateStuck(self, owner, command);

        // method_5980 is called with null after both controllers, so anything they set through it
        // does not carry into the next tick.
        self.method_5980(null); // Force idle look to null each tick ("no idle looking"); specific look updates happen in movement/combat branches.
    }

    /**
     * Deterministic sitting behavior that keeps companion anchored in place.
     */
    private static void handleSittingTick(TinyMeEntity self, @Nullable class_1657 owner) {
        // The latch is cleared so that standing up starts without a held command. The last command
        // becomes the shared SITTING_HOLD.
        clearLatchState(self);

        self.tmSetBrainLastCommand(SITTING_HOLD);
        self.tmSetBrainLockedTargetId(null);
        self.method_5980(null);
        self.tmSetBrainMimicAllowed(false);

        MOVEMENT.stop(self);
        // Only horizontal velocity is zeroed; the vertical component is kept so falling continues
        // normally while seated.
        class_243 velocity = self.method_18798();
        self.method_18800(0.0, velocity.field_1351, 0.0);

        runSitSafetyChecks(self, owner);

        // The mimic previous enemy count and HP permille are not updated on seated ticks, so the
        // first tick after standing compares against values from before sitting.
        MimicStates.MimicSignals signals = self.tmMimicSignals();
        signals.compute(SITTING_SNAPSHOT, SITTING_DECISION, false, false, false, false, 0, 0, false);
        MIMIC_STATES.apply(self, owner, signals);
    }

    /**
     * Safety relocation while sitting:
     * only fires on strict unsafe signals and still honors teleport cooldown.
     */
    private static void runSitSafetyChecks(TinyMeEntity self, @Nullable class_1657 owner) {
        // Relocates only when the entity passes method_5757, is at or below the world's
        // method_31607 height, or has been stuck longer than STUCK_THRESHOLD_TICKS. It also needs
        // an owner, a ready cooldown and a found spot.
        boolean inSolid = self.method_5757();
        boolean inVoid = self.method_23318() <= self.method_73183().method_31607();
        boolean stuckUnsafe = self.tmBrainStuckTicks() > TinyMeBrain.STUCK_THRESHOLD_TICKS;

        if (!inSolid && !inVoid && !stuckUnsafe) {
            return;
        }
        if (owner == null) {
            return;
        }

        long now = self.method_73183().method_8510();
        if (!TinyMeUtils.isCooldownReady(now, self.tmBrainTeleportCooldownUntil())) {
            return;
        }

        // Tries up to 12 random points between 2 and 4 blocks from the owner. If none fits,
        // nothing changes and the checks run again next tick.
        class_243 safe = TinyMeUtils.findSafeTeleportNearOwner(self, owner, 2.0, 4.0, 12);
        if (safe == null) {
            return;
        }

        // The cooldown is committed before method_6082 runs, so a failed teleport still uses it
        // up. 24000 caps how far ahead the cooldown may be scheduled.
        self.tmSetBrainTeleportCooldownUntil(TinyMeUtils.nextCooldownTick(now, TinyMeBrain.TELEPORT_COOLDOWN_TICKS, 24000L));
        if (self.method_6082(safe.field_1352, safe.field_1351, safe.field_1350, false)) {
            self.tmSetBrainStuckTicks(0);
            self.tmSetBrainUnreachableTicks(0);
            self.tmSetBrainLockedTargetId(null);
            self.method_5980(null);
            MOVEMENT.stop(self);
        }
    }

    /**
     * Owner-centric target lock reconciler.
     * Lock is broken immediately once the hostile is farther than 14m from owner or no longer valid.
     */
    private static void reconcileOwnerCentricTargetLock(TinyMeEntity self, @Nullable class_1657 owner, ScanSummary scanSummary) {
        // Only a tamed entity whose owner passes isOwner may hold a lock. An untamed entity's
        // pseudo-owner always clears it.
        if (!self.method_6181() || owner == null || !self.isOwner(owner)) {
            self.tmSetBrainLockedTargetId(null);
            self.tmSetBrainLockedTargetDamagedOwner(false);
            return;
        }

        UUID lockedTargetId = self.tmBrainLockedTargetId();
        class_1309 lockedTarget = TinyMeUtils.resolveLivingByUuid(self, lockedTargetId);
        // Example: a locked hostile 10 blocks from the owner keeps its lock. At 15 blocks the lock
        // is dropped, and in the same tick any scan hostile within 6 blocks replaces it. The
        // damaged-owner flag is only ever set while a lock holds and resets whenever the lock
        // changes.
        if (lockedTarget != null && lockedTarget.method_5805()) {
            double ownerTargetDistanceSq = TinyMeUtils.distanceSq(owner, lockedTarget);
            if (ownerTargetDistanceSq <= OWNER_TARGET_DROP_RADIUS_SQ) {
                if (!self.tmBrainLockedTargetDamagedOwner() && didTargetDamageOwner(owner, lockedTarget)) {
                    self.tmSetBrainLockedTargetDamagedOwner(true); // Remember that the locked target damaged the owner.
                }
                return; // Lock remains active while validity and owner-centric range stay satisfied.
            }
        }

        self.tmSetBrainLockedTargetId(null);
        self.tmSetBrainLockedTargetDamagedOwner(false);

        // Acquisition uses only the scan's trigger hostile, so a new lock always starts within 6
        // blocks of the owner.
        UUID acquireTargetId = scanSummary.triggerAcquireTargetId();
        if (acquireTargetId != null) {
            self.tmSetBrainLockedTargetId(acquireTargetId);
            self.tmSetBrainLockedTargetDamagedOwner(false);
        }
    }

    /**
     * Rewrites the summary so distances and reachability describe the locked target rather than
     * the nearest trigger hostile. The enemy count is raised to at least 1, so a lock between 6
     * and 14 blocks still counts as an enemy after the raw scan saw none.
     */
    private static ScanSummary applyLockedTargetToSummary(TinyMeEntity self, @Nullable class_1657 owner, ScanSummary scanSummary) {
        if (owner == null) {
            return scanSummary;
        }

        UUID lockedTargetId = self.tmBrainLockedTargetId();
        class_1309 lockedTarget = TinyMeUtils.resolveLivingByUuid(self, lockedTargetId);
        if (lockedTarget == null || !lockedTarget.method_5805()) {
            return scanSummary;
        }

        double ownerTargetDistanceSq = TinyMeUtils.distanceSq(owner, lockedTarget);
        if (ownerTargetDistanceSq > OWNER_TARGET_DROP_RADIUS_SQ) {
            return scanSummary;
        }

        double selfTargetDistanceSq = TinyMeUtils.distanceSq(self, lockedTarget);
        boolean reachable = self.method_6057(lockedTarget) || selfTargetDistanceSq <= 4.0;
        // triggerAcquireTargetId is carried over unchanged from the scan, even when the locked
        // target is a different entity.
        return new ScanSummary(
                Math.max(scanSummary.enemyCount(), 1),
                Math.sqrt(selfTargetDistanceSq),
                Math.sqrt(ownerTargetDistanceSq),
                reachable,
                scanSummary.triggerAcquireTargetId()
        );
    }

    /**
     * Counts as damage to the owner when the owner's method_6065 is this target, or when the
     * target is a class_1588 whose method_5968 is the owner.
     */
    private static boolean didTargetDamageOwner(class_1657 owner, class_1309 target) {
        return owner.method_6065() == target || (target instanceof class_1588 hostile && hostile.method_5968() == owner);
    }

    private static boolean isSnapshotHostileCandidate(class_1588 hostile, @Nullable class_1657 owner) {
        if (hostile == null || !hostile.method_5805()) {
            return false;
        }
        if (owner == null) {
            return true;
        }
        // Each side passes when the value is not a class_1657 at all, or is the owner itself.
        // Example: a hostile whose method_5968 is another player is excluded, while one whose
        // method_5968 is null is kept.
        return (!(hostile.method_5968() instanceof class_1657 targetPlayer) || targetPlayer == owner)
                && (!(hostile.method_6065() instanceof class_1657 attackerPlayer) || attackerPlayer == owner);
    }

    /**
     * Maps Decision.State to TinyMeBrain.State one to one. The switch expression has no default,
     * so adding a Decision.State constant without a case breaks compilation.
     */
    private static TinyMeBrain.State toBrainState(TinyMeBrain.Decision.State state) {
        return switch (state) {
            case FOLLOW -> TinyMeBrain.State.FOLLOW;
            case ENGAGE -> TinyMeBrain.State.ENGAGE;
            case RETURN -> TinyMeBrain.State.RETURN;
            case TELEPORT -> TinyMeBrain.State.TELEPORT;
        };
    }

    /**
     * Mimic needs all of the following: no enemies, FOLLOW state, a HOLD actuation intent, an
     * owner distance inside the preferred band, and a bias of at least -4. A bias of -5 alone
     * blocks it.
     */
    private static boolean isMimicAllowed(TinyMeBrain.Snapshot snapshot, TinyMeBrain.Decision decision) {
        if (snapshot.enemyCount() != 0) {
            return false;
        }
        if (decision.state() != TinyMeBrain.Decision.State.FOLLOW) {
            return false;
        }
        if (decision.actuationIntent() != TinyMeBrain.Decision.ActuationIntent.HOLD) {
            return false;
        }
        if (snapshot.selfOwnerDistance() < TinyMeBrain.PREFERRED_MIN_DISTANCE || snapshot.selfOwnerDistance() > TinyMeBrain.PREFERRED_MAX_DISTANCE) {
            return false;
        }

        return decision.mimicAllowedBias() >= -4;
    }

    /**
     * Looks up a player within UNTAMED_OWNER_CANDIDATE_RADIUS of the entity. The result may be
     * null, and every caller handles that.
     */
    @Nullable
    private static class_1657 resolveUntamedPulsePlayer(TinyMeEntity self) {
        return self.method_73183().method_18460(self, UNTAMED_OWNER_CANDIDATE_RADIUS);
    }

    /**
     * Detects a double crouch by the nearby player. Each rising edge of sneaking either opens a
     * 20-tick window with count 1 or raises the count, and a count of 2 grants the approach
     * window. Example: sneak at tick 0, release, sneak again at tick 8, and approach becomes 120
     * with flee 0.
     */
    private static void updateUntamedPulseState(TinyMeEntity self, @Nullable class_1657 candidate) {
        // While method_24345 is true, the counters are frozen and the last sneak state is set to
        // false, so a player already crouching when the entity stands up produces a fresh edge.
        if (self.method_24345()) {
            self.tmSetLastOwnerSneaking(false);
            return;
        }

        int pulseWindowTicks = self.tmCrouchPulseWindowTicks();
        int pulseCount = self.tmCrouchPulseCount();
        // The window is decremented before the edge test. A window that reaches 0 on the same tick
        // as an edge is therefore treated as the first pulse of a new pair.
        if (pulseWindowTicks > 0) {
            pulseWindowTicks--;
        } else {
            pulseCount = 0;
        }

        boolean nowSneaking = candidate != null && candidate.method_5715();
        boolean triggered = false;
        if (!self.tmLastOwnerSneaking() && nowSneaking) {
            if (pulseWindowTicks <= 0) {
                pulseWindowTicks = CROUCH_PULSE_WINDOW_TICKS;
                pulseCount = 1;
            } else {
                pulseCount++;
            }

            if (pulseCount >= 2) {
                self.tmSetUntamedApproachTicks(UNTAMED_APPROACH_WINDOW_TICKS);
                self.tmSetUntamedFleeTicks(0);
                pulseWindowTicks = 0;
                pulseCount = 0;
                triggered = true;
            }
        }

        self.tmSetCrouchPulseWindowTicks(pulseWindowTicks);
        self.tmSetCrouchPulseCount(pulseCount);
        self.tmSetLastOwnerSneaking(nowSneaking);

        // On the triggering tick the approach counter is not decremented, so the full 120 ticks
        // remain for the next tick.
        if (triggered) {
            return;
        }

        int approachTicks = self.tmUntamedApproachTicks();
        // Approach and flee never count down in the same tick. Flee starts only when approach hits
        // exactly zero, and a new double crouch during flee clears flee and restarts approach.
        if (approachTicks > 0) {
            approachTicks--;
            self.tmSetUntamedApproachTicks(approachTicks);
            if (approachTicks == 0) {
                self.tmSetUntamedFleeTicks(UNTAMED_FLEE_WINDOW_TICKS);
            }
            return;
        }

        int fleeTicks = self.tmUntamedFleeTicks();
        if (fleeTicks > 0) {
            self.tmSetUntamedFleeTicks(fleeTicks - 1);
        }
    }

    /**
     * Builds per-tick deltas for mimic reactions. Both deltas only report increases: more enemies,
     * or lost health. Example: previous HP 900 permille, current hpRatio 0.75 gives 750 and a drop
     * of 150, while a heal gives 0.
     */
    private static MimicStates.MimicSignals computeMimicSignals(
            TinyMeEntity self,
            @Nullable class_1657 owner,
            TinyMeBrain.Snapshot snapshot,
            TinyMeBrain.Decision decision,
            TinyMeBrain.BrainCommand command
    ) {
        int previousEnemyCount = self.tmMimicPrevEnemyCount();
        int currentEnemyCount = snapshot.enemyCount();
        int enemyJump = Math.max(0, currentEnemyCount - previousEnemyCount);

        int previousHpPermille = self.tmMimicPrevHpPermille();
        int currentHpPermille = TinyMeUtils.clampInt((int) Math.round(snapshot.hpRatio() * 1000.0), 0, 1000);
        int hpDropPermille = Math.max(0, previousHpPermille - currentHpPermille);

        boolean ownerSneaking = owner != null && owner.method_5715();
        boolean ownerUsingFood = owner != null
                && owner.method_6115()
                && owner.method_6030().method_58694(class_9334.field_50075) != null;
        // The entity's own eating is detected from the main hand only, using the same food
        // component check as buildSnapshot.
        boolean tinyMeUsingFood = self.method_6115() && self.method_6047().method_58694(class_9334.field_50075) != null;
        boolean teleportTriggered = command.commandType() == TinyMeBrain.CommandType.TELEPORT;

        // compute runs on the object from tmMimicSignals, the same one handleSittingTick fills, so
        // the returned value and the entity's stored signals are one object.
        MimicStates.MimicSignals signals = self.tmMimicSignals();
        signals.compute(
                snapshot,
                decision,
                ownerUsingFood,
                ownerSneaking,
                tinyMeUsingFood,
                teleportTriggered,
                enemyJump,
                hpDropPermille,
                self.tmBrainMimicAllowed()
        );

        // The previous values are written after compute, so the next tick measures its deltas
        // against this tick.
        self.tmSetMimicPrevEnemyCount(currentEnemyCount);
        self.tmSetMimicPrevHpPermille(currentHpPermille);
        return signals;
    }

    /**
     * Tuple result of one bounded hostile scan.
     * enemyCount/self+owner distance are snapshot metrics; trigger UUID is used by owner-centric lock reconciliation.
     */
    private record ScanSummary(int enemyCount, double selfTargetDistance, double ownerTargetDistance, boolean reachable, @Nullable UUID triggerAcquireTargetId) {
    }

    /**
     * Shared utility helpers used by server/client split runtime.
     */
    public static final class TinyMeUtils {
        /**
         * These mirror the snapshot limits, so findHostilesNearOwner can never query beyond 12
         * blocks or return more than 16 entries.
         */
        private static final int MAX_HOSTILES_PER_SCAN = SNAPSHOT_SCAN_CAP; // Scan query must never collect over this bound.
        private static final double MAX_SCAN_RADIUS = SNAPSHOT_SCAN_RADIUS; // Owner-centric scan radius kept away from full-world queries.

        private TinyMeUtils() {
        }

        /**
         * Example: clampInt(50, 1, 40) is 40. With inverted bounds, clampInt(5, 10, 3) returns 10,
         * the lower bound, without comparing the value.
         */
        public static int clampInt(int value, int min, int max) {
            if (min > max) {
                return min; // Fail-safe: invalid bounds resolve to lower bound instead of undefined behavior.
            }
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }

        public static long clampLong(long value, long min, long max) {
            if (min > max) {
                return min; // Fail-safe for invalid ranges.
            }
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }

        /**
         * A cleared cooldown of 0 is always ready for non-negative ticks. Equality counts as
         * ready, so a cooldown until tick 1100 opens on tick 1100.
         */
        public static boolean isCooldownReady(long nowTick, long cooldownUntilTick) {
            return nowTick >= cooldownUntilTick; // Cooldown gate used by teleport/event anti-spam checks.
        }

        /**
         * Example: now 1000, cooldown 100, limit 24000 gives 1100. A negative cooldown yields now,
         * which is ready at once, and any cooldown longer than the limit is cut to now plus the
         * limit.
         */
        public static long nextCooldownTick(long nowTick, int cooldownTicks, long maxFutureTicks) {
            long next = nowTick + Math.max(0, cooldownTicks); // Candidate next cooldown timestamp.
            long max = nowTick + Math.max(0L, maxFutureTicks); // Upper clamp for anti-spam/overflow-safe scheduling.
            return clampLong(next, nowTick, max);
        }

        /**
         * Uses the entities' method_23317, method_23318 and method_23321 coordinates, so vertical
         * separation counts toward every radius check in this file.
         */
        public static double distanceSq(class_1297 a, class_1297 b) {
            return distanceSq(a.method_23317(), a.method_23318(), a.method_23321(), b.method_23317(), b.method_23318(), b.method_23321());
        }

        public static double distanceSq(double ax, double ay, double az, double bx, double by, double bz) {
            double dx = ax - bx;
            double dy = ay - by;
            double dz = az - bz;
            return dx * dx + dy * dy + dz * dz; // Distance-squared avoids sqrt in hot loops.
        }

        /**
         * The main-hand stack must carry the class_3489.field_42611 tag. If method_7963 is false
         * the stack counts as usable outright; otherwise method_7919 must stay below method_7936,
         * so a stack whose value has reached that limit fails.
         */
        public static boolean hasUsableSword(TinyMeEntity self) {
            class_1799 stack = self.method_6047();
            if (stack.method_7960() || !stack.method_31573(class_3489.field_42611)) {
                return false; // Main-hand sword requirement for combat execution.
            }
            if (!stack.method_7963()) {
                return true;
            }
            return stack.method_7919() < stack.method_7936();
        }

        /**
         * The shield check only matches the class_1802.field_8255 item in the offhand and, unlike
         * the sword check, has no durability condition.
         */
        public static boolean hasUsableShield(TinyMeEntity self) {
            class_1799 offhand = self.method_6079();
            return !offhand.method_7960() && offhand.method_31574(class_1802.field_8255);
        }

        /**
         * Drops the Y component and scales X and Z to unit length. Example: (3, 5, 4) becomes
         * (0.6, 0, 0.8). A vector with squared XZ length below 1e-8 becomes the zero vector, which
         * callers detect to fall back to another direction.
         */
        public static class_243 safeNormalizeXZ(class_243 vector) {
            double lenSq = vector.field_1352 * vector.field_1352 + vector.field_1350 * vector.field_1350;
            if (lenSq < 1.0E-8) {
                return new class_243(0.0, 0.0, 0.0);
            }
            double invLen = 1.0 / Math.sqrt(lenSq);
            return new class_243(vector.field_1352 * invLen, 0.0, vector.field_1350 * invLen);
        }

        /**
         * Uses full 3D distance. A point outside the radius is moved onto the sphere of radius
         * maxR around the owner along the same bearing. Example: owner at origin, destination (12,
         * 0, 5), length 13, radius 9.8 gives (9.046, 0, 3.769). A negative radius becomes 0, which
         * returns the owner position.
         */
        public static class_243 clampToLeash(class_243 destination, class_243 ownerPos, double maxRadius) {
            double d2 = distanceSq(destination.field_1352, destination.field_1351, destination.field_1350, ownerPos.field_1352, ownerPos.field_1351, ownerPos.field_1350);
            double maxR = Math.max(0.0, maxRadius);
            if (d2 <= maxR * maxR) {
                return destination; // Already inside leash envelope.
            }

            class_243 offset = destination.method_1020(ownerPos);
            double len = Math.sqrt(Math.max(1.0E-8, offset.method_1027()));
            class_243 dir = offset.method_1021(1.0 / len);
            return ownerPos.method_1019(dir.method_1021(maxR)); // Clamp destination back to leash boundary.
        }

        public static List<class_1309> findHostilesNearOwner(@Nullable TinyMeEntity self, class_1937 world, class_1657 owner, double radius) {
            // The radius is clamped to 1..12 whatever the caller asks, and the perf record uses
            // the clamped value.
            double r = Math.min(MAX_SCAN_RADIUS, Math.max(1.0, radius));
            class_238 scanBox = new class_238(
                    owner.method_23317() - r, owner.method_23318() - r, owner.method_23321() - r,
                    owner.method_23317() + r, owner.method_23318() + r, owner.method_23321() + r
            );
            List<class_1588> hostiles = world.method_8390(class_1588.class, scanBox, hostile -> hostile != null && hostile.method_5805());
            if (hostiles.isEmpty()) {
                if (self != null) {
                    PerfCounters.recordScan(self, r, 0);
                }
                return List.of();
            }

            // The list is sorted by owner distance, then by entity id for ties, before capping.
            // The 16 survivors are therefore always the nearest ones, and the returned list is
            // unmodifiable.
            List<class_1309> result = new ArrayList<>(hostiles); // Copy for deterministic ordering and immutable outward exposure.
            result.sort(Comparator.comparingDouble((class_1309 hostile) -> distanceSq(owner, hostile))
                    .thenComparingInt(class_1297::method_5628)); // Deterministic tie-break by stable numeric entity ID.

            List<class_1309> capped;
            if (result.size() > MAX_HOSTILES_PER_SCAN) {
                capped = List.copyOf(result.subList(0, MAX_HOSTILES_PER_SCAN));
            } else {
                capped = List.copyOf(result);
            }

            if (self != null) {
                PerfCounters.recordScan(self, r, capped.size());
            }

            return capped; // Immutable snapshot list passed to brain/execution logic.
        }

        /**
         * Counts after the cap, so the result never exceeds 16. Each call runs its own world query
         * and records a scan.
         */
        public static int countEnemyDensityNearOwner(@Nullable TinyMeEntity self, class_1937 world, class_1657 owner, double radius) {
            return findHostilesNearOwner(self, world, owner, radius).size(); // Density metric for decision model.
        }

        /**
         * Caches one result per entity for one target. Example: interval 10 and a result cached at
         * tick 100 means ticks 100 to 109 reuse it and tick 110 recomputes. A new target UUID
         * recomputes at once.
         */
        public static boolean isReachableWithThrottle(TinyMeEntity self, class_1309 target, long worldTime, int throttleTicks) {
            int interval = clampInt(throttleTicks, 1, 40); // Reachability recompute cadence clamp (1..40 ticks).
            UUID targetId = target.method_5667();
            UUID cachedTarget = self.tmReachabilityCacheTargetId();
            long cachedTick = self.tmReachabilityCacheLastTick();
            if (cachedTarget != null && cachedTarget.equals(targetId) && !isCooldownReady(worldTime, cachedTick + interval)) {
                return self.tmReachabilityCacheResult(); // Use cached result while throttle window is active.
            }

            boolean reachable = self.method_6057(target);
            // The path test runs only when method_6057 failed and the world is a class_3218. The
            // path must exist and method_21655 must be true for the target to count as reachable.
            if (!reachable && self.method_73183() instanceof class_3218) {
                class_11 path = self.method_5942().method_6349(target, 0);
                reachable = path != null && path.method_21655();
            }
            self.tmSetReachabilityCache(targetId, worldTime, reachable);
            return reachable;
        }

        @Nullable
        public static class_1309 resolveLivingByUuid(TinyMeEntity self, @Nullable UUID uuid) {
            if (uuid == null) {
                return null;
            }
            if (self.method_73183() instanceof class_3218 world) {
                class_1297 entity = world.method_66347(uuid);
                if (entity instanceof class_1309 living && living.method_5805()) {
                    return living;
                }
            }
            return null;
        }

        @Nullable
        public static class_243 findSafeTeleportNearOwner(TinyMeEntity self, class_1657 owner, double minRadius, double maxRadius, int attempts) {
            // Returns null on any world that is not a class_3218, so teleports can only find spots
            // there.
            if (!(self.method_73183() instanceof class_3218 world)) {
                return null;
            }

            // Attempts are clamped to 1..64, and max is kept at least 0.25 above min. Example: min
            // 2, max 4 draws a uniform radius in [2, 4) and a uniform angle, then probes that
            // column.
            int tries = clampInt(attempts, 1, 64);
            double min = Math.max(0.0, minRadius);
            double max = Math.max(min + 0.25, maxRadius);

            for (int i = 0; i < tries; i++) {
                double angle = self.method_59922().method_43058() * Math.PI * 2.0;
                double radius = min + self.method_59922().method_43058() * (max - min);
                double x = owner.method_23317() + Math.cos(angle) * radius;
                double z = owner.method_23321() + Math.sin(angle) * radius;

                class_2338 base = class_2338.method_49637(x, owner.method_23318(), z);
                class_2338 feet = findValidFeetPos(world, base);
                if (feet == null) {
                    continue;
                }

                double tx = feet.method_10263() + 0.5;
                double ty = feet.method_10264();
                double tz = feet.method_10260() + 0.5;
                // The entity's own dimensions are placed at the block centre, and the spot is
                // accepted only when method_8587 is true for that box, so a point that passes
                // findValidFeetPos can still be rejected.
                class_238 box = self.method_18377(self.method_18376()).method_30231(tx, ty, tz); // Capsule-aware occupancy check.
                if (world.method_8587(self, box)) {
                    return new class_243(tx, ty, tz); // Safe teleport point near owner.
                }
            }

            return null;
        }

        @Nullable
        private static class_2338 findValidFeetPos(class_3218 world, class_2338 base) {
            // Probe nearby air/ground pairs near owner height for safe teleport candidates.
            for (int dy = 2; dy >= -2; dy--) {
                class_2338 feet = base.method_10086(dy);
                class_2338 ground = feet.method_10074();
                if (!world.method_24794(feet) || !world.method_24794(feet.method_10084()) || !world.method_24794(ground)) {
                    continue; // Boundary/chunk safety gate before occupancy/fluid checks.
                }
                if (!world.method_8320(ground).method_26212(world, ground)) {
                    continue; // Require solid support below feet.
                }
                if (!world.method_8320(feet).method_26215() || !world.method_8320(feet.method_10084()).method_26215()) {
                    continue; // Feet and head space must be air.
                }
                if (!world.method_8316(feet).method_15769() || !world.method_8316(feet.method_10084()).method_15769()) {
                    continue; // Exclude fluid occupancy for 1x2 capsule teleports.
                }
                return feet;
            }
            return null;
        }
    }

    /**
     * Movement executor:
     * converts brain command into deterministic navigator actions and anti-stuck updates.
     */
    public static final class TinyMeMovement {
        /**
         * Every mode writes its destination through startMovingTo, which throttles navigator path
         * recalculation through the shared perf gate.
         */
        private static final double FOLLOW_SPEED = 1.10; // Base follow travel speed.
        private static final double RETURN_SPEED = 2.40; // Emergency return speed when owner distance is extreme.
        private static final double ORBIT_SPEED = 1.08; // Orbit maneuver speed.
        private static final double BACKOFF_SPEED = 1.06; // Post-hit backoff speed.
        private static final double BLOCK_APPROACH_SPEED = 1.02; // Close-range approach speed in block mode.
        private static final double UNTAMED_APPROACH_SPEED = 0.92; // Calm approach speed in untamed mode.
        private static final double UNTAMED_FLEE_SPEED = 1.18; // Quick flee speed in untamed mode.
        private static final double ROAM_SPEED = 0.42; // Slow roam speed so untamed mode does not look twitchy.
        private static final double ATTACK_RANGE = TinyMeBrain.ATTACK_RANGE;
        private static final double UNTAMED_APPROACH_MIN_DISTANCE = 2.5; // Untamed mode spacing target distance.
        private static final double UNTAMED_APPROACH_MAX_DISTANCE = 3.5; // Untamed mode spacing upper threshold.
        private static final double UNTAMED_FLEE_STEP = 3.0; // Flee step distance away from owner.
        private static final double ORBIT_RADIUS = 3.0; // Default orbit radius when the command gives none.
        private static final double ORBIT_TANGENT_STEP = 1.1; // Lateral step used for orbit tangent motion.
        private static final double BACKOFF_STEP = 1.8; // Backoff displacement distance each intent cycle.
        private static final int ORBIT_PHASE_TICKS_DEFAULT = 40; // Fallback phase timer for orbit direction toggles.
        private static final double CLOSE_ORBIT_ATTACK_MARGIN = 0.35; // Extra orbit clearance over melee range to avoid contact jitter.
        private static final double CLOSE_ORBIT_INWARD_BIAS = 0.25; // Pull orbit radius slightly inward when too close.
        private static final double CLOSE_ORBIT_TANGENT_STEP = 0.45; // Reduced tangent sweep while inside attack-safety margin.
        private static final long ROAM_PERIOD_TICKS = 200; // New roam target only when period changes or stagnation forcing retarget.
        private static final int ROAM_PAUSE_TICKS = 35; // Short pause after arrival before selecting a new roam target.
        private static final double ROAM_REACHED_TARGET_DISTANCE_SQ = 1.0; // Treat roam target as reached when within 1 block.
        private static final int ROAM_STAGNATION_RETARGET_TICKS = 30; // Force roam retarget when path-node progress stalls this long.
        private static final long NON_COMBAT_LOOK_EVERY_TICKS = 8; // Movement look updates only every few ticks when not in combat.
        private static final float NON_COMBAT_LOOK_HYSTERESIS_DEGREES = 25.0F; // Skip turn updates unless desired yaw changes enough.
        private static final double ROAM_MIN_RADIUS = 6.0; // Minimum deterministic roam distance from self in untamed mode.
        private static final double ROAM_MAX_RADIUS = 10.0; // Maximum deterministic roam distance from self in untamed mode.
        private static final double POST_HIT_BACKOFF_LEASH_GUARD = 0.5; // Keep post-hit backoff comfortably inside hard leash.
        private static final double SOFT_STOP_HORIZONTAL_DAMPING = 0.65; // Multiplies horizontal velocity each softStop() tick to avoid instant snap.
        private static final double SOFT_STOP_SNAP_EPSILON = 0.002; // Below this horizontal speed, softStop falls back to a plain stop.
        private static final int TELEPORT_PRE_BLEND_TICKS = 2; // Very short pre-blend before deterministic relocation.
        private static final int TELEPORT_POST_BLEND_TICKS = 2; // Very short post-blend to avoid abrupt motion acceleration.
        private static final double STUCK_MOVE_EPSILON_SQ = 0.0025; // Minimum squared motion per sample that counts as progress.

        /**
         * Gates run in a fixed order: no command, method_5805 false or method_24345 true, and a
         * missing owner (allowed only for untamed ROAM) all stop the entity. A teleport command or
         * an unfinished teleport blend comes next, then the post-hit backoff, and only then the
         * per-command behaviour.
         */
        public void applyMovement(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            if (cmd == null) {
                stop(self);
                return;
            }
            if (!self.method_5805() || self.method_24345()) {
                stop(self);
                return;
            }
            if (owner == null && !isUntamedRoamCommand(self, cmd)) {
                stop(self);
                return;
            }
            if (cmd.commandType() == TinyMeBrain.CommandType.TELEPORT) {
                executeTeleport(self, owner);
                return;
            }
            // Once a teleport sequence has begun, it runs to completion whatever the brain
            // commands on the following ticks.
            if (self.tmTeleportPreTicks() > 0 || self.tmTeleportPostTicks() > 0) {
                executeTeleport(self, owner); // Pre/post blend maintenance continues even if passive AI wrote fresh velocity.
                return;
            }
            if (applyPostHitBackoff(self, owner, cmd)) {
                return;
            }

            switch (cmd.commandType()) {
                case TELEPORT -> executeTeleport(self, owner);
                case MOVE -> applyMoveMode(self, owner, cmd);
                case BLOCK -> handleBlockMovement(self, owner, cmd);
                case ATTACK -> {
                    alignAttackLook(self, cmd); // Maintain attack facing, then stop movement for attack window stability.
                    softStop(self);
                }
                case HOLD, EAT -> softStop(self); // EAT stays stationary while combat controller handles use.
            }
        }

        /**
         * Post-hit backoff executor:
         * after a landed attack, TinyMe steps away from focus target on a short timed window.
         */
        private boolean applyPostHitBackoff(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            // Counts down one tick per call. Every tick of the timer takes over movement, even
            // when no owner is present and the entity simply stops.
            int backoffTicks = self.tmBackoffTicks();
            if (backoffTicks <= 0) {
                return false; // Fast path cost is only one primitive integer check.
            }
            self.tmSetBackoffTicks(backoffTicks - 1); // Consume one tick of backoff timer.

            if (owner == null) {
                stop(self);
                return true;
            }

            // Preserve leash hard rule first: if we are already too far, stop and let return logic recover.
            double leashGuard = 9.5; // Keep safety margin below hard leash.
            // Squared form of 9.5 blocks (90.25). Past it the step is skipped and the entity stops
            // for this tick, while the timer still counts down.
            if (TinyMeUtils.distanceSq(self, owner) > leashGuard * leashGuard) {
                stop(self);
                return true;
            }

            class_1309 focus = resolveBackoffFocus(self, owner, cmd); // Step away from the immediate offender first.
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());
            class_243 focusPos = new class_243(focus.method_23317(), focus.method_23318(), focus.method_23321());

            class_243 away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(focusPos)); // Primary direction: away from focus threat.
            if (away.method_1027() < 1.0E-8) {
                away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos)); // Fallback to owner-away when target overlap is degenerate.
                if (away.method_1027() < 1.0E-8) {
                    away = new class_243(1.0, 0.0, 0.0); // Final deterministic fallback direction.
                }
            }

            // The step equals the backoff strength, floored at 0.1 blocks. Example: self at
            // origin, focus at (1, 0, 0), strength 0.35 gives away (-1, 0, 0) and a destination of
            // (-0.35, 0, 0).
            double step = Math.max(0.1, self.tmBackoffStrength()); // Backoff step in blocks.
            class_243 destination = selfPos.method_1019(away.method_1021(step));
            destination = TinyMeUtils.clampToLeash(destination, ownerPos, 9.8); // Keep backoff path inside leash envelope.

            startMovingTo(self, destination, BACKOFF_SPEED, false);
            self.method_5988().method_6230(focus.method_23317(), focus.method_23320(), focus.method_23321(), 30.0F, self.method_5978());
            return true;
        }

        /**
         * Picks the focus in priority order: the stored numeric backoff id when it is at least 0,
         * then the command target, then the locked target, then the owner. The result is never
         * null.
         */
        private class_1309 resolveBackoffFocus(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            int targetId = self.tmBackoffTargetId();
            if (targetId >= 0) {
                class_1297 entity = self.method_73183().method_8469(targetId);
                if (entity instanceof class_1309 living && living.method_5805()) {
                    return living; // Prefer stored post-hit attacker/focus target for directional backoff.
                }
            }
            class_1309 commandTarget = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            if (commandTarget != null && commandTarget.method_5805()) {
                return commandTarget;
            }
            class_1309 lockedTarget = TinyMeUtils.resolveLivingByUuid(self, self.tmBrainLockedTargetId());
            if (lockedTarget != null && lockedTarget.method_5805()) {
                return lockedTarget;
            }
            return owner;
        }

        /**
         * Clears the navigator path with method_6340 and points the move control at the current
         * position with speed 0. Velocity is left as it is.
         */
        public void stop(TinyMeEntity self) {
            self.method_5942().method_6340();
            self.method_5962().method_6239(self.method_23317(), self.method_23318(), self.method_23321(), 0.0);
        }

        /**
         * Soft-stop used by non-teleport movement families.
         * Keeps the navigator neutral but decays horizontal velocity gradually to avoid rubber-band snaps.
         */
        private void softStop(TinyMeEntity self) {
            // Example: horizontal speed 0.1 decays by 0.65 each tick and falls below 0.002, whose
            // square is 4e-6, after 10 ticks. Past that threshold stop is called instead.
            self.method_5942().method_6340(); // Stop path source every tick for no path-carry.
            self.method_5962().method_6239(self.method_23317(), self.method_23318(), self.method_23321(), 0.0);

            class_243 velocity = self.method_18798();
            double horizontalSpeedSq = velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350;
            if (horizontalSpeedSq <= 4.0E-6) {
                stop(self);
                return;
            }

            self.method_18800(
                    velocity.field_1352 * SOFT_STOP_HORIZONTAL_DAMPING, // Decay only horizontal drift; preserve vertical state.
                    velocity.field_1351,
                    velocity.field_1350 * SOFT_STOP_HORIZONTAL_DAMPING
            );
        }

        /**
         * Returns false when no post-blend tick remains, releasing the blend flag if the pre-blend
         * is also finished. Otherwise it uses up one tick with a softStop.
         */
        private boolean applyTeleportPostBlend(TinyMeEntity self) {
            int postTicks = self.tmTeleportPostTicks();
            if (postTicks <= 0) {
                if (self.tmTeleportBlendActive() && self.tmTeleportPreTicks() == 0) {
                    self.tmSetTeleportBlendActive(false);
                }
                return false; // No post-blend work needed.
            }
            self.tmSetTeleportPostTicks(postTicks - 1); // Consume one post-teleport stabilization tick.
            softStop(self); // Keep very short post-blend stable before returning to normal AI intent.
            if (self.tmTeleportPostTicks() == 0 && self.tmTeleportPreTicks() == 0) {
                self.tmSetTeleportBlendActive(false); // Blend complete, release smoothing state.
            }
            return true;
        }

        /**
         * Anti-stuck sampler executed inside movement execution path.
         */
        public void updateStuck(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            // Counters reset when there is no owner, when method_24345 is true or when the command
            // is null. Roam stagnation therefore builds up only while a player is near enough to
            // act as owner.
            if (owner == null || self.method_24345() || cmd == null) {
                self.tmSetBrainStuckTicks(0); // Keep stuck counters dormant while not in supervised movement orders.
                self.tmSetMovementPathStagnationTicks(0);
                self.tmSetMovementLastPathNodeIndex(-1);
                self.tmSetBrainLastSamplePos(self.method_23317(), self.method_23318(), self.method_23321());
                return;
            }

            boolean desiredMovement = cmd.commandType() == TinyMeBrain.CommandType.MOVE;
            double movedSq = self.tmBrainMovedSqSinceLastSample();
            // Progress means at least 0.05 blocks of movement since the last sample (0.0025
            // squared), or a higher path node index than last tick. A missing path gives index -1,
            // which never counts as progress.
            boolean positionProgress = movedSq >= STUCK_MOVE_EPSILON_SQ;
            class_11 path = self.method_5942().method_6345();
            int currentPathNode = path == null ? -1 : path.method_39();
            int previousPathNode = self.tmMovementLastPathNodeIndex();
            boolean pathProgress = currentPathNode >= 0 && previousPathNode >= 0 && currentPathNode > previousPathNode;
            boolean progress = positionProgress || pathProgress; // Navigation progress may be tracked via path-node advancement before visible position deltas.

            // Only MOVE commands raise the counters. Other commands reset them on progress and
            // otherwise leave them unchanged, so a stuck count survives a pause in movement.
            if (desiredMovement) {
                if (progress) {
                    self.tmSetBrainStuckTicks(0);
                    self.tmSetMovementPathStagnationTicks(0);
                } else {
                    self.tmSetBrainStuckTicks(self.tmBrainStuckTicks() + 1);
                    self.tmSetMovementPathStagnationTicks(self.tmMovementPathStagnationTicks() + 1);
                }
            } else if (progress) {
                self.tmSetBrainStuckTicks(0);
                self.tmSetMovementPathStagnationTicks(0);
            }
            self.tmSetMovementLastPathNodeIndex(currentPathNode);

            self.tmSetBrainLastSamplePos(self.method_23317(), self.method_23318(), self.method_23321());
        }

        private void applyMoveMode(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            // ROAM is handled before the owner check because untamed roaming runs without any
            // player.
            if (cmd.moveMode() == TinyMeBrain.MoveMode.ROAM) {
                moveUntamedRoam(self);
                return;
            }
            if (owner == null) {
                stop(self);
                return;
            }
            switch (cmd.moveMode()) {
                case FOLLOW_BAND -> moveFollowBand(self, owner);
                case RETURN_TO_OWNER -> moveReturnToOwner(self, owner);
                case STRAFE_ORBIT -> moveStrafeOrbit(self, owner, cmd);
                case BACKOFF -> moveBackoff(self, owner, cmd);
                case APPROACH_OWNER -> moveUntamedApproach(self, owner);
                case FLEE_OWNER -> moveUntamedFlee(self, owner);
                case ROAM -> {
                }
            }
        }

        /**
         * Deterministic untamed roaming:
         * target is selected from tick bucket + seed and only refreshed on period change or stagnation.
         */
        private void moveUntamedRoam(TinyMeEntity self) {
            // Picks a roam point 6 to 10 blocks from the current position, from a seed and the
            // world tick divided by 200. The same period keeps the same target unless the path
            // stagnates for 30 ticks. Example: tick 4150 falls in period 20.
            int roamPauseTicks = self.tmRoamPauseTicks();
            if (roamPauseTicks > 0) {
                self.tmSetRoamPauseTicks(roamPauseTicks - 1); // Short idle pause before the next deterministic roam pick.
                softStop(self);
                return;
            }

            long worldTime = self.method_73183().method_8510();
            long roamPeriod = worldTime / ROAM_PERIOD_TICKS; // Deterministic pick bucket based on world tick.
            boolean forceRetarget = self.tmMovementPathStagnationTicks() >= ROAM_STAGNATION_RETARGET_TICKS; // Stagnation forces a new target even within the same period.
            if (forceRetarget) {
                self.tmSetRoamPauseTicks(0); // Stuck correction should not be delayed by a normal post-arrival pause.
            }
            boolean choseNewTarget = false;
            if (forceRetarget || roamPeriod != self.tmUntamedRoamPeriod() || !self.tmHasUntamedRoamTarget()) {
                long seedBasis = self.tmUntamedRoamSeed() ^ roamPeriod;
                if (forceRetarget) {
                    // Mixing in the exact tick makes a stagnation retarget differ from the
                    // period's normal pick, which would otherwise be computed again unchanged.
                    seedBasis ^= worldTime;
                }
                long seed = mix64(seedBasis);
                double angle = unitFromMixed(seed) * (Math.PI * 2.0); // Normalize first random bits into a stable [0, 2pi) angle.
                // The second value comes from re-mixing the seed with a fixed constant, so the
                // radius is not tied to the angle. unitFromMixed maps each into [0, 1).
                double radius = ROAM_MIN_RADIUS + (ROAM_MAX_RADIUS - ROAM_MIN_RADIUS) * unitFromMixed(mix64(seed ^ 0x9E3779B97F4A7C15L));
                double targetX = self.method_23317() + Math.cos(angle) * radius; // Deterministic offset from current position.
                double targetY = self.method_23318();
                double targetZ = self.method_23321() + Math.sin(angle) * radius;

                self.tmSetUntamedRoamPeriod(roamPeriod);
                self.tmSetUntamedRoamTarget(targetX, targetY, targetZ);
                if (forceRetarget) {
                    self.tmSetMovementPathStagnationTicks(0); // Restart stagnation accounting once a fresh stuck-retarget is selected.
                }
                choseNewTarget = true;
            }

            class_243 target = new class_243(self.tmUntamedRoamTargetX(), self.tmUntamedRoamTargetY(), self.tmUntamedRoamTargetZ());
            double targetDistanceSq = self.method_5649(target.field_1352, target.field_1351, target.field_1350); // Full 3D distance-squared to selected roam point.
            // Arrival means within 1 block in full 3D. The period is set to Long.MIN_VALUE so
            // that, once the 35-tick pause ends, the mismatch forces a new target.
            if (targetDistanceSq < ROAM_REACHED_TARGET_DISTANCE_SQ) {
                self.tmSetRoamPauseTicks(ROAM_PAUSE_TICKS); // Arrival: idle briefly rather than constantly recalculating paths each tick.
                self.tmSetUntamedRoamPeriod(Long.MIN_VALUE); // Force a new random target on pause expiry even if world ticks did not cross a bucket yet.
                softStop(self);
                return;
            }

            startMovingTo(self, target, ROAM_SPEED, false);
            maybeLookAtNonCombat(self, target.field_1352, target.field_1351 + 1.0, target.field_1350, 20.0F, choseNewTarget);
        }

        /**
         * Untamed approach mode:
         * keeps TinyMe within a 2.5-3.5 block band around the pulsing player.
         */
        private void moveUntamedApproach(TinyMeEntity self, class_1657 owner) {
            // Keeps the entity 2.5 to 3.5 blocks from the player along its current bearing.
            // Example: at 6 blocks it heads for the point 3.5 blocks from the player on the same
            // line; inside the band it stops and only turns to look.
            double ownerDistanceSq = TinyMeUtils.distanceSq(self, owner);
            double ownerDistance = Math.sqrt(ownerDistanceSq);
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());
            class_243 away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos));
            if (away.method_1027() < 1.0E-8) {
                away = new class_243(1.0, 0.0, 0.0);
            }

            if (ownerDistance > UNTAMED_APPROACH_MAX_DISTANCE) {
                class_243 desired = ownerPos.method_1019(away.method_1021(UNTAMED_APPROACH_MAX_DISTANCE));
                startMovingTo(self, desired, UNTAMED_APPROACH_SPEED, false);
                maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
                return;
            }
            if (ownerDistance < UNTAMED_APPROACH_MIN_DISTANCE) {
                class_243 desired = ownerPos.method_1019(away.method_1021(UNTAMED_APPROACH_MIN_DISTANCE));
                startMovingTo(self, desired, UNTAMED_APPROACH_SPEED, false);
                maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
                return;
            }
            stop(self);
            maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
        }

        /**
         * Each tick steps 3 blocks further away from the current position. The destination is not
         * clamped to any leash, so the distance keeps growing while flee lasts.
         */
        private void moveUntamedFlee(TinyMeEntity self, class_1657 owner) {
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());
            class_243 away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos));
            if (away.method_1027() < 1.0E-8) {
                away = new class_243(1.0, 0.0, 0.0);
            }
            class_243 destination = selfPos.method_1019(away.method_1021(UNTAMED_FLEE_STEP));
            startMovingTo(self, destination, UNTAMED_FLEE_SPEED, false);
            maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
        }

        /**
         * Only turns toward a live target; the move control is left alone so the following
         * softStop can settle the entity.
         */
        private void alignAttackLook(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            class_1309 target = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            if (target == null || !target.method_5805()) {
                return;
            }
            self.method_5988().method_6230(target.method_23317(), target.method_23320(), target.method_23321(), 30.0F, self.method_5978());
        }

        /**
         * Between forced updates, a look within 8 ticks of the last one is skipped unless the yaw
         * error is at least 25 degrees. Example: last look at tick 100, now 104, error 10 is
         * skipped and error 30 updates. Long.MIN_VALUE means no look has been recorded yet.
         */
        private void maybeLookAtNonCombat(TinyMeEntity self, double targetX, double targetY, double targetZ, float yawChange, boolean forceUpdate) {
            long worldTime = self.method_73183().method_8510();
            if (!forceUpdate) {
                long lastLookTick = self.tmMovementLastLookTick();
                if (lastLookTick != Long.MIN_VALUE) {
                    if ((worldTime - lastLookTick) < NON_COMBAT_LOOK_EVERY_TICKS) {
                        float yawError = yawErrorDegrees(self, targetX, targetZ); // One atan2 plus a wrap.
                        if (yawError < NON_COMBAT_LOOK_HYSTERESIS_DEGREES) {
                            return; // Avoid repeated micro-look updates that trigger unnecessary turn animations.
                        }
                    }
                }
            }
            self.method_5988().method_6230(targetX, targetY, targetZ, yawChange, self.method_5978());
            self.tmSetMovementLastLookTick(worldTime);
        }

        /**
         * Desired yaw is the XZ bearing minus 90 degrees, and the error is the wrapped absolute
         * difference from method_36454. Example: a target straight along +Z gives a bearing of 90
         * and a desired yaw of 0.
         */
        private static float yawErrorDegrees(TinyMeEntity self, double targetX, double targetZ) {
            double dx = targetX - self.method_23317();
            double dz = targetZ - self.method_23321();
            double distanceSq = dx * dx + dz * dz;
            if (distanceSq < 1.0E-8) {
                return 0.0F;
            }
            float desiredYaw = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0F; // Match vanilla yaw convention for MobEntity look control.
            return Math.abs(class_3532.method_15393(desiredYaw - self.method_36454()));
        }

        /**
         * Without a live command target, the distance is infinite, so moveBlockApproach runs with
         * the owner as focus.
         */
        private void handleBlockMovement(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            if (owner == null) {
                softStop(self);
                return;
            }

            // Block mode is melee defense, so we actively close only when combat distance is expected.
            if (blockTargetDistanceSq(self, cmd) > ATTACK_RANGE * ATTACK_RANGE) {
                // Inside attack range the entity holds still so the shield use in TinyMeCombat is
                // not broken up by movement.
                moveBlockApproach(self, owner, cmd);
                return;
            }

            softStop(self);
        }

        private void moveBlockApproach(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            class_1309 focus = resolveFocus(self, owner, cmd);
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 focusPos = new class_243(focus.method_23317(), focus.method_23318(), focus.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());

            class_243 towardFocus = TinyMeUtils.safeNormalizeXZ(focusPos.method_1020(selfPos));
            if (towardFocus.method_1027() < 1.0E-8) {
                towardFocus = TinyMeUtils.safeNormalizeXZ(ownerPos.method_1020(selfPos));
                if (towardFocus.method_1027() < 1.0E-8) {
                    towardFocus = new class_243(1.0, 0.0, 0.0);
                }
            }

            // Stands on the near side of the focus at attack range minus 0.15, but never closer
            // than 0.5 blocks. The point is then clamped to 9.8 blocks from the owner.
            double desiredRadius = Math.max(ATTACK_RANGE - 0.15, 0.5);
            class_243 destination = focusPos.method_1020(towardFocus.method_1021(desiredRadius)); // Stand at close attack distance while defending.
            destination = TinyMeUtils.clampToLeash(destination, ownerPos, 9.8);
            startMovingTo(self, destination, BLOCK_APPROACH_SPEED, false);
            self.method_5988().method_6230(focus.method_23317(), focus.method_23320(), focus.method_23321(), 30.0F, self.method_5978());
        }

        /**
         * Only an untamed MOVE/ROAM pair may run without an owner; applyMovement stops every other
         * command in that case.
         */
        private static boolean isUntamedRoamCommand(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            return !self.method_6181()
                    && cmd.commandType() == TinyMeBrain.CommandType.MOVE
                    && cmd.moveMode() == TinyMeBrain.MoveMode.ROAM;
        }

        private void moveFollowBand(TinyMeEntity self, class_1657 owner) {
            double ownerDistanceSq = TinyMeUtils.distanceSq(self, owner);
            double ownerDistance = Math.sqrt(ownerDistanceSq);
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());
            class_243 away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos));

            if (away.method_1027() < 1.0E-8) {
                away = new class_243(1.0, 0.0, 0.0);
            }

            // FOLLOW_BAND spacing: move in beyond 3.5, step back inside 2.0, else idle.
            if (ownerDistance > TinyMeBrain.PREFERRED_MAX_DISTANCE) {
                // The target is the band edge along the current bearing. Only the inner case is
                // leash-clamped, because the outer point already lies within
                // PREFERRED_MAX_DISTANCE of the owner.
                class_243 desired = ownerPos.method_1019(away.method_1021(TinyMeBrain.PREFERRED_MAX_DISTANCE));
                startMovingTo(self, desired, FOLLOW_SPEED, false);
                maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
                return;
            }

            if (ownerDistance < TinyMeBrain.PREFERRED_MIN_DISTANCE) {
                class_243 desired = ownerPos.method_1019(away.method_1021(TinyMeBrain.PREFERRED_MIN_DISTANCE));
                desired = TinyMeUtils.clampToLeash(desired, ownerPos, 9.8);
                startMovingTo(self, desired, BACKOFF_SPEED, false);
                maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
                return;
            }

            stop(self);
            maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
        }

        private void moveReturnToOwner(TinyMeEntity self, class_1657 owner) {
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            // Heads straight for the owner's position with hardInterrupt true, so the path recalc
            // bypasses the one-per-window limit.
            startMovingTo(self, ownerPos, RETURN_SPEED, true);
            maybeLookAtNonCombat(self, owner.method_23317(), owner.method_23320(), owner.method_23321(), 30.0F, false);
        }

        private void moveStrafeOrbit(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            // A radius of exactly 0 falls back to following the owner. A negative radius uses
            // ORBIT_RADIUS instead.
            if (cmd.desiredRadius() == 0.0F) {
                moveFollowBand(self, owner);
                return;
            }
            class_1309 focus = resolveFocus(self, owner, cmd);
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 center = new class_243(focus.method_23317(), focus.method_23318(), focus.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());

            class_243 radial = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(center)); // Radial direction from combat center outward.
            if (radial.method_1027() < 1.0E-8) {
                radial = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos));
                if (radial.method_1027() < 1.0E-8) {
                    radial = new class_243(1.0, 0.0, 0.0);
                }
            }

            // Commit decides whether orbit radius should expand or tighten toward min/max range targets.
            double desiredRadius = cmd.desiredRadius() > 0.0F ? cmd.desiredRadius() : ORBIT_RADIUS;
            // Range bounds apply only when the minimum is positive and not above the maximum.
            // Example: radius 5, range 2 to 4 and a current distance of 6 gives radius min(5, 4) =
            // 4.
            if (cmd.desiredMinRange() > 0.0F && cmd.desiredMaxRange() >= cmd.desiredMinRange()) {
                double currentDistance = Math.sqrt(TinyMeUtils.distanceSq(self, focus));
                if (currentDistance > cmd.desiredMaxRange()) {
                    desiredRadius = Math.min(desiredRadius, cmd.desiredMaxRange());
                } else if (currentDistance < cmd.desiredMinRange()) {
                    desiredRadius = Math.max(desiredRadius, cmd.desiredMinRange());
                }
            }

            double tangentStep = ORBIT_TANGENT_STEP; // Outside combat gate, keep full orbit sweep for quality ranged spacing.
            if (desiredRadius <= ATTACK_RANGE + CLOSE_ORBIT_ATTACK_MARGIN) {
                desiredRadius = Math.max(0.5, desiredRadius - CLOSE_ORBIT_INWARD_BIAS); // Pull radius slightly inward, floored at 0.5.
                tangentStep = Math.min(tangentStep, CLOSE_ORBIT_TANGENT_STEP); // Shrink tangential sweep near combat gate to avoid repeated boundary crossings.
            }

            // Direction flips every phaseTicks ticks of field_6012. Example: with 40 the values 0
            // to 39 orbit one way and 40 to 79 the other. The tangent is the radial direction
            // turned 90 degrees in XZ. Example: radial (1, 0, 0), radius 4, centre at origin gives
            // destination (4, 0, 1.1).
            int phaseTicks = Math.max(1, cmd.orbitDirPhaseTicks() > 0 ? cmd.orbitDirPhaseTicks() : ORBIT_PHASE_TICKS_DEFAULT);
            int dir = ((self.field_6012 / phaseTicks) & 1) == 0 ? 1 : -1;
            class_243 tangent = new class_243(-radial.field_1350 * dir, 0.0, radial.field_1352 * dir); // Perp vector in XZ.
            class_243 destination = center
                    .method_1019(radial.method_1021(desiredRadius))
                    .method_1019(tangent.method_1021(tangentStep));
            destination = TinyMeUtils.clampToLeash(destination, ownerPos, 9.8);

            startMovingTo(self, destination, ORBIT_SPEED, false);
            self.method_5988().method_6230(focus.method_23317(), focus.method_23320(), focus.method_23321(), 30.0F, self.method_5978());
        }

        /**
         * Steps 1.8 blocks from the current position directly away from the focus, clamped to 9.8
         * blocks from the owner. This is separate from the timed post-hit backoff driven by
         * tmBackoffTicks.
         */
        private void moveBackoff(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            class_1309 focus = resolveFocus(self, owner, cmd);
            class_243 ownerPos = new class_243(owner.method_23317(), owner.method_23318(), owner.method_23321());
            class_243 focusPos = new class_243(focus.method_23317(), focus.method_23318(), focus.method_23321());
            class_243 selfPos = new class_243(self.method_23317(), self.method_23318(), self.method_23321());

            class_243 away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(focusPos));
            if (away.method_1027() < 1.0E-8) {
                away = TinyMeUtils.safeNormalizeXZ(selfPos.method_1020(ownerPos));
                if (away.method_1027() < 1.0E-8) {
                    away = new class_243(1.0, 0.0, 0.0);
                }
            }

            class_243 destination = selfPos.method_1019(away.method_1021(BACKOFF_STEP));
            destination = TinyMeUtils.clampToLeash(destination, ownerPos, 9.8);

            startMovingTo(self, destination, BACKOFF_SPEED, false);
            self.method_5988().method_6230(focus.method_23317(), focus.method_23320(), focus.method_23321(), 30.0F, self.method_5978());
        }

        /**
         * Falls back to the owner when the command target is missing or cannot be resolved, so
         * orbit and block movement always have a centre.
         */
        private static class_1309 resolveFocus(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            class_1309 focus = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            return focus == null ? owner : focus;
        }

        private static double blockTargetDistanceSq(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            class_1309 target = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            if (target == null || !target.method_5805()) {
                return Double.POSITIVE_INFINITY;
            }
            return TinyMeUtils.distanceSq(self, target);
        }

        /**
         * A 64-bit mixing function: add a constant, then two xor-shift-multiply rounds and a final
         * xor-shift. Neighbouring inputs, such as consecutive roam periods, give unrelated
         * outputs.
         */
        private static long mix64(long value) {
            long z = value + 0x9E3779B97F4A7C15L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /**
         * Keeps the top 53 bits and divides by 2^53, giving a double in [0, 1). An all-zero input
         * gives 0, and all-ones gives the value just below 1.
         */
        private static double unitFromMixed(long mixed) {
            long mantissa = (mixed >>> 11) & ((1L << 53) - 1L);
            return mantissa / (double) (1L << 53);
        }

        /**
         * A timed sequence. The first call checks the cooldown and starts a 2-tick pre-blend. The
         * second call counts down. The third call relocates and starts 2 post-blend ticks, which
         * the next two calls work through. The cooldown is checked only at the start, and any
         * failure clears all blend state.
         */
        private void executeTeleport(TinyMeEntity self, @Nullable class_1657 owner) {
            if (self.tmTeleportPostTicks() > 0) {
                applyTeleportPostBlend(self);
                return;
            }

            int preTicks = self.tmTeleportPreTicks();
            if (preTicks > 0) {
                self.tmSetTeleportPreTicks(preTicks - 1);
                if (self.tmTeleportPreTicks() > 0) {
                    stop(self);
                    return;
                }
            } else if (!self.tmTeleportBlendActive()) {
                long now = self.method_73183().method_8510();
                if (!TinyMeUtils.isCooldownReady(now, self.tmBrainTeleportCooldownUntil())) {
                    stop(self);
                    return;
                }
                // The cooldown is committed when the pre-blend begins, so a search that finds no
                // spot still uses it up. The product is 24000 ticks, the same limit
                // runSitSafetyChecks uses.
                self.tmSetBrainTeleportCooldownUntil(TinyMeUtils.nextCooldownTick(now, TinyMeBrain.TELEPORT_COOLDOWN_TICKS, 20L * 60L * 20L));
                self.tmSetTeleportBlendActive(true);
                self.tmSetTeleportPreTicks(TELEPORT_PRE_BLEND_TICKS);
                stop(self);
                return;
            }

            if (owner == null) {
                stop(self);
                return;
            }

            class_243 safe = TinyMeUtils.findSafeTeleportNearOwner(self, owner, 2.0, 4.0, 12);
            if (safe == null) {
                self.tmSetTeleportPreTicks(0);
                self.tmSetTeleportPostTicks(0);
                self.tmSetTeleportBlendActive(false);
                stop(self);
                return;
            }

            boolean teleported = self.method_6082(safe.field_1352, safe.field_1351, safe.field_1350, false); // No particle pulse.
            if (!teleported) {
                self.tmSetTeleportPreTicks(0);
                self.tmSetTeleportPostTicks(0);
                self.tmSetTeleportBlendActive(false);
                stop(self);
                return;
            }

            // A successful relocation resets stuck, unreachable and stagnation tracking and the
            // path index. It also sets the last sample to the new position, so the jump does not
            // count as movement progress next tick.
            self.tmSetBrainStuckTicks(0);
            self.tmSetBrainUnreachableTicks(0);
            self.tmSetBrainLockedTargetId(null);
            self.tmSetBrainState(TinyMeBrain.State.FOLLOW);
            self.tmSetMovementPathStagnationTicks(0);
            self.tmSetMovementLastPathNodeIndex(-1);
            self.tmSetBrainLastSamplePos(self.method_23317(), self.method_23318(), self.method_23321());
            self.tmSetTeleportPreTicks(0);
            self.tmSetTeleportPostTicks(TELEPORT_POST_BLEND_TICKS);
            self.tmSetTeleportBlendActive(true);
            softStop(self); // Enter very short post-teleport blend with immediate stabilization pass.
        }

        private static void startMovingTo(TinyMeEntity self, class_243 destination, double speed, boolean hardInterrupt) {
            // Single-call navigator sync per command execution:
            // one local steering write + one path recalc write (must pass recalc gate).
            self.method_5962().method_6239(destination.field_1352, destination.field_1351, destination.field_1350, speed);
            // The move-control target is written every call; only the navigator path waits for the
            // perf gate. Steering therefore follows new destinations even while path recalculation
            // is held back.
            long worldTick = self.method_73183().method_8510(); // Shared logical tick source.
            if (perfAllowPathRecalc(self, worldTick, hardInterrupt)) {
                self.method_5942().method_6337(destination.field_1352, destination.field_1351, destination.field_1350, speed);
            }
        }
    }

    /**
     * Combat executor:
     * attack, block hold, and food-hand interaction pulses with deterministic hold cleanup.
     */
    public static final class TinyMeCombat {
        /**
         * Shares TinyMeBrain.ATTACK_RANGE with the movement controller, so block approach distance
         * and the attack gate line up.
         */
        private static final double ATTACK_RANGE = TinyMeBrain.ATTACK_RANGE;
        private static final double ATTACK_RANGE_SQ = ATTACK_RANGE * ATTACK_RANGE; // Squared melee gate for distance checks.
        private static final double ATTACK_FACING_DOT_MIN = 0.35; // Minimum forward-dot threshold for attack commit.

        /**
         * Use is cancelled first, on every call including ones with no owner. Attack, block and
         * eat then run only with an owner, method_5805 true and method_24345 false.
         */
        public void applyCombat(TinyMeEntity self, @Nullable class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            if (cmd == null) {
                cancelUseIfNeeded(self, TinyMeBrain.BrainCommand.hold(0));
                return;
            }
            cancelUseIfNeeded(self, cmd);
            if (owner == null || !self.method_5805() || self.method_24345()) {
                return;
            }

            switch (cmd.commandType()) {
                case ATTACK -> executeAttack(self, cmd);
                case BLOCK -> executeBlock(self, cmd);
                case EAT -> executeEat(self, owner, cmd);
                case HOLD, MOVE, TELEPORT -> {
                }
            }
        }

        public boolean hasUsableSword(TinyMeEntity self) {
            return TinyMeUtils.hasUsableSword(self);
        }

        public boolean hasUsableShield(TinyMeEntity self) {
            return TinyMeUtils.hasUsableShield(self);
        }

        /**
         * Strict attack commit gate used by executor.
         * Brain decision stays coarse; final go/no-go uses immediate target sanity and geometry checks.
         */
        public boolean canAttackTarget(TinyMeEntity self, @Nullable class_1309 target) {
            // Checks run in order: a live target, a usable sword, range, facing, then the
            // class_1560 rule. That rule uses tmResolveOwnerPlayer, not the owner passed to
            // applyCombat.
            if (target == null || !target.method_5805()) {
                return false;
            }
            if (!hasUsableSword(self)) {
                return false;
            }
            if (!isWithinAttackRange(self, target)) {
                return false;
            }
            if (!isFacingTarget(self, target)) {
                return false;
            }
            class_1657 owner = self.tmResolveOwnerPlayer();
            if (!isEndermanAllowed(owner, target)) {
                return false;
            }
            return true;
        }

        /**
         * Any command other than EAT or BLOCK clears the blocking flag and calls method_6021 on
         * every tick, so shield use and eating end as soon as the command changes.
         */
        public void cancelUseIfNeeded(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            if (cmd.commandType() == TinyMeBrain.CommandType.EAT || cmd.commandType() == TinyMeBrain.CommandType.BLOCK) {
                return;
            }

            if (self.tmBlocking()) {
                self.tmSetBlocking(false);
            }
            self.method_6021();
        }

        private void executeAttack(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            class_1309 target = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            if (!canAttackTarget(self, target)) {
                return; // Attack gate failed.
            }

            // The hit happens only on a class_3218 world. Only a hit that reports success
            // schedules backoff: 18 ticks at strength 0.55 for class_1548 targets, and 10 ticks at
            // 0.35 for any other target.
            if (self.method_73183() instanceof class_3218 world) {
                boolean attacked = self.method_6121(world, target);
                if (attacked) {
                    boolean strongBackoff = target instanceof class_1548;
                    self.tmSetBackoffTicks(strongBackoff ? 18 : 10); // Schedule post-hit backoff window.
                    self.tmSetBackoffTargetId(target.method_5628());
                    self.tmSetBackoffStrength(strongBackoff ? 0.55F : 0.35F);
                    self.tmSwing(class_1268.field_5808); // Always main-hand visual consistency.
                }
            }
        }

        /**
         * A null target passes the class_1560 check, so blocking can start with no target.
         * Blocking is not set again while it is already active with method_6115 true on the
         * class_1268.field_5810 hand.
         */
        private void executeBlock(TinyMeEntity self, TinyMeBrain.BrainCommand cmd) {
            class_1309 target = TinyMeUtils.resolveLivingByUuid(self, cmd.targetId());
            if (!isEndermanAllowed(self.tmResolveOwnerPlayer(), target)) {
                return;
            }
            if (!hasUsableShield(self)) {
                return;
            }
            if (self.tmBlocking() && self.method_6115() && self.method_6058() == class_1268.field_5810) {
                return;
            }
            self.tmSetBlocking(true);
        }

        /**
         * When the main hand holds no food, one item is taken from the food slot with
         * method_7971(1) and placed in the main hand. The heal is applied at that moment, not when
         * the use finishes. A non-food main-hand item is saved first and scheduled to come back
         * after 2 ticks; an empty main hand is not saved.
         */
        private void executeEat(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            if (!isEatSafeWindow(self, owner, cmd)) {
                self.method_6021();
                return;
            }
            class_1799 main = self.method_6047();
            if (main.method_7960() || main.method_58694(class_9334.field_50075) == null) {
                class_1799 invFood = self.inventory().getFoodStack();
                if (invFood.method_7960() || invFood.method_58694(class_9334.field_50075) == null) {
                    self.method_6021();
                    return; // No food item available to use.
                }
                if (!main.method_7960() && main.method_58694(class_9334.field_50075) == null) {
                    self.tmSaveMainhandForEatIfNeeded(main); // Snapshot non-food main-hand once before temporary eat swap.
                }
                class_1799 used = invFood.method_7971(1);
                self.method_6025(TinyMeEntity.getManualHeal(used)); // Eating from the food slot heals as feeding does.
                self.inventory().setFoodStack(invFood);
                self.method_5673(class_1304.field_6173, used); // Temporary main-hand food swap.
                self.tmScheduleSavedMainhandRestoreTicks(2); // Restore the saved main-hand item shortly after.
                main = used;
            }
            if (main.method_58694(class_9334.field_50075) == null) {
                self.method_6021();
                return; // Refuse to start item-use if main-hand is not valid food.
            }
            self.tmSetUsingHand(class_1268.field_5808, true);
        }

        /**
         * The owner distance must be between 2 and 3.5 blocks (squared 4 to 12.25), and no live
         * hostile may be within 12 blocks of the owner. This hostile count runs a second world
         * query and records its own scan.
         */
        private boolean isEatSafeWindow(TinyMeEntity self, class_1657 owner, TinyMeBrain.BrainCommand cmd) {
            if (cmd.commandType() != TinyMeBrain.CommandType.EAT) {
                return false;
            }
            double ownerDistanceSq = TinyMeUtils.distanceSq(self, owner);
            if (ownerDistanceSq < 4.0 || ownerDistanceSq > 12.25) {
                return false;
            }
            return TinyMeUtils.countEnemyDensityNearOwner(self, self.method_73183(), owner, 12.0) == 0;
        }

        /**
         * Targets that are not class_1560, including null, always pass. A class_1560 target passes
         * only with an owner and when either side has hit or targeted the other, judged by
         * method_6052, method_6065 and method_5968.
         */
        private static boolean isEndermanAllowed(@Nullable class_1657 owner, @Nullable class_1309 target) {
            if (!(target instanceof class_1560 enderman)) {
                return true; // Non-enderman targets always pass this special guard.
            }
            if (owner == null) {
                return false; // No owner context means no enderman interaction.
            }

            boolean ownerAttackedEnderman = owner.method_6052() == enderman || enderman.method_6065() == owner;
            boolean endermanAttackedOwner = enderman.method_5968() == owner || owner.method_6065() == enderman;
            return ownerAttackedEnderman || endermanAttackedOwner;
        }

        private static boolean isWithinAttackRange(TinyMeEntity self, class_1309 target) {
            return TinyMeUtils.distanceSq(self, target) <= ATTACK_RANGE_SQ;
        }

        /**
         * Compares XZ directions only. A dot product of at least 0.35 accepts targets within about
         * 69.5 degrees of the forward direction. Overlapping positions count as facing.
         */
        private static boolean isFacingTarget(TinyMeEntity self, class_1309 target) {
            class_243 forward = TinyMeUtils.safeNormalizeXZ(self.method_5828(1.0F));
            if (forward.method_1027() < 1.0E-8) {
                return false; // Invalid facing vector cannot safely pass attack gate.
            }
            class_243 toTarget = TinyMeUtils.safeNormalizeXZ(new class_243(
                    target.method_23317() - self.method_23317(),
                    0.0,
                    target.method_23321() - self.method_23321()
            ));
            if (toTarget.method_1027() < 1.0E-8) {
                return true; // Degenerate captured-position overlap treated as engaged.
            }
            return forward.method_1026(toTarget) >= ATTACK_FACING_DOT_MIN;
        }
    }

    /**
     * Perf invariant tracker with rolling tick-time window.
     */
    private static final class PerfCounters {
        /**
         * Limits checked by recordScan and assertDebugInvariants. PATH_RECALC_WINDOW_TICKS sets
         * the window length used by allowPathRecalc.
         */
        private static final int MAX_SCAN_COUNT = SNAPSHOT_SCAN_CAP; // Hard scan entry cap.
        private static final double MAX_SCAN_RADIUS = SNAPSHOT_SCAN_RADIUS; // Hard scan radius cap.
        private static final int PATH_RECALC_WINDOW_TICKS = 10; // Window for hard interrupt path recalc allowance.
        private static final Map<TinyMeEntity, ScanExecutionCounter> SCAN_EXECUTION_COUNTERS = new WeakHashMap<>(); // Execution-count-only scan instrumentation kept apart from gameplay counters.

        /**
         * Kept in a WeakHashMap keyed by entity, so a counter disappears once its entity is no
         * longer strongly reachable, without explicit cleanup.
         */
        private static final class ScanExecutionCounter {
            int scanExecutedCount; // Number of actual getEntitiesByClass scan executions performed by this entity.
        }

        private static ScanExecutionCounter scanExecutionCounterFor(TinyMeEntity self) {
            ScanExecutionCounter counter = SCAN_EXECUTION_COUNTERS.get(self);
            if (counter != null) {
                return counter;
            }
            ScanExecutionCounter created = new ScanExecutionCounter();
            SCAN_EXECUTION_COUNTERS.put(self, created);
            return created;
        }

        private static void beginTick(TinyMeEntity self) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            state.maxScanCountThisTick = 0;
            state.maxScanRadiusThisTick = 0.0;
            state.hardInterruptEventThisTick = false;
        }

        /**
         * Keeps a ring buffer of tick durations with a running sum and maximum. A new maximum is
         * taken directly. If the overwritten sample was the maximum, the buffer is scanned again,
         * so the maximum always reflects only the samples still in the window.
         */
        private static void recordTickNanos(TinyMeEntity self, long durationNanos) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            long nanos = Math.max(0L, durationNanos);
            long old = state.tickNanosWindow[state.tickNanosIndex]; // Existing sample about to be overwritten.
            if (state.tickNanosSamples < TinyMeEntity.PerfState.TICK_WINDOW_SIZE) {
                state.tickNanosSamples++;
            } else {
                state.tickNanosSum -= old; // Rolling window drops oldest contribution.
            }
            state.tickNanosWindow[state.tickNanosIndex] = nanos;
            state.tickNanosSum += nanos;
            state.tickNanosIndex = (state.tickNanosIndex + 1) % TinyMeEntity.PerfState.TICK_WINDOW_SIZE;

            if (nanos >= state.tickNanosMax) {
                state.tickNanosMax = nanos;
                return;
            }

            if (old == state.tickNanosMax) {
                long recomputedMax = 0L;
                for (int i = 0; i < state.tickNanosSamples; i++) {
                    long sample = state.tickNanosWindow[i];
                    if (sample > recomputedMax) {
                        recomputedMax = sample;
                    }
                }
                state.tickNanosMax = recomputedMax;
            }
        }

        /**
         * Tracks both the per-tick maxima reset by beginTick and maxima for the life of the
         * entity. Negative inputs are floored to 0 before any comparison.
         */
        private static void recordScan(TinyMeEntity self, double radiusUsed, int scanCount) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            int boundedCount = Math.max(0, scanCount);
            double boundedRadius = Math.max(0.0, radiusUsed);

            state.lastScanCount = boundedCount;
            state.lastScanRadius = boundedRadius;
            if (boundedCount > state.maxScanCountThisTick) {
                state.maxScanCountThisTick = boundedCount;
            }
            if (boundedRadius > state.maxScanRadiusThisTick) {
                state.maxScanRadiusThisTick = boundedRadius;
            }
            if (boundedCount > state.maxScanCountObserved) {
                state.maxScanCountObserved = boundedCount;
            }
            if (boundedRadius > state.maxScanRadiusObserved) {
                state.maxScanRadiusObserved = boundedRadius;
            }
            if (boundedCount > MAX_SCAN_COUNT || boundedRadius > MAX_SCAN_RADIUS) {
                state.scanViolationCount++;
            }
        }

        /**
         * Counts every world query, including empty ones, in the weak map. Radius limits are
         * checked the same way as in recordScan, but this call has no count to record.
         */
        private static void recordScanExecution(TinyMeEntity self, double radiusUsed) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            double boundedRadius = Math.max(0.0, radiusUsed);
            scanExecutionCounterFor(self).scanExecutedCount++;

            if (boundedRadius > state.maxScanRadiusThisTick) {
                state.maxScanRadiusThisTick = boundedRadius;
            }
            if (boundedRadius > state.maxScanRadiusObserved) {
                state.maxScanRadiusObserved = boundedRadius;
            }
            if (boundedRadius > MAX_SCAN_RADIUS) {
                state.scanViolationCount++;
            }
        }

        /**
         * Returns 0 for an entity that has never scanned, without creating a counter.
         */
        private static int scanExecutedCount(TinyMeEntity self) {
            ScanExecutionCounter counter = SCAN_EXECUTION_COUNTERS.get(self);
            return counter == null ? 0 : counter.scanExecutedCount;
        }

        private static void markHardInterruptEvent(TinyMeEntity self) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            state.hardInterruptEventThisTick = true;
            state.hardInterruptInWindow = true;
        }

        /**
         * The window starts at the first call and renews once 10 ticks have passed. A hard
         * interrupt is always allowed and also counts toward the window. Otherwise only the first
         * recalc passes. Example: window from tick 100, a recalc at 100 passes, one at 103 is
         * denied and adds a violation, and one at 110 passes in the new window.
         */
        private static boolean allowPathRecalc(TinyMeEntity self, long worldTick, boolean hardInterrupt) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            if (state.pathWindowStartTick == Long.MIN_VALUE) {
                state.pathWindowStartTick = worldTick;
            }
            if (worldTick - state.pathWindowStartTick >= PATH_RECALC_WINDOW_TICKS) {
                state.pathWindowStartTick = worldTick;
                state.pathRecalcCountWindow = 0;
                state.hardInterruptInWindow = false; // Reset interrupt marker for fresh 10-tick period.
            }

            if (hardInterrupt) {
                state.hardInterruptInWindow = true;
                state.hardInterruptEventThisTick = true;
                state.pathRecalcCountWindow++;
                return true; // Allow extra path recalc only on hard interrupt events.
            }

            if (state.pathRecalcCountWindow >= 1) {
                state.pathViolationCount++;
                return false; // Gate blocks extra recalc when no hard interrupt happened.
            }

            state.pathRecalcCountWindow++;
            if (!state.hardInterruptInWindow && state.pathRecalcCountWindow > state.maxPathRecalcNoInterruptObserved) {
                // Track only non-interrupt recalc counts, independent from hard-interrupt path churn.
                state.maxPathRecalcNoInterruptObserved = state.pathRecalcCountWindow;
            }
            return true;
        }

        /**
         * Checks only this tick's scan maxima and the current path window. It runs only when
         * DEBUG_PERF_ASSERTS is set, and the first failing check throws.
         */
        private static void assertDebugInvariants(TinyMeEntity self) {
            TinyMeEntity.PerfState state = self.tmPerfState();
            if (state.maxScanCountThisTick > MAX_SCAN_COUNT) {
                throw new IllegalStateException("Perf invariant failed: scansCount=" + state.maxScanCountThisTick + " > " + MAX_SCAN_COUNT);
            }
            if (state.maxScanRadiusThisTick > MAX_SCAN_RADIUS) {
                throw new IllegalStateException("Perf invariant failed: scanRadius=" + state.maxScanRadiusThisTick + " > " + MAX_SCAN_RADIUS);
            }
            if (state.pathRecalcCountWindow > 1 && !state.hardInterruptInWindow) {
                throw new IllegalStateException("Perf invariant failed: pathRecalcCount=" + state.pathRecalcCountWindow + " in " + PATH_RECALC_WINDOW_TICKS + "-tick window without hard interrupt");
            }
        }
    }
}
