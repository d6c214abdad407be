/*
 * Tests the TinyMe's server-side rules on its own world, which is new for each test, while the
 * server hook is started once for the whole class. The helpers place players at x 0.5 and TinyMes
 * at a given x, all at height 2 and z 0.5, and tamedBy tames one 2 blocks from its owner. The
 * tests cover natural spawn rules, feeding, taming, the hesitate goal, guarding, menu quick-move,
 * and saving and loading, including old trait keys.
 */
package talnetor.tinyme.core.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talnetor.tinyme.entity.ai.TinyMeHesitateGoal;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1317;
import net.minecraft.class_1560;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TinyMeEntityTest {
    private final class_3218 world = new class_3218();

    @BeforeAll
    static void startServer() {
        // Static and run once for all tests, since the registrations it triggers are global while
        // each test gets its own world.
        Hooks.startServer(null, null);
    }

    private TinyMeEntity spawnTinyMe(double x) {
        TinyMeEntity tinyMe = TinyMeEntity.TINYME.method_5883(this.world, class_3730.field_16462);
        tinyMe.method_5808(x, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(tinyMe);
        return tinyMe;
    }

    private class_3222 spawnPlayer(boolean creative) {
        class_3222 player = new class_3222(this.world, creative);
        player.method_5808(0.5, 2.0, 0.5, 0.0F, 0.0F);
        this.world.method_8649(player);
        return player;
    }

    /**
     * Asserts that the sword interaction succeeds, so any test that builds on a tamed TinyMe fails
     * here first if taming breaks.
     */
    private TinyMeEntity tamedBy(class_3222 owner) {
        TinyMeEntity tinyMe = spawnTinyMe(2.5);
        owner.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8371));
        assertTrue(owner.method_7287(tinyMe, class_1268.field_5808).method_23665());
        return tinyMe;
    }

    private boolean canSpawn(class_3730 reason, class_2338 pos) {
        // Passes the world's own random field_9229 to the spawn check.
        return class_1317.method_20638(TinyMeEntity.TINYME, this.world, reason, pos, this.world.field_9229);
    }

    @Test
    void naturalSpawnNeedsAnimalGroundAndNoTinyMeWithin64Blocks() {
        class_2338 inTheAir = new class_2338(0, 10, 0);
        // field_16462, the reason the helpers use to create TinyMes, passes even 10 blocks up,
        // while field_16459 needs the position at height 2.
        assertTrue(canSpawn(class_3730.field_16462, inTheAir));
        assertFalse(canSpawn(class_3730.field_16459, inTheAir));
        assertTrue(canSpawn(class_3730.field_16459, new class_2338(0, 2, 0)));

        // A TinyMe at x 40.5 is about 40.5 blocks from (0, 2, 0), which is inside 64, so that
        // spawn is refused; from (120, 2, 0) it is about 79.5, so that one is allowed.
        spawnTinyMe(40.5);
        assertFalse(canSpawn(class_3730.field_16459, new class_2338(0, 2, 0)));
        assertTrue(canSpawn(class_3730.field_16459, new class_2338(120, 2, 0)));
    }

    @Test
    void ownerFeedsAHurtTinyMeAndOpensTheMenuWhenItIsWhole() {
        class_3222 owner = spawnPlayer(false);
        TinyMeEntity tinyMe = tamedBy(owner);

        Object[][] heals = {{class_1802.field_8463, 8.0F}, {class_1802.field_8176, 6.0F}, {class_1802.field_8229, 2.0F}};
        for (Object[] heal : heals) {
            // Health is reset to 10 before each food, so no heal is cut off by the maximum. For
            // example, 10 plus 8 from the first food gives 18.
            tinyMe.method_6033(10.0F);
            class_1799 food = new class_1799((class_1792) heal[0], 3);
            owner.method_6122(class_1268.field_5808, food);
            assertSame(class_1269.field_5812, owner.method_7287(tinyMe, class_1268.field_5808));
            assertEquals(10.0F + (float) heal[1], tinyMe.method_6032(), "heal from " + food);
            // Each stack starts at 3, so one use leaves 2.
            assertEquals(2, food.method_7947(), "one " + food + " eaten");
        }

        class_3222 stranger = spawnPlayer(false);
        tinyMe.method_6033(10.0F);
        stranger.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8463));
        // A stranger gets field_5814 and the health stays at 10, so only the owner can feed.
        assertSame(class_1269.field_5814, stranger.method_7287(tinyMe, class_1268.field_5808));
        assertEquals(10.0F, tinyMe.method_6032());

        // At full health the same result field_5812 comes back, but the apple is not eaten and the
        // menu opens instead.
        tinyMe.method_6033(tinyMe.method_6063());
        class_1799 apple = new class_1799(class_1802.field_8463, 3);
        owner.method_6122(class_1268.field_5808, apple);
        assertSame(class_1269.field_5812, owner.method_7287(tinyMe, class_1268.field_5808));
        assertEquals(3, apple.method_7947());
        assertInstanceOf(CompanionMenuHandler.class, owner.field_7512);
    }

    @Test
    void creativeOwnerFeedsWithoutUsingTheFood() {
        class_3222 owner = spawnPlayer(true);
        TinyMeEntity tinyMe = tamedBy(owner);
        // 4 plus the 6 this food gave in the feeding test is 10, yet the stack stays at 3 for a
        // creative owner.
        tinyMe.method_6033(4.0F);
        class_1799 beef = new class_1799(class_1802.field_8176, 3);
        owner.method_6122(class_1268.field_5808, beef);

        owner.method_7287(tinyMe, class_1268.field_5808);

        assertEquals(10.0F, tinyMe.method_6032());
        assertEquals(3, beef.method_7947());
    }

    @Test
    void aHurtTinyMeNearItsOwnerEatsFromItsFoodSlotAndHeals() {
        class_3222 owner = spawnPlayer(false);
        TinyMeEntity tinyMe = tamedBy(owner);
        // Moves the owner to x -0.25, which is 2.75 blocks from the TinyMe, while the TinyMe stays
        // near enough to count as near its owner.
        owner.method_5808(-0.25, 2.0, 0.5, 0.0F, 0.0F);
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8176, 4));
        tinyMe.method_6033(3.0F);

        // Stops as soon as the food count leaves 4, or after 100 ticks. Health then goes from 3 to
        // 9, one 6-point item.
        for (int tick = 0; tick < 100 && tinyMe.inventory().getFoodStack().method_7947() == 4; tick++) {
            this.world.tick();
        }
        assertEquals(3, tinyMe.inventory().getFoodStack().method_7947());
        assertEquals(9.0F, tinyMe.method_6032());
        // Gives up to 5 more ticks for the sword to return to the main hand after eating.
        for (int tick = 0; tick < 5 && !tinyMe.method_6047().method_31574(class_1802.field_8371); tick++) {
            this.world.tick();
        }
        assertTrue(tinyMe.method_6047().method_31574(class_1802.field_8371), "the sword is back in its hand");
    }

    @Test
    void onlyAnIronDiamondOrNetheriteSwordTamesAnEmptyHandedTinyMe() {
        class_3222 player = spawnPlayer(false);
        TinyMeEntity tinyMe = spawnTinyMe(2.5);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8600));
        // A wrong item gives field_5811 and leaves the TinyMe untamed.
        assertSame(class_1269.field_5811, player.method_7287(tinyMe, class_1268.field_5808));
        assertFalse(tinyMe.method_6181());

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8802));
        assertSame(class_1269.field_5812, player.method_7287(tinyMe, class_1268.field_5808));
        assertTrue(tinyMe.method_6181());
        assertTrue(tinyMe.method_6047().method_31574(class_1802.field_8802));
        assertTrue(player.method_6047().method_7960(), "the sword goes to the TinyMe");

        TinyMeEntity holding = spawnTinyMe(4.5);
        holding.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8831));
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_22022));
        // A TinyMe that already holds something in its main hand refuses even a taming sword, with
        // field_5814.
        assertSame(class_1269.field_5814, player.method_7287(holding, class_1268.field_5808));
        assertFalse(holding.method_6181());
    }

    @Test
    void anUntamedTinyMeThatInspectedAPlayerRetreatsForItsWholeRetreatTime() {
        spawnPlayer(false);
        // The goal is built and ticked directly, without world ticks, so only this goal moves the
        // TinyMe; method_6264 must be true before method_6269 starts it.
        TinyMeHesitateGoal goal = new TinyMeHesitateGoal(spawnTinyMe(3.0));
        assertTrue(goal.method_6264());
        goal.method_6269();
        // 22 ticks noticing, 1 stopping 2.5 blocks away, 82 inspecting, then up to 60 retreating.
        for (int tick = 0; tick < 120; tick++) {
            goal.method_6268();
        }
        // 22 plus 1 plus 82 is 105 ticks, so after 120 ticks the TinyMe is 15 ticks into a retreat
        // of up to 60 and the goal still continues.
        assertTrue(goal.method_6266());
    }

    @Test
    void guardingHitsAnEndermanOnlyOnceItIsAfterTheOwner() {
        class_3222 owner = spawnPlayer(false);
        TinyMeEntity tinyMe = tamedBy(owner);
        // The owner at x 5.0 puts the enderman at 3.5 between the owner and the TinyMe at 2.5.
        owner.method_5808(5.0, 2.0, 0.5, 0.0F, 0.0F);
        class_1560 enderman = class_1299.field_6091.method_5883(this.world, class_3730.field_16462);
        enderman.method_5808(3.5, 2.0, 0.5, 0.0F, 0.0F);
        enderman.method_5977(true);
        this.world.method_8649(enderman);
        float health = enderman.method_6032();

        for (int tick = 0; tick < 100; tick++) {
            this.world.tick();
        }
        // 100 ticks with no damage, which shows an enderman that is not after the owner is
        // ignored.
        assertEquals(health, enderman.method_6032(), "an unprovoked enderman is left alone");

        enderman.method_5980(owner);
        for (int tick = 0; tick < 100 && enderman.method_6032() == health; tick++) {
            this.world.tick();
        }
        assertTrue(enderman.method_6032() < health, "an enderman after the owner is hit");
        // method_6065 must be this TinyMe, so damage from any other source would fail the test.
        assertSame(tinyMe, enderman.method_6065());
    }

    @Test
    void menuQuickMoveFillsTheFoodSlotToSixteenAndSendsCompanionItemsToThePlayer() {
        class_3222 owner = spawnPlayer(false);
        TinyMeEntity tinyMe = tamedBy(owner);
        owner.method_6122(class_1268.field_5808, class_1799.field_8037);
        owner.method_7287(tinyMe, class_1268.field_5808);
        CompanionMenuHandler menu = assertInstanceOf(CompanionMenuHandler.class, owner.field_7512);
        assertFalse(menu.method_7611(1).method_7680(new class_1799(class_1802.field_8523)), "the helmet slot takes no chestplate");

        owner.method_31548().method_5447(0, new class_1799(class_1802.field_8229, 64));
        // Menu slot 43 is the owner's inventory slot 0. Quick-moving it fills the food slot up to
        // 16 and leaves 64 minus 16, which is 48, behind.
        menu.method_7601(owner, 43);
        assertEquals(16, tinyMe.inventory().getFoodStack().method_7947());
        assertEquals(48, owner.method_31548().method_5438(0).method_7947());

        // Menu slot 0 is the TinyMe's main hand; quick-moving it sends the sword to the owner's
        // inventory, where it is expected at slot 8.
        menu.method_7601(owner, 0);
        assertTrue(tinyMe.method_6047().method_7960());
        assertTrue(owner.method_31548().method_5438(8).method_31574(class_1802.field_8371));
    }

    @Test
    void saveAndLoadBringBackOwnerSittingInventoryCountersAndPersonality() {
        class_3222 owner = spawnPlayer(false);
        TinyMeEntity tinyMe = tamedBy(owner);
        tinyMe.tmSetSitCommanded(true);
        tinyMe.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743));
        tinyMe.inventory().setFoodStack(new class_1799(class_1802.field_8229, 5));
        tinyMe.inventory().setStorageStack(2, new class_1799(class_1802.field_8831, 7));
        tinyMe.tmSetBrainStuckTicks(12);
        tinyMe.tmSetBrainUnreachableTicks(9);
        tinyMe.tmSetBrainIntentLatchTicks(4);
        tinyMe.tmSetBrainTeleportCooldownUntil(400L);
        TinyMeEntity.PersonalityState personality = new TinyMeEntity.PersonalityState(0.2F, 0.4F, 0.6F, 0.8F, 1.0F, 0.1F, -0.1F, 0.05F, -0.05F, 0.2F, 77L);
        tinyMe.tmSetPersonalityState(personality);
        class_11372 saved = new class_11372();
        tinyMe.method_5647(saved);

        TinyMeEntity loaded = spawnTinyMe(5.5);
        // A second TinyMe at another spot reads the same saved data, so every value checked below
        // must have come through the save.
        loaded.method_5651(new class_11368(saved));

        assertTrue(loaded.method_6181());
        assertEquals(owner.method_5667(), loaded.ownerLink().ownerUuid());
        // The owner is spawned into the same world, so the saved UUID resolves back to this very
        // player object.
        assertSame(owner, loaded.tmResolveOwnerPlayer());
        assertTrue(loaded.tmSitCommanded());
        assertTrue(loaded.method_6047().method_31574(class_1802.field_8371));
        assertTrue(loaded.method_6118(class_1304.field_6169).method_31574(class_1802.field_8743));
        assertEquals(5, loaded.inventory().getFoodStack().method_7947());
        assertEquals(7, loaded.inventory().getStorageStack(2).method_7947());
        assertEquals(12, loaded.tmBrainStuckTicks());
        assertEquals(9, loaded.tmBrainUnreachableTicks());
        assertEquals(4, loaded.tmBrainIntentLatchTicks());
        assertEquals(400L, loaded.tmBrainTeleportCooldownUntil());
        // Record equality compares all eleven fields, the floats exactly, so each one must survive
        // the save.
        assertEquals(personality, loaded.tmPersonalityState());
    }

    @Test
    void loadingOnlyLegacyTraitKeysSetsThoseTraits() {
        // Holds only the three old trait keys with whole numbers, and the traits come back as
        // those same numbers.
        class_11372 legacy = new class_11372();
        legacy.method_71465("tm_traitAgg", 80);
        legacy.method_71465("tm_traitCaution", 20);
        legacy.method_71465("tm_traitPlay", 60);

        TinyMeEntity loaded = spawnTinyMe(0.5);
        loaded.method_5651(new class_11368(legacy));

        assertEquals(80, loaded.tmPersonalityTraitAggression());
        assertEquals(20, loaded.tmPersonalityTraitCaution());
        assertEquals(60, loaded.tmPersonalityTraitPlayfulness());
    }
}
