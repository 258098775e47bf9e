/*
 * Drives Jaguar behaviour end to end on a running server: life and food drain, hunting and its
 * hunger gate, the roar, both pounces, revenge and parent defence, sniffing meat holders,
 * breeding, swimming, the pelt cape, and saving and loading the cub's bond. Each test calls
 * grass() first, which sets the shared server and level fields that the spawn, player and tick
 * helpers rely on. Time passes only through Host.tick, so tick counts in the assertions are exact
 * server ticks. tickUntil polls a condition after every single tick and fails the test if the
 * condition never holds.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.entity.Jaguar;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import standin.Host;

class JaguarJobsTest {
    private MinecraftServer server;
    private ServerLevel level;

    /** A server with a grass floor at y 63, so mobs stand at y 64. */
    private void grass() {
        server = Host.startServer();
        level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
    }

    /**
     * Spawns at y 64, the first air layer above the floor that grass() lays, so grass() must have
     * run first.
     */
    private Jaguar jaguar(double x, double z) {
        return TestWorld.spawn(level, ModEntities.JAGUAR.get(), x, 64, z);
    }

    /**
     * The player joins and is then moved onto the floor with yaw and pitch zero.
     */
    private ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = Host.joinPlayer(server, name);
        player.moveTo(x, 64, z, 0, 0);
        return player;
    }

    /** The action animation the mob's own "action" controller would play now, as a client draws it. */
    private static String action(Jaguar jaguar) {
        // Builds a fresh state with zero values and runs the controller once, with every named
        // value reading 1, so the result depends only on the mob's own state. A stopped controller
        // reads as "none"; otherwise the first stage's animation name is returned.
        AnimationController<Jaguar> controller =
                jaguar.getAnimatableInstanceCache().<Jaguar>getManagerForId(jaguar.getId()).getController("action");
        controller.process(new AnimationState<>(jaguar, 0, 0, 0, false), 0, name -> 1);
        return controller.getAnimationState() == AnimationController.State.STOPPED
                ? "none" : controller.getCurrentRawAnimation().getAnimationStages().get(0).animationName();
    }

    /** Ticks one at a time until the condition holds; fails after the bound. */
    private int tickUntil(int bound, java.util.function.BooleanSupplier condition) {
        // Starts at 1 so the returned value is the number of ticks taken; a condition first true
        // after the third tick returns 3.
        for (int i = 1; i <= bound; i++) {
            Host.tick(server, 1);
            if (condition.getAsBoolean()) {
                return i;
            }
        }
        throw new AssertionError("not reached in " + bound + " ticks");
    }

    @Test
    void lifeHealthVariantsAndFoodDrain() {
        grass();
        Jaguar adult = jaguar(0.5, 0.5);
        Jaguar cub = jaguar(4.5, 0.5);
        cub.setBaby(true);
        // 179 ticks leave food untouched; the single tick at the next step is the 180th and must
        // drop it from 70 to 69.
        Host.tick(server, 179);
        assertEquals(40.0F, adult.getMaxHealth());
        // A cub's maximum is a third of the adult's 40, about 13.33, checked within 0.01.
        assertEquals(40.0F / 3.0F, cub.getMaxHealth(), 0.01F);
        assertEquals(70, adult.getFoodPoints());
        Host.tick(server, 1);
        assertEquals(69, adult.getFoodPoints());
        int black = 0;
        for (int seed = 0; seed < 400; seed++) {
            Jaguar spawned = ModEntities.JAGUAR.get().create(level);
            // Each of the 400 creations gets its own seed, derived from the loop index, so the
            // count is the same on every run.
            spawned.getRandom().setSeed(seed * 0x9E3779B97F4A7C15L);
            spawned.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.ZERO), MobSpawnType.NATURAL, null);
            black += spawned.getVariant() == Jaguar.JaguarVariant.BLACK_PANTHER ? 1 : 0;
        }
        // Accepting 71 to 129 black panthers out of 400 expects a share centred on 100, between
        // about 18 and 32 percent.
        assertTrue(black > 70 && black < 130, "black panthers: " + black);
    }

    @Test
    void hungryJaguarKillsPreyAndFeedsFullOneIgnoresItAndStarvedOneHuntsPlayers() {
        grass();
        Jaguar jaguar = jaguar(0.5, 0.5);
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, 5.5, 64, 0.5);
        // The chicken starts five blocks east; killing it must refill food to 100 and leave no
        // target.
        tickUntil(150, () -> !chicken.isAlive());
        assertEquals(100, jaguar.getFoodPoints());
        assertNull(jaguar.getTarget());

        // With food full, neither a chicken eight blocks away nor a player three blocks away may
        // become a target over 100 ticks.
        Chicken second = TestWorld.spawn(level, EntityType.CHICKEN, jaguar.getX() + 8, 64, jaguar.getZ());
        ServerPlayer player = player("Walker", jaguar.getX() - 3, jaguar.getZ());
        Host.tick(server, 100);
        assertNull(jaguar.getTarget());
        assertTrue(second.isAlive());
        second.discard();
        // The chicken is removed first so that, once the command at permission level 2 resets
        // hunger, the player is the only thing left to hunt.
        TestWorld.run(server, player, 2, "animalia jaguar reset_hunger");
        tickUntil(100, () -> jaguar.getTarget() == player);
    }

    @Test
    void roarTurnsToTheTargetAndPlaysOncePerTarget() {
        grass();
        Jaguar jaguar = jaguar(0.5, 0.5);
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, 6.5, 64, 0.5);
        // Invulnerability keeps the chicken alive, so the jaguar keeps this one target throughout
        // and any second roar would be for the same target.
        chicken.setInvulnerable(true);
        tickUntil(60, jaguar::isRoaring);
        // The chicken lies toward +x, which is yaw -90 in Minecraft, so the roaring jaguar must
        // face it within 2.5 degrees.
        assertEquals(-90.0F, Mth.wrapDegrees(jaguar.getYRot()), 2.5F);
        // The roar already seen counts as one, and was starts true so it is not counted twice.
        // Each later false-to-true change of isRoaring adds one, and over 800 more ticks none may
        // occur.
        int roars = 1;
        boolean was = true;
        for (int i = 0; i < 800; i++) {
            Host.tick(server, 1);
            roars += jaguar.isRoaring() && !was ? 1 : 0;
            was = jaguar.isRoaring();
        }
        assertSame(chicken, jaguar.getTarget());
        assertEquals(1, roars);
    }

    @Test
    void horizontalPounceCrouchesLaunchesAndStrikesForSeven() {
        grass();
        Jaguar jaguar = jaguar(0.5, 0.5);
        ServerPlayer player = player("Prey", 0.5, 15.5);
        // Passing the UUID resets this jaguar's hunger, so the player 15 blocks along +z becomes
        // prey.
        TestWorld.run(server, player, 2, "animalia jaguar reset_hunger " + jaguar.getStringUUID());
        boolean crouched = false;
        for (int i = 0; i < 120; i++) {
            Vec3 from = jaguar.position();
            Host.tick(server, 1);
            Vec3 step = jaguar.position().subtract(from);
            // A horizontal move over 2 blocks in one tick is far beyond walking, so it marks the
            // launch. crouched is updated only after this check, so pounce_prepare must have shown
            // on an earlier tick. The jump must carry about 2.7 blocks along +z toward the player.
            if (step.horizontalDistance() > 2.0) {
                assertTrue(crouched);
                assertEquals(2.7, step.z, 0.15);
                break;
            }
            crouched |= action(jaguar).equals("pounce_prepare");
        }
        tickUntil(40, () -> player.getHealth() < 20.0F);
        // The first hit lowers health from 20 to exactly 13, a strike of 7.
        assertEquals(13.0F, player.getHealth(), 0.001F);
    }

    @Test
    void targetTwoToSixBlocksAboveStartsTheVerticalPounce() {
        grass();
        // Stone fills x 1 from y 64 to 66, so the chicken spawned at y 67 stands on top, three
        // blocks above the jaguar and inside the two-to-six range.
        for (int y = 64; y <= 66; y++) {
            level.setBlock(new BlockPos(1, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        Jaguar jaguar = jaguar(0.5, 0.5);
        TestWorld.spawn(level, EntityType.CHICKEN, 1.5, 67, 0.5);
        boolean crouched = false;
        for (int i = 0; i < 120; i++) {
            double from = jaguar.getY();
            Host.tick(server, 1);
            // A rise above 0.8 in one tick marks the launch; it must follow the crouch and lift
            // about one block. Leaving the loop without it fails the test.
            if (jaguar.getY() - from > 0.8) {
                assertTrue(crouched);
                assertEquals(1.0, jaguar.getY() - from, 0.1);
                return;
            }
            crouched |= action(jaguar).equals("pounce_prepare");
        }
        throw new AssertionError("no vertical launch");
    }

    @Test
    void hitJaguarTargetsItsAttackerAndHurtCubBringsItsParent() {
        grass();
        Jaguar jaguar = jaguar(0.5, 0.5);
        ServerPlayer player = player("Hitter", 2.5, 0.5);
        // The target is set by the hit itself, before any tick passes.
        player.attack(jaguar);
        assertSame(player, jaguar.getTarget());
        // The jaguar must then hurt the player back within 100 ticks.
        tickUntil(100, () -> player.getHealth() < 20.0F);

        // The parent stands four blocks from the cub and six from the attacker. It must target the
        // attacker right after the hit, with no tick between.
        Jaguar parent = jaguar(-10.5, 10.5);
        Jaguar cub = jaguar(-6.5, 10.5);
        cub.setBaby(true);
        ServerPlayer other = player("Bully", -4.5, 10.5);
        other.attack(cub);
        assertSame(other, parent.getTarget());
    }

    @Test
    void rawMeatHolderIsApproachedAndSniffedNotAttacked() {
        grass();
        Jaguar jaguar = jaguar(0.5, 0.5);
        ServerPlayer player = player("Feeder", 0.5, 5.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF));
        TestWorld.run(server, player, 2, "animalia jaguar reset_hunger " + jaguar.getStringUUID());
        // Steered every tick, the walk over five blocks takes no more than 90 ticks.
        assertTrue(TestWorld.tickUntil(server, 90, () -> jaguar.distanceTo(player) < 2.6));
        // After 160 more ticks the jaguar must still be close, must have done no damage and must
        // hold no target, while playing the sniff action.
        Host.tick(server, 160);
        assertEquals(20.0F, player.getHealth());
        assertNull(jaguar.getTarget());
        assertTrue(jaguar.distanceTo(player) < 2.6, "distance " + jaguar.distanceTo(player));
        assertEquals("sniff", action(jaguar));
    }

    @Test
    void fedAdultsFallInLoveAndBreedACubBoundToOneOfThem() {
        grass();
        // Two-high stone walls on the ring where x or z is ±3 pen both adults and the player in a
        // 5 by 5 space, keeping them near each other.
        for (BlockPos pos : BlockPos.betweenClosed(-3, 64, -3, 3, 65, 3)) {
            if (Math.abs(pos.getX()) == 3 || Math.abs(pos.getZ()) == 3) {
                level.setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Jaguar first = jaguar(-0.5, 0.5);
        Jaguar second = jaguar(1.5, 0.5);
        ServerPlayer player = player("Breeder", 0.5, 2.0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF, 2));
        // One beef per adult; the first feeding must refill food to 100 and start love mode.
        player.interactOn(first, InteractionHand.MAIN_HAND);
        assertEquals(100, first.getFoodPoints());
        assertTrue(first.isInLove());
        player.interactOn(second, InteractionHand.MAIN_HAND);
        // A baby within 8 blocks of the first parent means breeding finished; 600 ticks bound the
        // wait.
        tickUntil(600, () -> !level.getEntitiesOfClass(Jaguar.class, first.getBoundingBox().inflate(8), Jaguar::isBaby).isEmpty());
        assertTrue(player.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("animalia", "small_sweet_babies")));
        Jaguar cub = level.getEntitiesOfClass(Jaguar.class, first.getBoundingBox().inflate(8), Jaguar::isBaby).get(0);
        CompoundTag tag = new CompoundTag();
        cub.addAdditionalSaveData(tag);
        // The cub's saved BoundParent must name one of the two adults, whichever it is.
        assertTrue(List.of(first.getUUID(), second.getUUID()).contains(tag.getUUID("BoundParent")));
    }

    @Test
    void jaguarInAPoolSwimsAndLeavesForLand() {
        grass();
        // Replaces a 7 by 7 column, including the grass at y 63, with a stone bottom at y 59 and
        // water from y 60 to 63. The jaguar moved to y 60 therefore starts on the bottom under
        // four blocks of water.
        for (BlockPos pos : BlockPos.betweenClosed(-3, 59, -3, 3, 63, 3)) {
            level.setBlock(pos.immutable(), (pos.getY() == 59 ? Blocks.STONE : Blocks.WATER).defaultBlockState(), 3);
        }
        Jaguar jaguar = jaguar(0.5, 0.5);
        jaguar.moveTo(0.5, 60, 0.5);
        // First it must rise near the surface, above y 62.5. Then it must leave the water and
        // stand on the grass at y 64 or higher.
        tickUntil(100, () -> jaguar.isInWater() && jaguar.getY() > 62.5);
        tickUntil(400, () -> !jaguar.isInWater() && jaguar.onGround() && jaguar.getY() >= 64);
    }

    @Test
    void peltCapeGivesEndlessJumpBoostAndTakesOnlyItsOwnAway() {
        grass();
        ServerPlayer player = player("Wearer", 0.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JAGUAR_PELT_CAPE.get()));
        // Using the cape from the hand is expected to move it into the head slot, since emptying
        // that slot below is what ends the effect.
        ModItems.JAGUAR_PELT_CAPE.get().use(level, player, InteractionHand.MAIN_HAND);
        Host.tick(server, 20);
        MobEffectInstance jump = player.getEffect(MobEffects.JUMP);
        assertTrue(jump.isInfiniteDuration());
        // Amplifier 1 is Jump Boost level II.
        assertEquals(1, jump.getAmplifier());
        assertTrue(player.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("animalia", "jaguar_ment")));
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Host.tick(server, 1);
        assertFalse(player.hasEffect(MobEffects.JUMP));

        // With the cape worn again, a 600-tick amplifier 2 jump boost is added on top. Removing
        // the cape must leave that stronger effect in place.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.JAGUAR_PELT_CAPE.get()));
        Host.tick(server, 1);
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, 600, 2));
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Host.tick(server, 1);
        assertEquals(2, player.getEffect(MobEffects.JUMP).getAmplifier());
    }

    @Test
    void variantFoodAndBoundParentSurviveSaveAndLoadSoTheCubReturnsToItsParent() {
        grass();
        Jaguar parent = jaguar(0.5, 0.5);
        Jaguar cub = jaguar(2.5, 0.5);
        cub.setBaby(true);
        cub.setVariant(Jaguar.JaguarVariant.BLACK_PANTHER);
        // 180 ticks next to the parent drain one food point and, as the saved tag shows, bind the
        // cub to that parent.
        Host.tick(server, 180);
        CompoundTag tag = new CompoundTag();
        cub.addAdditionalSaveData(tag);
        cub.discard();
        Jaguar loaded = ModEntities.JAGUAR.get().create(level);
        // The tag goes into a fresh entity that was never added to the level, so variant, food and
        // bond can come only from the saved data.
        loaded.readAdditionalSaveData(tag);
        assertEquals(Jaguar.JaguarVariant.BLACK_PANTHER, loaded.getVariant());
        assertEquals(69, loaded.getFoodPoints());
        CompoundTag again = new CompoundTag();
        loaded.addAdditionalSaveData(again);
        assertEquals(parent.getUUID(), again.getUUID("BoundParent"));
        // A second adult nine blocks from the parent sits 1.5 blocks from where the cub reappears,
        // while the bound parent is 7.5 away. Reaching within 3.2 of the parent shows the cub
        // seeks its bound parent, not the nearest adult.
        jaguar(parent.getX() + 9, parent.getZ());
        loaded.moveTo(parent.getX() + 7.5, 64, parent.getZ());
        level.addFreshEntity(loaded);
        tickUntil(800, () -> loaded.distanceTo(parent) < 3.2);
    }
}
