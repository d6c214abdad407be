/*
 * Turns per-tick behaviour signals into the companion's mimic animation bitmask.
 * MimicSignals.compute first derives trigger flags from a brain snapshot, a decision and owner
 * cues, and it keeps its own windows and cooldowns across calls. apply then reads those flags. It
 * counts down the timers stored on the entity and runs every trigger helper, each of which may
 * start an active window or a cooldown. It resolves the results by fixed priority so that at most
 * one state bit is set, unless debug-forced bits add more. Finally it writes the mask, the sneak
 * visual and the shared cooldown to the entity.
 */
package talnetor.tinyme.core;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1802;

import org.jetbrains.annotations.Nullable;

/**
 * Computes and applies mimic animation states.
 */
public final class MimicStates {
    /**
     * Distinct powers of two, so the states combine into the one int mask passed to
     * tmSetMimicFlags.
     */
    public static final int BIT_EAT_SYNC = 1;
    public static final int BIT_CROUCH_SYNC = 1 << 1;
    public static final int BIT_IDLE_BOND = 1 << 2;
    public static final int BIT_PANIC = 1 << 3;
    public static final int BIT_VICTORY_NOD = 1 << 4;
    public static final int BIT_TELEPORT_BLEND = 1 << 5;
    public static final int BIT_SHIELD_MIRROR = 1 << 6;
    public static final int BIT_SHARE_FOOD = 1 << 7;

    /**
     * A trigger opens an active window and a cooldown on the same tick, and both count down one
     * per apply call. For example, eat triggered on call n reports true on calls n to n+5 and can
     * trigger again on call n+10.
     */
    private static final int EAT_ACTIVE_TICKS = 6;
    private static final int EAT_COOLDOWN_TICKS = 10;
    private static final int CROUCH_ACTIVE_TICKS = 6;
    private static final int CROUCH_COOLDOWN_TICKS = 8;
    private static final int IDLE_ACTIVE_TICKS = 10;
    private static final int IDLE_COOLDOWN_TICKS = 60; // ~3s
    private static final int PANIC_ACTIVE_TICKS = 12;
    private static final int PANIC_COOLDOWN_TICKS = 40;
    private static final int VICTORY_COOLDOWN_TICKS = 40;
    /**
     * Volatile, so a write through the static setters from another thread is seen by the next
     * apply call.
     */
    private static volatile boolean debugEnableVictoryNodBit = false;
    private static volatile int debugForcedMimicBits = 0;

    public void apply(TinyMeEntity self, @Nullable class_1657 owner, @Nullable MimicSignals signals) {
        // Tick down cooldowns
        self.tmTickVisualState();
        // Timers are decremented before any trigger check, so the checks below see this tick's
        // values.
        tickTimers(self);

        boolean teleportBlend = self.tmTeleportBlendActive() || self.tmTeleportPreTicks() > 0 || self.tmTeleportPostTicks() > 0;

        // Without signals, only the teleport bit can survive and the sneak visual is cleared, but
        // the timers have still been ticked above.
        if (signals == null) {
            clearFlags(self, teleportBlend);
            return;
        }

        // Determine triggers
        // Evaluate all triggers regardless of priority; priority is applied when composing final bitmask.
        boolean eatSyncRaw = applyEatSync(self, signals);
        // Each helper may start timers on the entity, so a trigger uses up its cooldown even when
        // a higher-priority state hides it this tick.
        boolean crouchSyncRaw = applyCrouchSync(self, signals);
        boolean idleBondingRaw = applyIdleBonding(self, signals);
        boolean panicRaw = applyPanic(self, signals);
        // Gets the raw panic flag, so shield is already false whenever panic fired, before
        // resolution.
        boolean shieldMirrorRaw = applyShieldMirror(owner, signals, teleportBlend, panicRaw);
        boolean victoryNodRaw = applyVictoryNod(self, signals);
        boolean shareFoodRaw = applyShareFood(self, owner, signals);

        // Final resolution order: teleport blend > panic > eat > shield > victory > shareFood > idle > crouch
        boolean panic = (!teleportBlend && panicRaw);
        // For example, with panicRaw and eatSyncRaw both true and no teleport, only panic survives
        // and the mask is just BIT_PANIC.
        boolean eatSync = (!teleportBlend && !panic && eatSyncRaw);
        boolean shieldMirror = (!teleportBlend && !panic && !eatSync && shieldMirrorRaw);
        boolean victoryNod = (!teleportBlend && !panic && !eatSync && !shieldMirror && victoryNodRaw);
        boolean shareFood = (!teleportBlend && !panic && !eatSync && !shieldMirror && !victoryNod && shareFoodRaw);
        boolean idleBonding = (!teleportBlend && !panic && !eatSync && !shieldMirror && !victoryNod && !shareFood && idleBondingRaw);
        boolean crouchSync = (!teleportBlend && !panic && !eatSync && !shieldMirror && !victoryNod && !shareFood && !idleBonding && crouchSyncRaw);

        int flags = 0;
        if (eatSync) flags |= BIT_EAT_SYNC;
        if (crouchSync) flags |= BIT_CROUCH_SYNC;
        if (idleBonding) flags |= BIT_IDLE_BOND;
        if (panic) flags |= BIT_PANIC;
        if (shieldMirror) flags |= BIT_SHIELD_MIRROR;
        if (teleportBlend) flags |= BIT_TELEPORT_BLEND; // must be highest priority
        if (victoryNod) flags |= BIT_VICTORY_NOD;
        if (shareFood) flags |= BIT_SHARE_FOOD;

        // Debug override forcing extra bits.
        if (MimicStates.debugForcedMimicBits != 0) {
            flags |= MimicStates.debugForcedMimicBits;
        }

        // The sneak visual follows the resolved crouch state only, so a debug-forced crouch bit
        // does not make the companion sneak.
        self.tmSetMimicFlags(flags);
        self.tmSetSneakVisual(crouchSync);

        if (signals.mimicCooldown() > 0) {
            // Only ever raises the shared cooldown. For example, current 4 with signal 20 becomes
            // 20, while current 30 with signal 12 stays 30. This blocks later eat and idle
            // triggers, but not panic or crouch, which ignore it.
            self.tmSetMimicSharedCooldownTicks(Math.max(self.tmMimicSharedCooldownTicks(), signals.mimicCooldown()));
        }
    }

