/*
 * Chooses what a TinyMe companion does on each evaluation and returns it as a command. The
 * deprecated entity route reads the brain fields stored on TinyMeEntity (state, locked target,
 * unreachable counter, intent latch, teleport cooldown), queries the world through EntityShell,
 * and writes the fields back through finalizeDecision. decide(Snapshot) uses only its Snapshot and
 * returns a Decision shaped by personality traits. toBrainCommand turns that Decision into a
 * BrainCommand, and filterUnified can replace a command with a hold when the snapshot's gates
 * forbid it. Both routes check in a fixed order: gates, then teleport, leash return, combat,
 * eating, and finally distance banding around the owner.
 */
package talnetor.tinyme.core;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_1588;
import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

/**
 * Decision logic for a TinyMe companion: owner follow banding, target lock hysteresis
 * and cooldown-governed teleports.
 */
public final class TinyMeBrain {
    /**
     * An AtomicInteger, so concurrent increments are not lost. The flag is volatile, so a change
     * made on one thread is seen by threads that call decide(Snapshot).
     */
    private static final AtomicInteger SNAPSHOT_DECIDE_COUNT = new AtomicInteger();
    private static volatile boolean debugSnapshotCounterEnabled;

    /**
     * The entity route compares range constants squared against EntityShell.distanceSq, so
     * ATTACK_RANGE 1.475 becomes about 2.18 there. The snapshot route compares the plain value.
     */
    static final double ATTACK_RANGE = 1.475;
    private static final double BLOCK_RANGE = 4.25;
    /**
     * The snapshot route blocks only within min(BLOCK_RANGE, ATTACK_RANGE + this margin) =
     * min(4.25, 1.825) = 1.825. That is much tighter than the 4.25 block range the entity route
     * uses.
     */
    private static final double BLOCK_RANGE_MARGIN = 0.35;
    /**
     * With a sword, the snapshot route blocks only if the target is at least 1.475 + 0.10 = 1.575
     * away and the owner is nearer to it than self by more than BLOCK_OWNER_THREAT_MARGIN.
     */
    private static final double BLOCK_SWORD_THREAT_BUFFER = 0.10;
    private static final double BLOCK_OWNER_THREAT_MARGIN = 0.75;
    private static final double BACKOFF_RANGE = 1.85;
    private static final double CLOSE_WALL_EXCEPTION_DISTANCE = 1.2;
    /**
     * In decide(Snapshot), a locked target counts as at least one enemy while the owner is within
     * this distance of it.
     */
    private static final double OWNER_TARGET_DROP_RADIUS = 14.0;
    private static final double EAT_HP_THRESHOLD = 0.60;
    private static final int DEFAULT_LATCH_TICKS = 3;
    /**
     * The retreat threshold is a percentage of hp. Personality shifts it, and the result is
     * clamped to 20..40.
     */
    private static final int BASE_RETREAT_THRESHOLD_POINTS = 30;
    private static final int REACHABILITY_THROTTLE_TICKS = 6;
    /**
     * -1 marks an optional orbit range as unset. BrainCommand also maps NaN and infinite inputs to
     * this value.
     */
    private static final float OPTIONAL_RANGE_UNSET = -1.0f;
    private static final int ORBIT_DIR_PHASE_TICKS_UNSET = 0;

    /**
     * The companion holds inside the 2.0..3.5 band, walks back beyond 10, and teleports beyond 24
     * when the cooldown allows. Each comparison is strict on the outer side.
     */
    public static final double PREFERRED_MIN_DISTANCE = 2.0;
    public static final double PREFERRED_MAX_DISTANCE = 3.5;
    public static final double HARD_LEASH_DISTANCE = 10.0;
    /**
     * New targets must be within 12 of the owner, but a locked target is kept out to 16. A target
     * drifting between 12 and 16 from the owner therefore stays locked, yet would not be newly
     * chosen.
     */
    public static final double COMBAT_ENGAGE_RADIUS = 12.0;
    public static final double COMBAT_CHASE_RADIUS = 16.0;
    public static final double TELEPORT_FAILSAFE_DISTANCE = 24.0;
    /**
     * Both counters must strictly exceed their thresholds. A teleport needs more than 40 stuck
     * ticks, and a lock is dropped after more than 40 unreachable evaluations.
     */
    public static final int STUCK_THRESHOLD_TICKS = 40;
    public static final int TELEPORT_COOLDOWN_TICKS = 80;
    public static final int UNREACHABLE_TIMEOUT_TICKS = 40;
    public static final int MAX_THREAT_CANDIDATES = 16;
    /**
     * Upper bound for every latch value written to a BrainCommand, to the entity, or through
     * adjustedLatch.
     */
    public static final int MAX_INTENT_LATCH_TICKS = 20;

    /**
     * The entity route persists this State on the entity. Decision.State carries the same four
     * values for the snapshot route.
     */
    public enum State { FOLLOW, ENGAGE, RETURN, TELEPORT }

    /**
     * Each constant pairs one to one with Decision.ActuationIntent, and mapIntent relies on that
     * pairing.
     */
    public enum CommandType { HOLD, MOVE, ATTACK, BLOCK, EAT, TELEPORT }

    public enum MoveMode {
        FOLLOW_BAND,
        RETURN_TO_OWNER,
        STRAFE_ORBIT,
        BACKOFF,
        ROAM,
        APPROACH_OWNER,
        FLEE_OWNER
    }

    /**
     * Field map for BrainCommand:
     * - commandType: command family
     * - moveMode: movement policy
     * - targetId: command target id
     * - intentLatchTicks: hysteresis window
     * - desiredRadius: optional orbit radius
     * - desiredMinRange/desiredMaxRange: optional clamp ranges
     * - orbitDirPhaseTicks: orbit phase timing
     */
    public record BrainCommand(CommandType commandType, MoveMode moveMode, @Nullable UUID targetId,
                               int intentLatchTicks, float desiredRadius, float desiredMinRange,
                               float desiredMaxRange, int orbitDirPhaseTicks) {
        /**
         * Every construction goes through this normalization. A null command type becomes HOLD and
         * a null move mode becomes FOLLOW_BAND. The latch is forced into 0..20, so 25 becomes 20
         * and -3 becomes 0. NaN or infinite ranges become -1, and a negative phase becomes 0.
         * Finite negative ranges pass through unchanged.
         */
        public BrainCommand {
            commandType = commandType == null ? CommandType.HOLD : commandType;
            moveMode = moveMode == null ? MoveMode.FOLLOW_BAND : moveMode;
            intentLatchTicks = clampInt(intentLatchTicks, 0, MAX_INTENT_LATCH_TICKS);
            desiredRadius = sanitizeOptionalRange(desiredRadius);
            desiredMinRange = sanitizeOptionalRange(desiredMinRange);
            desiredMaxRange = sanitizeOptionalRange(desiredMaxRange);
            orbitDirPhaseTicks = Math.max(0, orbitDirPhaseTicks);
        }

        /**
         * Leaves radius, both clamp ranges and the orbit phase unset.
         */
        public BrainCommand(CommandType commandType, MoveMode moveMode, @Nullable UUID targetId, int intentLatchTicks) {
            this(commandType, moveMode, targetId, intentLatchTicks,
                    OPTIONAL_RANGE_UNSET, OPTIONAL_RANGE_UNSET, OPTIONAL_RANGE_UNSET, ORBIT_DIR_PHASE_TICKS_UNSET);
        }

        /**
         * A hold carries no target, and its latch still passes through the 0..20 clamp.
         */
        public static BrainCommand hold(int latchTicks) {
            return new BrainCommand(CommandType.HOLD, MoveMode.FOLLOW_BAND, null, latchTicks);
        }

        /**
         * Only non-finite values are replaced; any finite value, including 0, is kept.
         */
        private static float sanitizeOptionalRange(float value) {
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                return OPTIONAL_RANGE_UNSET;
            }
            return value;
        }

