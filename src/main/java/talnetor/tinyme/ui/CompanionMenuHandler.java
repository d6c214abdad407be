/*
 * Builds an owner-only menu for a TinyMeEntity: 16 companion slots, made of 7 filtered equipment
 * slots and 9 storage slots, followed by 36 player inventory slots. On the server, openOwnerMenu
 * checks ownership and then opens a factory that sends the entity id and builds the handler over
 * the entity's own inventories and property delegate. The client handler is built through the
 * registered type with fresh local inventories instead. Button 0 flips sit/follow and writes the
 * result into delegate index 0, which isSitting reads. register must run before either
 * constructor, since both pass COMPANION_MENU to super.
 */
package talnetor.tinyme.ui;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3913;
import net.minecraft.class_3917;
import net.minecraft.class_3919;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

public class CompanionMenuHandler extends class_1703 {
    /**
     * Stays null until register runs; both constructors hand it to super.
     */
    public static class_3917<CompanionMenuHandler> COMPANION_MENU;

    private static final int EQUIPMENT_SLOT_COUNT = 7;
    private static final int STORAGE_SLOT_COUNT = 9;
    private static final int COMPANION_SLOT_COUNT = EQUIPMENT_SLOT_COUNT + STORAGE_SLOT_COUNT;
    private static final int PLAYER_MAIN_COUNT = 27;
    private static final int PLAYER_HOTBAR_COUNT = 9;

    /**
     * Menu slot layout derived from these constants: equipment 0..6, storage 7..15, player main
     * 16..42, hotbar 43..51; every END value is one past the last index.
     */
    private static final int STORAGE_START = EQUIPMENT_SLOT_COUNT;
    private static final int STORAGE_END = STORAGE_START + STORAGE_SLOT_COUNT;
    private static final int PLAYER_MAIN_START = COMPANION_SLOT_COUNT;
    private static final int PLAYER_MAIN_END = PLAYER_MAIN_START + PLAYER_MAIN_COUNT;
    private static final int PLAYER_HOTBAR_START = PLAYER_MAIN_END;
    private static final int PLAYER_HOTBAR_END = PLAYER_HOTBAR_START + PLAYER_HOTBAR_COUNT;
    /**
     * Only the food slot gets this limit; every other functional slot is capped at 1.
     */
    private static final int FOOD_MAX_STACK = 16;
    private static final class_2960 HELMET_BG = class_2960.method_60656("container/slot/helmet");
    private static final class_2960 CHEST_BG = class_2960.method_60656("container/slot/chestplate");
    private static final class_2960 LEGS_BG = class_2960.method_60656("container/slot/leggings");
    private static final class_2960 BOOTS_BG = class_2960.method_60656("container/slot/boots");
    private static final class_2960 SWORD_BG = class_2960.method_60656("container/slot/sword");
    private static final class_2960 SHIELD_BG = class_2960.method_60656("container/slot/shield");

    @Nullable
    private final TinyMeEntity entity;
    @Nullable
    private final UUID ownerUuid;
    private final class_1263 equipmentInventory;
    private final class_1263 storageInventory;
    private final class_3913 propertyDelegate;

    /**
     * Guarded so that repeated calls keep the first registered type instead of registering the id
     * a second time.
     */
    public static void register() {
        if (COMPANION_MENU != null) {
            return;
        }
        COMPANION_MENU = class_2378.method_10230(
                class_7923.field_41187,
                class_2960.method_60655("tinyme", "companion_menu"),
                new ExtendedScreenHandlerType<>((syncId, inventory, entityId) -> new CompanionMenuHandler(syncId, inventory, entityId), class_9135.field_49675)
        );
    }

    /**
     * A null entity or player counts as unauthorized, so callers need no null checks of their own.
     */
    public static boolean isOwnerAuthorized(TinyMeEntity entity, class_1657 player) {
        return entity != null && player != null && entity.isOwner(player);
    }