    public void applyClient(TinyMeEntity self) {
        // No client-side work.
    }

    public static void setDebugVictoryNodBitEnabled(boolean enabled) {
        debugEnableVictoryNodBit = enabled;
    }

    /**
     * A nonzero mask is ORed into every mask that gets past the null-signals check, and zero turns
     * the override off. Forced bits can add states but never remove them.
     */
    public static void setDebugForcedMimicBits(int bitsMask) {
        debugForcedMimicBits = bitsMask;
    }

    private static boolean applyEatSync(TinyMeEntity self, MimicSignals signals) {
        // Needs both the eat cooldown and the shared cooldown at zero. Because the shared cooldown
        // must be zero here, setting it to 2 below can only raise it.
        boolean trigger = signals.eatSync() && self.tmMimicEatCooldownTicks() == 0 && self.tmMimicSharedCooldownTicks() == 0;
        if (trigger) {
            self.tmSetMimicEatActiveTicks(Math.max(self.tmMimicEatActiveTicks(), EAT_ACTIVE_TICKS));
            self.tmSetMimicEatCooldownTicks(EAT_COOLDOWN_TICKS);
            self.tmSetMimicSharedCooldownTicks(2);
        }
        // Reports true while the signal is held even if cooldowns blocked a new window, and also
        // for the rest of an earlier window.
        return (signals.eatSync() || self.tmMimicEatActiveTicks() > 0);
    }

    private static boolean applyCrouchSync(TinyMeEntity self, MimicSignals signals) {
        // Crouch ignores the shared cooldown, so it can start while other mimics hold it.
        boolean trigger = signals.crouchSync() && self.tmMimicCrouchCooldownTicks() == 0;
        if (trigger) {
            self.tmSetMimicCrouchActiveTicks(Math.max(self.tmMimicCrouchActiveTicks(), CROUCH_ACTIVE_TICKS));
            self.tmSetMimicCrouchCooldownTicks(CROUCH_COOLDOWN_TICKS);
        }
        return signals.crouchSync() || self.tmMimicCrouchActiveTicks() > 0;
    }

    private static boolean applyIdleBonding(TinyMeEntity self, MimicSignals signals) {
        boolean trigger = signals.idleBonding() && self.tmMimicIdleCooldownTicks() == 0 && self.tmMimicSharedCooldownTicks() == 0;
        if (trigger) {
            self.tmSetMimicIdleActiveTicks(Math.max(self.tmMimicIdleActiveTicks(), IDLE_ACTIVE_TICKS));
            self.tmSetMimicIdleCooldownTicks(IDLE_COOLDOWN_TICKS);
            self.tmSetMimicSharedCooldownTicks(4);
            // The acknowledgement fires only when compute also set a nod timer, that is, on a tick
            // whose idle or panic signal was raised.
            if (signals.nodTimer() > 0) {
                self.triggerAcknowledgement();
            }
        }
        return signals.idleBonding() || self.tmMimicIdleActiveTicks() > 0;
    }

