/*
 * Defines a small companion mob and registers it, together with its default attributes, spawn rule
 * and biome spawn entry. Its interaction handler lets a player bind it with one of three sword
 * items; afterwards the bound player can feed it or open a menu. Movement and behaviour logic
 * stays outside this class. Each tick the entity only hands control to EntityShell, and that logic
 * reads and writes the many tm-prefixed fields here through getters and setters. Setters that take
 * counts or ticks mostly clamp negative input to zero. tmTickVisualState counts down the synced
 * visual timers and, on the server, turns rising edges in brain and mimic state into small
 * personality adjustments. The nested TinyMeNbt, TinyMeOwnerLink, TinyMeInventory, MoodState and
 * PersonalityState types handle saving, owner binding, slots and immutable clamped trait values.
 */
package talnetor.tinyme.core.entity;

import talnetor.tinyme.core.EntityShell;
import talnetor.tinyme.core.MimicStates;
import talnetor.tinyme.core.TinyMeBrain;
import talnetor.tinyme.ui.CompanionMenuHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_10192;
import net.minecraft.class_10583;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1317;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3913;
import net.minecraft.class_4048;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9169;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * Registers no AI goals and carries most of its runtime state as plain fields. The accessors
 * further down exist so outside tick code can read and update that state between ticks; several
 * setters enforce a range or a sentinel value rather than storing input as given.
 */
public class TinyMeEntity extends class_1321 {
    /**
     * The same identifier feeds both the registry key and the registry call, so the built type and
     * the key it is registered under cannot disagree.
     */
    private static final class_2960 TINYME_ID = class_2960.method_60655("tinyme", "tinyme");
    private static final class_5321<class_1299<?>> TINYME_KEY = class_5321.method_29179(class_7924.field_41266, TINYME_ID);

    /**
     * Runs as part of static initialization, so the entity type is registered the first time this
     * class is loaded, before register() can be called. The hitbox is 0.6 wide and 0.95 tall, with
     * tracking within 8 chunks and an update rate of 3.
     */
    public static final class_1299<TinyMeEntity> TINYME = class_2378.method_10230(
            class_7923.field_41177,
            TINYME_ID,
            FabricEntityTypeBuilder.create(class_1311.field_6294, TinyMeEntity::new)
                    .dimensions(class_4048.method_18385(0.6F, 0.95F))
                    .trackRangeChunks(8)
                    .trackedUpdateRate(3)
                    .build(TINYME_KEY));

    /**
     * Slot indices used by EquipmentInventory. Indices 0 to 4 and 6 map to entity equipment slots,
     * while FOOD_SLOT maps to the separate food stack kept in TinyMeInventory.
     */
    public static final int SWORD_SLOT = 0;
    public static final int ARMOR_HEAD_SLOT = 1;
    public static final int ARMOR_CHEST_SLOT = 2;
    public static final int ARMOR_LEGS_SLOT = 3;
    public static final int ARMOR_FEET_SLOT = 4;
    public static final int FOOD_SLOT = 5;
    public static final int SHIELD_SLOT = 6;
    /**
     * Guards only the biome spawn addition, so repeated register() calls add the biome entry once.
     * The attribute registration and spawn restriction above it still run on every call.
     */
    private static boolean spawnRegistered = false;

    /**
     * Length of the synced swing countdown, and also the divisor that turns that countdown into a
     * 0-to-1 swing progress.
     */
    private static final int SWING_VIS_TICKS = 6;
    private static final int ACK_COOLDOWN_TICKS = 120;
    /**
     * The four events other than HIT_SUCCESS share this 120-tick cooldown. HIT_SUCCESS uses its
     * own 8-tick cooldown and a larger boldness step.
     */
    private static final int TRAIT_EVENT_COOLDOWN_TICKS = 120;
    private static final int HIT_SUCCESS_TRAIT_COOLDOWN_TICKS = 8;
    private static final float HIT_SUCCESS_TRAIT_DELTA = 0.01F;
    /**
     * 8 * 20 gives 160 ticks, the time until a caution mood set by damage is allowed to decay.
     */
    private static final int MOOD_DURATION_TICKS = 8 * 20;
    /**
     * Caution value written on damage. MoodState clamps moods to plus or minus 0.2, so this value
     * stays within range.
     */
    private static final float MOOD_CAUTION_ON_DAMAGE = 0.12F;
    /**
     * The eat sound is throttled per key through soundCooldownByType, so feeding twice within 8
     * ticks plays it only once.
     */
    private static final int EAT_SOUND_COOLDOWN_TICKS = 8;
    private static final int SPRINT_DUST_INTERVAL_TICKS = 8;
    private static final String SOUND_KEY_EAT = "eat";
    /**
     * Each constant maps to exactly one small trait delta change in applyTraitEvent, each limited
     * by its own cooldown counter.
     */
    public enum PersonalityEvent {
        HIT_SUCCESS,
        TOOK_DAMAGE,
        OWNER_HURT_BY_LOCKED,
        TELEPORT_STUCK,
        PEACEFUL_MIMIC_SUCCESS
    }


    /**
     * Registers attributes and the spawn restriction that points at canSpawn, then adds a
     * weight-1, group-size 1 to 1 spawn entry in four biomes, under the same spawn group the type
     * was built with.
     */
    public static void register() {
        FabricDefaultAttributeRegistry.register(TINYME, createTinyMeAttributes());
        class_1317.method_20637(TINYME,
                class_9169.field_48745,
                class_2902.class_2903.field_13203,
                TinyMeEntity::canSpawn);
        if (!spawnRegistered) {
            spawnRegistered = true;
            BiomeModifications.addSpawn(
                    BiomeSelectors.includeByKey(
                            class_1972.field_9451,
                            class_1972.field_9409,
                            class_1972.field_34470,
                            class_1972.field_9414),
                    class_1311.field_6294,
                    TINYME,
                    1,
                    1,
                    1);
        }
    }

