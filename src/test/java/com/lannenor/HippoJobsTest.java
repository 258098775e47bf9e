/*
 * Tests the hippo mob, its sweat bottle and its pelt boots by starting a server through Host,
 * building terrain with TestWorld, spawning hippos and players through the shared helpers below,
 * then ticking the server and checking results. Many checks wait with TestWorld.tickUntil and a
 * tick budget rather than a fixed tick count, because the hippo's movement and timing are random.
 * The boots scenario runs in a separate class loader and hands back only a double array, so the
 * test can read its results across that loader boundary. Each test starts its own server with
 * Host.startServer and works only on the entities it spawns.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.entity.Hippo;
import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.hippo.HippoBehaviorState;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Launch;

class HippoJobsTest {
    /**
     * Creates a hippo from the registered type and moves it before finalizeSpawn, because the
     * difficulty is read at the hippo's block position. Spawn-type setup, such as the natural calf
     * roll, runs before addFreshEntity puts the hippo in the level.
     */
    private static Hippo hippo(ServerLevel level, double x, double y, double z, MobSpawnType spawnType) {
        Hippo hippo = ModEntities.HIPPO.get().create(level);
        hippo.moveTo(x, y, z, 0, 0);
        hippo.finalizeSpawn(level, level.getCurrentDifficultyAt(hippo.blockPosition()), spawnType, null);
        level.addFreshEntity(hippo);
        return hippo;
    }

    /**
     * Joins a player at y 64, one block above the y 63 floors the tests lay, and replaces the
     * main-hand stack with the given one.
     */
    private static ServerPlayer player(MinecraftServer server, String name, double x, double z, ItemStack held) {
        ServerPlayer player = Host.joinPlayer(server, name);
        player.moveTo(x, 64, z, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    /** The player places a melon from the hand on top of the given block. */
    private static void placeMelon(ServerPlayer player, BlockPos on) {
        // Any stack already in the main hand is overwritten by a single melon. The hit is on the
        // UP face of on, so the melon block lands at on.above().
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MELON));
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on), Direction.UP, on, false)));
    }

    private static int count(ServerPlayer player, Item item) {
        // Adds up only the stacks that match item, in the main hand and then in the inventory's
        // item list. If nothing matches, the result is 0.
        int total = player.getMainHandItem().is(item) ? player.getMainHandItem().getCount() : 0;
        for (ItemStack stack : player.getInventory().items) {
            total += stack.is(item) ? stack.getCount() : 0;
        }
        return total;
    }

    @Test
    void adultHas150HealthAndOnlyANaturalSpawnBesideAnAdultMayBeA45HealthCalfThatGrowsUp() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        // With no adult nearby, twenty natural spawns must all be adults; the repeats are there
        // because the calf roll is random.
        for (int i = 0; i < 20; i++) {
            Hippo lone = hippo(level, 0.5, 64, 0.5, MobSpawnType.NATURAL);
            assertFalse(lone.isBaby());
            lone.discard();
        }
        // This commanded adult at the origin is the neighbour the later natural spawns at x 4.5
        // stand beside, four blocks away.
        Hippo adult = hippo(level, 0.5, 64, 0.5, MobSpawnType.COMMAND);
        assertEquals(150.0F, adult.getMaxHealth());
        assertEquals(150.0F, adult.getHealth());
        for (int i = 0; i < 20; i++) {
            Hippo commanded = hippo(level, 4.5, 64, 0.5, MobSpawnType.COMMAND);
            assertFalse(commanded.isBaby());
            commanded.discard();
        }
        Hippo calf = null;
        // Tries up to 300 natural spawns and keeps the first calf. Each spawn that is not a calf
        // is discarded, so the origin adult is the only other hippo nearby.
        for (int i = 0; i < 300 && calf == null; i++) {
            Hippo natural = hippo(level, 4.5, 64, 0.5, MobSpawnType.NATURAL);
            if (natural.isBaby()) {
                calf = natural;
            } else {
                natural.discard();
            }
        }
        assertNotNull(calf);
        assertEquals(45.0F, calf.getMaxHealth());
        assertTrue(TestWorld.babyComesInChunkGeneration(ModEntities.HIPPO.get()));
        assertEquals(45.0F, calf.getHealth());
        // An age of -1 puts the calf one tick from adulthood. After one tick it must be an adult
        // with the full 150 max health again.
        calf.setAge(-1);
        Host.tick(server, 1);
        assertFalse(calf.isBaby());
        assertEquals(150.0F, calf.getMaxHealth());
    }

    @Test
    void untaggedAnimalInWarningRangeFleesAndAPlayerThereIsWarnedAndFaced() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        // The 97 by 97 grass floor leaves the chicken room to run past 28 blocks.
        TestWorld.fill(level, -48, 63, -48, 48, 63, 48, Blocks.GRASS_BLOCK);
        Hippo hippo = hippo(level, 0.5, 64, 0.5, MobSpawnType.COMMAND);
        // The chicken is 8 blocks away along z and the rhino 8 blocks away along x. With AI off
        // the rhino stays put, so only its type decides whether the hippo warns it.
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, 0.5, 64, 8.5);
        Rhinoceros rhino = TestWorld.spawn(level, ModEntities.RHINOCEROS.get(), -7.5, 64, 0.5);
        rhino.setNoAi(true);
        Host.tick(server, 2);
        assertSame(chicken, hippo.getWarningTarget());
        assertTrue(hippo.isFrightenedAnimal(chicken));
        assertFalse(hippo.isFrightenedAnimal(rhino));
        // First the chicken must flee beyond 28 blocks within 200 ticks, and then the warning must
        // clear within 100 more ticks.
        assertTrue(TestWorld.tickUntil(server, 200, () -> chicken.distanceTo(hippo) > 28.0));
        assertTrue(TestWorld.tickUntil(server, 100, () -> hippo.getWarningTarget() == null));

        // The offset of (6, 6) puts the player about 8.49 blocks away, inside warning range but
        // outside the five-block bite range.
        ServerPlayer player = player(server, "Near", hippo.getX() + 6.0, hippo.getZ() + 6.0, ItemStack.EMPTY);
        Host.tick(server, 40);
        assertEquals(HippoBehaviorState.WARNING, hippo.getBehaviorState());
        assertSame(player, hippo.getWarningTarget());
        assertNull(hippo.getTarget());
        // Yaw 0 faces +z, so the heading toward a point is atan2(-dx, dz) in degrees. For dx = 6
        // and dz = 6 this gives -45, and the hippo's yaw must be within 1 degree of it after
        // wrapping.
        float towardPlayer = (float) Math.toDegrees(Math.atan2(-(player.getX() - hippo.getX()), player.getZ() - hippo.getZ()));
        assertEquals(0.0F, Mth.wrapDegrees(hippo.getYRot() - towardPlayer), 1.0F);
        // The player is still at full health (20): a warning faces the player but never attacks.
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void playerWithinFiveBlocksIsBittenForEightLessArmourAndAdultsDefendAHurtCalf() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.fill(level, -10, 63, -10, 95, 63, 10, Blocks.GRASS_BLOCK);
        Hippo hippo = hippo(level, 0.5, 64, 0.5, MobSpawnType.COMMAND);
        // The player stands 3.5 blocks from the hippo along z, inside five blocks.
        ServerPlayer bitten = player(server, "Bitten", 0.5, 4.0, ItemStack.EMPTY);
        bitten.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get()));
        // A stomp may land first (its own action); the bite is the loss taken while the hippo bites.
        float biteLoss = 0.0F;
        // Checks up to 100 ticks. The first health drop in a tick where the hippo is biting counts
        // as the bite, so any earlier stomp damage is ignored.
        for (int i = 0; i < 100 && biteLoss == 0.0F; i++) {
            float before = bitten.getHealth();
            Host.tick(server, 1);
            if (hippo.isBiting() && bitten.getHealth() < before) {
                biteLoss = before - bitten.getHealth();
            }
        }
        // The expected bite loss is 8 × (1 − 1/25) = 7.68, that is 8 damage with a 1/25 cut from
        // the boots.
        assertEquals(8.0F * (1.0F - 1.0F / 25.0F), biteLoss, 1.0E-4F);
        assertSame(bitten, hippo.getTarget());
        assertTrue(bitten.getAdvancements().isDone(TestWorld.id("anger_hippo")));

        // Adult at x 60.5, calf at 68.5 and a far adult at 85.5; the attacker stands at x 73.5.
        // That puts the adult 8 blocks from the calf and the far adult 17 blocks from it.
        Hippo adult = hippo(level, 60.5, 64, 0.5, MobSpawnType.COMMAND);
        Hippo calf = hippo(level, 68.5, 64, 0.5, MobSpawnType.COMMAND);
        // The calf is forced to baby after spawning, because commanded spawns always grow up as
        // adults.
        calf.setBaby(true);
        Hippo farAdult = hippo(level, 85.5, 64, 0.5, MobSpawnType.COMMAND);
        ServerPlayer attacker = player(server, "Attacker", 73.5, 0.5, ItemStack.EMPTY);
        Host.tick(server, 2);
        assertNull(adult.getTarget());
        // A single hit must at once make the calf and the nearby adult target the attacker, while
        // the adult 17 blocks from the calf keeps no target.
        attacker.attack(calf);
        assertSame(attacker, adult.getTarget());
        assertSame(attacker, calf.getTarget());
        assertNull(farAdult.getTarget());
        // The adult must go on to actually hurt the attacker within 200 ticks.
        assertTrue(TestWorld.tickUntil(server, 200, () -> attacker.getLastHurtByMob() == adult));
    }

    @Test
    void inADeepPoolTheAdultDivesWalksTheBottomSurfacesForAirAndAttacksASwimmer() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        // A stone shell with a floor at y 59, water from y 60 to 63 and air above. Feet below 60.1
        // therefore mean the hippo is standing on the bottom.
        TestWorld.fill(level, -13, 59, -13, 13, 65, 13, Blocks.STONE);
        TestWorld.fill(level, -12, 60, -12, 12, 63, 12, Blocks.WATER);
        TestWorld.fill(level, -12, 64, -12, 12, 65, 12, Blocks.AIR);
        Hippo hippo = hippo(level, 0.5, 61, 0.5, MobSpawnType.COMMAND);
        // Waits up to 800 ticks for the hippo to start its bottom behaviour and sink to the floor.
        assertTrue(TestWorld.tickUntil(server, 800, () -> hippo.isBottomBehaviorActive() && hippo.getY() < 60.1));
        Vec3 landed = hippo.position();
        // A swim target picked before the dive can sit right above it, so some dives end without a walk.
        assertTrue(TestWorld.tickUntil(server, 8000, () -> hippo.getBehaviorState() == HippoBehaviorState.BOTTOM_WALK
                && hippo.position().distanceTo(landed) > 1.0 && hippo.getY() < 60.1));
        // After walking, the hippo must switch to surfacing, with its air supply at 240 or below
        // by then.
        assertTrue(TestWorld.tickUntil(server, 1200, () -> hippo.getBehaviorState() == HippoBehaviorState.SURFACE_FOR_AIR));
        assertTrue(hippo.getAirSupply() <= 240);
        assertTrue(TestWorld.tickUntil(server, 200, () -> hippo.getY() > 61.5));
        assertTrue(hippo.isInWater());

        // The swimmer is put 9.5 blocks out on the opposite side in x from the hippo, then lowered
        // to y 62 so it is in the water.
        ServerPlayer swimmer = player(server, "Swimmer", hippo.getX() > 0.0 ? -9.5 : 9.5, hippo.getZ(), ItemStack.EMPTY);
        swimmer.moveTo(swimmer.getX(), 62, swimmer.getZ());
        assertTrue(TestWorld.tickUntil(server, 20, () -> hippo.getTarget() == swimmer));
        assertTrue(swimmer.getAdvancements().isDone(TestWorld.id("anger_hippo")));
    }

    @Test
    void glassBottleFillsWithSweatOncePerCooldownAndDrinkingItGivesAntiseptic() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        Hippo hippo = hippo(level, 0.5, 64, 0.5, MobSpawnType.COMMAND);
        // The player stands 3 blocks from the hippo holding three glass bottles.
        ServerPlayer player = player(server, "Collector", 0.5, 3.5, new ItemStack(Items.GLASS_BOTTLE, 3));
        Item sweat = ModItems.HIPPOPOTAMUS_SWEAT_BOTTLE.get();
        long start = level.getGameTime();
        // The first use turns one bottle into sweat, leaving 2 glass bottles. It grants the
        // advancement and makes the hippo target the collector.
        assertEquals(InteractionResult.CONSUME, player.interactOn(hippo, InteractionHand.MAIN_HAND));
        assertEquals(1, count(player, sweat));
        assertEquals(2, count(player, Items.GLASS_BOTTLE));
        assertTrue(player.getAdvancements().isDone(TestWorld.id("hippoallergenic")));
        assertSame(player, hippo.getTarget());
        // At 35,999 ticks after the first fill, the use still returns CONSUME but gives no sweat.
        // At exactly 36,000 ticks a second bottle fills, so the cooldown is 36,000 ticks long.
        level.setGameTime(start + 35_999);
        assertEquals(InteractionResult.CONSUME, player.interactOn(hippo, InteractionHand.MAIN_HAND));
        assertEquals(1, count(player, sweat));
        level.setGameTime(start + 36_000);
        player.interactOn(hippo, InteractionHand.MAIN_HAND);
        assertEquals(2, count(player, sweat));

        // The drinker stands about 26 blocks from the hippo, away from its reach.
        ServerPlayer drinker = player(server, "Drinker", 18.5, -18.5, new ItemStack(sweat));
        sweat.use(level, drinker, InteractionHand.MAIN_HAND);
        // The effect must be missing after 31 ticks and present after tick 32, so drinking
        // completes on the 32nd tick. The empty glass bottle is then handed back.
        Host.tick(server, 31);
        assertFalse(drinker.hasEffect(ModMobEffects.ANTISEPTIC));
        Host.tick(server, 1);
        assertTrue(drinker.hasEffect(ModMobEffects.ANTISEPTIC));
        assertTrue(drinker.getMainHandItem().is(Items.GLASS_BOTTLE));
    }

    @Test
    void warnedPlayersMelonIsEatenHealsTwentyAndPacifiesThatPlayer() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = player(server, "Gardener", 19.5, 19.5, ItemStack.EMPTY);
        // Dropping from y 94 onto the y 63 floor hurts the hippo. Checking that health is below
        // 130 leaves room for the full +20 heal to show under the 150 cap.
        Hippo hippo = hippo(level, 0.5, 94, 0.5, MobSpawnType.COMMAND);
        assertTrue(TestWorld.tickUntil(server, 100, hippo::onGround));
        float hurt = hippo.getHealth();
        assertTrue(hurt < 130.0F);
        // The player is 8 blocks away along +x with yaw 90, which faces -x, so it looks toward the
        // hippo.
        player.moveTo(8.5, 64, 0.5, 90, 0);
        assertTrue(TestWorld.tickUntil(server, 5, () -> hippo.getWarningTarget() == player));
        // The melon sits at (5, 64, 0) and is placed on the grass below it, between the hippo and
        // the player.
        BlockPos melon = new BlockPos(5, 64, 0);
        placeMelon(player, melon.below());
        assertTrue(level.getBlockState(melon).is(Blocks.MELON));
        // The hippo must eat the melon within 300 ticks, leaving air in its place, and heal by
        // exactly 20.
        assertTrue(TestWorld.tickUntil(server, 300, () -> level.getBlockState(melon).isAir()));
        assertEquals(hurt + 20.0F, hippo.getHealth(), 1.0E-3F);
        assertTrue(hippo.isPacifiedFor(player));
        assertTrue(player.getAdvancements().isDone(TestWorld.id("pacify_hippo")));

        // Three blocks is inside bite range, but the pacified player is neither warned nor
        // targeted and keeps full health over 60 ticks.
        player.moveTo(hippo.getX() + 3.0, 64, hippo.getZ(), 90, 0);
        Host.tick(server, 60);
        assertNull(hippo.getWarningTarget());
        assertNull(hippo.getTarget());
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void hurtHippoGrazesShortGrassMelonSlicesTemptAndTwoFedAdultsBreedAFollowingCalf() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.fill(level, -30, 63, -30, 30, 63, 30, Blocks.GRASS_BLOCK);
        // The drop from y 74 hurts the grazer, so it has a reason to graze.
        Hippo grazer = hippo(level, 0.5, 74, 0.5, MobSpawnType.COMMAND);
        assertTrue(TestWorld.tickUntil(server, 40, grazer::onGround));
        // Tufts every six blocks, so some lie within its search wherever the hippo has strolled.
        List<BlockPos> tufts = new ArrayList<>();
        // The x and z steps of 6 over -30..30 give 11 × 11 = 121 tufts. Java's % gives 0 for
        // negative multiples too, for example -24 % 6. Flag 3 updates neighbours and sends the
        // change to clients.
        for (BlockPos pos : BlockPos.betweenClosed(-30, 64, -30, 30, 64, 30)) {
            if (pos.getX() % 6 == 0 && pos.getZ() % 6 == 0) {
                tufts.add(pos.immutable());
                level.setBlock(pos.immutable(), Blocks.SHORT_GRASS.defaultBlockState(), 3);
            }
        }
        float hurt = grazer.getHealth();
        // Within 12,000 ticks, the grazer's health must rise by exactly 4 and exactly one tuft
        // must be eaten, leaving 120.
        assertTrue(TestWorld.tickUntil(server, 12_000, () -> grazer.getHealth() > hurt));
        assertEquals(hurt + 4.0F, grazer.getHealth(), 1.0E-3F);
        assertEquals(tufts.size() - 1, tufts.stream().filter(pos -> level.getBlockState(pos).is(Blocks.SHORT_GRASS)).count());

        // The sign points back toward the origin, so the keeper, 8 blocks away, stays on the
        // grass.
        double inward = grazer.getX() > 0.0 ? -1.0 : 1.0;
        ServerPlayer keeper = player(server, "Keeper", grazer.getX() + 8.0 * inward, grazer.getZ(), new ItemStack(Items.MELON_SLICE, 2));
        // With instabuild set, feeding does not use up the two slices, which are needed for both
        // hippos.
        keeper.getAbilities().instabuild = true;
        double far = grazer.distanceTo(keeper);
        // Being drawn more than 2 blocks closer within 200 ticks shows the slices tempt the
        // grazer.
        assertTrue(TestWorld.tickUntil(server, 200, () -> grazer.distanceTo(keeper) < far - 2.0));
        assertTrue(grazer.isSniffingForLargeFood());

        // The mate spawns 4 blocks from the grazer along z, toward the origin.
        Hippo mate = hippo(level, grazer.getX(), 64, grazer.getZ() + (grazer.getZ() > 0.0 ? -4.0 : 4.0), MobSpawnType.COMMAND);
        keeper.interactOn(grazer, InteractionHand.MAIN_HAND);
        keeper.interactOn(mate, InteractionHand.MAIN_HAND);
        assertTrue(grazer.isInLove() && mate.isInLove());
        AABB around = new AABB(-40, 60, -40, 40, 70, 40);
        // Waits up to 400 ticks for a baby hippo to appear anywhere inside the box around the
        // floor.
        assertTrue(TestWorld.tickUntil(server, 400, () -> !level.getEntitiesOfClass(Hippo.class, around, Hippo::isBaby).isEmpty()));
        Hippo calf = level.getEntitiesOfClass(Hippo.class, around, Hippo::isBaby).get(0);
        assertEquals(45.0F, calf.getMaxHealth());
        // The empty hand stops the slices tempting the hippos.
        keeper.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The parents stand still (no AI), so the calf's walk back to them is all its own.
        grazer.setNoAi(true);
        mate.setNoAi(true);
        // The calf is moved 6 blocks from the grazer along x, toward the origin. It must come
        // within 3.5 blocks of either parent within 300 ticks.
        calf.moveTo(grazer.getX() + 6.0 * (grazer.getX() > 0.0 ? -1.0 : 1.0), 64, grazer.getZ(), 0, 0);
        assertTrue(TestWorld.tickUntil(server, 300, () -> calf.distanceTo(grazer) < 3.5 || calf.distanceTo(mate) < 3.5));
    }

    @Test
    void peltBootsWalkTheWaterBottomThroughTheMixinsAndAJumpRisesBriefly() throws Exception {
        // Loads BootsScenario through Launch.loader() and runs it by reflection. A double array is
        // a JDK type, so the result can be passed back across the loader boundary.
        double[] r = (double[]) Class.forName(BootsScenario.class.getName(), true, Launch.loader()).getMethod("run").invoke(null);
        assertEquals(61.0, r[0], 1.0E-6, "boots: on the floor");
        assertTrue(r[1] > 3.0, "boots: walked forward");
        assertEquals(0.0, r[2], "boots: not swimming");
        assertTrue(r[3] > 61.1, "boots: a jump rises");
        assertEquals(61.0, r[4], 1.0E-6, "boots: back on the floor");
        assertEquals(1.0, r[5], "bare: swimming");
        assertTrue(r[6] > 61.3, "bare: floats up and stays up");
    }

    /** Runs inside the mixin launcher's copy of the game; returns plain numbers. */
    public static final class BootsScenario {
        /**
         * Returns seven numbers. Index 0 is the boots wearer's y before the jump, 1 is the
         * distance walked along +z and 2 is 1 if it was ever swimming. Index 3 is its peak y after
         * the jump and 4 its final y; 5 and 6 are whether the bare player is swimming at the end
         * and its y.
         */
        public static double[] run() {
            MinecraftServer server = Host.startServer();
            ServerLevel level = server.overworld();
            // Stone floor at y 60 with water from y 61 to 63, so feet at exactly 61 mean standing
            // on the bottom.
            for (BlockPos pos : BlockPos.betweenClosed(-20, 60, -20, 20, 63, 20)) {
                level.setBlock(pos.immutable(), (pos.getY() == 60 ? Blocks.STONE : Blocks.WATER).defaultBlockState(), 3);
            }
            ServerPlayer boots = Host.joinPlayer(server, "Boots");
            boots.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get()));
            boots.moveTo(0.5, 61, 0.5, 0, 0);
            ServerPlayer bare = Host.joinPlayer(server, "Bare");
            bare.moveTo(5.5, 61, 0.5, 0, 0);
            double[] r = new double[7];
            // For 60 ticks both players press forward (+z at yaw 0) and sprint, with jump held
            // only on ticks 30 and 31. The first 30 ticks record walking; the rest record the
            // highest point the jump reaches.
            for (int t = 0; t < 60; t++) {
                for (ServerPlayer swimmer : List.of(boots, bare)) {
                    swimmer.setZza(1.0F);
                    swimmer.setSprinting(true);
                    swimmer.setJumping(t == 30 || t == 31);
                }
                Host.tick(server, 1);
                if (t < 30) {
                    r[0] = boots.getY();
                    r[1] = boots.getZ() - 0.5;
                    r[2] = Math.max(r[2], boots.isSwimming() ? 1.0 : 0.0);
                } else {
                    r[3] = Math.max(r[3], boots.getY());
                }
            }
            r[4] = boots.getY();
            r[5] = bare.isSwimming() ? 1.0 : 0.0;
            r[6] = bare.getY();
            return r;
        }
    }

    @Test
    void craftingThePeltBootsFromTheRecipeFiresTheCraftedEventAndAwardsAtTheBottom() {
        MinecraftServer server = Host.startServer();
        ServerPlayer player = Host.joinPlayer(server, "Crafter");
        Item pelt = ModItems.THICK_HIPPOPOTAMUS_PELT.get();
        // In the 3 by 3 grid, slots 0 and 2 are the top corners and slots 3 and 5 are the middle
        // corners.
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int slot : new int[] {0, 2, 3, 5}) {
            grid.set(slot, new ItemStack(pelt));
        }
        ResultSlot result = new ResultSlot(player, grid);
        // Clearing slot 5 must empty the result, so the result follows the grid's current
        // contents.
        grid.set(5, ItemStack.EMPTY);
        assertTrue(result.getItem().isEmpty());
        grid.set(5, new ItemStack(pelt));
        ItemStack boots = result.getItem();
        assertTrue(boots.is(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get()));
        assertFalse(player.getAdvancements().isDone(TestWorld.id("at_the_bottom")));
        // Taking the boots grants the advancement and must use up every pelt in the grid.
        result.onTake(player, boots);
        assertTrue(player.getAdvancements().isDone(TestWorld.id("at_the_bottom")));
        assertTrue(grid.stream().allMatch(ItemStack::isEmpty));
    }

    @Test
    void sweatCooldownAndPacifiedPlayersSurviveAnNbtRoundTrip() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = player(server, "Friend", 19.5, 19.5, ItemStack.EMPTY);
        Hippo hippo = hippo(level, 0.5, 64, 0.5, MobSpawnType.COMMAND);
        // As in the melon test, the player faces the hippo from 8 blocks away along +x, and the
        // melon is set on the grass at (5, 63, 0).
        player.moveTo(8.5, 64, 0.5, 90, 0);
        assertTrue(TestWorld.tickUntil(server, 5, () -> hippo.getWarningTarget() == player));
        placeMelon(player, new BlockPos(5, 63, 0));
        assertTrue(TestWorld.tickUntil(server, 300, () -> hippo.isPacifiedFor(player)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));
        // A pacified player gets one sweat bottle without being made a target.
        player.interactOn(hippo, InteractionHand.MAIN_HAND);
        assertEquals(1, count(player, ModItems.HIPPOPOTAMUS_SWEAT_BOTTLE.get()));
        assertNull(hippo.getTarget());

        // The hippo is saved to a tag, discarded and loaded into a new entity. Pacification and
        // the running sweat cooldown must both survive, so a second use yields no sweat and leaves
        // 1 glass bottle.
        CompoundTag saved = hippo.saveWithoutId(new CompoundTag());
        hippo.discard();
        Hippo loaded = ModEntities.HIPPO.get().create(level);
        loaded.load(saved);
        assertTrue(loaded.isPacifiedFor(player));
        player.interactOn(loaded, InteractionHand.MAIN_HAND);
        assertEquals(1, count(player, ModItems.HIPPOPOTAMUS_SWEAT_BOTTLE.get()));
        assertEquals(1, count(player, Items.GLASS_BOTTLE));
    }
}