    private static boolean applyPanic(TinyMeEntity self, MimicSignals signals) {
        boolean trigger = signals.panic() && self.tmMimicPanicCooldownTicks() == 0;
        if (trigger) {
            self.tmSetMimicPanicActiveTicks(Math.max(self.tmMimicPanicActiveTicks(), PANIC_ACTIVE_TICKS));
            self.tmSetMimicPanicCooldownTicks(PANIC_COOLDOWN_TICKS);
            self.tmSetMimicSharedCooldownTicks(Math.max(self.tmMimicSharedCooldownTicks(), 6));
            if (signals.nodTimer() > 0) {
                self.triggerAcknowledgement();
            }
        }
        // Reports only the active window, not the raw signal. A held panic signal gives 12 true
        // calls and then stays false until the 40-tick cooldown lets it trigger again.
        return self.tmMimicPanicActiveTicks() > 0;
    }

    private static boolean applyShieldMirror(@Nullable class_1657 owner, MimicSignals signals, boolean teleportBlend, boolean panicActive) {
        if (teleportBlend || panicActive) return false;
        // Also needs the owner to pass method_6039, or to be using an item whose stack matches
        // field_8255. Windowing of this state is handled in MimicSignals, not here.
        return signals.shieldMirror()
                && owner != null
                && (owner.method_6039() || (owner.method_6115() && owner.method_6030().method_31574(class_1802.field_8255)));
    }

    private static boolean applyShareFood(TinyMeEntity self, @Nullable class_1657 owner, MimicSignals signals) {
        if (!signals.shareFood() || owner == null) {
            return false;
        }
        // Trigger only when owner needs food (<60% health) and TinyMe carries food.
        float ownerMaxHealth = Math.max(1f, owner.method_6063());
        if ((owner.method_6032() / ownerMaxHealth) >= 0.6f) {
            return false;
        }
        // No food stack means nothing to share, so the bit stays off even while the signal's
        // window is open.
        if (self.inventory().getFoodStack().method_7960()) {
            return false;
        }
        return true;
    }

    private static boolean applyVictoryNod(TinyMeEntity self, MimicSignals signals) {
        // The acknowledgement and cooldown run only on the edge tick, while the returned bit lasts
        // for the signal's 10-tick window.
        if (signals.victoryNodTriggered()) {
            self.triggerAcknowledgement();
            self.tmSetMimicSharedCooldownTicks(Math.max(self.tmMimicSharedCooldownTicks(), VICTORY_COOLDOWN_TICKS));
        }
        // Debug path: reports the bit on any tick with a nod timer, and also holds the shared
        // cooldown at 40 or more.
        boolean debugVictory = debugEnableVictoryNodBit && signals.nodTimer() > 0;
        if (debugVictory) {
            self.tmSetMimicSharedCooldownTicks(Math.max(self.tmMimicSharedCooldownTicks(), VICTORY_COOLDOWN_TICKS));
        }
        return signals.victoryNod() || debugVictory;
    }

    /**
     * Decrements all nine entity timers by one each call, stopping at zero.
     */
    private static void tickTimers(TinyMeEntity self) {
        self.tmSetMimicSharedCooldownTicks(tickDown(self.tmMimicSharedCooldownTicks()));
        self.tmSetMimicEatCooldownTicks(tickDown(self.tmMimicEatCooldownTicks()));
        self.tmSetMimicCrouchCooldownTicks(tickDown(self.tmMimicCrouchCooldownTicks()));
        self.tmSetMimicIdleCooldownTicks(tickDown(self.tmMimicIdleCooldownTicks()));
        self.tmSetMimicPanicCooldownTicks(tickDown(self.tmMimicPanicCooldownTicks()));
        self.tmSetMimicEatActiveTicks(tickDown(self.tmMimicEatActiveTicks()));
        self.tmSetMimicCrouchActiveTicks(tickDown(self.tmMimicCrouchActiveTicks()));
        self.tmSetMimicIdleActiveTicks(tickDown(self.tmMimicIdleActiveTicks()));
        self.tmSetMimicPanicActiveTicks(tickDown(self.tmMimicPanicActiveTicks()));
    }