        @Nullable
        public UUID targetId() {
            return targetId;
        }
    }

    /**
     * Field map for Decision:
     * - actuationIntent: requested low-level action intent
     * - state: high-level decision state
     * - targetId: optional target reference id
     * - intentLatchTicks: hysteresis window
     * - flankBiasPoints/mimicAllowedBias: additive policy signals
     */
    public record Decision(ActuationIntent actuationIntent, State state, @Nullable String targetId,
                           int intentLatchTicks, int flankBiasPoints, int mimicAllowedBias) {
        /**
         * Here the latch is only floored at 0. The 0..20 ceiling is applied when the Decision is
         * built through decision() via adjustedLatch. Both bias fields are forced into -10..10.
         */
        public Decision {
            actuationIntent = actuationIntent == null ? ActuationIntent.HOLD : actuationIntent;
            state = state == null ? State.FOLLOW : state;
            intentLatchTicks = Math.max(0, intentLatchTicks);
            flankBiasPoints = clamp(flankBiasPoints, -10, 10);
            mimicAllowedBias = clamp(mimicAllowedBias, -10, 10);
        }

        public Decision(ActuationIntent actuationIntent, State state, @Nullable String targetId, int intentLatchTicks) {
            this(actuationIntent, state, targetId, intentLatchTicks, 0, 0);
        }

        public static Decision hold(int latchTicks) {
            return new Decision(ActuationIntent.HOLD, State.FOLLOW, null, latchTicks, 0, 0);
        }

        @Nullable
        public String targetId() {
            return targetId;
        }

        /**
         * These nested enums mirror the outer CommandType and State. mapIntent and mapMoveMode
         * convert from them.
         */
        public enum ActuationIntent { HOLD, MOVE, ATTACK, BLOCK, EAT, TELEPORT }

        public enum State { FOLLOW, ENGAGE, RETURN, TELEPORT }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }
    }

    /**
     * Field map for Snapshot:
     * - selfOwnerDistance/selfTargetDistance/ownerTargetDistance: geometric context
     * - hpRatio/enemyCount/stuckTicks/cooldownReady/hasSword/hasShield: core combat state
     * - traitAggression/traitCaution/traitPlayfulness/moodShift: personality controls
     * - foodAvailable/safeWindowForEat: sustenance policy inputs
     * - ownerPresent/ownerAuthorized/alive/tamed/sitting: command gating
     * - lockedTargetId/lockedTargetDamagedOwner: memory signals
     * - storage availability flags: inventory policy inputs
     */
    public record Snapshot(double selfOwnerDistance, double selfTargetDistance, double ownerTargetDistance,
                           double hpRatio, int enemyCount, boolean reachable, int stuckTicks, boolean cooldownReady,
                           boolean hasSword, boolean hasShield, int traitAggression, int traitCaution,
                           int traitPlayfulness, int moodShift, boolean foodAvailable, boolean safeWindowForEat,
                           boolean ownerPresent, boolean ownerAuthorized, boolean alive, boolean tamed,
                           boolean sitting, boolean untamedApproachActive, boolean untamedFleeActive,
                           @Nullable UUID lockedTargetId, boolean lockedTargetDamagedOwner,
                           boolean storageHasFood, boolean storageHasTotem,
                           boolean storageHasArmorHead, boolean storageHasArmorChest,
                           boolean storageHasArmorLegs, boolean storageHasArmorFeet,
                           boolean anyStorageUsable) {
        /**
         * A NaN or negative distance becomes +infinity, so it fails every "within range" test. An
         * unknown selfTargetDistance never triggers attack, block or backoff. An unknown
         * selfOwnerDistance exceeds both the 24 teleport threshold and the 10 leash threshold. An
         * unknown ownerTargetDistance stops a lock from counting as an enemy. hpRatio is clamped
         * to 0..1, traits to 0..100 and mood to -20..20.
         */
        public Snapshot {
            selfOwnerDistance = sanitizeDistance(selfOwnerDistance);
            selfTargetDistance = sanitizeDistance(selfTargetDistance);
            ownerTargetDistance = sanitizeDistance(ownerTargetDistance);
            hpRatio = clamp(hpRatio, 0.0, 1.0);
            enemyCount = Math.max(0, enemyCount);
            stuckTicks = Math.max(0, stuckTicks);
            traitAggression = clampInt(traitAggression, 0, 100);
            traitCaution = clampInt(traitCaution, 0, 100);
            traitPlayfulness = clampInt(traitPlayfulness, 0, 100);
            moodShift = clampInt(moodShift, -20, 20);
        }

        /**
         * Short form: neutral traits of 50, mood 0, no food or eat window, untamed approach/flee
         * off, no lock, and every storage flag false.
         */
        public Snapshot(double selfOwnerDistance, double selfTargetDistance, double ownerTargetDistance, double hpRatio,
                        int enemyCount, boolean reachable, int stuckTicks, boolean cooldownReady, boolean hasSword,
                        boolean hasShield, boolean ownerPresent, boolean ownerAuthorized, boolean alive,
                        boolean tamed, boolean sitting) {
            this(selfOwnerDistance, selfTargetDistance, ownerTargetDistance, hpRatio, enemyCount, reachable,
                    stuckTicks, cooldownReady, hasSword, hasShield, 50, 50, 50, 0, false, false,
                    ownerPresent, ownerAuthorized, alive, tamed, sitting, false, false, null, false,
                    false, false, false, false, false, false, false);
        }

        /**
         * Adds traits and eating inputs. Untamed flags, lock and storage flags default to false or
         * null.
         */
        public Snapshot(double selfOwnerDistance, double selfTargetDistance, double ownerTargetDistance, double hpRatio,
                        int enemyCount, boolean reachable, int stuckTicks, boolean cooldownReady, boolean hasSword,
                        boolean hasShield, int traitAggression, int traitCaution, int traitPlayfulness,
                        int moodShift, boolean foodAvailable, boolean safeWindowForEat,
                        boolean ownerPresent, boolean ownerAuthorized, boolean alive, boolean tamed,
                        boolean sitting) {
            this(selfOwnerDistance, selfTargetDistance, ownerTargetDistance, hpRatio, enemyCount, reachable,
                    stuckTicks, cooldownReady, hasSword, hasShield, traitAggression, traitCaution, traitPlayfulness,
                    moodShift, foodAvailable, safeWindowForEat, ownerPresent, ownerAuthorized, alive, tamed, sitting,
                    false, false, null, false,
                    false, false, false, false, false, false, false);
        }

        /**
         * Adds the untamed movement flags and lock memory. Storage flags stay false.
         */
        public Snapshot(double selfOwnerDistance, double selfTargetDistance, double ownerTargetDistance, double hpRatio,
                        int enemyCount, boolean reachable, int stuckTicks, boolean cooldownReady, boolean hasSword,
                        boolean hasShield, int traitAggression, int traitCaution, int traitPlayfulness,
                        int moodShift, boolean foodAvailable, boolean safeWindowForEat,
                        boolean ownerPresent, boolean ownerAuthorized, boolean alive, boolean tamed,
                        boolean sitting, boolean untamedApproachActive, boolean untamedFleeActive,
                        @Nullable UUID lockedTargetId, boolean lockedTargetDamagedOwner) {
            this(selfOwnerDistance, selfTargetDistance, ownerTargetDistance, hpRatio, enemyCount, reachable,
                    stuckTicks, cooldownReady, hasSword, hasShield, traitAggression, traitCaution, traitPlayfulness,
                    moodShift, foodAvailable, safeWindowForEat, ownerPresent, ownerAuthorized, alive, tamed, sitting,
                    untamedApproachActive, untamedFleeActive, lockedTargetId, lockedTargetDamagedOwner,
                    false, false, false, false, false, false, false);
        }

        /**
         * Traced through decide(Snapshot): cooldownReady is false, so no teleport. 3.0 is within
         * 10, there are no enemies and no lock, and there is no food. 3.0 lies in the 2..3.5 band,
         * so the result is HOLD/FOLLOW with latch 3 and all modifiers 0.
         */
        public static Snapshot defaults() {
            return new Snapshot(3.0, 99.0, 99.0, 1.0, 0, true, 0, false, true, true,
                    50, 50, 50, 0, false, false, true, true, true, true, false, false,
                    false, null, false,
                    false, false, false, false, false, false, false);
        }

        private static double sanitizeDistance(double value) {
            if (Double.isNaN(value) || value < 0.0) {
                return Double.POSITIVE_INFINITY;
            }
            return value;
        }

        private static double clamp(double value, double min, double max) {
            return Math.max(min, Math.min(max, value));
        }

        private static int clampInt(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        @Nullable
        public UUID lockedTargetId() {
            return lockedTargetId;
        }
    }

    /**
     * Outputs of deriveModifiers, each already clamped to -10..10.
     */
    private record PersonalityModifiers(int latchAdjustment, int retreatThresholdMarginPoints, int flankBiasPoints,
                                        int mimicAllowedBias) {
    }

    /**
     * Flags read by shouldHold. ownerGateEnabled comes from tamed, so an untamed snapshot skips
     * the owner-authorization veto. ownerAuthorized needs both presence and authorization.
     */
    private record GateContext(boolean sitting,
                               boolean ownerGateEnabled,
                               boolean ownerAuthorized,
                               boolean allowSafetyTeleport,
                               boolean hasSword,
                               boolean hasShield,
                               boolean cooldownReady,
                               boolean allowEat) {
        /**
         * Eating is allowed only with food, a safe window and zero enemies in the snapshot. The
         * lock-based effective enemy count is not consulted here.
         */
        private static GateContext fromSnapshot(Snapshot snapshot, boolean allowSafetyTeleport) {
            return new GateContext(
                    snapshot.sitting(),
                    snapshot.tamed(),
                    snapshot.ownerPresent() && snapshot.ownerAuthorized(),
                    allowSafetyTeleport,
                    snapshot.hasSword(),
                    snapshot.hasShield(),
                    snapshot.cooldownReady(),
                    snapshot.foodAvailable() && snapshot.safeWindowForEat() && snapshot.enemyCount() == 0
            );
        }
    }

    private record OrbitParameters(float desiredRadius, float desiredMinRange, float desiredMaxRange,
                                   int orbitDirPhaseTicks) {
        /**
         * All four values are unset, which is what every non-orbit command gets.
         */
        private static OrbitParameters defaults() {
            return new OrbitParameters(OPTIONAL_RANGE_UNSET, OPTIONAL_RANGE_UNSET, OPTIONAL_RANGE_UNSET,
                    ORBIT_DIR_PHASE_TICKS_UNSET);
        }
    }

    /**
     * Reads the owner and world time from the entity itself, then delegates to the three-argument
     * decide.
     */
    @Deprecated(forRemoval = false)
    public BrainCommand decide(TinyMeEntity self) {
        class_1657 owner = self.tmResolveOwnerPlayer();
        long worldTime = self.method_73183().method_8510();
        return decide(self, owner, worldTime);
    }

    /**
     * The first matching branch wins. Every exit goes through finalizeDecision, so the brain
     * fields and last command are written on every call. The gate, teleport and return exits also
     * clear the lock, reset the unreachable counter and switch mimic off.
     */
    @Deprecated(forRemoval = false)
    public BrainCommand decide(TinyMeEntity self, @Nullable class_1657 owner, long worldTime) {
        State nextState = self.tmBrainState();
        if (nextState == null) {
            nextState = State.FOLLOW;
        }

        @Nullable UUID lockedTargetId = self.tmBrainLockedTargetId();
        // Stored values are clamped to the same bounds finalizeDecision writes (0..60 and 0..20),
        // so out-of-range saved state cannot leak into this evaluation.
        int unreachableTicks = clampInt(self.tmBrainUnreachableTicks(), 0, UNREACHABLE_TIMEOUT_TICKS + 20);
        int latchTicks = clampInt(self.tmBrainIntentLatchTicks(), 0, MAX_INTENT_LATCH_TICKS);
        long cooldownUntil = self.tmBrainTeleportCooldownUntil();

        // A null owner gives infinite distance, but the gate below returns before that distance is
        // used.
        double ownerDistanceSq = owner == null ? Double.POSITIVE_INFINITY : EntityShell.distanceSq(self, owner);

        // If any of these entity checks fails, or the owner is null or not this entity's owner,
        // the result is a latch-3 hold in FOLLOW with lock and counter cleared.
        if (self.method_73183().method_8608() || !self.method_5805() || !self.method_6181() || owner == null || !self.isOwner(owner)) {
            nextState = State.FOLLOW;
            lockedTargetId = null;
            unreachableTicks = 0;
            BrainCommand command = BrainCommand.hold(DEFAULT_LATCH_TICKS);
            self.tmSetBrainMimicAllowed(false);
            return finalizeDecision(self, command, nextState, lockedTargetId, unreachableTicks, worldTime, cooldownUntil, latchTicks);
        }

        // A true self.method_24345() ends in the same reset-and-hold as the gate above.
        if (self.method_24345()) {
            nextState = State.FOLLOW;
            lockedTargetId = null;
            unreachableTicks = 0;
            BrainCommand command = BrainCommand.hold(DEFAULT_LATCH_TICKS);
            self.tmSetBrainMimicAllowed(false);
            return finalizeDecision(self, command, nextState, lockedTargetId, unreachableTicks, worldTime, cooldownUntil, latchTicks);
        }

        // Teleport is tested before the leash. Past 24 with the cooldown ready, the companion
        // teleports; with the cooldown not ready, it falls through to RETURN because 24 is also
        // past 10.
        if (shouldTeleport(ownerDistanceSq, self.tmBrainStuckTicks(), worldTime, cooldownUntil)) {
            nextState = State.TELEPORT;
            lockedTargetId = null;
            unreachableTicks = 0;
            // Teleport commands carry latch 8 and no target.
            BrainCommand command = new BrainCommand(CommandType.TELEPORT, MoveMode.RETURN_TO_OWNER, null, 8);
            self.tmSetBrainMimicAllowed(false);
            return finalizeDecision(self, command, nextState, lockedTargetId, unreachableTicks, worldTime, cooldownUntil, latchTicks);
        }

        // Distance squared above 100 means more than 10 away. The companion walks back and drops
        // any lock.
        if (shouldReturn(ownerDistanceSq)) {
            nextState = State.RETURN;
            lockedTargetId = null;
            unreachableTicks = 0;
            BrainCommand command = new BrainCommand(CommandType.MOVE, MoveMode.RETURN_TO_OWNER, null, 3);
            self.tmSetBrainMimicAllowed(false);
            return finalizeDecision(self, command, nextState, lockedTargetId, unreachableTicks, worldTime, cooldownUntil, latchTicks);
        }

        // Candidates come from within 18 of the owner. Only the first MAX_THREAT_CANDIDATES in
        // list order are kept, and List.copyOf makes an unmodifiable copy, independent of the
        // source list.
        List<class_1309> hostiles = EntityShell.findHostilesNearOwner(self, self.method_73183(), owner, 18.0);
        if (hostiles.size() > MAX_THREAT_CANDIDATES) {
            hostiles = List.copyOf(hostiles.subList(0, MAX_THREAT_CANDIDATES));
        }
        class_1309 lockedTarget = EntityShell.resolveLivingByUuid(self, lockedTargetId);

        class_1309 chosenTarget = null;
        // A still-valid lock takes priority over rescoring. The unreachable counter rises by one
        // per unreachable evaluation and resets to 0 when the target is reachable again. Once it
        // passes 40, the lock is dropped and no replacement is chosen until the next call.
        if (lockedTarget != null && shouldKeepTarget(self, owner, lockedTarget, ownerDistanceSq, worldTime)) {
            chosenTarget = lockedTarget;
            unreachableTicks = updateUnreachableTicks(self, lockedTarget, unreachableTicks, worldTime);
            if (unreachableTicks > UNREACHABLE_TIMEOUT_TICKS) {
                chosenTarget = null;
                lockedTargetId = null;
                unreachableTicks = 0;
            }
        } else {
            // With no valid lock, the lock and counter are cleared and the best candidate is
            // scored. A new pick is locked by its method_5667 value.
            lockedTargetId = null;
            unreachableTicks = 0;
            chosenTarget = selectTarget(self, owner, hostiles, worldTime);
            if (chosenTarget != null) {
                lockedTargetId = chosenTarget.method_5667();
            }
        }

        BrainCommand command;
        // Checks run in order against squared distance: attack within 1.475 with a usable sword,
        // else block within 4.25 with a usable shield, else back off closer than 1.85, else orbit.
        // Example: with both items and a target at 1.6, 2.56 exceeds about 2.18, so there is no
        // attack, and 2.56 ≤ 18.06, so it blocks.
        if (chosenTarget != null) {
            nextState = State.ENGAGE;
            double targetDistanceSq = EntityShell.distanceSq(self, chosenTarget);
            if (EntityShell.hasUsableSword(self) && targetDistanceSq <= ATTACK_RANGE * ATTACK_RANGE) {
                command = new BrainCommand(CommandType.ATTACK, MoveMode.STRAFE_ORBIT, chosenTarget.method_5667(), 4);
            } else if (EntityShell.hasUsableShield(self) && targetDistanceSq <= (BLOCK_RANGE * BLOCK_RANGE)) {
                command = new BrainCommand(CommandType.BLOCK, MoveMode.STRAFE_ORBIT, chosenTarget.method_5667(), 3);
            } else if (targetDistanceSq < (BACKOFF_RANGE * BACKOFF_RANGE)) {
                command = new BrainCommand(CommandType.MOVE, MoveMode.BACKOFF, chosenTarget.method_5667(), 2);
            } else {
                command = new BrainCommand(CommandType.MOVE, MoveMode.STRAFE_ORBIT, chosenTarget.method_5667(), 3);
            }
        } else {
            nextState = State.FOLLOW;
            // With no target, the companion bands around the owner. At 4.0 away, 16 > 12.25, so it
            // follows. At 1.5 away, 2.25 < 4, so it backs off. Otherwise it holds with latch 3.
            if (ownerDistanceSq > (PREFERRED_MAX_DISTANCE * PREFERRED_MAX_DISTANCE)) {
                command = new BrainCommand(CommandType.MOVE, MoveMode.FOLLOW_BAND, null, 3);
            } else if (ownerDistanceSq < (PREFERRED_MIN_DISTANCE * PREFERRED_MIN_DISTANCE)) {
                command = new BrainCommand(CommandType.MOVE, MoveMode.BACKOFF, null, 2);
            } else {
                command = BrainCommand.hold(3);
            }
        }

        // Density is counted within 6 of the owner. EAT replaces the command only when no target
        // was chosen and canUseSupport agrees.
        int enemyDensity = EntityShell.countEnemyDensityNearOwner(self, self.method_73183(), owner, 6.0);
        if (chosenTarget == null && canUseSupport(ownerDistanceSq, enemyDensity, self)) {
            command = new BrainCommand(CommandType.EAT, MoveMode.FOLLOW_BAND, null, 5);
        }

        // Mimic is allowed only for an idle hold inside the band with no nearby density. An EAT
        // replacement makes it false because the command is no longer HOLD.
        boolean mimicAllowed = enemyDensity == 0
                && nextState == State.FOLLOW
                && ownerDistanceSq >= (PREFERRED_MIN_DISTANCE * PREFERRED_MIN_DISTANCE)
                && ownerDistanceSq <= (PREFERRED_MAX_DISTANCE * PREFERRED_MAX_DISTANCE)
                && command.commandType() == CommandType.HOLD;
        self.tmSetBrainMimicAllowed(mimicAllowed);

        return finalizeDecision(self, command, nextState, lockedTargetId, unreachableTicks, worldTime, cooldownUntil, latchTicks);
    }

    /**
     * Apart from the optional counter, the result depends only on the snapshot. Dead or sitting
     * gives a plain hold. Untamed gives MOVE/FOLLOW, which mapMoveMode turns into approach, flee
     * or roam. A missing or unauthorized owner gives a hold. None of these early results carry
     * personality modifiers.
     */
    public Decision decide(Snapshot snapshot) {
        if (debugSnapshotCounterEnabled) {
            SNAPSHOT_DECIDE_COUNT.incrementAndGet();
        }
        if (!snapshot.alive() || snapshot.sitting()) {
            return Decision.hold(DEFAULT_LATCH_TICKS);
        }

        if (!snapshot.tamed()) {
            return new Decision(Decision.ActuationIntent.MOVE, Decision.State.FOLLOW, null, DEFAULT_LATCH_TICKS);
        }

        if (!snapshot.ownerPresent() || !snapshot.ownerAuthorized()) {
            return Decision.hold(DEFAULT_LATCH_TICKS);
        }

        // The modifiers computed here shape every decision returned after this point.
        PersonalityModifiers modifiers = deriveModifiers(snapshot);

        // Distances here are plain, not squared. A teleport needs the cooldown ready and either
        // more than 24 away or more than 40 stuck ticks.
        if (snapshot.cooldownReady() && (snapshot.selfOwnerDistance() > TELEPORT_FAILSAFE_DISTANCE
                || snapshot.stuckTicks() > STUCK_THRESHOLD_TICKS)) {
            return decision(Decision.ActuationIntent.TELEPORT, Decision.State.TELEPORT, null, 8, modifiers);
        }

        if (snapshot.selfOwnerDistance() > HARD_LEASH_DISTANCE) {
            return decision(Decision.ActuationIntent.MOVE, Decision.State.RETURN, null, DEFAULT_LATCH_TICKS, modifiers);
        }

        // A lock near the owner keeps the companion in combat even when the snapshot reports zero
        // enemies.
        int effectiveEnemyCount = snapshot.enemyCount();
        if (snapshot.lockedTargetId() != null && snapshot.ownerTargetDistance() <= OWNER_TARGET_DROP_RADIUS) {
            effectiveEnemyCount = Math.max(effectiveEnemyCount, 1);
        }

        if (effectiveEnemyCount > 0) {
            // Example: with a retreat margin of -9, the threshold is 30 - 9 = 21, so hp 0.21 or
            // less retreats and 0.22 fights on. Any margin is clamped so the threshold stays
            // within 20..40.
            double retreatThresholdPoints = clamp(BASE_RETREAT_THRESHOLD_POINTS + modifiers.retreatThresholdMarginPoints(), 20, 40);
            if (snapshot.hpRatio() * 100.0 <= retreatThresholdPoints) {
                return decision(Decision.ActuationIntent.MOVE, Decision.State.RETURN, null, 4, modifiers);
            }

            double closeBlockRange = Math.min(BLOCK_RANGE, ATTACK_RANGE + BLOCK_RANGE_MARGIN);
            // Example: with a sword, a target 1.7 away and the owner 0.8 from it, 1.7 ≥ 1.575 and
            // 0.8 + 0.75 = 1.55 < 1.7. With a shield, that blocks, since 1.7 ≤ 1.825. Without a
            // sword, any target within 1.825 counts.
            boolean swordThreatWindow = snapshot.hasSword()
                    && snapshot.selfTargetDistance() >= ATTACK_RANGE + BLOCK_SWORD_THREAT_BUFFER
                    && snapshot.ownerTargetDistance() + BLOCK_OWNER_THREAT_MARGIN < snapshot.selfTargetDistance();
            boolean imminentThreat = snapshot.hasShield()
                    && snapshot.reachable()
                    && snapshot.selfTargetDistance() <= closeBlockRange
                    && (!snapshot.hasSword() || swordThreatWindow);
            if (imminentThreat) {
                return decision(Decision.ActuationIntent.BLOCK, Decision.State.ENGAGE, "target", 3, modifiers);
            }

            // Attack is tested after block, so a shield-holder in an imminent-threat window blocks
            // instead of attacking.
            if (snapshot.hasSword() && snapshot.reachable() && snapshot.selfTargetDistance() <= ATTACK_RANGE) {
                return decision(Decision.ActuationIntent.ATTACK, Decision.State.ENGAGE, "target", 4, modifiers);
            }

            // Each flank point shrinks the backoff distance by 0.03. Flank 8 gives 1.85 - 0.24 =
            // 1.61, and flank -10 gives 2.15.
            double backoffThreshold = BACKOFF_RANGE - (modifiers.flankBiasPoints() * 0.03);
            if (snapshot.selfTargetDistance() < backoffThreshold) {
                return decision(Decision.ActuationIntent.MOVE, Decision.State.ENGAGE, "target", 2, modifiers);
            }
            // The literal "target" id is not a UUID, so toBrainCommand falls back to the entity's
            // locked target id.
            return decision(Decision.ActuationIntent.MOVE, Decision.State.ENGAGE, "target", 3, modifiers);
        }

        // A snapshot reaching this point has no effective enemies. Eating still depends on the
        // canSupportEat checks.
        if (canSupportEat(snapshot, effectiveEnemyCount)) {
            return decision(Decision.ActuationIntent.EAT, Decision.State.FOLLOW, null, 5, modifiers);
        }

        if (snapshot.selfOwnerDistance() > PREFERRED_MAX_DISTANCE) {
            return decision(Decision.ActuationIntent.MOVE, Decision.State.FOLLOW, null, DEFAULT_LATCH_TICKS, modifiers);
        }
        if (snapshot.selfOwnerDistance() < PREFERRED_MIN_DISTANCE) {
            return decision(Decision.ActuationIntent.MOVE, Decision.State.FOLLOW, null, 2, modifiers);
        }

        return decision(Decision.ActuationIntent.HOLD, Decision.State.FOLLOW, null, DEFAULT_LATCH_TICKS, modifiers);
    }

    /**
     * Adds latchAdjustment to the base latch and clamps it to 0..20. Base 3 with -5 gives 0, and
     * base 8 with +10 gives 18. Both biases are copied unchanged.
     */
    private static Decision decision(Decision.ActuationIntent action, Decision.State state,
                                     @Nullable String targetId, int latchTicks, PersonalityModifiers modifiers) {
        return new Decision(action, state, targetId,
                adjustedLatch(latchTicks, modifiers.latchAdjustment()),
                modifiers.flankBiasPoints(),
                modifiers.mimicAllowedBias());
    }

    /**
     * Replaces a command with a hold when the snapshot's gate context does not allow it.
     */
    public BrainCommand filterUnified(Snapshot snapshot, @Nullable BrainCommand command, boolean allowSafetyTeleport) {
        // A null command becomes a hold with latch 0. A vetoed command keeps its latch but loses
        // its target and move mode, because hold uses FOLLOW_BAND and no target.
        GateContext context = GateContext.fromSnapshot(snapshot, allowSafetyTeleport);
        if (command == null) {
            return BrainCommand.hold(0);
        }
        if (shouldHold(command.commandType(), context)) {
            return BrainCommand.hold(command.intentLatchTicks());
        }
        return command;
    }

    /**
     * Maps in order: intent, then move mode, then target, then orbit parameters. resolveTargetId
     * needs the mapped command and mode, so the order matters. The Decision's latch is carried
     * unchanged.
     */
    public static BrainCommand toBrainCommand(@Nullable Decision decision, Snapshot snapshot,
                                              TinyMeEntity self, @Nullable class_1657 owner) {
        if (decision == null) {
            return BrainCommand.hold(0);
        }
        CommandType commandType = mapIntent(decision.actuationIntent());
        MoveMode moveMode = mapMoveMode(decision, snapshot);
        UUID targetId = resolveTargetId(decision, self, commandType, moveMode);
        OrbitParameters orbitParameters = orbitParameters(decision, snapshot, commandType, moveMode);
        return new BrainCommand(commandType, moveMode, targetId, decision.intentLatchTicks(),
                orbitParameters.desiredRadius(), orbitParameters.desiredMinRange(),
                orbitParameters.desiredMaxRange(), orbitParameters.orbitDirPhaseTicks());
    }

    /**
     * Enable or disable counting of snapshot-decision calls.
     */
    public static void setDebugSnapshotCounterEnabled(boolean enabled) {
        debugSnapshotCounterEnabled = enabled;
    }

    /**
     * Reset snapshot-decision call counter to zero.
     */
    public static void resetSnapshotDecideCount() {
        SNAPSHOT_DECIDE_COUNT.set(0);
    }

    /**
     * Read the current snapshot-decision call counter value.
     */
    public static int snapshotDecideCount() {
        return SNAPSHOT_DECIDE_COUNT.get();
    }

    /**
     * The cooldown is checked first, so neither distance nor stuck ticks matter until it is ready.
     * 24 squared is 576.
     */
    public boolean shouldTeleport(double ownerDistanceSq, int stuckTicks, long worldTime, long cooldownUntil) {
        if (!EntityShell.isCooldownReady(worldTime, cooldownUntil)) {
            return false;
        }
        return ownerDistanceSq > (TELEPORT_FAILSAFE_DISTANCE * TELEPORT_FAILSAFE_DISTANCE) || stuckTicks > STUCK_THRESHOLD_TICKS;
    }

    public boolean shouldReturn(double ownerDistanceSq) {
        return ownerDistanceSq > (HARD_LEASH_DISTANCE * HARD_LEASH_DISTANCE);
    }

    /**
     * Only class_1588 instances with method_5805 true qualify, and not while involved with a
     * class_1657 other than the owner. The target must be within 12 of the owner unless it is a
     * direct owner threat. class_1560 hostiles must also pass isEndermanEligible. A direct threat,
     * or anything within 1.2 of the owner (1.44 squared), is accepted without the throttled
     * reachability query.
     */
    public boolean shouldEngage(TinyMeEntity self, class_1657 owner, class_1309 candidate, long worldTime) {
        if (!(candidate instanceof class_1588 hostile) || !hostile.method_5805()) {
            return false;
        }
        if (isEngagedWithOtherPlayer(owner, hostile)) {
            return false;
        }
        double ownerDistanceSq = EntityShell.distanceSq(owner, hostile);
        boolean directOwnerThreat = isDirectOwnerThreat(owner, hostile);
        if (!directOwnerThreat && ownerDistanceSq > (COMBAT_ENGAGE_RADIUS * COMBAT_ENGAGE_RADIUS)) {
            return false;
        }
        if (hostile instanceof class_1560 && !isEndermanEligible(owner, hostile)) {
            return false;
        }
        if (directOwnerThreat || ownerDistanceSq <= 1.44) {
            return true;
        }
        return EntityShell.isReachableWithThrottle(self, hostile, worldTime, REACHABILITY_THROTTLE_TICKS);
    }

    /**
     * Mirrors shouldEngage with two differences: the companion must be within the 10 leash, and
     * the radius is 16 (256 squared), not 12. Targets that are not class_1588 are never kept.
     */
    public boolean shouldKeepTarget(TinyMeEntity self, class_1657 owner, class_1309 target, double ownerDistanceSq, long worldTime) {
        if (!target.method_5805()) {
            return false;
        }
        if (ownerDistanceSq > (HARD_LEASH_DISTANCE * HARD_LEASH_DISTANCE)) {
            return false;
        }
        if (target instanceof class_1588 hostile) {
            if (isEngagedWithOtherPlayer(owner, hostile)) {
                return false;
            }
            double targetOwnerDistanceSq = EntityShell.distanceSq(owner, target);
            boolean directOwnerThreat = isDirectOwnerThreat(owner, hostile);
            if (!directOwnerThreat && targetOwnerDistanceSq > (COMBAT_CHASE_RADIUS * COMBAT_CHASE_RADIUS)) {
                return false;
            }
            if (hostile instanceof class_1560 && !isEndermanEligible(owner, hostile)) {
                return false;
            }
            if (directOwnerThreat || targetOwnerDistanceSq <= 1.44) {
                return true;
            }
            return EntityShell.isReachableWithThrottle(self, hostile, worldTime, REACHABILITY_THROTTLE_TICKS);
        }
        return false;
    }

    @Nullable
    public class_1309 selectTarget(TinyMeEntity self, class_1657 owner, List<class_1309> hostiles, long worldTime) {
        class_1309 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (class_1309 candidate : hostiles) {
            if (!shouldEngage(self, owner, candidate, worldTime)) {
                continue;
            }

            boolean directOwnerThreat = candidate instanceof class_1588 hostile && isDirectOwnerThreat(owner, hostile);
            double ownerDistanceSq = EntityShell.distanceSq(owner, candidate);
            double selfDistanceSq = EntityShell.distanceSq(self, candidate);

            double score = directOwnerThreat ? 1000.0 : 0.0;
            score += Math.max(0.0, COMBAT_ENGAGE_RADIUS * COMBAT_ENGAGE_RADIUS - ownerDistanceSq) * 0.08;
            score -= selfDistanceSq * 0.05;
            if (self.method_6057(candidate)) {
                score += 0.75;
            }

            // Ties go to the lower entity id
            if (best == null || score > bestScore || (score == bestScore && candidate.method_5628() < best.method_5628())) {
                best = candidate;
                bestScore = score;
            }
        }

        return best;
    }

    /**
     * The stored latch counts down by one per call but never below the new command's latch. Stored
     * 5 with command 3 gives 4; stored 1 with command 3 gives 3. The cooldown is written clamped
     * to 0..worldTime + 24000.
     */
    private BrainCommand finalizeDecision(TinyMeEntity self,
                                          BrainCommand command,
                                          State nextState,
                                          @Nullable UUID lockedTargetId,
                                          int unreachableTicks,
                                          long worldTime,
                                          long cooldownUntil,
                                          int latchTicks) {
        int nextLatch = Math.max(0, latchTicks - 1);
        nextLatch = Math.max(nextLatch, command.intentLatchTicks());

        self.tmSetBrainState(nextState);
        self.tmSetBrainLockedTargetId(lockedTargetId);
        self.tmSetBrainUnreachableTicks(clampInt(unreachableTicks, 0, UNREACHABLE_TIMEOUT_TICKS + 20));
        self.tmSetBrainIntentLatchTicks(clampInt(nextLatch, 0, MAX_INTENT_LATCH_TICKS));
        self.tmSetBrainTeleportCooldownUntil(clampLong(cooldownUntil, 0L, worldTime + 24000L));
        self.tmSetBrainLastCommand(command);

        return command;
    }

    /**
     * The target counts as reachable when self.method_6057 holds, it is within 2 (4 squared), or
     * the throttled query succeeds. Any of these resets the counter to 0; otherwise the counter
     * rises and is capped at 60.
     */
    private static int updateUnreachableTicks(TinyMeEntity self, class_1309 target, int current, long worldTime) {
        boolean reachableNow = self.method_6057(target)
                || EntityShell.distanceSq(self, target) <= 4.0
                || EntityShell.isReachableWithThrottle(self, target, worldTime, REACHABILITY_THROTTLE_TICKS);

        if (reachableNow) {
            return 0;
        }
        return clampInt(current + 1, 0, UNREACHABLE_TIMEOUT_TICKS + 20);
    }

    /**
     * Both tests compare by identity: the hostile's method_5968 is the owner, or the owner's
     * method_6065 is the hostile.
     */
    private static boolean isDirectOwnerThreat(class_1657 owner, class_1588 hostile) {
        return hostile.method_5968() == owner || owner.method_6065() == hostile;
    }

    /**
     * Eligibility needs a link between owner and hostile in either direction. Its second half is
     * the same test as isDirectOwnerThreat, so any direct threat is eligible.
     */
    private static boolean isEndermanEligible(class_1657 owner, class_1588 hostile) {
        boolean ownerAttackedEnderman = owner.method_6052() == hostile || hostile.method_6065() == owner;
        boolean endermanAttackedOwner = hostile.method_5968() == owner || owner.method_6065() == hostile;
        return ownerAttackedEnderman || endermanAttackedOwner;
    }

    /**
     * True when either the hostile's method_5968 or its method_6065 is a class_1657 that is not
     * the owner.
     */
    private static boolean isEngagedWithOtherPlayer(class_1657 owner, class_1588 hostile) {
        if (hostile.method_5968() instanceof class_1657 targetPlayer && targetPlayer != owner) {
            return true;
        }
        if (hostile.method_6065() instanceof class_1657 attackerPlayer && attackerPlayer != owner) {
            return true;
        }
        return false;
    }

    /**
     * Eating needs zero density, the owner inside the inclusive 2..3.5 band, a food stack for
     * which method_7960 is false, and method_6032 strictly below method_6063.
     */
    private static boolean canUseSupport(double ownerDistanceSq, int enemyDensity, TinyMeEntity self) {
        if (enemyDensity > 0) {
            return false;
        }
        if (ownerDistanceSq < (PREFERRED_MIN_DISTANCE * PREFERRED_MIN_DISTANCE)
                || ownerDistanceSq > (PREFERRED_MAX_DISTANCE * PREFERRED_MAX_DISTANCE)) {
            return false;
        }
        if (self.inventory().getFoodStack().method_7960()) {
            return false;
        }
        return self.method_6032() < self.method_6063();
    }

    /**
     * Example: aggression 80, caution 20, mood 10, playfulness 90 gives boldness 90, temper 85,
     * patience 10 and discipline 20. Calmness is 15 and drive is 87. latchAdjustment is (15 + 90 -
     * 100) / 8 = 0, retreat margin -72 / 8 = -9, flank 72 / 9 = 8 and mimic 40 / 5 = 8. Integer
     * division truncates toward zero. Neutral traits of 50 with mood 0 give all zeros.
     */
    private static PersonalityModifiers deriveModifiers(Snapshot snapshot) {
        int boldness = clamp(snapshot.traitAggression() + snapshot.moodShift(), 0, 100);
        int temper = clamp(snapshot.traitAggression() + snapshot.moodShift() / 2, 0, 100);
        int patience = clamp(snapshot.traitCaution() - snapshot.moodShift(), 0, 100);
        int discipline = clamp(snapshot.traitCaution(), 0, 100);
        int playfulness = snapshot.traitPlayfulness();

        int calmness = (patience + discipline) / 2;
        int engagementDrive = (boldness + temper) / 2;

        int latchAdjustment = clamp((calmness + playfulness - 100) / 8, -10, 10);
        int retreatThresholdMarginPoints = clamp((calmness - engagementDrive) / 8, -10, 10);
        int flankBiasPoints = clamp((engagementDrive - calmness) / 9, -10, 10);
        int mimicAllowedBias = clamp((playfulness - 50) / 5, -10, 10);
        return new PersonalityModifiers(latchAdjustment, retreatThresholdMarginPoints, flankBiasPoints, mimicAllowedBias);
    }

    private static int adjustedLatch(int baseLatch, int adjustment) {
        return clamp(baseLatch + adjustment, 0, MAX_INTENT_LATCH_TICKS);
    }

    /**
     * Repeats the gate checks so it holds on its own. It then needs food, a safe window, no
     * effective enemies, the owner inside the inclusive band, and hp strictly below 0.60. Example:
     * hp 0.59 at 2.5 with food and a safe window gives EAT; hp 0.60 does not.
     */
    private static boolean canSupportEat(Snapshot snapshot, int effectiveEnemyCount) {
        if (!snapshot.alive() || !snapshot.tamed() || snapshot.sitting() || !snapshot.ownerPresent() || !snapshot.ownerAuthorized()) {
            return false;
        }
        if (!snapshot.foodAvailable() || !snapshot.safeWindowForEat()) {
            return false;
        }
        if (effectiveEnemyCount > 0) {
            return false;
        }
        if (snapshot.selfOwnerDistance() < PREFERRED_MIN_DISTANCE || snapshot.selfOwnerDistance() > PREFERRED_MAX_DISTANCE) {
            return false;
        }
        return snapshot.hpRatio() < EAT_HP_THRESHOLD;
    }

    /**
     * While sitting, only HOLD passes, plus TELEPORT when safety teleport is allowed; sitting
     * skips the owner and capability checks. Otherwise, tamed without authorization vetoes
     * everything, HOLD included, though the replacement is also a hold. Each remaining command
     * needs its matching capability.
     */
    private static boolean shouldHold(CommandType commandType, GateContext context) {
        if (context.sitting()) {
            if (commandType == CommandType.HOLD) {
                return false;
            }
            if (!context.allowSafetyTeleport() || commandType != CommandType.TELEPORT) {
                return true;
            }
            return false;
        }

        if (context.ownerGateEnabled() && !context.ownerAuthorized()) {
            return true;
        }

        return switch (commandType) {
            case HOLD, MOVE -> false;
            case ATTACK -> !context.hasSword();
            case BLOCK -> !context.hasShield();
            case EAT -> !context.allowEat();
            case TELEPORT -> !context.cooldownReady();
        };
    }

    /**
     * The switch expression has no default, so adding an ActuationIntent constant without a case
     * here fails to compile.
     */
    private static CommandType mapIntent(Decision.ActuationIntent intent) {
        return switch (intent) {
            case HOLD -> CommandType.HOLD;
            case MOVE -> CommandType.MOVE;
            case ATTACK -> CommandType.ATTACK;
            case BLOCK -> CommandType.BLOCK;
            case EAT -> CommandType.EAT;
            case TELEPORT -> CommandType.TELEPORT;
        };
    }

    /**
     * EAT always follows the band. An untamed MOVE prefers approach, then flee, and both need the
     * owner present; otherwise it roams. Tamed modes come from the Decision's state.
     */
    private static MoveMode mapMoveMode(Decision decision, Snapshot snapshot) {
        if (decision.actuationIntent() == Decision.ActuationIntent.EAT) {
            return MoveMode.FOLLOW_BAND;
        }

        if (!snapshot.tamed() && decision.actuationIntent() == Decision.ActuationIntent.MOVE) {
            if (snapshot.untamedApproachActive() && snapshot.ownerPresent()) {
                return MoveMode.APPROACH_OWNER;
            }
            if (snapshot.untamedFleeActive() && snapshot.ownerPresent()) {
                return MoveMode.FLEE_OWNER;
            }
            return MoveMode.ROAM;
        }

        return switch (decision.state()) {
            case FOLLOW -> decision.actuationIntent() == Decision.ActuationIntent.MOVE && snapshot.selfOwnerDistance() < PREFERRED_MIN_DISTANCE
                    ? MoveMode.BACKOFF
                    : MoveMode.FOLLOW_BAND;
            case ENGAGE -> {
                // Recomputes the same threshold decide(Snapshot) uses, so its latch-2 backoff MOVE
                // maps to BACKOFF. The two formulas must stay identical.
                double backoffThreshold = BACKOFF_RANGE - (decision.flankBiasPoints() * 0.03);
                yield decision.actuationIntent() == Decision.ActuationIntent.MOVE && snapshot.selfTargetDistance() < backoffThreshold
                        ? MoveMode.BACKOFF
                        : MoveMode.STRAFE_ORBIT;
            }
            case RETURN, TELEPORT -> MoveMode.RETURN_TO_OWNER;
        };
    }

    /**
     * A parsable id in the Decision wins. Otherwise attack, block, orbit and backoff fall back to
     * the entity's locked id, and every other command gets no target.
     */
    @Nullable
    private static UUID resolveTargetId(Decision decision, TinyMeEntity self, CommandType commandType, MoveMode moveMode) {
        UUID parsed = parseUuid(decision.targetId());
        if (parsed != null) {
            return parsed;
        }
        if (commandType == CommandType.ATTACK || commandType == CommandType.BLOCK || moveMode == MoveMode.STRAFE_ORBIT || moveMode == MoveMode.BACKOFF) {
            UUID locked = self.tmBrainLockedTargetId();
            if (locked != null) {
                return locked;
            }
        }
        return null;
    }

    /**
     * Null, blank or malformed strings give null instead of throwing.
     */
    @Nullable
    private static UUID parseUuid(@Nullable String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Orbit values are set only for an engaging orbit MOVE. Without a sword, radius is 0 and both
     * ranges stay unset. With a sword, radius is 1.8 within 1.2..1.9. Both cases use phase 40.
     */
    private static OrbitParameters orbitParameters(Decision decision, Snapshot snapshot, CommandType commandType, MoveMode moveMode) {
        if (decision.state() != Decision.State.ENGAGE
                || commandType != CommandType.MOVE
                || moveMode != MoveMode.STRAFE_ORBIT) {
            return OrbitParameters.defaults();
        }

        if (!snapshot.hasSword()) {
            return new OrbitParameters(0.0f, OPTIONAL_RANGE_UNSET, OPTIONAL_RANGE_UNSET, 40);
        }

        return new OrbitParameters(1.8f, 1.2f, 1.9f, 40);
    }

    /**
     * An inverted range returns min instead of throwing; for example, clampInt(5, 10, 3) gives 10.
     */
    static int clampInt(int value, int min, int max) {
        if (min > max) {
            return min;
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
     * Same inverted-range rule as clampInt. With worldTime below -24000, the cooldown upper bound
     * drops under 0 and the result is 0.
     */
    static long clampLong(long value, long min, long max) {
        if (min > max) {
            return min;
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