    /**
     * A spawn reason equal to class_3730.field_16462 always passes. Otherwise the block under pos
     * must carry tag class_3481.field_35567, and in a server world no entity of this type may be
     * inside the one-block box at pos grown by 64.0. For example, an existing one 40 blocks away
     * blocks the spawn.
     */
    public static boolean canSpawn(class_1299<TinyMeEntity> type, class_1936 world, class_3730 spawnReason, class_2338 pos, class_5819 random) {
        if (spawnReason == class_3730.field_16462) {
            return true;
        }
        if (!world.method_8320(pos.method_10074()).method_26164(class_3481.field_35567)) {
            return false;
        }
        // When world is not a class_3218, the proximity check is skipped and only the block-tag
        // test applies.
        if (world instanceof class_3218 serverWorld) {
            List<TinyMeEntity> nearby = serverWorld.method_18023(TINYME, new class_238(pos).method_1014(64.0), e -> true);
            if (!nearby.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plain mutable counters with no logic of their own. The tm-prefixed perf getters only read
     * them, and the 120-slot array with index, sample count, sum and max is laid out as a rolling
     * window that tmPerfAvgTickNanos averages.
     */
    public static final class PerfState {
        public static final int TICK_WINDOW_SIZE = 120;
        public final long[] tickNanosWindow = new long[TICK_WINDOW_SIZE];
        public int tickNanosIndex;
        public int tickNanosSamples;
        public long tickNanosSum;
        public long tickNanosMax;

        public int lastScanCount;
        public double lastScanRadius;
        public int maxScanCountThisTick;
        public double maxScanRadiusThisTick;
        public int maxScanCountObserved;
        public double maxScanRadiusObserved;
        public int scanViolationCount;

        /**
         * Starts at Long.MIN_VALUE instead of 0, and the path counters below it start at zero.
         */
        public long pathWindowStartTick = Long.MIN_VALUE;
        public int pathRecalcCountWindow;
        public int maxPathRecalcNoInterruptObserved;
        public boolean hardInterruptInWindow;
        public int pathViolationCount;
        public boolean hardInterruptEventThisTick;
    }

    /**
     * Synced data keys for this class. Every key declared here is given its default in
     * method_5693; a key with no default there would have no entry to read or write.
     */
    private static final class_2940<Boolean> TM_SPRINT = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TM_SNEAK = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TM_SWIM = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TM_USING = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> TM_BLOCKING = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13323);
    /**
     * Encodes the active hand as 0 for none, 1 for class_1268.field_5808 and 2 for
     * class_1268.field_5810; tmActiveHand decodes any value other than 2 as field_5808.
     */
    private static final class_2940<Integer> TM_ACTIVE_HAND = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> TM_SWING_TICKS = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13327);
    /**
     * Bitmask whose bits are MimicStates constants, held in synced data so both sides see the same
     * mimic flags.
     */
    private static final class_2940<Integer> TM_MIMIC_FLAGS = class_2945.method_12791(TinyMeEntity.class, class_2943.field_13327);

    private final TinyMeOwnerLink ownerLink = new TinyMeOwnerLink();
    private final TinyMeInventory inventory;
    private boolean sitCommanded;
    /**
     * Shared by reference through tmMimicSignals, so callers mutate this one instance rather than
     * a copy.
     */
    private final MimicStates.MimicSignals mimicSignals = new MimicStates.MimicSignals();
    private int mimicPrevEnemyCount;
    /**
     * Starts at 1000, the top of the 0 to 1000 range that tmSetMimicPrevHpPermille enforces.
     */
    private int mimicPrevHpPermille = 1000;
    private int mimicSharedCooldownTicks;
    private int mimicEatCooldownTicks;
    private int mimicCrouchCooldownTicks;
    private int mimicIdleCooldownTicks;
    private int mimicPanicCooldownTicks;
    private int mimicEatActiveTicks;
    private int mimicCrouchActiveTicks;
    private int mimicIdleActiveTicks;
    private int mimicPanicActiveTicks;
    /**
     * All five bases start at 0.5 with zero deltas and seed 0. A zero seed is what
     * tmEnsurePersonalityInitialized treats as not yet seeded.
     */
    private PersonalityState personalityState = new PersonalityState(0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0L);
    private MoodState moodState = MoodState.inactive();
    private int hitSuccessTraitCooldownTicks;
    private int tookDamageTraitCooldownTicks;
    private int ownerHurtTraitCooldownTicks;
    private int teleportStuckTraitCooldownTicks;
    private int peacefulMimicTraitCooldownTicks;
    /**
     * The previous-value fields hold what the detect methods saw on their last run, so each event
     * fires once on a rising edge instead of on every tick the condition stays true.
     */
    private boolean previousLockedTargetDamagedOwner;
    private boolean previousIdleBondBitActive;
    private int previousTeleportPostTicks;
    private int previousStuckTicks;
    /**
     * Defaults to FOLLOW, and tmSetBrainState falls back to FOLLOW for null.
     */
    private TinyMeBrain.State brainState = TinyMeBrain.State.FOLLOW;
    @Nullable
    private UUID brainLockedTargetId;
    private boolean brainLockedTargetDamagedOwner;
    private int brainUnreachableTicks;
    private int brainStuckTicks;
    private int brainIntentLatchTicks;
    private long brainTeleportCooldownUntil;
    private boolean brainMimicAllowed;
    /**
     * The NaN start means no sample taken yet; tmBrainMovedSqSinceLastSample reports 0 until all
     * three coordinates have been set.
     */
    private double brainLastSampleX = Double.NaN;
    private double brainLastSampleY = Double.NaN;
    private double brainLastSampleZ = Double.NaN;
    /**
     * The -1 and Long.MIN_VALUE starting values here and in the latched fields are sentinels;
     * their setters store any int or long, and the three range floats turn non-finite input back
     * into -1.
     */
    private int movementLastPathNodeIndex = -1;
    private int movementPathStagnationTicks;
    private long movementLastLookTick = Long.MIN_VALUE;
    private int latchedCommandTypeOrdinal = -1;
    private int latchedMoveModeOrdinal = -1;
    private int latchedTargetEntityId = -1;
    private int latchedIntentLatchTicks;
    private float latchedDesiredRadius = -1.0F;
    private float latchedDesiredMinRange = -1.0F;
    private float latchedDesiredMaxRange = -1.0F;
    private int latchedOrbitDirPhaseTicks;
    private long latchUntilTick;
    private boolean latchActive;
    private int teleportPreTicks;
    private int teleportPostTicks;
    private boolean teleportBlendActive;
    /**
     * The roam target counts as present only when none of its three coordinates is NaN, so these
     * defaults mean no target.
     */
    private long untamedRoamPeriod = Long.MIN_VALUE;
    private double untamedRoamTargetX = Double.NaN;
    private double untamedRoamTargetY = Double.NaN;
    private double untamedRoamTargetZ = Double.NaN;
    private int crouchPulseWindowTicks;
    private int crouchPulseCount;
    private boolean lastOwnerSneaking;
    private int untamedApproachTicks;
    private int untamedFleeTicks;
    private int roamPauseTicks;
    /**
     * When backoff ticks reach zero through tmSetBackoffTicks, the target id returns to -1 and the
     * strength to 0.
     */
    private int postHitBackoffTicks;
    private int postHitBackoffTargetId = -1;
    private float postHitBackoffStrength;
    @Nullable
    private UUID reachabilityCacheTargetId;
    private long reachabilityCacheLastTick;
    private boolean reachabilityCacheResult;
    /**
     * tmSetBrainLastCommand restores this same hold(0) command when it is given null.
     */
    private TinyMeBrain.BrainCommand brainLastCommand = TinyMeBrain.BrainCommand.hold(0);
    private final PerfState perfState = new PerfState();
    /**
     * The nod countdown, its cooldown and the base pitch work together: tmTickVisualState offsets
     * pitch from nodBasePitch while nodTicks runs down, then restores it.
     */
    private int nodTicks;
    private int tmAckCooldownTicks;
    private float nodBasePitch;
    private long nextSprintDustTick;
    /**
     * A copy of a non-food mainhand item put aside by tmSaveMainhandForEatIfNeeded. Empty means
     * nothing is saved, and tickSavedMainhandRestore puts it back once the hand is free.
     */
    private class_1799 savedMainhandForEat = class_1799.field_8037;
    private int savedMainhandRestoreTicks;
    /**
     * Maps a sound key to the field_6012 value when that sound last played; entries are only added
     * or overwritten, never removed.
     */
    private final Map<String, Long> soundCooldownByType = new HashMap<>();

    /**
     * Exposes one integer property, index 0, mirroring method_24345() as 1 or 0. Writing index 0
     * goes through this class's method_24346 override, so sitCommanded stays in step.
     */
    private final class_3913 propertyDelegate = new class_3913() {
        @Override
        public int method_17390(int index) {
            // Any index other than 0 reads as 0, and writes to other indices are ignored.
            return switch (index) {
                case 0 -> TinyMeEntity.this.method_24345() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            if (index == 0) {
                TinyMeEntity.this.method_24346(value != 0);
            }
        }

        @Override
        public int method_17389() {
            // One property, matching the single index handled by the get and set methods above.
            return 1;
        }
    };

    public TinyMeEntity(class_1299<? extends class_1321> entityType, class_1937 world) {
        super(entityType, world);
        // The inventory keeps a back-reference to this entity, because its equipment view reads
        // and writes the entity's own slots rather than holding item stacks itself.
        this.inventory = new TinyMeInventory(this);
        this.method_5941(class_7.field_18, 0.0F);
    }

    /**
     * Starts from the class_1321.method_26828 builder and overrides four attribute values: 20.0,
     * 2.0, 0.38 and 32.0.
     */
    public static class_5132.class_5133 createTinyMeAttributes() {
        return class_1321.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23721, 2.0D)
                .method_26868(class_5134.field_23719, 0.38D)
                .method_26868(class_5134.field_23717, 32.0D);
    }

    @Override
    protected void method_5959() {
        // No goals; behaviour runs through EntityShell from the tick.
    }

    /**
     * super must run first so the base entries exist. Then each of the eight keys declared above
     * gets its default: false for the booleans and 0 for the integers.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(TM_SPRINT, false);
        builder.method_56912(TM_SNEAK, false);
        builder.method_56912(TM_SWIM, false);
        builder.method_56912(TM_USING, false);
        builder.method_56912(TM_BLOCKING, false);
        builder.method_56912(TM_ACTIVE_HAND, 0);
        builder.method_56912(TM_SWING_TICKS, 0);
        builder.method_56912(TM_MIMIC_FLAGS, 0);
    }

    /**
     * The distance is ignored and the result depends only on method_6181(): false there gives true
     * here, and vice versa.
     */
    @Override
    public boolean method_5974(double distanceSquared) {
        return !this.method_6181();
    }

    /**
     * Returns false for every stack, whatever item it holds.
     */
    @Override
    public boolean method_6481(class_1799 stack) {
        return false;
    }

    /**
     * Returns null for any world and partner, without creating anything.
     */
    @Override
    public class_1296 method_5613(class_3218 world, class_1296 entity) {
        return null;
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // On the client side the handler returns field_5812 at once; every item change and state
        // change below runs only on the server.
        class_1937 world = this.method_73183();
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        class_1799 held = player.method_5998(hand);
        // While method_6181() is false, only a taming sword gets a response; any other item falls
        // through to field_5811.
        if (!this.method_6181()) {
            if (isTamingSword(held)) {
                // The sword is only accepted into an empty main hand, so an entity already holding
                // something refuses it with field_5814.
                if (!this.method_6047().method_7960()) {
                    return class_1269.field_5814;
                }

                // setFromPlayer refuses when a different owner UUID is already stored, and then
                // nothing is taken from the player.
                if (!this.ownerLink.setFromPlayer(this, player)) {
                    return class_1269.field_5814;
                }
                // method_46651(1) yields a one-item copy for the entity. The player's stack is
                // shrunk separately unless player.method_31549().field_7477 is set, and an emptied
                // stack is replaced with field_8037 in that hand.
                class_1799 taken = held.method_46651(1);
                this.method_5673(class_1304.field_6173, taken);
                if (!player.method_31549().field_7477) {
                    held.method_7934(1);
                    if (held.method_7960()) {
                        player.method_6122(hand, class_1799.field_8037);
                    }
                }
                // Seeding runs with the new owner, so the personality seed mixes in this player's
                // UUID; it does nothing if a nonzero seed already exists.
                tmEnsurePersonalityInitialized(player);
                this.method_24346(false);
                this.triggerAcknowledgement();
                // The acknowledgement nod respects its own 120-tick cooldown, while the status
                // byte 7 is sent on every successful bind.
                world.method_8421(this, (byte) 7);
                return class_1269.field_5812;
            }

            return class_1269.field_5811;
        }

        // Any player other than the stored owner gets field_5814 and no feed or menu.
        if (!this.ownerLink.isOwner(player)) {
            return class_1269.field_5814;
        }

        // Feeding needs a non-empty held stack carrying component field_50075 and health below the
        // maximum; at full health the click falls through to the owner menu instead.
        if (!held.method_7960() && held.method_58694(class_9334.field_50075) != null && this.method_6032() < this.method_6063()) {
            this.method_6025(getManualHeal(held));
            if (!player.method_31549().field_7477) {
                held.method_7934(1);
            }
            if (this.tmAllowSound(SOUND_KEY_EAT, EAT_SOUND_COOLDOWN_TICKS)) {
                // The pitch is 1.0 plus 0.2 times the difference of two method_43057 draws. If
                // each draw lies in [0, 1), the pitch lies between 0.8 and 1.2.
                this.method_5783(class_3417.field_20614.comp_349(), 1.0F, 1.0F + (this.method_59922().method_43057() - this.method_59922().method_43057()) * 0.2F);
            }
            return class_1269.field_5812;
        }

        // Reached only by the owner when the feeding branch does not apply.
        return CompanionMenuHandler.openOwnerMenu(this, player);
    }

    @Override
    public void method_5773() {
        // The base tick runs before the alive check, so the inherited per-tick work still happens;
        // only the EntityShell dispatch is skipped when method_5805() is false.
        super.method_5773();
        if (!this.method_5805()) {
            return;
        }

        // Client and server each get their own EntityShell entry point, chosen by
        // world.method_8608().
        if (this.method_73183().method_8608()) {
            EntityShell.tickClient(this);
        } else {
            EntityShell.tickServer(this);
        }
    }

    @Override
    public void method_24346(boolean sitting) {
        // The flag is set before super so tmSitCommanded matches every sit change, including ones
        // from the property delegate and from loading saved data.
        this.sitCommanded = sitting;
        super.method_24346(sitting);
    }

    public boolean tmSitCommanded() {
        return this.sitCommanded;
    }

    /**
     * Goes through the overridden method_24346, so the command flag and the inherited state never
     * diverge.
     */
    public void tmSetSitCommanded(boolean sitting) {
        this.method_24346(sitting);
    }

    /**
     * Three specific items heal 8, any item with tag class_3489.field_49932 heals 6, and
     * everything else heals 2. For example, a food item in neither group restores 2 health.
     */
    public static float getManualHeal(class_1799 stack) {
        if (stack.method_31574(class_1802.field_8463) || stack.method_31574(class_1802.field_8367) || stack.method_31574(class_1802.field_8071)) {
            return 8.0F;
        }
        if (stack.method_31573(class_3489.field_49932)) {
            return 6.0F;
        }
        return 2.0F;
    }

    /**
     * Exactly three items count: field_8371, field_8802 and field_22022.
     */
    private static boolean isTamingSword(class_1799 stack) {
        return stack.method_31574(class_1802.field_8371)
                || stack.method_31574(class_1802.field_8802)
                || stack.method_31574(class_1802.field_22022);
    }

    /**
     * Advances the synced visual timers. On the server it also runs mainhand restore, trait
     * cooldowns and the three edge detectors, then updates the nod pitch, the using and blocking
     * flags, and the sprint dust.
     */
    public void tmTickVisualState() {
        // The swing countdown stops at 0; tmSwingProgress reads the same value to animate.
        int swingTicks = this.field_6011.method_12789(TM_SWING_TICKS);
        if (swingTicks > 0) {
            this.field_6011.method_12778(TM_SWING_TICKS, swingTicks - 1);
        }

        // Cooldowns tick down before the detectors run, so an event fired in this call keeps its
        // full cooldown until the next call.
        if (!this.method_73183().method_8608()) {
            tickSavedMainhandRestore();
            tickTraitEventCooldowns();
            detectOwnerHurtByLockedEvent();
            detectIdleBondMimicEvent();
            detectStuckTeleportEvent();
            // Updated after detectStuckTeleportEvent, so that method compares against the stuck
            // ticks recorded on the previous call.
            this.previousStuckTicks = this.tmBrainStuckTicks();
        }
        if (this.tmAckCooldownTicks > 0) {
            this.tmAckCooldownTicks--;
        }
        // A nod starts at 10. Values 9 to 6 after the decrement give four calls at -10 pitch,
        // values 5 to 1 give five calls at +10, and 0 restores the saved base pitch.
        if (this.nodTicks > 0) {
            this.nodTicks--;
            float pitchOffset = this.nodTicks > 5 ? -10.0F : 10.0F;
            this.method_36457(this.nodBasePitch + pitchOffset);
            if (this.nodTicks == 0) {
                this.method_36457(this.nodBasePitch);
            }
        }

        // When method_6115() reports no item in use, the synced using, hand and blocking flags are
        // cleared, so stale flags cannot outlive the real state.
        if (!this.method_6115()) {
            this.field_6011.method_12778(TM_USING, false);
            this.field_6011.method_12778(TM_ACTIVE_HAND, 0);
            if (this.field_6011.method_12789(TM_BLOCKING)) {
                this.field_6011.method_12778(TM_BLOCKING, false);
            }
        } else if (this.field_6011.method_12789(TM_BLOCKING)) {
            // While an item is in use, blocking stays set only if the offhand still holds
            // field_8255 and the active hand is field_5810.
            class_1799 offhand = this.method_6079();
            boolean validShieldUse = !offhand.method_7960()
                    && offhand.method_31574(class_1802.field_8255)
                    && this.method_6058() == class_1268.field_5810;
            if (!validShieldUse) {
                this.field_6011.method_12778(TM_BLOCKING, false);
            }
        }
        tickSprintVisualFeedback();
    }

    /**
     * Returns a stashed item to the main hand. Nothing saved resets the delay; a pending delay
     * counts down first; then the item is restored only into an empty or field_50075 main hand.
     */
    private void tickSavedMainhandRestore() {
        if (this.savedMainhandForEat.method_7960()) {
            this.savedMainhandRestoreTicks = 0;
            return;
        }

        if (this.savedMainhandRestoreTicks > 0) {
            this.savedMainhandRestoreTicks--;
            return;
        }

        class_1799 mainhand = this.method_6047();
        // A main hand that still holds some other non-food item blocks the restore, and the
        // attempt repeats on later calls.
        boolean canRestoreNow = mainhand.method_7960() || mainhand.method_58694(class_9334.field_50075) != null;
        if (canRestoreNow) {
            this.method_5673(class_1304.field_6173, this.savedMainhandForEat);
            this.savedMainhandForEat = class_1799.field_8037;
        } else if (class_1799.method_31577(mainhand, this.savedMainhandForEat)
                && mainhand.method_7947() == this.savedMainhandForEat.method_7947()) {
            // If the main hand already holds a method_31577 match with the same count, the stash
            // is just dropped, so the item is not duplicated.
            this.savedMainhandForEat = class_1799.field_8037;
        }
    }

    /**
     * Ignored while the cooldown runs. Otherwise it records the current pitch as the nod base and
     * starts a 10-tick nod, so at most one nod starts per 120 cooldown ticks.
     */
    public void triggerAcknowledgement() {
        if (this.tmAckCooldownTicks > 0) {
            return;
        }
        this.nodBasePitch = this.method_36455();
        this.nodTicks = 10;
        this.tmAckCooldownTicks = ACK_COOLDOWN_TICKS;
    }

    public int tmNodTicks() {
        return this.nodTicks;
    }

    public float tmMoodAggression() {
        return this.moodState.moodAggression();
    }

    public float tmMoodCaution() {
        return this.moodState.moodCaution();
    }

    public long tmMoodExpireTick() {
        return this.moodState.moodExpireTick();
    }

    public void tmApplyTraitEvent(PersonalityEvent event) {
        applyTraitEvent(event);
    }

    /**
     * Null events and client-side calls do nothing, so personality state changes only on the
     * server.
     */
    private void applyTraitEvent(PersonalityEvent event) {
        if (event == null || this.method_73183().method_8608()) {
            return;
        }

        switch (event) {
            // Boldness delta rises 0.01 per hit at most once every 8 ticks. Deltas clamp at 0.25,
            // so 25 spaced hits from zero reach the cap.
            case HIT_SUCCESS -> {
                if (this.hitSuccessTraitCooldownTicks == 0) {
                    this.personalityState = this.personalityState.adjustDeltaBoldness(HIT_SUCCESS_TRAIT_DELTA);
                    this.hitSuccessTraitCooldownTicks = HIT_SUCCESS_TRAIT_COOLDOWN_TICKS;
                }
            }
            case TOOK_DAMAGE -> {
                if (this.tookDamageTraitCooldownTicks == 0) {
                    this.personalityState = this.personalityState.adjustDeltaDiscipline(0.006F);
                    this.tookDamageTraitCooldownTicks = TRAIT_EVENT_COOLDOWN_TICKS;
                }
                // Unlike the trait change, the caution mood is applied on every damage event,
                // resetting expiry to the current world time plus 160.
                setMoodCaution(MOOD_CAUTION_ON_DAMAGE, this.method_73183().method_8510() + MOOD_DURATION_TICKS);
            }
            case OWNER_HURT_BY_LOCKED -> {
                if (this.ownerHurtTraitCooldownTicks == 0) {
                    this.personalityState = this.personalityState.adjustDeltaTemper(0.007F);
                    this.ownerHurtTraitCooldownTicks = TRAIT_EVENT_COOLDOWN_TICKS;
                }
            }
            case TELEPORT_STUCK -> {
                if (this.teleportStuckTraitCooldownTicks == 0) {
                    this.personalityState = this.personalityState.adjustDeltaBoldness(-0.004F);
                    this.teleportStuckTraitCooldownTicks = TRAIT_EVENT_COOLDOWN_TICKS;
                }
            }
            case PEACEFUL_MIMIC_SUCCESS -> {
                if (this.peacefulMimicTraitCooldownTicks == 0) {
                    this.personalityState = this.personalityState.adjustDeltaPlayfulness(0.003F);
                    this.peacefulMimicTraitCooldownTicks = TRAIT_EVENT_COOLDOWN_TICKS;
                }
            }
        }
    }

    /**
     * Keeps the current aggression mood and replaces only caution and the expiry tick.
     */
    private void setMoodCaution(float caution, long expireTick) {
        this.moodState = this.moodState.withCaution(caution, expireTick);
    }

    /**
     * Each of the five event cooldowns drops by one toward zero; they are independent of each
     * other.
     */
    private void tickTraitEventCooldowns() {
        this.hitSuccessTraitCooldownTicks = tickDown(this.hitSuccessTraitCooldownTicks);
        this.tookDamageTraitCooldownTicks = tickDown(this.tookDamageTraitCooldownTicks);
        this.ownerHurtTraitCooldownTicks = tickDown(this.ownerHurtTraitCooldownTicks);
        this.teleportStuckTraitCooldownTicks = tickDown(this.teleportStuckTraitCooldownTicks);
        this.peacefulMimicTraitCooldownTicks = tickDown(this.peacefulMimicTraitCooldownTicks);
    }

    /**
     * Positive counts drop by one; zero and negative values are returned unchanged.
     */
    private static int tickDown(int ticks) {
        return ticks > 0 ? ticks - 1 : ticks;
    }

    /**
     * Fires OWNER_HURT_BY_LOCKED only when the flag changes from false to true. Clearing the
     * locked target resets the flag, so the next target can fire it again.
     */
    private void detectOwnerHurtByLockedEvent() {
        boolean current = this.tmBrainLockedTargetDamagedOwner();
        if (current && !this.previousLockedTargetDamagedOwner) {
            applyTraitEvent(PersonalityEvent.OWNER_HURT_BY_LOCKED);
        }
        this.previousLockedTargetDamagedOwner = current;
    }

    /**
     * Fires PEACEFUL_MIMIC_SUCCESS when the idle-bond bit turns on, not while it stays set.
     */
    private void detectIdleBondMimicEvent() {
        boolean current = (this.tmGetMimicFlags() & MimicStates.BIT_IDLE_BOND) != 0;
        if (current && !this.previousIdleBondBitActive) {
            applyTraitEvent(PersonalityEvent.PEACEFUL_MIMIC_SUCCESS);
        }
        this.previousIdleBondBitActive = current;
    }

    /**
     * Fires TELEPORT_STUCK when teleport post ticks go from 0 to positive and the stuck count from
     * the previous call exceeded TinyMeBrain.STUCK_THRESHOLD_TICKS; a teleport from a short stall
     * does not count.
     */
    private void detectStuckTeleportEvent() {
        int currentPost = this.tmTeleportPostTicks();
        if (currentPost > 0 && this.previousTeleportPostTicks == 0 && this.previousStuckTicks > TinyMeBrain.STUCK_THRESHOLD_TICKS) {
            applyTraitEvent(PersonalityEvent.TELEPORT_STUCK);
        }
        this.previousTeleportPostTicks = currentPost;
    }

    /**
     * Starting use calls method_6019 on the hand and syncs the hand as 1 or 2. Stopping calls
     * method_6075 only if something is in use, then clears both synced values.
     */
    public void tmSetUsingHand(class_1268 hand, boolean using) {
        if (using) {
            this.method_6019(hand);
            this.field_6011.method_12778(TM_USING, true);
            this.field_6011.method_12778(TM_ACTIVE_HAND, hand == class_1268.field_5808 ? 1 : 2);
            return;
        }

        if (this.method_6115()) {
            this.method_6075();
        }
        this.field_6011.method_12778(TM_USING, false);
        this.field_6011.method_12778(TM_ACTIVE_HAND, 0);
    }

    /**
     * Turning blocking off releases the field_5810 hand only when that hand is the active one, so
     * use of the other hand is left alone.
     */
    public void tmSetBlocking(boolean blocking) {
        if (!blocking) {
            this.field_6011.method_12778(TM_BLOCKING, false);
            if (this.method_6058() == class_1268.field_5810) {
                tmSetUsingHand(class_1268.field_5810, false);
            }
            return;
        }

        // Blocking needs field_8255 in the offhand; without it, the request behaves like blocking
        // being turned off.
        class_1799 offhand = this.method_6079();
        if (offhand.method_7960() || !offhand.method_31574(class_1802.field_8255)) {
            this.field_6011.method_12778(TM_BLOCKING, false);
            if (this.method_6058() == class_1268.field_5810) {
                tmSetUsingHand(class_1268.field_5810, false);
            }
            return;
        }

        this.field_6011.method_12778(TM_BLOCKING, true);
        tmSetUsingHand(class_1268.field_5810, true);
    }

    /**
     * Sets both the entity's own sneak state and the synced flag, whereas tmSetSneakVisual changes
     * only the synced flag.
     */
    public void tmSetSneaking(boolean sneaking) {
        this.method_5660(sneaking);
        this.field_6011.method_12778(TM_SNEAK, sneaking);
    }

    public void tmSetSneakVisual(boolean sneaking) {
        this.field_6011.method_12778(TM_SNEAK, sneaking);
    }

    /**
     * The sprint and swim setters likewise update the inherited state and the synced copy
     * together, and tickSprintVisualFeedback keys off the synced sprint flag.
     */
    public void tmSetSprinting(boolean sprinting) {
        this.method_5728(sprinting);
        this.field_6011.method_12778(TM_SPRINT, sprinting);
    }

    public void tmSetSwimming(boolean swimming) {
        this.method_5796(swimming);
        this.field_6011.method_12778(TM_SWIM, swimming);
    }

    /**
     * Restarts the swing countdown at SWING_VIS_TICKS even if a swing is already in progress.
     */
    public void tmSwing(class_1268 hand) {
        this.method_23667(hand, true);
        this.field_6011.method_12778(TM_SWING_TICKS, SWING_VIS_TICKS);
    }

    public boolean tmSprint() {
        return this.field_6011.method_12789(TM_SPRINT);
    }

    public boolean tmSneak() {
        return this.field_6011.method_12789(TM_SNEAK);
    }

    public boolean tmSwim() {
        return this.field_6011.method_12789(TM_SWIM);
    }

    public boolean tmUsingItem() {
        return this.field_6011.method_12789(TM_USING);
    }

    public boolean tmBlocking() {
        return this.field_6011.method_12789(TM_BLOCKING);
    }

    public class_1268 tmActiveHand() {
        return this.field_6011.method_12789(TM_ACTIVE_HAND) == 2 ? class_1268.field_5810 : class_1268.field_5808;
    }

    /**
     * Progress is 1 minus the fraction of SWING_VIS_TICKS remaining, clamped to [0, 1]. For
     * example, 3 ticks left with tickDelta 0.5 gives 1 - 2.5/6, about 0.58, and 6 ticks left with
     * delta 0 gives 0.
     */
    public float tmSwingProgress(float tickDelta) {
        int ticks = this.field_6011.method_12789(TM_SWING_TICKS);
        if (ticks <= 0) {
            return 0.0F;
        }

        float progress = 1.0F - (ticks - tickDelta) / SWING_VIS_TICKS;
        return class_3532.method_15363(progress, 0.0F, 1.0F);
    }

    /**
     * Custom keys are written after super's data into the same view; method_5749 reads them back
     * in the same order after super.
     */
    @Override
    protected void method_5652(class_11372 view) {
        super.method_5652(view);
        TinyMeNbt.write(this, view);
    }

    @Override
    protected void method_5749(class_11368 view) {
        super.method_5749(view);
        TinyMeNbt.read(this, view);
    }

    public TinyMeOwnerLink ownerLink() {
        return this.ownerLink;
    }

    @Nullable
    public class_1657 tmResolveOwnerPlayer() {
        // Returns null both when no owner resolves and when the resolved owner is not a
        // class_1657.
        class_1309 owner = this.ownerLink.resolveOwner(this);
        return owner instanceof class_1657 player ? player : null;
    }

    public TinyMeInventory inventory() {
        return this.inventory;
    }

    public PersonalityState tmPersonalityState() {
        return this.personalityState;
    }

    /**
     * A null state is ignored, so the current personality stays in place.
     */
    public void tmSetPersonalityState(PersonalityState state) {
        if (state == null) {
            return;
        }
        this.personalityState = state;
    }

    /**
     * These three trait getters clamp again to 0 to 100, on top of the clamping PersonalityState
     * already does.
     */
    public int tmPersonalityTraitAggression() {
        return clampTrait(this.personalityState.traitAggression());
    }

    public int tmPersonalityTraitCaution() {
        return clampTrait(this.personalityState.traitCaution());
    }

    public int tmPersonalityTraitPlayfulness() {
        return clampTrait(this.personalityState.traitPlayfulness());
    }

    /**
     * Net mood as an integer in -20 to 20, computed by MoodState.toLegacyMoodShift.
     */
    public int tmPersonalityMoodShift() {
        return this.moodState.toLegacyMoodShift();
    }

    /**
     * Input is clamped to plus or minus 20 and divided by 50, and the sign picks aggression or
     * caution. For example, 5 becomes aggression 0.1. The expiry of Long.MAX_VALUE keeps
     * decayIfExpired from clearing it.
     */
    public void tmSetPersonalityMoodShift(int moodShift) {
        int clamped = clampMood(moodShift);
        float scaled = Math.abs(clamped / 50.0F);
        if (clamped >= 0) {
            this.moodState = new MoodState(scaled, 0.0F, Long.MAX_VALUE);
        } else {
            this.moodState = new MoodState(0.0F, scaled, Long.MAX_VALUE);
        }
    }

    public long tmPersonalitySeed() {
        return this.personalityState.seed();
    }

    public void tmSetPersonalitySeed(long seed) {
        this.personalityState = this.personalityState.withSeed(seed);
    }

    public void tmEnsurePersonalityInitialized(@Nullable class_1657 owner) {
        tmEnsurePersonalityInitialized(owner == null ? null : owner.method_5667());
    }

    /**
     * Does nothing once a nonzero seed exists. Otherwise it mixes this entity's UUID with the
     * owner's, maps a zero result to 1, and replaces the whole personality, deltas included, with
     * fromSeed output.
     */
    public void tmEnsurePersonalityInitialized(@Nullable UUID ownerUuid) {
        if (this.personalityState.seed() != 0L) {
            return;
        }

        long seed = derivePersonalitySeed(this.method_5667(), ownerUuid);
        if (seed == 0L) {
            seed = 1L;
        }
        tmSetPersonalityState(PersonalityState.fromSeed(seed));
    }

    /**
     * Uses world time from method_8510, so mood expiry is measured in world ticks rather than the
     * entity's own age.
     */
    public void tmDecayPersonalityMood() {
        this.moodState = this.moodState.decayIfExpired(this.method_73183().method_8510());
    }

    public float tmPersonalityBaseBoldness() {
        return this.personalityState.baseBoldness();
    }

    public float tmPersonalityBasePatience() {
        return this.personalityState.basePatience();
    }

    public float tmPersonalityBaseDiscipline() {
        return this.personalityState.baseDiscipline();
    }

    public float tmPersonalityBasePlayfulness() {
        return this.personalityState.basePlayfulness();
    }

    public float tmPersonalityBaseTemper() {
        return this.personalityState.baseTemper();
    }

    public float tmPersonalityDeltaBoldness() {
        return this.personalityState.deltaBoldness();
    }

    public float tmPersonalityDeltaPatience() {
        return this.personalityState.deltaPatience();
    }

    public float tmPersonalityDeltaDiscipline() {
        return this.personalityState.deltaDiscipline();
    }

    public float tmPersonalityDeltaPlayfulness() {
        return this.personalityState.deltaPlayfulness();
    }

    public float tmPersonalityDeltaTemper() {
        return this.personalityState.deltaTemper();
    }

    public MimicStates.MimicSignals tmMimicSignals() {
        return this.mimicSignals;
    }

    public int tmMimicPrevEnemyCount() {
        return this.mimicPrevEnemyCount;
    }

    /**
     * This and the mimic tick setters below clamp negative input to 0, so the stored counts never
     * go below zero.
     */
    public void tmSetMimicPrevEnemyCount(int count) {
        this.mimicPrevEnemyCount = Math.max(0, count);
    }

    public int tmMimicPrevHpPermille() {
        return this.mimicPrevHpPermille;
    }

    /**
     * Clamped to the 0 to 1000 permille range; for example, 1200 is stored as 1000.
     */
    public void tmSetMimicPrevHpPermille(int value) {
        this.mimicPrevHpPermille = Math.max(0, Math.min(1000, value));
    }

    public int tmMimicSharedCooldownTicks() {
        return this.mimicSharedCooldownTicks;
    }

    public void tmSetMimicSharedCooldownTicks(int ticks) {
        this.mimicSharedCooldownTicks = Math.max(0, ticks);
    }

    public int tmMimicEatCooldownTicks() {
        return this.mimicEatCooldownTicks;
    }

    public void tmSetMimicEatCooldownTicks(int ticks) {
        this.mimicEatCooldownTicks = Math.max(0, ticks);
    }

    public int tmMimicCrouchCooldownTicks() {
        return this.mimicCrouchCooldownTicks;
    }

    public void tmSetMimicCrouchCooldownTicks(int ticks) {
        this.mimicCrouchCooldownTicks = Math.max(0, ticks);
    }

    public int tmMimicIdleCooldownTicks() {
        return this.mimicIdleCooldownTicks;
    }

    public void tmSetMimicIdleCooldownTicks(int ticks) {
        this.mimicIdleCooldownTicks = Math.max(0, ticks);
    }

    public int tmMimicPanicCooldownTicks() {
        return this.mimicPanicCooldownTicks;
    }

    public void tmSetMimicPanicCooldownTicks(int ticks) {
        this.mimicPanicCooldownTicks = Math.max(0, ticks);
    }

    public int tmMimicEatActiveTicks() {
        return this.mimicEatActiveTicks;
    }

    public void tmSetMimicEatActiveTicks(int ticks) {
        this.mimicEatActiveTicks = Math.max(0, ticks);
    }

    public int tmMimicCrouchActiveTicks() {
        return this.mimicCrouchActiveTicks;
    }

    public void tmSetMimicCrouchActiveTicks(int ticks) {
        this.mimicCrouchActiveTicks = Math.max(0, ticks);
    }

    public int tmMimicIdleActiveTicks() {
        return this.mimicIdleActiveTicks;
    }

    public void tmSetMimicIdleActiveTicks(int ticks) {
        this.mimicIdleActiveTicks = Math.max(0, ticks);
    }

    public int tmMimicPanicActiveTicks() {
        return this.mimicPanicActiveTicks;
    }

    public void tmSetMimicPanicActiveTicks(int ticks) {
        this.mimicPanicActiveTicks = Math.max(0, ticks);
    }

    /**
     * The flags live in synced data, so the four bit getters below give the same answers on both
     * sides once synced.
     */
    public int tmGetMimicFlags() {
        return this.field_6011.method_12789(TM_MIMIC_FLAGS);
    }

    public void tmSetMimicFlags(int flags) {
        this.field_6011.method_12778(TM_MIMIC_FLAGS, flags);
    }

    public boolean tmMimicEatSync() {
        return (tmGetMimicFlags() & MimicStates.BIT_EAT_SYNC) != 0;
    }

    public boolean tmMimicCrouchSync() {
        return (tmGetMimicFlags() & MimicStates.BIT_CROUCH_SYNC) != 0;
    }

    public boolean tmMimicIdleBonding() {
        return (tmGetMimicFlags() & MimicStates.BIT_IDLE_BOND) != 0;
    }

    public boolean tmMimicPanic() {
        return (tmGetMimicFlags() & MimicStates.BIT_PANIC) != 0;
    }

    public TinyMeBrain.State tmBrainState() {
        return this.brainState;
    }

    /**
     * A null state falls back to FOLLOW instead of storing null.
     */
    public void tmSetBrainState(TinyMeBrain.State state) {
        if (state == null) {
            this.brainState = TinyMeBrain.State.FOLLOW;
            return;
        }
        this.brainState = state;
    }

    @Nullable
    public UUID tmBrainLockedTargetId() {
        return this.brainLockedTargetId;
    }

    /**
     * Clearing the target also clears the damaged-owner flag, while setting a new non-null target
     * leaves the flag as it was.
     */
    public void tmSetBrainLockedTargetId(@Nullable UUID targetId) {
        this.brainLockedTargetId = targetId;
        if (targetId == null) {
            this.brainLockedTargetDamagedOwner = false;
        }
    }

    public boolean tmBrainLockedTargetDamagedOwner() {
        return this.brainLockedTargetDamagedOwner;
    }

    public void tmSetBrainLockedTargetDamagedOwner(boolean damagedOwner) {
        this.brainLockedTargetDamagedOwner = damagedOwner;
    }

    public int tmBrainUnreachableTicks() {
        return this.brainUnreachableTicks;
    }

    public void tmSetBrainUnreachableTicks(int ticks) {
        this.brainUnreachableTicks = Math.max(0, ticks);
    }

    public int tmBrainStuckTicks() {
        return this.brainStuckTicks;
    }

    public void tmSetBrainStuckTicks(int ticks) {
        this.brainStuckTicks = Math.max(0, ticks);
    }

    public int tmBrainIntentLatchTicks() {
        return this.brainIntentLatchTicks;
    }

    public void tmSetBrainIntentLatchTicks(int ticks) {
        this.brainIntentLatchTicks = Math.max(0, ticks);
    }

    public long tmBrainTeleportCooldownUntil() {
        return this.brainTeleportCooldownUntil;
    }

    public void tmSetBrainTeleportCooldownUntil(long tick) {
        this.brainTeleportCooldownUntil = Math.max(0L, tick);
    }

    public boolean tmBrainMimicAllowed() {
        return this.brainMimicAllowed;
    }

    public void tmSetBrainMimicAllowed(boolean allowed) {
        this.brainMimicAllowed = allowed;
    }

    public void tmSetBrainLastSamplePos(double x, double y, double z) {
        this.brainLastSampleX = x;
        this.brainLastSampleY = y;
        this.brainLastSampleZ = z;
    }

    /**
     * Squared distance from the last sample, or 0 before any sample exists. For example, a move of
     * 3 on x and 4 on z gives 25.
     */
    public double tmBrainMovedSqSinceLastSample() {
        if (Double.isNaN(this.brainLastSampleX) || Double.isNaN(this.brainLastSampleY) || Double.isNaN(this.brainLastSampleZ)) {
            return 0.0D;
        }
        double dx = this.method_23317() - this.brainLastSampleX;
        double dy = this.method_23318() - this.brainLastSampleY;
        double dz = this.method_23321() - this.brainLastSampleZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public int tmMovementLastPathNodeIndex() {
        return this.movementLastPathNodeIndex;
    }

    /**
     * Not clamped, so -1 can be stored again to mean no node.
     */
    public void tmSetMovementLastPathNodeIndex(int index) {
        this.movementLastPathNodeIndex = index;
    }

    public int tmMovementPathStagnationTicks() {
        return this.movementPathStagnationTicks;
    }

    public void tmSetMovementPathStagnationTicks(int ticks) {
        this.movementPathStagnationTicks = Math.max(0, ticks);
    }

    public long tmMovementLastLookTick() {
        return this.movementLastLookTick;
    }

    public void tmSetMovementLastLookTick(long tick) {
        this.movementLastLookTick = tick;
    }

    public int tmLatchedCommandTypeOrdinal() {
        return this.latchedCommandTypeOrdinal;
    }

    public void tmSetLatchedCommandTypeOrdinal(int ordinal) {
        this.latchedCommandTypeOrdinal = ordinal;
    }

    public int tmLatchedMoveModeOrdinal() {
        return this.latchedMoveModeOrdinal;
    }

    public void tmSetLatchedMoveModeOrdinal(int ordinal) {
        this.latchedMoveModeOrdinal = ordinal;
    }

    public int tmLatchedTargetEntityId() {
        return this.latchedTargetEntityId;
    }

    public void tmSetLatchedTargetEntityId(int entityId) {
        this.latchedTargetEntityId = entityId;
    }

    public int tmLatchedIntentLatchTicks() {
        return this.latchedIntentLatchTicks;
    }

    public void tmSetLatchedIntentLatchTicks(int ticks) {
        this.latchedIntentLatchTicks = Math.max(0, ticks);
    }

    public float tmLatchedDesiredRadius() {
        return this.latchedDesiredRadius;
    }

    /**
     * NaN and infinite values are replaced with -1, the same sentinel the field starts with; the
     * min and max range setters follow the same rule.
     */
    public void tmSetLatchedDesiredRadius(float value) {
        this.latchedDesiredRadius = Float.isFinite(value) ? value : -1.0F;
    }

    public float tmLatchedDesiredMinRange() {
        return this.latchedDesiredMinRange;
    }

    public void tmSetLatchedDesiredMinRange(float value) {
        this.latchedDesiredMinRange = Float.isFinite(value) ? value : -1.0F;
    }

    public float tmLatchedDesiredMaxRange() {
        return this.latchedDesiredMaxRange;
    }

    public void tmSetLatchedDesiredMaxRange(float value) {
        this.latchedDesiredMaxRange = Float.isFinite(value) ? value : -1.0F;
    }

    public int tmLatchedOrbitDirPhaseTicks() {
        return this.latchedOrbitDirPhaseTicks;
    }

    public void tmSetLatchedOrbitDirPhaseTicks(int ticks) {
        this.latchedOrbitDirPhaseTicks = Math.max(0, ticks);
    }

    public long tmLatchUntilTick() {
        return this.latchUntilTick;
    }

    /**
     * Clamped at 0, so a negative tick stores 0.
     */
    public void tmSetLatchUntilTick(long tick) {
        this.latchUntilTick = Math.max(0L, tick);
    }

    public boolean tmLatchActive() {
        return this.latchActive;
    }

    public void tmSetLatchActive(boolean active) {
        this.latchActive = active;
    }

    public int tmTeleportPreTicks() {
        return this.teleportPreTicks;
    }

    public void tmSetTeleportPreTicks(int ticks) {
        this.teleportPreTicks = Math.max(0, ticks);
    }

    public int tmTeleportPostTicks() {
        return this.teleportPostTicks;
    }

    public void tmSetTeleportPostTicks(int ticks) {
        this.teleportPostTicks = Math.max(0, ticks);
    }

    public boolean tmTeleportBlendActive() {
        return this.teleportBlendActive;
    }

    public void tmSetTeleportBlendActive(boolean active) {
        this.teleportBlendActive = active;
    }

    public long tmUntamedRoamPeriod() {
        return this.untamedRoamPeriod;
    }

    public void tmSetUntamedRoamPeriod(long period) {
        this.untamedRoamPeriod = period;
    }

    /**
     * Storing NaN in any one coordinate through tmSetUntamedRoamTarget is enough to make this
     * return false.
     */
    public boolean tmHasUntamedRoamTarget() {
        return !Double.isNaN(this.untamedRoamTargetX) && !Double.isNaN(this.untamedRoamTargetY) && !Double.isNaN(this.untamedRoamTargetZ);
    }

    public double tmUntamedRoamTargetX() {
        return this.untamedRoamTargetX;
    }

    public double tmUntamedRoamTargetY() {
        return this.untamedRoamTargetY;
    }

    public double tmUntamedRoamTargetZ() {
        return this.untamedRoamTargetZ;
    }

    public void tmSetUntamedRoamTarget(double x, double y, double z) {
        this.untamedRoamTargetX = x;
        this.untamedRoamTargetY = y;
        this.untamedRoamTargetZ = z;
    }

    /**
     * Prefers the personality seed. Without one it XORs the two halves of the entity UUID, and a
     * null UUID or a zero mix gives 1, so the result is never 0.
     */
    public long tmUntamedRoamSeed() {
        long currentSeed = this.personalityState.seed();
        if (currentSeed != 0L) {
            return currentSeed;
        }
        UUID id = this.method_5667();
        if (id == null) {
            return 1L;
        }
        long mix = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        return mix == 0L ? 1L : mix;
    }

    public int tmCrouchPulseWindowTicks() {
        return this.crouchPulseWindowTicks;
    }

    public void tmSetCrouchPulseWindowTicks(int ticks) {
        this.crouchPulseWindowTicks = Math.max(0, ticks);
    }

    public int tmCrouchPulseCount() {
        return this.crouchPulseCount;
    }

    public void tmSetCrouchPulseCount(int count) {
        this.crouchPulseCount = Math.max(0, count);
    }

    public boolean tmLastOwnerSneaking() {
        return this.lastOwnerSneaking;
    }

    public void tmSetLastOwnerSneaking(boolean sneaking) {
        this.lastOwnerSneaking = sneaking;
    }

    public int tmUntamedApproachTicks() {
        return this.untamedApproachTicks;
    }

    public void tmSetUntamedApproachTicks(int ticks) {
        this.untamedApproachTicks = Math.max(0, ticks);
    }

    public int tmUntamedFleeTicks() {
        return this.untamedFleeTicks;
    }

    public void tmSetUntamedFleeTicks(int ticks) {
        this.untamedFleeTicks = Math.max(0, ticks);
    }

    public int tmRoamPauseTicks() {
        return this.roamPauseTicks;
    }

    public void tmSetRoamPauseTicks(int ticks) {
        this.roamPauseTicks = Math.max(0, ticks);
    }

    /**
     * Resets only the six crouch, approach, flee and pause counters; the roam period and roam
     * target are kept.
     */
    public void tmResetUntamedPulseState() {
        this.crouchPulseWindowTicks = 0;
        this.crouchPulseCount = 0;
        this.lastOwnerSneaking = false;
        this.untamedApproachTicks = 0;
        this.untamedFleeTicks = 0;
        this.roamPauseTicks = 0;
    }

    public int tmBackoffTicks() {
        return this.postHitBackoffTicks;
    }

    /**
     * A zero or negative value also clears the target id to -1 and the strength to 0. Callers
     * starting a backoff should set positive ticks, because a later zero call wipes both.
     */
    public void tmSetBackoffTicks(int ticks) {
        this.postHitBackoffTicks = Math.max(0, ticks);
        if (this.postHitBackoffTicks == 0) {
            this.postHitBackoffTargetId = -1;
            this.postHitBackoffStrength = 0.0F;
        }
    }

    public int tmBackoffTargetId() {
        return this.postHitBackoffTargetId;
    }

    public void tmSetBackoffTargetId(int targetId) {
        this.postHitBackoffTargetId = targetId;
    }

    public float tmBackoffStrength() {
        return this.postHitBackoffStrength;
    }

    public void tmSetBackoffStrength(float strength) {
        this.postHitBackoffStrength = Math.max(0.0F, strength);
    }

    @Nullable
    public UUID tmReachabilityCacheTargetId() {
        return this.reachabilityCacheTargetId;
    }

    public long tmReachabilityCacheLastTick() {
        return this.reachabilityCacheLastTick;
    }

    public boolean tmReachabilityCacheResult() {
        return this.reachabilityCacheResult;
    }

    /**
     * The tick is clamped at 0, and the target id may be null.
     */
    public void tmSetReachabilityCache(@Nullable UUID targetId, long tick, boolean result) {
        this.reachabilityCacheTargetId = targetId;
        this.reachabilityCacheLastTick = Math.max(0L, tick);
        this.reachabilityCacheResult = result;
    }

    public TinyMeBrain.BrainCommand tmBrainLastCommand() {
        return this.brainLastCommand;
    }

    /**
     * A null command is replaced by hold(0), so tmBrainLastCommand never returns null.
     */
    public void tmSetBrainLastCommand(TinyMeBrain.BrainCommand command) {
        if (command == null) {
            this.brainLastCommand = TinyMeBrain.BrainCommand.hold(0);
            return;
        }
        this.brainLastCommand = command;
    }

    public boolean tmHasSavedMainhandForEat() {
        return !this.savedMainhandForEat.method_7960();
    }

    public class_1799 tmSavedMainhandForEat() {
        return this.savedMainhandForEat;
    }

    public int tmSavedMainhandRestoreTicks() {
        return this.savedMainhandRestoreTicks;
    }

    /**
     * Saves only when nothing is stashed yet and the main hand holds a non-empty item without
     * component field_50075. Later calls are ignored until the stash is restored or dropped.
     */
    public void tmSaveMainhandForEatIfNeeded(class_1799 mainhand) {
        if (!this.savedMainhandForEat.method_7960()
                || mainhand == null
                || mainhand.method_7960()
                || mainhand.method_58694(class_9334.field_50075) != null) {
            return;
        }
        // A method_7972 copy is stored, so later changes to the hand's stack do not alter the
        // stash.
        this.savedMainhandForEat = mainhand.method_7972();
    }

    /**
     * Ignored when nothing is stashed. Otherwise the delay can only grow; for example, a pending 5
     * and a request for 3 keep 5, and a negative request counts as 0.
     */
    public void tmScheduleSavedMainhandRestoreTicks(int ticks) {
        if (this.savedMainhandForEat.method_7960()) {
            this.savedMainhandRestoreTicks = 0;
            return;
        }
        this.savedMainhandRestoreTicks = Math.max(this.savedMainhandRestoreTicks, Math.max(0, ticks));
    }

    /**
     * Integer average of the samples, or 0 with no samples. For example, a sum of 1,200,000 ns
     * over 120 samples gives 10,000.
     */
    public long tmPerfAvgTickNanos() {
        PerfState state = this.perfState;
        if (state.tickNanosSamples <= 0) {
            return 0L;
        }
        return state.tickNanosSum / state.tickNanosSamples;
    }

    public long tmPerfMaxTickNanos() {
        return this.perfState.tickNanosMax;
    }

    public int tmPerfTickSampleCount() {
        return this.perfState.tickNanosSamples;
    }

    public int tmPerfLastScanCount() {
        return this.perfState.lastScanCount;
    }

    public double tmPerfLastScanRadius() {
        return this.perfState.lastScanRadius;
    }

    public int tmPerfMaxScanCountThisTick() {
        return this.perfState.maxScanCountThisTick;
    }

    public double tmPerfMaxScanRadiusThisTick() {
        return this.perfState.maxScanRadiusThisTick;
    }

    public int tmPerfMaxScanCountObserved() {
        return this.perfState.maxScanCountObserved;
    }

    public double tmPerfMaxScanRadiusObserved() {
        return this.perfState.maxScanRadiusObserved;
    }

    public int tmPerfScanViolationCount() {
        return this.perfState.scanViolationCount;
    }

    public int tmPerfScanExecutedCount() {
        return EntityShell.scanExecutedCount(this);
    }

    public int tmPerfPathRecalcCountWindow() {
        return this.perfState.pathRecalcCountWindow;
    }

    public boolean tmPerfHardInterruptInWindow() {
        return this.perfState.hardInterruptInWindow;
    }

    public int tmPerfMaxPathRecalcNoInterruptObserved() {
        return this.perfState.maxPathRecalcNoInterruptObserved;
    }

    public boolean tmPerfHardInterruptEventThisTick() {
        return this.perfState.hardInterruptEventThisTick;
    }

    public int tmPerfPathViolationCount() {
        return this.perfState.pathViolationCount;
    }

    public PerfState tmPerfState() {
        return this.perfState;
    }

    public class_1263 getTinyMeInventory() {
        return this.inventory.equipmentInventory();
    }

    public class_1263 getStorageInventory() {
        return this.inventory.storageInventory();
    }

    public class_3913 getPropertyDelegate() {
        return this.propertyDelegate;
    }

    public boolean isOwner(class_1657 player) {
        return this.ownerLink.isOwner(player);
    }

    /**
     * Folds each UUID into one long by XOR-ing its halves, then XORs in the owner's fold when an
     * owner is present, so the same entity gets a different seed under a different owner.
     */
    private static long derivePersonalitySeed(UUID entityUuid, @Nullable UUID ownerUuid) {
        long mix = entityUuid.getMostSignificantBits() ^ entityUuid.getLeastSignificantBits();
        if (ownerUuid != null) {
            mix ^= ownerUuid.getMostSignificantBits() ^ ownerUuid.getLeastSignificantBits();
        }

        // 64-bit avalanche finalizer over the combined UUID bits
        mix ^= mix >>> 33;
        mix *= 0xFF51AFD7ED558CCDL;
        mix ^= mix >>> 33;
        mix *= 0xC4CEB9FE1A85EC53L;
        mix ^= mix >>> 33;
        return mix;
    }

    /**
     * Keeps trait percentiles in 0 to 100, while clampMood keeps mood shifts in -20 to 20.
     */
    private static int clampTrait(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private static int clampMood(int value) {
        return Math.max(-20, Math.min(20, value));
    }

    @Override
    public void method_6114(class_1297 target) {
        super.method_6114(target);
        // Only the server records HIT_SUCCESS, and only after the inherited method_6114 has run.
        if (!this.method_73183().method_8608()) {
            applyTraitEvent(PersonalityEvent.HIT_SUCCESS);
        }
    }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        boolean damaged = super.method_64397(world, source, amount);
        // TOOK_DAMAGE is applied only when super reports that damage landed, so blocked or ignored
        // hits leave personality and mood unchanged.
        if (damaged) {
            applyTraitEvent(PersonalityEvent.TOOK_DAMAGE);
        }
        return damaged;
    }

    /**
     * Does nothing when the other entity is also a TinyMeEntity; any other entity goes to the
     * inherited handling.
     */
    @Override
    public void method_5697(class_1297 entity) {
        if (entity instanceof TinyMeEntity) {
            return;
        }
        super.method_5697(entity);
    }

    /**
     * Returns false for another TinyMeEntity before the inherited check runs.
     */
    @Override
    public boolean method_30949(class_1297 other) {
        if (other instanceof TinyMeEntity) {
            return false;
        }
        return super.method_30949(other);
    }

    /**
     * Throttles per key using the entity age field_6012. With a cooldown of 8, a play at 100
     * denies 101 to 107 and allows 108. The time is stored only when the sound is allowed, and a
     * cooldown of 0 or less always allows it.
     */
    private boolean tmAllowSound(String soundKey, int cooldownTicks) {
        if (cooldownTicks <= 0) {
            return true;
        }
        long nowTick = this.field_6012;
        Long lastTick = this.soundCooldownByType.get(soundKey);
        if (lastTick != null && nowTick - lastTick < cooldownTicks) {
            return false;
        }
        this.soundCooldownByType.put(soundKey, nowTick);
        return true;
    }

    private void tickSprintVisualFeedback() {
        // Runs only in a class_3218 world, so nothing is spawned on the client.
        if (!(this.method_73183() instanceof class_3218 world)) {
            return;
        }

        // Needs the synced sprint flag and method_24828(); the interval check then limits spawning
        // to once every 8 ticks.
        if (!this.tmSprint() || !this.method_24828()) {
            return;
        }
        if (this.field_6012 < this.nextSprintDustTick) {
            return;
        }

        class_243 velocity = this.method_18798();
        double horizontalSpeedSq = velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350;
        // A squared horizontal speed below 0.01, meaning under 0.1 per tick, spawns nothing. The
        // next spawn tick is also left unchanged, so dust can appear as soon as the entity moves
        // fast enough.
        if (horizontalSpeedSq < 0.01D) {
            return;
        }

        this.nextSprintDustTick = this.field_6012 + SPRINT_DUST_INTERVAL_TICKS;
        // Two particles start 0.05 above the entity's position, spread 0.16 horizontally and 0.01
        // vertically.
        world.method_65096(
                class_2398.field_11204,
                this.method_23317(),
                this.method_23318() + 0.05D,
                this.method_23321(),
                2,
                0.16D,
                0.01D,
                0.16D,
                0.01D
        );
    }

    /**
     * Saves and loads owner, sit flag, inventory, four runtime brain counters and the personality.
     * Trait floats are stored as integers scaled by TRAIT_SCALE.
     */
    private static final class TinyMeNbt {
        private static final String RUNTIME_STUCK_TICKS = "tm_runtime_stuck_ticks";
        private static final String RUNTIME_UNREACHABLE_TICKS = "tm_runtime_unreachable_ticks";
        private static final String RUNTIME_LATCH_TICKS = "tm_runtime_latch_ticks";
        private static final String RUNTIME_TELEPORT_COOLDOWN = "tm_runtime_tp_cooldown";
        private static final String BASE_BOLDNESS = "tm_baseBold";
        private static final String BASE_PATIENCE = "tm_basePat";
        private static final String BASE_DISCIPLINE = "tm_baseDisc";
        private static final String BASE_PLAYFULNESS = "tm_basePlay";
        private static final String BASE_TEMPER = "tm_baseTemp";
        private static final String DELTA_BOLDNESS = "tm_deltaBold";
        private static final String DELTA_PATIENCE = "tm_deltaPat";
        private static final String DELTA_DISCIPLINE = "tm_deltaDisc";
        private static final String DELTA_PLAYFULNESS = "tm_deltaPlay";
        private static final String DELTA_TEMPER = "tm_deltaTemp";
        private static final String LEGACY_TRAIT_AGGRESSION = "tm_traitAgg";
        private static final String LEGACY_TRAIT_CAUTION = "tm_traitCaution";
        private static final String LEGACY_TRAIT_PLAYFULNESS = "tm_traitPlay";
        private static final String PERSONALITY_SEED = "tm_seed";
        private static final int TRAIT_SCALE = 1000;

        private static void write(TinyMeEntity entity, class_11372 view) {
            // The owner UUID is refreshed from the entity's current owner reference first, so the
            // saved UUID follows any owner the entity holds at save time.
            entity.ownerLink().syncFromEntity(entity);
            entity.ownerLink().writeNbt(view);
            view.method_71472("sitting", entity.tmSitCommanded());
            entity.inventory().writeNbt(view);

            // Runtime counters are clamped before saving to 0 to 6000, 0 to 200 and 0 to 60, the
            // same ranges read applies when loading.
            view.method_71465(RUNTIME_STUCK_TICKS, EntityShell.clampInt(entity.tmBrainStuckTicks(), 0, 6000));
            view.method_71465(RUNTIME_UNREACHABLE_TICKS, EntityShell.clampInt(entity.tmBrainUnreachableTicks(), 0, 200));
            view.method_71465(RUNTIME_LATCH_TICKS, EntityShell.clampInt(entity.tmBrainIntentLatchTicks(), 0, 60));
            view.method_71466(RUNTIME_TELEPORT_COOLDOWN, EntityShell.clampLong(entity.tmBrainTeleportCooldownUntil(), 0L, Long.MAX_VALUE));
            // Bases are stored as 0 to 1000 and deltas as -250 to 250. For example, a base of
            // 0.537 becomes 537 and a delta of -0.004 becomes -4.
            view.method_71465(BASE_BOLDNESS, encodeUnit(entity.tmPersonalityBaseBoldness()));
            view.method_71465(BASE_PATIENCE, encodeUnit(entity.tmPersonalityBasePatience()));
            view.method_71465(BASE_DISCIPLINE, encodeUnit(entity.tmPersonalityBaseDiscipline()));
            view.method_71465(BASE_PLAYFULNESS, encodeUnit(entity.tmPersonalityBasePlayfulness()));
            view.method_71465(BASE_TEMPER, encodeUnit(entity.tmPersonalityBaseTemper()));
            view.method_71465(DELTA_BOLDNESS, encodeDelta(entity.tmPersonalityDeltaBoldness()));
            view.method_71465(DELTA_PATIENCE, encodeDelta(entity.tmPersonalityDeltaPatience()));
            view.method_71465(DELTA_DISCIPLINE, encodeDelta(entity.tmPersonalityDeltaDiscipline()));
            view.method_71465(DELTA_PLAYFULNESS, encodeDelta(entity.tmPersonalityDeltaPlayfulness()));
            view.method_71465(DELTA_TEMPER, encodeDelta(entity.tmPersonalityDeltaTemper()));
            // The seed is written raw as a long, so every bit of it survives the round trip.
            view.method_71466(PERSONALITY_SEED, entity.tmPersonalitySeed());
        }

        private static void read(TinyMeEntity entity, class_11368 view) {
            // Owner data loads first and resolveOwner runs right away, so the entity has its owner
            // reference before the sit flag and personality are applied.
            entity.ownerLink().readNbt(view);
            entity.ownerLink().resolveOwner(entity);
            // A missing sitting key keeps the current command flag, and the value goes through
            // method_24346 so the inherited sit state matches.
            entity.tmSetSitCommanded(view.method_71433("sitting", entity.tmSitCommanded()));
            entity.inventory().readNbt(view);
            entity.tmSetBrainStuckTicks(EntityShell.clampInt(view.method_71424(RUNTIME_STUCK_TICKS, 0), 0, 6000));
            entity.tmSetBrainUnreachableTicks(EntityShell.clampInt(view.method_71424(RUNTIME_UNREACHABLE_TICKS, 0), 0, 200));
            entity.tmSetBrainIntentLatchTicks(EntityShell.clampInt(view.method_71424(RUNTIME_LATCH_TICKS, 0), 0, 60));
            entity.tmSetBrainTeleportCooldownUntil(EntityShell.clampLong(view.method_71425(RUNTIME_TELEPORT_COOLDOWN, 0L), 0L, Long.MAX_VALUE));
            // A missing seed keeps the current one, and a zero seed is stored as 1.
            long seed = view.method_71425(PERSONALITY_SEED, entity.tmPersonalitySeed());
            if (seed == 0L) {
                seed = 1L;
            }

            // A missing BASE_BOLDNESS key reads as -1 and selects the branch that reads the
            // LEGACY_* keys. Other missing base keys default to 0.5 and missing deltas default to
            // 0.
            int baseBoldEncoded = view.method_71424(BASE_BOLDNESS, -1);
            if (baseBoldEncoded >= 0) {
                entity.tmSetPersonalityState(new PersonalityState(
                        decodeUnit(baseBoldEncoded),
                        decodeUnit(view.method_71424(BASE_PATIENCE, encodeUnit(0.5F))),
                        decodeUnit(view.method_71424(BASE_DISCIPLINE, encodeUnit(0.5F))),
                        decodeUnit(view.method_71424(BASE_PLAYFULNESS, encodeUnit(0.5F))),
                        decodeUnit(view.method_71424(BASE_TEMPER, encodeUnit(0.5F))),
                        decodeDelta(view.method_71424(DELTA_BOLDNESS, 0)),
                        decodeDelta(view.method_71424(DELTA_PATIENCE, 0)),
                        decodeDelta(view.method_71424(DELTA_DISCIPLINE, 0)),
                        decodeDelta(view.method_71424(DELTA_PLAYFULNESS, 0)),
                        decodeDelta(view.method_71424(DELTA_TEMPER, 0)),
                        seed
                ));
            } else {
                // Reads three 0 to 100 percentiles, each defaulting to the current trait value.
                // They go through the int constructor, which spreads aggression to boldness and
                // temper and caution to patience and discipline, with zero deltas.
                entity.tmSetPersonalityState(new PersonalityState(
                        EntityShell.clampInt(
                                view.method_71424(LEGACY_TRAIT_AGGRESSION, entity.tmPersonalityTraitAggression()),
                                0,
                                100
                        ),
                        EntityShell.clampInt(
                                view.method_71424(LEGACY_TRAIT_CAUTION, entity.tmPersonalityTraitCaution()),
                                0,
                                100
                        ),
                        EntityShell.clampInt(
                                view.method_71424(LEGACY_TRAIT_PLAYFULNESS, entity.tmPersonalityTraitPlayfulness()),
                                0,
                                100
                        ),
                        0,
                        seed
                ));
            }
            entity.tmEnsurePersonalityInitialized(entity.ownerLink().ownerUuid());
        }

        /**
         * Rounds and clamps to 0 to 1000; for example, 1.2 encodes as 1000.
         */
        private static int encodeUnit(float value) {
            return EntityShell.clampInt(Math.round(value * TRAIT_SCALE), 0, TRAIT_SCALE);
        }

        private static float decodeUnit(int value) {
            int clamped = EntityShell.clampInt(value, 0, TRAIT_SCALE);
            return clamped / (float) TRAIT_SCALE;
        }

        /**
         * Deltas clamp to plus or minus 250, the same plus or minus 0.25 range PersonalityState
         * enforces. For example, decodeDelta(300) gives 0.25.
         */
        private static int encodeDelta(float value) {
            return EntityShell.clampInt(Math.round(value * TRAIT_SCALE), -250, 250);
        }

        private static float decodeDelta(int value) {
            int clamped = EntityShell.clampInt(value, -250, 250);
            return clamped / (float) TRAIT_SCALE;
        }
    }

    /**
     * Keeps the owner UUID beside the entity's own owner reference and copies it in either
     * direction. Once a UUID is stored, setFromPlayer and setUuid both refuse a different one.
     */
    public static final class TinyMeOwnerLink {
        private static final String OWNER_UUID_KEY = "owner_uuid";

        @Nullable
        private UUID ownerUuid;

        /**
         * The same player can bind again and succeeds. On success the entity gets an owner
         * reference built from the UUID, and method_6173 is called with true, true.
         */
        public boolean setFromPlayer(TinyMeEntity entity, class_1657 player) {
            UUID candidate = player.method_5667();
            if (this.ownerUuid != null && !this.ownerUuid.equals(candidate)) {
                return false;
            }
            this.ownerUuid = candidate;
            entity.method_66288(class_10583.method_73300(this.ownerUuid));
            entity.method_6173(true, true);
            return true;
        }

        /**
         * A null uuid clears the stored UUID without touching the entity; a different non-null
         * uuid is ignored while one is stored.
         */
        public void setUuid(TinyMeEntity entity, @Nullable UUID uuid) {
            if (this.ownerUuid != null && uuid != null && !this.ownerUuid.equals(uuid)) {
                return;
            }
            this.ownerUuid = uuid;
            if (uuid == null) {
                return;
            }
            entity.method_66288(class_10583.method_73300(uuid));
            entity.method_6173(true, true);
        }

        @Nullable
        public UUID ownerUuid() {
            return this.ownerUuid;
        }

        /**
         * False whenever no owner UUID is stored.
         */
        public boolean isOwner(class_1657 player) {
            return this.ownerUuid != null && this.ownerUuid.equals(player.method_5667());
        }

        /**
         * If the entity already resolves an owner, its reference UUID replaces the stored one.
         * Otherwise it installs a reference from the stored UUID when the entity has none and
         * retries, which can still return null.
         */
        @Nullable
        public class_1309 resolveOwner(TinyMeEntity entity) {
            class_1309 owner = entity.method_35057();
            if (owner != null) {
                class_10583<class_1309> ownerRef = entity.method_66287();
                if (ownerRef != null && ownerRef.method_66263() != null) {
                    this.ownerUuid = ownerRef.method_66263();
                }
                return owner;
            }

            if (this.ownerUuid != null && entity.method_66287() == null) {
                entity.method_66288(class_10583.method_73300(this.ownerUuid));
            }
            return entity.method_35057();
        }

        public void syncFromEntity(TinyMeEntity entity) {
            class_10583<class_1309> ownerRef = entity.method_66287();
            if (ownerRef != null && ownerRef.method_66263() != null) {
                this.ownerUuid = ownerRef.method_66263();
            }
        }

        /**
         * Writes nothing without an owner, so loading gives null.
         */
        public void writeNbt(class_11372 view) {
            if (this.ownerUuid != null) {
                view.method_71469(OWNER_UUID_KEY, this.ownerUuid.toString());
            }
        }

        /**
         * A missing key or an unparsable string both give null, and the result replaces any UUID
         * held before.
         */
        public void readNbt(class_11368 view) {
            this.ownerUuid = view.method_71441(OWNER_UUID_KEY)
                    .map(value -> {
                        try {
                            return UUID.fromString(value);
                        } catch (IllegalArgumentException ignored) {
                            return null;
                        }
                    })
                    .orElse(null);
        }
    }

    /**
     * Holds nine storage slots and one food stack capped at 16. Two class_1263 views expose them:
     * one over the storage list, and one that maps seven slot indices onto entity equipment plus
     * the food stack.
     */
    public static final class TinyMeInventory {
        private static final int STORAGE_SIZE = 9;
        private static final int FOOD_MAX_STACK = 16;

        private final TinyMeEntity entity;
        private final class_2371<class_1799> storage = class_2371.method_10213(STORAGE_SIZE, class_1799.field_8037);
        private class_1799 food = class_1799.field_8037;
        private final class_1263 equipmentInventory = new EquipmentInventory();
        private final class_1263 storageInventory = new StorageInventory();

        public TinyMeInventory(TinyMeEntity entity) {
            this.entity = entity;
        }

        public class_1263 equipmentInventory() {
            return this.equipmentInventory;
        }

        public class_1263 storageInventory() {
            return this.storageInventory;
        }

        public class_1799 getFoodStack() {
            return this.food;
        }

        /**
         * Null, empty or non-field_50075 stacks clear the food slot. Otherwise the given stack
         * object is kept, not a copy, and its count is cut to 16; a stack of 40 ends up holding
         * 16.
         */
        public void setFoodStack(class_1799 stack) {
            if (stack == null || stack.method_7960() || stack.method_58694(class_9334.field_50075) == null) {
                this.food = class_1799.field_8037;
                return;
            }

            this.food = stack;
            if (this.food.method_7947() > FOOD_MAX_STACK) {
                this.food.method_7939(FOOD_MAX_STACK);
            }
        }

        public int storageSize() {
            return this.storage.size();
        }

        public class_1799 getStorageStack(int index) {
            return this.storage.get(index);
        }

        /**
         * Null is stored as field_8037, so storage slots never hold null.
         */
        public void setStorageStack(int index, class_1799 stack) {
            this.storage.set(index, stack == null ? class_1799.field_8037 : stack);
        }

        /**
         * Scans only the nine storage slots; the separate food stack is not checked.
         */
        public boolean storageHasFood() {
            for (int i = 0; i < STORAGE_SIZE; i++) {
                class_1799 stack = this.storage.get(i);
                if (!stack.method_7960() && stack.method_58694(class_9334.field_50075) != null) {
                    return true;
                }
            }
            return false;
        }

        public boolean storageHasTotem() {
            for (int i = 0; i < STORAGE_SIZE; i++) {
                class_1799 stack = this.storage.get(i);
                if (!stack.method_7960() && stack.method_31574(class_1802.field_8288)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A null slot is false. Otherwise it matches when a stack's field_54196 component reports
         * the same class_1304 slot through comp_3174.
         */
        public boolean storageHasArmorForSlot(class_1304 slot) {
            if (slot == null) {
                return false;
            }
            for (int i = 0; i < STORAGE_SIZE; i++) {
                class_1799 stack = this.storage.get(i);
                if (stack.method_7960()) {
                    continue;
                }
                class_10192 equippable = stack.method_58694(class_9334.field_54196);
                if (equippable != null && equippable.comp_3174() == slot) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The food stack is saved as a one-element list under "food", beside the full storage list
         * under "storage".
         */
        public void writeNbt(class_11372 view) {
            class_11372 foodView = view.method_71461("food");
            class_2371<class_1799> foodList = class_2371.method_10213(1, class_1799.field_8037);
            foodList.set(0, this.food);
            class_1262.method_5426(foodView, foodList);

            class_11372 storageView = view.method_71461("storage");
            class_1262.method_5426(storageView, this.storage);
        }

        /**
         * A missing section leaves the current contents untouched. Loaded food passes through
         * setFoodStack, so the same food-only and 16-count rules apply.
         */
        public void readNbt(class_11368 view) {
            view.method_71420("food").ifPresent(foodView -> {
                class_2371<class_1799> foodList = class_2371.method_10213(1, class_1799.field_8037);
                class_1262.method_5429(foodView, foodList);
                this.setFoodStack(foodList.get(0));
            });

            view.method_71420("storage").ifPresent(storageView -> class_1262.method_5429(storageView, this.storage));
        }

        /**
         * A direct view over the storage list; taking items splits the live stack and resets a
         * slot once it is empty.
         */
        private final class StorageInventory implements class_1263 {
            @Override
            public int method_5439() {
                return TinyMeInventory.this.storage.size();
            }

            @Override
            public boolean method_5442() {
                for (class_1799 stack : TinyMeInventory.this.storage) {
                    if (!stack.method_7960()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public class_1799 method_5438(int slot) {
                return TinyMeInventory.this.storage.get(slot);
            }

            @Override
            public class_1799 method_5434(int slot, int amount) {
                class_1799 stack = TinyMeInventory.this.storage.get(slot);
                if (stack.method_7960()) {
                    return class_1799.field_8037;
                }
                class_1799 split = stack.method_7971(amount);
                if (stack.method_7960()) {
                    TinyMeInventory.this.storage.set(slot, class_1799.field_8037);
                }
                return split;
            }

            @Override
            public class_1799 method_5441(int slot) {
                class_1799 stack = TinyMeInventory.this.storage.get(slot);
                TinyMeInventory.this.storage.set(slot, class_1799.field_8037);
                return stack;
            }

            @Override
            public void method_5447(int slot, class_1799 stack) {
                TinyMeInventory.this.storage.set(slot, stack == null ? class_1799.field_8037 : stack);
            }

            /**
             * method_5431 does nothing, and method_5443 allows any player in both inventory views.
             */
            @Override
            public void method_5431() {
            }

            @Override
            public boolean method_5443(class_1657 player) {
                return true;
            }

            @Override
            public void method_5448() {
                for (int i = 0; i < TinyMeInventory.this.storage.size(); i++) {
                    TinyMeInventory.this.storage.set(i, class_1799.field_8037);
                }
            }
        }

        /**
         * Holds no stacks of its own. Every read and write goes to the entity's equipment slots or
         * to the food stack through the slot constants.
         */
        private final class EquipmentInventory implements class_1263 {
            private static final int SIZE = 7;

            @Override
            public int method_5439() {
                return SIZE;
            }

            @Override
            public boolean method_5442() {
                for (int i = 0; i < SIZE; i++) {
                    if (!this.method_5438(i).method_7960()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public class_1799 method_5438(int slot) {
                return switch (slot) {
                    case SWORD_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6173);
                    case ARMOR_HEAD_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6169);
                    case ARMOR_CHEST_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6174);
                    case ARMOR_LEGS_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6172);
                    case ARMOR_FEET_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6166);
                    // Reads the food stack from TinyMeInventory, while the other indices read
                    // method_6118 for their class_1304 slot; unknown indices read as empty.
                    case FOOD_SLOT -> TinyMeInventory.this.getFoodStack();
                    case SHIELD_SLOT -> TinyMeInventory.this.entity.method_6118(class_1304.field_6171);
                    default -> class_1799.field_8037;
                };
            }

            /**
             * Splits the live stack, then writes the remainder back through method_5447, so
             * equipment updates run and food rules are applied again.
             */
            @Override
            public class_1799 method_5434(int slot, int amount) {
                class_1799 stack = this.method_5438(slot);
                if (stack.method_7960()) {
                    return class_1799.field_8037;
                }
                class_1799 split = stack.method_7971(amount);
                this.method_5447(slot, stack);
                return split;
            }

            @Override
            public class_1799 method_5441(int slot) {
                class_1799 stack = this.method_5438(slot);
                this.method_5447(slot, class_1799.field_8037);
                return stack;
            }

            /**
             * Unknown slot indices are ignored, so writes outside 0 to 6 change nothing.
             */
            @Override
            public void method_5447(int slot, class_1799 stack) {
                switch (slot) {
                    case SWORD_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6173, stack);
                    case ARMOR_HEAD_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6169, stack);
                    case ARMOR_CHEST_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6174, stack);
                    case ARMOR_LEGS_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6172, stack);
                    case ARMOR_FEET_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6166, stack);
                    case FOOD_SLOT -> TinyMeInventory.this.setFoodStack(stack);
                    case SHIELD_SLOT -> TinyMeInventory.this.entity.method_5673(class_1304.field_6171, stack);
                    default -> {
                    }
                }
            }

            @Override
            public void method_5431() {
            }

            @Override
            public boolean method_5443(class_1657 player) {
                return true;
            }

            /**
             * Clears through method_5447 for every index, so each equipment slot and the food
             * stack are set to empty.
             */
            @Override
            public void method_5448() {
                for (int i = 0; i < SIZE; i++) {
                    this.method_5447(i, class_1799.field_8037);
                }
            }
        }
    }

    /**
     * An immutable mood pair with an expiry tick. The compact constructor clamps both moods to
     * plus or minus 0.2 and the expiry to at least 0, so every factory and wither stays in range.
     */
    private record MoodState(float moodAggression, float moodCaution, long moodExpireTick) {
        private static final float MOOD_MIN = -0.2F;
        private static final float MOOD_MAX = 0.2F;

        private MoodState {
            moodAggression = clamp(moodAggression, MOOD_MIN, MOOD_MAX);
            moodCaution = clamp(moodCaution, MOOD_MIN, MOOD_MAX);
            moodExpireTick = Math.max(0L, moodExpireTick);
        }

        private static MoodState inactive() {
            return new MoodState(0.0F, 0.0F, 0L);
        }

        private MoodState withCaution(float caution, long expireTick) {
            return new MoodState(this.moodAggression, caution, expireTick);
        }

        private MoodState withAggression(float aggression, long expireTick) {
            return new MoodState(aggression, this.moodCaution, expireTick);
        }

        private MoodState clear() {
            return inactive();
        }

        /**
         * Unchanged when both moods are zero or the expiry has not been reached. For example, with
         * expiry 1160, time 1159 keeps the mood and 1160 clears it.
         */
        private MoodState decayIfExpired(long worldTime) {
            if (this.moodAggression == 0.0F && this.moodCaution == 0.0F) {
                return this;
            }
            if (worldTime < this.moodExpireTick) {
                return this;
            }
            return clear();
        }

        /**
         * Maps the net mood to an integer. For example, aggression 0 and caution 0.12 give -6, and
         * the result is clamped to plus or minus 20.
         */
        private int toLegacyMoodShift() {
            float net = (this.moodAggression - this.moodCaution) * 50.0F;
            return clampInt(Math.round(net), -20, 20);
        }

        private static float clamp(float value, float min, float max) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }

        private static int clampInt(int value, int min, int max) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }
    }


    /**
     * Five base traits in [0, 1] plus five learned deltas in [-0.25, 0.25], clamped on every
     * construction. Each effective value is the base plus its delta, clamped back to [0, 1].
     */
    public record PersonalityState(
            float baseBoldness,
            float basePatience,
            float baseDiscipline,
            float basePlayfulness,
            float baseTemper,
            float deltaBoldness,
            float deltaPatience,
            float deltaDiscipline,
            float deltaPlayfulness,
            float deltaTemper,
            long seed
    ) {
        private static final float BASE_MIN = 0.0F;
        private static final float BASE_MAX = 1.0F;
        private static final float DELTA_MIN = -0.25F;
        private static final float DELTA_MAX = 0.25F;
        private static final int TRAIT_MIN = 0;
        private static final int TRAIT_MAX = 100;

        public PersonalityState {
            baseBoldness = clamp(baseBoldness, BASE_MIN, BASE_MAX);
            basePatience = clamp(basePatience, BASE_MIN, BASE_MAX);
            baseDiscipline = clamp(baseDiscipline, BASE_MIN, BASE_MAX);
            basePlayfulness = clamp(basePlayfulness, BASE_MIN, BASE_MAX);
            baseTemper = clamp(baseTemper, BASE_MIN, BASE_MAX);
            deltaBoldness = clamp(deltaBoldness, DELTA_MIN, DELTA_MAX);
            deltaPatience = clamp(deltaPatience, DELTA_MIN, DELTA_MAX);
            deltaDiscipline = clamp(deltaDiscipline, DELTA_MIN, DELTA_MAX);
            deltaPlayfulness = clamp(deltaPlayfulness, DELTA_MIN, DELTA_MAX);
            deltaTemper = clamp(deltaTemper, DELTA_MIN, DELTA_MAX);
        }

        /**
         * Builds from three 0 to 100 percentiles: aggression sets boldness and temper, caution
         * sets patience and discipline. moodShift is not used, and all deltas are 0; for example,
         * 70 becomes 0.7.
         */
        public PersonalityState(int traitAggression, int traitCaution, int traitPlayfulness, int moodShift, long seed) {
            this(
                    percentileToUnit(traitAggression),
                    percentileToUnit(traitCaution),
                    percentileToUnit(traitCaution),
                    percentileToUnit(traitPlayfulness),
                    percentileToUnit(traitAggression),
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    seed
            );
        }

        /**
         * Three salted mixes of the seed each pick a percentile from 0 to 100. Discipline copies
         * patience and temper copies boldness, and a zero seed is replaced by 1 before anything
         * else.
         */
        public static PersonalityState fromSeed(long seed) {
            long safeSeed = seed == 0L ? 1L : seed;
            float seededBoldness = percentileToUnit(percentile(mix(safeSeed, 0x243F6A8885A308D3L)));
            float seededPatience = percentileToUnit(percentile(mix(safeSeed, 0x13198A2E03707344L)));
            float seededPlayfulness = percentileToUnit(percentile(mix(safeSeed, 0xA4093822299F31D0L)));
            return new PersonalityState(
                    seededBoldness,
                    seededPatience,
                    seededPatience,
                    seededPlayfulness,
                    seededBoldness,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    safeSeed
            );
        }

        /**
         * Adding the delta can leave [0, 1]; for example, base 0.9 and delta 0.2 give 1.1, clamped
         * to 1.0.
         */
        public float effectiveBoldness() {
            return clamp(this.baseBoldness + this.deltaBoldness, BASE_MIN, BASE_MAX);
        }

        public float effectivePatience() {
            return clamp(this.basePatience + this.deltaPatience, BASE_MIN, BASE_MAX);
        }

        public float effectiveDiscipline() {
            return clamp(this.baseDiscipline + this.deltaDiscipline, BASE_MIN, BASE_MAX);
        }

        public float effectivePlayfulness() {
            return clamp(this.basePlayfulness + this.deltaPlayfulness, BASE_MIN, BASE_MAX);
        }

        public float effectiveTemper() {
            return clamp(this.baseTemper + this.deltaTemper, BASE_MIN, BASE_MAX);
        }

        /**
         * The delta is clamped here and again by the compact constructor; the other nine fields
         * and the seed carry over unchanged.
         */
        public PersonalityState adjustDeltaBoldness(float delta) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    clamp(this.deltaBoldness + delta, DELTA_MIN, DELTA_MAX),
                    this.deltaPatience,
                    this.deltaDiscipline,
                    this.deltaPlayfulness,
                    this.deltaTemper,
                    this.seed
            );
        }