    private static int tickDown(int ticks) {
        // Leaves zero and negative values unchanged, so 1 becomes 0, 0 stays 0 and -3 stays -3.
        return ticks > 0 ? ticks - 1 : ticks;
    }

    private static void clearFlags(TinyMeEntity self, boolean teleportBlend) {
        // Keeps only the teleport bit, so a teleport blend stays visible even without signals.
        self.tmSetMimicFlags(teleportBlend ? BIT_TELEPORT_BLEND : 0);
        self.tmSetSneakVisual(false);
    }

    /**
     * Trigger signals for mimic states.
     */
    public static final class MimicSignals {
        // Distance band around the owner counted as following.
        private static final double FOLLOW_MIN = TinyMeBrain.PREFERRED_MIN_DISTANCE;
        private static final double FOLLOW_MAX = TinyMeBrain.PREFERRED_MAX_DISTANCE;
        /**
         * Timers local to the signals object, counted in compute calls and kept separate from the
         * entity's timers.
         */
        private static final int SHIELD_ACTIVE_TICKS = 6;
        private static final int SHIELD_COOLDOWN_TICKS = 10;
        private static final int SHARE_FOOD_ACTIVE_TICKS = 8;
        private static final int SHARE_FOOD_COOLDOWN_TICKS = 80;
        private static final int IDLE_BOND_SIGNAL_COOLDOWN_TICKS = 60;
        private static final int VICTORY_NOD_ACTIVE_TICKS = 10;
        private static final int VICTORY_NOD_COOLDOWN_TICKS = 40;

        /**
         * The public flags are rewritten on every compute call, while the timer and previous-value
         * fields below persist between calls.
         */
        private boolean eatSync;
        private boolean crouchSync;
        private boolean shieldMirror;
        private boolean shareFood;
        private boolean idleBonding;
        private boolean panic;
        private boolean victoryNod;
        private boolean victoryNodTriggered;
        private int nodTimer;
        private int mimicCooldown;
        private int shieldMirrorActiveTicks;
        private int shieldMirrorCooldownTicks;
        private int shareFoodActiveTicks;
        private int shareFoodCooldownTicks;
        private int idleBondingSignalCooldownTicks;
        private int victoryNodActiveTicks;
        private int victoryNodCooldownTicks;
        /**
         * State from the previous compute call, used to spot the tick on which a locked target
         * disappears.
         */
        private int previousEnemyCount;
        private UUID previousLockedTargetId;