    public static class_1269 openOwnerMenu(TinyMeEntity entity, class_1657 player) {
        if (!isOwnerAuthorized(entity, player)) {
            return class_1269.field_5814;
        }

        // The factory captures entity, so both the opening data and the server-side handler come
        // from the same instance.
        player.method_17355(new ExtendedScreenHandlerFactory<Integer>() {
            @Override
            public Integer getScreenOpeningData(class_3222 serverPlayerEntity) {
                return entity.method_5628();
            }

            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("Companion");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 playerEntity) {
                return new CompanionMenuHandler(syncId, playerInventory, entity);
            }
        });
        return class_1269.field_5812;
    }

    public static class_1269 setSitFollow(TinyMeEntity entity, class_1657 player, boolean sitting) {
        if (!isOwnerAuthorized(entity, player)) {
            return class_1269.field_5814;
        }
        entity.tmSetSitCommanded(sitting);
        return class_1269.field_5812;
    }

    /**
     * Client-side path: no entity exists here, so the slots use blank inventories sized 7 and 9
     * and a one-value delegate, and entity and ownerUuid stay null.
     */
    public CompanionMenuHandler(int syncId, class_1661 playerInventory, int entityId) {
        super(COMPANION_MENU, syncId);
        this.entity = null;
        this.ownerUuid = null;
        this.equipmentInventory = new class_1277(EQUIPMENT_SLOT_COUNT);
        this.storageInventory = new class_1277(STORAGE_SLOT_COUNT);
        this.propertyDelegate = new class_3919(1);
        // Registered in both constructors so the delegate's index 0 is the shared sit flag that
        // isSitting reads.
        this.method_17360(this.propertyDelegate);
        addCompanionSlots();
        addPlayerSlots(playerInventory);
    }

    public CompanionMenuHandler(int syncId, class_1661 playerInventory, TinyMeEntity entity) {
        super(COMPANION_MENU, syncId);
        this.entity = entity;
        // The owner is captured once at construction, so later ownership changes do not reach an
        // already open menu.
        this.ownerUuid = entity.ownerLink().ownerUuid();
        this.equipmentInventory = entity.getTinyMeInventory();
        this.storageInventory = entity.getStorageInventory();
        this.propertyDelegate = entity.getPropertyDelegate();
        this.method_17360(this.propertyDelegate);
        addCompanionSlots();
        addPlayerSlots(playerInventory);
    }

    public boolean isSitting() {
        return this.propertyDelegate.method_17390(0) != 0;
    }

    public int companionSlotCount() {
        return COMPANION_SLOT_COUNT;
    }

    /**
     * A null entity marks the client copy, which always passes. On the server, the check fails
     * when the player or captured owner is null, when either entity check is false, when the UUIDs
     * differ, or when method_5858 exceeds 64.0.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        if (this.entity == null) {
            return true;
        }
        if (player == null || this.ownerUuid == null) {
            return false;
        }
        if (!this.entity.method_5805() || !this.entity.method_6181()) {
            return false;
        }
        if (!this.ownerUuid.equals(player.method_5667())) {
            return false;
        }
        return player.method_5858(this.entity) <= 64.0D;
    }

    // Button 0 toggles between sitting and following.
    @Override
    public boolean method_7604(class_1657 player, int id) {
        if (id != 0) {
            return super.method_7604(player, id);
        }
        // Rejects the client copy and any player who would fail the validity check, so only a
        // valid server-side owner can toggle.
        if (this.entity == null || !this.method_7597(player)) {
            return false;
        }
        // The next state is the negation of the entity's current state, not of the delegate value,
        // so a stale delegate cannot make the toggle repeat.
        boolean nextSitting = !this.entity.method_24345();
        this.entity.tmSetSitCommanded(nextSitting);
        // Writing 1 or 0 here keeps isSitting on both sides in step with the command just given.
        this.propertyDelegate.method_17391(0, nextSitting ? 1 : 0);
        // The extra entity calls run only when switching to sitting; following needs nothing more.
        if (nextSitting) {
            this.entity.method_5980(null);
            this.entity.method_5942().method_6340();
        }
        return true;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Out-of-range indices and empty or unusable slots yield the empty stack, which signals
        // that nothing moved.
        if (index < 0 || index >= this.field_7761.size()) {
            return class_1799.field_8037;
        }

        class_1735 source = this.field_7761.get(index);
        if (!source.method_7681()) {
            return class_1799.field_8037;
        }

        class_1799 stack = source.method_7677();
        // The copy keeps the count from before the move, for the change test and for the return
        // value.
        class_1799 original = stack.method_7972();

        // For example, index 3 (equipment) goes into 16..51 with the flag true. Index 20 (player
        // main) first tries the companion slots and then the hotbar 43..51. Index 45 (hotbar)
        // first tries the companion slots and then player main 16..42.
        if (index < PLAYER_MAIN_START) {
            if (!this.method_7616(stack, PLAYER_MAIN_START, PLAYER_HOTBAR_END, true)) {
                return class_1799.field_8037;
            }
        } else {
            if (!movePlayerStackToCompanion(stack)) {
                if (index < PLAYER_HOTBAR_START) {
                    if (!this.method_7616(stack, PLAYER_HOTBAR_START, PLAYER_HOTBAR_END, false)) {
                        return class_1799.field_8037;
                    }
                } else if (!this.method_7616(stack, PLAYER_MAIN_START, PLAYER_HOTBAR_START, false)) {
                    return class_1799.field_8037;
                }
            }
        }

        // The stack was changed in place by the merge attempts, so an emptied stack clears the
        // source slot, and a partial move only marks it changed.
        if (stack.method_7960()) {
            source.method_53512(class_1799.field_8037);
        } else {
            source.method_7668();
        }

        // An unchanged count means no slot accepted anything, so the empty stack is returned as a
        // failed move.
        if (stack.method_7947() == original.method_7947()) {
            return class_1799.field_8037;
        }

        source.method_7667(player, stack);
        return original;
    }

    // Prefers the matching equipment slot, then falls back to the storage slots.
    private boolean movePlayerStackToCompanion(class_1799 stack) {
        if (isArmorForSlot(stack, TinyMeEntity.ARMOR_HEAD_SLOT) && this.method_7616(stack, TinyMeEntity.ARMOR_HEAD_SLOT, TinyMeEntity.ARMOR_HEAD_SLOT + 1, false)) {
            return true;
        }
        if (isArmorForSlot(stack, TinyMeEntity.ARMOR_CHEST_SLOT) && this.method_7616(stack, TinyMeEntity.ARMOR_CHEST_SLOT, TinyMeEntity.ARMOR_CHEST_SLOT + 1, false)) {
            return true;
        }
        if (isArmorForSlot(stack, TinyMeEntity.ARMOR_LEGS_SLOT) && this.method_7616(stack, TinyMeEntity.ARMOR_LEGS_SLOT, TinyMeEntity.ARMOR_LEGS_SLOT + 1, false)) {
            return true;
        }
        if (isArmorForSlot(stack, TinyMeEntity.ARMOR_FEET_SLOT) && this.method_7616(stack, TinyMeEntity.ARMOR_FEET_SLOT, TinyMeEntity.ARMOR_FEET_SLOT + 1, false)) {
            return true;
        }
        if (isAllowedSword(stack) && this.method_7616(stack, TinyMeEntity.SWORD_SLOT, TinyMeEntity.SWORD_SLOT + 1, false)) {
            return true;
        }
        if (isOffhandItem(stack) && this.method_7616(stack, TinyMeEntity.SHIELD_SLOT, TinyMeEntity.SHIELD_SLOT + 1, false)) {
            return true;
        }
        if (isFood(stack) && this.method_7616(stack, TinyMeEntity.FOOD_SLOT, TinyMeEntity.FOOD_SLOT + 1, false)) {
            return true;
        }
        return this.method_7616(stack, STORAGE_START, COMPANION_SLOT_COUNT, false);
    }

    private void addCompanionSlots() {
        // Each equipment slot is a one-slot range with its own insert test, its stack limit and
        // its background id; food is the only one without a background.
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.SWORD_SLOT, 134, 8,
                CompanionMenuHandler::isAllowedSword, 1, SWORD_BG));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.ARMOR_HEAD_SLOT, 152, 8,
                stack -> isArmorForSlot(stack, TinyMeEntity.ARMOR_HEAD_SLOT), 1, HELMET_BG));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.ARMOR_CHEST_SLOT, 152, 26,
                stack -> isArmorForSlot(stack, TinyMeEntity.ARMOR_CHEST_SLOT), 1, CHEST_BG));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.ARMOR_LEGS_SLOT, 152, 44,
                stack -> isArmorForSlot(stack, TinyMeEntity.ARMOR_LEGS_SLOT), 1, LEGS_BG));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.ARMOR_FEET_SLOT, 152, 62,
                stack -> isArmorForSlot(stack, TinyMeEntity.ARMOR_FEET_SLOT), 1, BOOTS_BG));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.FOOD_SLOT, 134, 44,
                CompanionMenuHandler::isFood, FOOD_MAX_STACK, null));
        this.method_7621(functionalSlot(this.equipmentInventory, TinyMeEntity.SHIELD_SLOT, 134, 26,
                CompanionMenuHandler::isOffhandItem, 1, SHIELD_BG));

        // Lays storage out as a 3x3 grid; for example, i = 4 gives col 1 and row 1, so x = 26 and
        // y = 100.
        for (int i = 0; i < STORAGE_SLOT_COUNT; i++) {
            int col = i % 3;
            int row = i / 3;
            this.method_7621(new class_1735(this.storageInventory, i, 8 + col * 18, 82 + row * 18));
        }
    }

    private void addPlayerSlots(class_1661 playerInventory) {
        // Main inventory indices run from 9 to 35; for example, row 2 and col 8 give index 35 at x
        // = 152, y = 174. Hotbar indices 0..8 sit in one row at y = 196, so the hotbar ends up
        // last in the menu.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 138 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 196));
        }
    }

    /**
     * Returns an anonymous slot whose insert test, maximum count and background come from the
     * arguments, so one helper serves every equipment slot.
     */
    private static class_1735 functionalSlot(class_1263 inventory, int index, int x, int y,
            Predicate<class_1799> canInsert, int maxCount, @Nullable class_2960 background) {
        return new class_1735(inventory, index, x, y) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return canInsert.test(stack);
            }

            @Override
            public int method_7675() {
                return maxCount;
            }

            @Override
            public class_2960 method_7679() {
                return background;
            }
        };
    }

    /**
     * Accepts only these three exact items; empty or null stacks never qualify.
     */
    private static boolean isAllowedSword(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_31574(class_1802.field_8371)
                || stack.method_31574(class_1802.field_8802)
                || stack.method_31574(class_1802.field_22022);
    }

    private static boolean isOffhandItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        // Passes either an instance of class_1819 or this one specific item.
        return stack.method_7909() instanceof class_1819 || stack.method_31574(class_1802.field_8288);
    }

    private static boolean isArmorForSlot(class_1799 stack, int slot) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        // Each armor slot checks its own item tag; any other slot value returns false, so the
        // sword, shield and food slots never accept armor here.
        return switch (slot) {
            case TinyMeEntity.ARMOR_HEAD_SLOT -> stack.method_31573(class_3489.field_48297);
            case TinyMeEntity.ARMOR_CHEST_SLOT -> stack.method_31573(class_3489.field_48296);
            case TinyMeEntity.ARMOR_LEGS_SLOT -> stack.method_31573(class_3489.field_48295);
            case TinyMeEntity.ARMOR_FEET_SLOT -> stack.method_31573(class_3489.field_48294);
            default -> false;
        };
    }

    private static boolean isFood(class_1799 stack) {
        // Food means the stack carries the field_50075 component; a null or empty stack is never
        // food.
        return stack != null && !stack.method_7960() && stack.method_58694(class_9334.field_50075) != null;
    }
}
