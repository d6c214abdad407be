/*
 * Makes an untamed entity approach the nearest player within 12 blocks, pause to look, then back
 * off, as a state machine advanced by tick. The states are 0 wait, 1 approach, 2 inspect, 3
 * retreat and 4 done, and state 4 ends the goal. The entity faces the player on every tick. After
 * a run ends, cooldownTicks blocks restarts for 2000 start checks, or for 100 when the player
 * strays beyond 16 blocks. The goal also ends if the entity becomes tamed or the player dies.
 */
package talnetor.tinyme.entity.ai;

import talnetor.tinyme.core.entity.TinyMeEntity;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_243;

public class TinyMeHesitateGoal extends class_1352 {
    private final TinyMeEntity entity;
    private class_1309 targetPlayer;
    /**
     * 0 wait, 1 approach, 2 inspect, 3 retreat, 4 finished.
     */
    private int state;
    private int timer;
    /**
     * Decremented only in method_6264, so it runs down only while the goal is not running.
     */
    private int cooldownTicks;

    private static final double NOTICE_DIST_SQ = 144.0;
    private static final double STOP_DIST_SQ = 9.0;
    /**
     * 6 blocks squared.
     */
    private static final double RETREAT_DIST_SQ = 36.0;

    private static final int INSPECT_TIME = 80; // 4 seconds
    private static final int COOLDOWN_TIME = 2000; // 100 seconds

    public TinyMeHesitateGoal(TinyMeEntity entity) {
        this.entity = entity;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (this.entity.method_6181()) {
            return false;
        }
        if (this.cooldownTicks > 0) {
            this.cooldownTicks--;
            return false;
        }

        // Nearest player within 12 blocks.
        class_1657 player = this.entity.method_73183().method_18460(this.entity, 12.0);
        if (player == null)
            return false;

        // A player already within 2 blocks does not trigger the routine.
        if (this.entity.method_5858(player) < 4.0)
            return false;

        this.targetPlayer = player;
        return true;
    }

    @Override
    public void method_6269() {
        this.state = 0;
        this.timer = 0;
        this.entity.method_5942().method_6340();
    }

    @Override
    public void method_6270() {
        this.targetPlayer = null;
        this.entity.method_5942().method_6340();
    }

    @Override
    public boolean method_6266() {
        if (this.targetPlayer == null || !this.targetPlayer.method_5805())
            return false;
        if (this.entity.method_6181()) {
            return false;
        }
        // 256 is 16 blocks squared; losing the player this way gives only a short cooldown.
        if (this.entity.method_5858(this.targetPlayer) > 256.0) {
            this.cooldownTicks = 100;
            return false;
        }

        return this.state != 4;
    }

    @Override
    public void method_6268() {
        if (this.targetPlayer == null)
            return;

        this.entity.method_5988().method_6226(this.targetPlayer, 10.0f, this.entity.method_5978());

        switch (this.state) {
            case 0:
                // The post-increment means the timer reaches 22 before state 1 begins. It is not
                // reset, so state 1's limit of 100 allows roughly 80 ticks of walking.
                if (this.timer++ > 20)
                    this.state = 1;
                break;

            case 1:
                // Within 3 blocks it stops and starts a fresh inspect timer.
                if (this.entity.method_5858(this.targetPlayer) <= STOP_DIST_SQ) {
                    this.entity.method_5942().method_6340();
                    this.state = 2;
                    this.timer = 0;
                } else {
                    this.entity.method_5942().method_6335(this.targetPlayer, 0.6);
                    if (this.timer++ > 100) {
                        this.state = 4;
                        this.cooldownTicks = COOLDOWN_TIME;
                    }
                }
                break;

            case 2:
                this.entity.method_5942().method_6340();
                // Inspection lasts up to 82 ticks. A player closer than 2 blocks cuts it short,
                // and both exits reset the timer for the retreat.
                if (this.timer++ > INSPECT_TIME) {
                    this.state = 3;
                    this.timer = 0;
                }
                if (this.entity.method_5858(this.targetPlayer) < 4.0) {
                    this.state = 3;
                    this.timer = 0;
                }
                break;

            case 3:
                class_243 myPos = new class_243(this.entity.method_23317(), this.entity.method_23318(), this.entity.method_23321());
                class_243 targetPos = new class_243(this.targetPlayer.method_23317(), this.targetPlayer.method_23318(), this.targetPlayer.method_23321());

                // Points 5 blocks along the direction from player to entity. It is recomputed
                // every tick, so the destination keeps moving away.
                class_243 away = myPos.method_1020(targetPos).method_1029().method_1021(5.0);
                class_243 target = myPos.method_1019(away);

                this.entity.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350, 0.8);

                // The retreat ends once the player is beyond 6 blocks or after 62 ticks, whichever
                // comes first.
                if (this.entity.method_5858(this.targetPlayer) > RETREAT_DIST_SQ || this.timer++ > 60) {
                    this.state = 4;
                    this.cooldownTicks = COOLDOWN_TIME;
                }
                break;
        }
    }
}