        public void compute(
                TinyMeBrain.Snapshot snapshot,
                TinyMeBrain.Decision decision,
                boolean ownerUsingFood,
                boolean ownerSneaking,
                boolean tinyMeUsingFood,
                boolean teleportTriggered,
                int enemyJump,
                int hpDropPermille,
                boolean mimicAllowed
        ) {
            // Windows and cooldowns are counted down first, so a trigger this call sees them
            // already decremented.
            shieldMirrorActiveTicks = MimicStates.tickDown(shieldMirrorActiveTicks);
            shieldMirrorCooldownTicks = MimicStates.tickDown(shieldMirrorCooldownTicks);
            shareFoodActiveTicks = MimicStates.tickDown(shareFoodActiveTicks);
            shareFoodCooldownTicks = MimicStates.tickDown(shareFoodCooldownTicks);
            idleBondingSignalCooldownTicks = MimicStates.tickDown(idleBondingSignalCooldownTicks);
            victoryNodActiveTicks = MimicStates.tickDown(victoryNodActiveTicks);
            victoryNodCooldownTicks = MimicStates.tickDown(victoryNodCooldownTicks);

            // Inclusive at both ends of the preferred-distance band.
            boolean inFollowBand = snapshot.selfOwnerDistance() >= FOLLOW_MIN
                    && snapshot.selfOwnerDistance() <= FOLLOW_MAX;
            boolean safeWindow = snapshot.enemyCount() == 0
                    && inFollowBand
                    && !snapshot.sitting();
            boolean inCombat = snapshot.enemyCount() > 0
                    || decision.state() == TinyMeBrain.Decision.State.ENGAGE;
            // hpDropPermille of 120 or more means a drop of at least 12.0 percent in thousandths.
            // A jump of two or more enemies, or a teleport, also counts.
            boolean panicTriggered = enemyJump >= 2
                    || teleportTriggered
                    || hpDropPermille >= 120;
            boolean shieldMirrorTrigger = inCombat
                    && snapshot.ownerAuthorized()
                    && snapshot.hasShield();
            boolean shareFoodTrigger = snapshot.ownerAuthorized()
                    && snapshot.foodAvailable()
                    && safeWindow
                    && !inCombat
                    && !snapshot.sitting();
            boolean idleBondTrigger = mimicAllowed
                    && snapshot.enemyCount() == 0
                    && decision.actuationIntent() == TinyMeBrain.Decision.ActuationIntent.HOLD
                    && inFollowBand
                    && safeWindow
                    && !ownerSneaking
                    && !snapshot.sitting();

            // Eating is mirrored only in a safe window, and only when the decision is EAT or HOLD
            // or the companion is itself using food.
            eatSync = ownerUsingFood && safeWindow
                    && (decision.actuationIntent() == TinyMeBrain.Decision.ActuationIntent.EAT
                    || decision.actuationIntent() == TinyMeBrain.Decision.ActuationIntent.HOLD
                    || tinyMeUsingFood);
            crouchSync = ownerSneaking && !inCombat && !snapshot.sitting();

            if (shieldMirrorTrigger && shieldMirrorCooldownTicks == 0) {
                shieldMirrorActiveTicks = Math.max(shieldMirrorActiveTicks, SHIELD_ACTIVE_TICKS);
                shieldMirrorCooldownTicks = SHIELD_COOLDOWN_TICKS;
            }
            // Stays true every tick the trigger holds, and then for the rest of any window that
            // was opened.
            shieldMirror = shieldMirrorTrigger || shieldMirrorActiveTicks > 0;

            if (shareFoodTrigger && shareFoodCooldownTicks == 0) {
                shareFoodActiveTicks = Math.max(shareFoodActiveTicks, SHARE_FOOD_ACTIVE_TICKS);
                shareFoodCooldownTicks = SHARE_FOOD_COOLDOWN_TICKS;
            }
            // Driven only by the window, so a constant trigger gives 8 true calls and then false
            // until the 80-tick cooldown expires.
            shareFood = shareFoodActiveTicks > 0;

            // A one-call pulse: true on the trigger call, then locked out for 60 calls.
            idleBonding = idleBondTrigger && idleBondingSignalCooldownTicks == 0;
            if (idleBonding) {
                idleBondingSignalCooldownTicks = IDLE_BOND_SIGNAL_COOLDOWN_TICKS;
            }

            // Not windowed here, because apply applies its own panic window and cooldown on the
            // entity.
            panic = !snapshot.sitting() && panicTriggered;

            UUID currentLockedTargetId = snapshot.lockedTargetId();
            // An edge: last call had a locked target and enemies, and this call has neither.
            boolean lockedTargetJustDied = previousLockedTargetId != null
                    && currentLockedTargetId == null
                    && previousEnemyCount > 0
                    && snapshot.enemyCount() == 0
                    && !snapshot.sitting();
            victoryNodTriggered = lockedTargetJustDied && victoryNodCooldownTicks == 0;
            if (victoryNodTriggered) {
                victoryNodActiveTicks = Math.max(victoryNodActiveTicks, VICTORY_NOD_ACTIVE_TICKS);
                victoryNodCooldownTicks = VICTORY_NOD_COOLDOWN_TICKS;
            }
            victoryNod = victoryNodActiveTicks > 0;
            // Saved after the edge test, so the next call compares against this call's values.
            previousLockedTargetId = currentLockedTargetId;
            previousEnemyCount = snapshot.enemyCount();

            // Panic takes precedence over idle: panic sets 10 and 20, idle sets 6 and 12, and
            // anything else sets 0, which skips acknowledgements and the shared-cooldown raise in
            // apply.
            nodTimer = (panic ? 10 : (idleBonding ? 6 : 0));
            mimicCooldown = panic ? 20 : (idleBonding ? 12 : 0);
        }

        public boolean eatSync() {
            return eatSync;
        }

        public boolean crouchSync() {
            return crouchSync;
        }

        public boolean shieldMirror() {
            return shieldMirror;
        }

        public boolean shareFood() {
            return shareFood;
        }

        public boolean idleBonding() {
            return idleBonding;
        }

        public boolean panic() {
            return panic;
        }

        public boolean victoryNod() {
            return victoryNod;
        }

        public boolean victoryNodTriggered() {
            return victoryNodTriggered;
        }

        public int nodTimer() {
            return nodTimer;
        }

        public int mimicCooldown() {
            return mimicCooldown;
        }
    }
}