        public PersonalityState adjustDeltaPatience(float delta) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    this.deltaBoldness,
                    clamp(this.deltaPatience + delta, DELTA_MIN, DELTA_MAX),
                    this.deltaDiscipline,
                    this.deltaPlayfulness,
                    this.deltaTemper,
                    this.seed
            );
        }

        public PersonalityState adjustDeltaDiscipline(float delta) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    this.deltaBoldness,
                    this.deltaPatience,
                    clamp(this.deltaDiscipline + delta, DELTA_MIN, DELTA_MAX),
                    this.deltaPlayfulness,
                    this.deltaTemper,
                    this.seed
            );
        }

        public PersonalityState adjustDeltaPlayfulness(float delta) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    this.deltaBoldness,
                    this.deltaPatience,
                    this.deltaDiscipline,
                    clamp(this.deltaPlayfulness + delta, DELTA_MIN, DELTA_MAX),
                    this.deltaTemper,
                    this.seed
            );
        }

        public PersonalityState adjustDeltaTemper(float delta) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    this.deltaBoldness,
                    this.deltaPatience,
                    this.deltaDiscipline,
                    this.deltaPlayfulness,
                    clamp(this.deltaTemper + delta, DELTA_MIN, DELTA_MAX),
                    this.seed
            );
        }

        /**
         * Only the seed changes, so replacing it does not reroll any trait.
         */
        public PersonalityState withSeed(long nextSeed) {
            return new PersonalityState(
                    this.baseBoldness,
                    this.basePatience,
                    this.baseDiscipline,
                    this.basePlayfulness,
                    this.baseTemper,
                    this.deltaBoldness,
                    this.deltaPatience,
                    this.deltaDiscipline,
                    this.deltaPlayfulness,
                    this.deltaTemper,
                    nextSeed
            );
        }

        /**
         * Averages effective boldness and temper, then scales to a percentile. For example, 0.6
         * and 0.5 give 0.55, about 55.
         */
        public int traitAggression() {
            float legacy = (effectiveBoldness() + effectiveTemper()) * 0.5F;
            return unitToPercentile(legacy);
        }

        /**
         * Averages effective patience and discipline in the same way traitAggression averages
         * boldness and temper.
         */
        public int traitCaution() {
            float legacy = (effectivePatience() + effectiveDiscipline()) * 0.5F;
            return unitToPercentile(legacy);
        }

        public int traitPlayfulness() {
            return unitToPercentile(effectivePlayfulness());
        }

        public int moodShift() {
            return 0;
        }

        public PersonalityState withMoodShift(int nextMoodShift) {
            return this;
        }

        public PersonalityState decayMoodTowardZero() {
            return this;
        }

        /**
         * Applies the same shift-multiply sequence as derivePersonalitySeed, but to the value
         * XOR-ed with a salt, so each salt gives an independent-looking result from one seed.
         */
        private static long mix(long value, long salt) {
            long x = value ^ salt;
            x ^= x >>> 33;
            x *= 0xFF51AFD7ED558CCDL;
            x ^= x >>> 33;
            x *= 0xC4CEB9FE1A85EC53L;
            x ^= x >>> 33;
            return x;
        }

        /**
         * Clearing the sign bit keeps the remainder non-negative, so the result is always 0 to
         * 100; for example, 205 gives 3.
         */
        private static int percentile(long value) {
            long positive = value & Long.MAX_VALUE;
            return (int) (positive % 101L);
        }

        /**
         * Clamps to [0, 1], scales by 100, rounds, and clamps again, so 0.555 becomes 56 and 1.4
         * becomes 100.
         */
        private static int unitToPercentile(float value) {
            return clamp(Math.round(clamp(value, BASE_MIN, BASE_MAX) * 100.0F), TRAIT_MIN, TRAIT_MAX);
        }

        /**
         * Clamps to 0 to 100 before dividing, so -5 becomes 0.0 and 250 becomes 1.0.
         */
        private static float percentileToUnit(int value) {
            int clamped = clamp(value, TRAIT_MIN, TRAIT_MAX);
            return clamped / 100.0F;
        }

        private static int clamp(int value, int min, int max) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }

        private static float clamp(float value, float min, float max) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
            return value;
        }
    }
}
