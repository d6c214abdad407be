package talnetor.tinyme.gametest;
import talnetor.tinyme.core.MimicStates;
import talnetor.tinyme.core.entity.TinyMeEntity;
import talnetor.tinyme.ui.CompanionMenuHandler;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public final class TinyMeGameTests {

	@GameTest(maxTicks = 200)
	public void GT_W0_idle_bond_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_W0_IDLE: setup tame failed"));

		tinyMe.tmSetPersonalityState(new TinyMeEntity.PersonalityState(80, 10, 90, 0, 404L));
		owner.method_5808(tinyMe.method_23317() + 2.8, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
		boolean[] sawIdleBit = new boolean[]{false};
		context.method_36035(() -> {
			int flags = tinyMe.tmGetMimicFlags();
			// idle bond bit
			if ((flags & 4) != 0) {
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

	@GameTest(maxTicks = 180)
	public void GT_W0_teleport_blend_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_W0_TP: setup tame failed"));

		owner.method_5808(tinyMe.method_23317() + 30.0, tinyMe.method_23318(), tinyMe.method_23321(), owner.method_36454(), owner.method_36455());
		boolean[] sawTeleportBlendBit = new boolean[]{false};
		context.method_36035(() -> {
			int flags = tinyMe.tmGetMimicFlags();
			// teleport blend bit
			if ((flags & 0x20) != 0) {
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

	@GameTest(maxTicks = 260)
	public void GT_W0_victory_nod_bit_consumed(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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
			boolean active = (flags & 0x10) != 0;
			if (active) {
				sawSet[0] = true;
			} else if (sawSet[0]) {
				sawClearAfterSet[0] = true;
			}
		});

		context.method_35951(150L, () -> {
			context.method_46226(sawSet[0], class_2561.method_43470("GT_W0_NOD: expected BIT_VICTORY_NOD to be observed set"));
			MimicStates.setDebugVictoryNodBitEnabled(false);
		});

		context.method_35951(220L, () -> {
			MimicStates.setDebugVictoryNodBitEnabled(false);
			MimicStates.setDebugForcedMimicBits(0);
			context.method_46226(sawClearAfterSet[0], class_2561.method_43470("GT_W0_NOD: expected BIT_VICTORY_NOD to clear after debug gate disabled"));
			context.method_64542(owner);
			context.method_64542(tinyMe);
			context.method_36036();
		});
	}

	@GameTest(maxTicks = 100)
	public void GT_W0_ack_nod_timer_changes(class_4516 context) {
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		tinyMe.tmSetSitCommanded(true);
		tinyMe.method_36457(0.0f);

		float[] basePitch = new float[]{0.0f};
		float[] maxPitchDelta = new float[]{0.0f};
		context.method_35951(10L, () -> {
			basePitch[0] = tinyMe.method_36455();
			tinyMe.triggerAcknowledgement();
		});

		context.method_36035(() -> {
			float delta = Math.abs(tinyMe.method_36455() - basePitch[0]);
			if (delta > maxPitchDelta[0]) {
				maxPitchDelta[0] = delta;
			}
		});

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

	@GameTest(maxTicks = 280)
	public void GT_N1_ack_nod_rate_limited_under_panic(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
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
			if (nodActive && !nodPreviouslyActive[0]) {
				nodActivationsTotal[0]++;
				if (observedTicks[0] <= 120) {
					nodActivationsFirst120[0]++;
				}
			}
			nodPreviouslyActive[0] = nodActive;
		});

		context.method_35951(20L, () -> {
			panicHostileA[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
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
			panicHostileA[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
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
			panicHostileA[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(3, 2, 1));
			panicHostileB[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(4, 2, 1));
			panicHostileC[0] = (class_1642) context.method_35964(class_1299.field_6051, new class_2338(5, 2, 1));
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

	@GameTest(maxTicks = 160, setupTicks = 80)
	public void GT_GUI2_slot_type_restrictions(class_4516 context) {
		class_3222 owner = context.method_51891();
		TinyMeEntity tinyMe = (TinyMeEntity) context.method_35964(TinyMeEntity.TINYME, new class_2338(1, 2, 1));
		class_1269 tameResult = tameWithIronSword(owner, tinyMe);
		context.method_46226(tameResult.method_23665(), class_2561.method_43470("GT_GUI2: setup tame failed"));
		tinyMe.getTinyMeInventory().method_5447(0, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(1, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(6, class_1799.field_8037);
		tinyMe.getTinyMeInventory().method_5447(5, class_1799.field_8037);

		context.method_35951(10L, () -> {
			owner.method_6122(class_1268.field_5808, class_1799.field_8037);
			owner.method_5808(tinyMe.method_23317() + 0.5, tinyMe.method_23318(), tinyMe.method_23321() + 0.5, owner.method_36454(), owner.method_36455());
		});

		context.method_35951(20L, () -> {
			class_1269 openResult = tinyMe.method_5992(owner, class_1268.field_5808);
			context.method_46226(openResult.method_23665(), class_2561.method_43470("GT_GUI2: owner interact must succeed"));
			context.method_46226(owner.field_7512 instanceof CompanionMenuHandler, class_2561.method_43470("GT_GUI2: expected CompanionMenuHandler open"));
			CompanionMenuHandler menu = (CompanionMenuHandler) owner.field_7512;

			assertSlotInsertResult(context, menu, owner, 0, new class_1799(class_1802.field_8831), 0, false, "GT_GUI2: sword slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 1, new class_1799(class_1802.field_8831), 6, false, "GT_GUI2: shield slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 2, new class_1799(class_1802.field_8831), 1, false, "GT_GUI2: helmet slot must reject dirt");
			assertSlotInsertResult(context, menu, owner, 3, new class_1799(class_1802.field_8600), 5, false, "GT_GUI2: food slot must reject non-food");

			assertSlotInsertResult(context, menu, owner, 4, new class_1799(class_1802.field_8371), 0, true, "GT_GUI2: sword slot must accept iron sword");
			assertSlotInsertResult(context, menu, owner, 5, new class_1799(class_1802.field_8255), 6, true, "GT_GUI2: shield slot must accept shield");
			assertSlotInsertResult(context, menu, owner, 6, new class_1799(class_1802.field_8743), 1, true, "GT_GUI2: helmet slot must accept helmet");
			assertSlotInsertResult(context, menu, owner, 7, new class_1799(class_1802.field_8229), 5, true, "GT_GUI2: food slot must accept food");

			context.method_46226(menu.method_7611(0).method_7677().method_31574(class_1802.field_8371), class_2561.method_43470("GT_GUI2: sword slot should contain iron sword"));
			context.method_46226(menu.method_7611(6).method_7677().method_31574(class_1802.field_8255), class_2561.method_43470("GT_GUI2: shield slot should contain shield"));
			context.method_46226(menu.method_7611(1).method_7677().method_31574(class_1802.field_8743), class_2561.method_43470("GT_GUI2: helmet slot should contain iron helmet"));
			context.method_46226(menu.method_7611(5).method_7677().method_31574(class_1802.field_8229), class_2561.method_43470("GT_GUI2: food slot should contain bread"));

			cleanupGuiEntities(context, tinyMe, owner);
			context.method_36036();
		});
	}

}
