package talnetor.tinyme.gametest;

import talnetor.tinyme.core.EntityShell;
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
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {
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

    @GameTest(maxTicks = 220)
    public void GT_TP1_teleport_preempts_backoff(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_TP1: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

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
        TinyMeBrain.CommandType[] preCmd = {null};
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
            preCmd[0] = tinyme.tmBrainLastCommand().commandType();
            helper.method_46226(preCmd[0] != TinyMeBrain.CommandType.TELEPORT,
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

    @GameTest(maxTicks = 120)
    public void GT_STORE1_storage_food_reflected_in_snapshot(class_4516 helper) {
        class_3222 owner = helper.method_51891();

        TinyMeEntity tinyme = helper.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
        class_1269 result = tameWithIronSword(owner, tinyme);
        helper.method_46226(result.method_23665(), class_2561.method_43470("GT_STORE1: setup tame failed"));

        owner.method_5808(tinyme.method_23317() + 2.5D, tinyme.method_23318(), tinyme.method_23321(), owner.method_36454(), owner.method_36455());

        tinyme.inventory().setFoodStack(class_1799.field_8037);
        tinyme.inventory().setStorageStack(0, new class_1799(class_1802.field_8176));
        tinyme.method_6033(Math.min(tinyme.method_6063(), 4.0F));

        helper.method_35951(20L, () -> {
            TinyMeBrain.Snapshot snapshot = reflectBuildSnapshot(tinyme, owner);
            helper.method_46226(snapshot.storageHasFood(),
                    class_2561.method_43470("GT_STORE1: storageHasFood must be true when food exists in storage"));
            helper.method_46226(snapshot.anyStorageUsable(),
                    class_2561.method_43470("GT_STORE1: anyStorageUsable must be true when storage has food"));
            helper.method_49994(snapshot.foodAvailable(),
                    class_2561.method_43470("GT_STORE1: dedicated food slot should remain empty in this setup"));

            helper.method_64542(owner);
            helper.method_64542(tinyme);
            helper.method_36036();
        });
    }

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

    private static class_1269 tameWithIronSword(class_3222 owner, TinyMeEntity tinyme) {
        owner.method_5808(tinyme.method_23317() + 0.5D, tinyme.method_23318(), tinyme.method_23321() + 0.5D, owner.method_36454(), owner.method_36455());
        owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        return tinyme.method_5992(owner, class_1268.field_5808);
    }

    private static void assertSlotInsertResult(
            class_4516 helper,
            CompanionMenuHandler menu,
            class_3222 owner,
            int hotbarSlot,
            class_1799 candidate,
            int targetMenuSlot,
            boolean expectInserted,
            String context
    ) {
        // Menu slot index of the given hotbar slot.
        int hotbarMenuSlot = 43 + hotbarSlot;
        owner.method_31548().method_5447(hotbarSlot, candidate.method_46651(1));

        menu.method_7593(hotbarMenuSlot, 0, class_1713.field_7790, owner);
        helper.method_46226(menu.method_34255().method_31574(candidate.method_7909()),
                class_2561.method_43470(context + " (cursor pickup mismatch)"));

        menu.method_7593(targetMenuSlot, 0, class_1713.field_7790, owner);
        if (expectInserted) {
            helper.method_46226(menu.method_34255().method_7960(),
                    class_2561.method_43470(context + " (cursor should be empty after accepted insert)"));
            helper.method_46226(menu.method_7611(targetMenuSlot).method_7677().method_31574(candidate.method_7909()),
                    class_2561.method_43470(context + " (target slot should contain inserted item)"));
            return;
        }

        helper.method_46226(menu.method_34255().method_31574(candidate.method_7909()),
                class_2561.method_43470(context + " (cursor should retain rejected item)"));
        helper.method_46226(menu.method_7611(targetMenuSlot).method_7677().method_7960(),
                class_2561.method_43470(context + " (target slot should remain empty after reject)"));

        menu.method_7593(hotbarMenuSlot, 0, class_1713.field_7790, owner);
        helper.method_46226(menu.method_34255().method_7960(),
                class_2561.method_43470(context + " (cursor should be cleared after restore to hotbar)"));
    }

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
            Class<?> scanSummaryClass = Class.forName("talnetor.tinyme.core.EntityShell$ScanSummary");
            Constructor<?> scanCtor = scanSummaryClass.getDeclaredConstructor(
                    int.class,
                    double.class,
                    double.class,
                    boolean.class,
                    UUID.class,
                    UUID.class
            );
            scanCtor.setAccessible(true);
            Object scanSummary = scanCtor.newInstance(0, 99.0D, 99.0D, true, null, null);

            Method buildSnapshot = EntityShell.class.getDeclaredMethod(
                    "buildSnapshot",
                    TinyMeEntity.class,
                    class_1657.class,
                    scanSummaryClass
            );
            buildSnapshot.setAccessible(true);
            return (TinyMeBrain.Snapshot) buildSnapshot.invoke(null, tinyme, owner, scanSummary);
        } catch (ReflectiveOperationException error) {
            throw new RuntimeException("Failed to reflect EntityShell.buildSnapshot", error);
        }
    }
}
