/*
 * Tests the rhinoceros mob on a running server. They cover health and healing, the black variant,
 * tempting and breeding, when it turns hostile, the ram and stun states, cutting and regrowing the
 * horn, leaving water, collision pushes and saving. Each test lays a grass floor at y 63, spawns
 * rhinos and players at y 64 and runs ticks. It then asserts on health, behavior state, target,
 * dropped horns and advancements. Arrows are fired through shoot, which aims from the archer's eye
 * to the target's eye with no spread.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.entity.AnimaliaCollisionPush;
import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

class RhinocerosJobsTest {
    private static ServerLevel field(MinecraftServer server) {
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        return level;
    }

    private static Rhinoceros rhino(ServerLevel level, double x, double y, double z) {
        return TestWorld.spawn(level, ModEntities.RHINOCEROS.get(), x, y, z);
    }

    private static ServerPlayer player(MinecraftServer server, String name, double x, double z) {
        ServerPlayer player = Host.joinPlayer(server, name);
        player.moveTo(x, 64, z, 0, 0);
        return player;
    }

    private static void shoot(ServerLevel level, ServerPlayer archer, Entity target) {
        Arrow arrow = EntityType.ARROW.create(level);
        // The owner is set so the hit counts as the archer's, which the target checks rely on.
        arrow.setOwner(archer);
        arrow.moveTo(archer.getX(), archer.getEyeY(), archer.getZ());
        // An inaccuracy of 0 sends the arrow in a straight line at speed 3 toward the target's
        // eye.
        arrow.shoot(target.getX() - arrow.getX(), target.getEyeY() - arrow.getY(), target.getZ() - arrow.getZ(), 3.0F, 0.0F);
        level.addFreshEntity(arrow);
    }

    private static boolean hornNear(ServerLevel level, Entity entity) {
        // Looks for dropped horn items within 4 blocks of the entity's bounding box.
        return !level.getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(4),
                item -> item.getItem().is(ModItems.RHINOCEROS_HORN.get())).isEmpty();
    }

    private static boolean done(ServerPlayer player, String advancement) {
        return player.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("animalia", advancement));
    }

    @Test
    void adultAndCalfHealthHealingStrollingAndTheRareBlackAdult() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        Rhinoceros adult = rhino(level, 0.5, 64, 0.5);
        Rhinoceros calf = rhino(level, 0.5, 64, 18.5);
        calf.setBaby(true);
        assertEquals(180.0F, adult.getMaxHealth());
        // A calf has 54 maximum health against an adult's 180, and it spawns at that full value.
        assertEquals(54.0F, calf.getMaxHealth());
        assertEquals(54.0F, calf.getHealth());
        adult.hurt(level.damageSources().generic(), 10.0F);
        float hurt = adult.getHealth();
        // After the 10-point hit, 299 ticks pass with no healing, and 3 points come back on the
        // 300th tick.
        Host.tick(server, 299);
        assertEquals(hurt, adult.getHealth());
        Host.tick(server, 1);
        assertEquals(hurt + 3.0F, adult.getHealth());
        boolean wandered = false;
        // Waits up to 4000 ticks for the adult to enter the WANDER state at least once.
        for (int i = 0; i < 4000 && !wandered; i++) {
            Host.tick(server, 1);
            wandered = adult.getBehaviorState() == RhinocerosBehaviorState.WANDER;
        }
        assertTrue(wandered);

        int black = 0;
        Rhinoceros blackOne = null;
        // Out of 20000 fresh rhinos, the black count must be between 1 and 99, which is under half
        // a percent.
        for (int i = 0; i < 20000; i++) {
            Rhinoceros born = ModEntities.RHINOCEROS.get().create(level);
            if (born.isBlackVariant()) {
                black++;
                blackOne = born;
            }
        }
        assertTrue(black > 0 && black < 100, "black adults: " + black);
        assertTrue(TestWorld.babyComesInChunkGeneration(ModEntities.RHINOCEROS.get()));
        blackOne.setBaby(true);
        // Turning a black rhino into a calf clears the black variant, so only adults can be black.
        assertFalse(blackOne.isBlackVariant());
    }

    @Test
    void foodTemptsItTwoFedAdultsBreedACalfAndTheCalfFollowsAnAdult() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        ServerPlayer player = player(server, "Feeder", 0.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 8));
        Rhinoceros first = rhino(level, 8.5, 64, -3.5);
        Rhinoceros second = rhino(level, 8.5, 64, 3.5);
        // The rhinos start about 8.7 blocks away and must come within 6 blocks in 60 ticks, which
        // shows the apples tempt them.
        Host.tick(server, 60);
        assertTrue(first.distanceTo(player) < 6.0F);
        assertTrue(second.distanceTo(player) < 6.0F);

        player.interactOn(first, InteractionHand.MAIN_HAND);
        player.interactOn(second, InteractionHand.MAIN_HAND);
        // One apple is used per rhino, so 8 becomes 6.
        assertEquals(6, player.getMainHandItem().getCount());
        assertTrue(first.isInLove() && second.isInLove());
        // The player moves about 20 blocks away from the spot where the rhinos were fed.
        player.moveTo(0.5, 64, -19.5, 0, 0);
        Rhinoceros calf = null;
        for (int i = 0; i < 600 && calf == null; i++) {
            Host.tick(server, 1);
            // The calf is searched for within 20 blocks of the first parent on each tick, for up
            // to 600 ticks.
            calf = level.getEntitiesOfClass(Rhinoceros.class, first.getBoundingBox().inflate(20), Rhinoceros::isBaby)
                    .stream().findFirst().orElse(null);
        }
        assertNotNull(calf);

        // The calf is placed 8 blocks east of the first parent, and after 100 ticks it must be
        // within 4.5 blocks of some adult.
        calf.moveTo(first.getX() + 8.0, 64, first.getZ(), 0, 0);
        // The adults' strolls are dice; seeded, no stroll carries them out of the calf's reach.
        first.getRandom().setSeed(0L);
        second.getRandom().setSeed(0L);
        Host.tick(server, 100);
        Rhinoceros calfRef = calf;
        double nearestAdult = level.getEntitiesOfClass(Rhinoceros.class, calf.getBoundingBox().inflate(20), r -> !r.isBaby())
                .stream().mapToDouble(r -> r.distanceTo(calfRef)).min().orElseThrow();
        assertTrue(nearestAdult < 4.5, "calf to nearest adult: " + nearestAdult);
    }

    @Test
    void aSurvivalPlayerWhoHurtsItIsChasedAndStruckAndItsArrowsDoHalfDamage() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        Rhinoceros rhino = rhino(level, 0.5, 64, 0.5);
        Rhinoceros reference = rhino(level, -15.5, 64, -15.5);
        reference.hurt(level.damageSources().generic(), 6.0F);
        // A generic 6-point hit on an untouched rhino gives the plain loss that the arrow's loss
        // is compared with.
        float plainLoss = 180.0F - reference.getHealth();
        ServerPlayer player = player(server, "Archer", 0.5, 6.5);
        player.getAbilities().instabuild = true;
        // A hit from a creative player leaves the rhino without a target.
        player.attack(rhino);
        Host.tick(server, 20);
        assertNull(rhino.getTarget());

        player.getAbilities().instabuild = false;
        float before = rhino.getHealth();
        shoot(level, player, rhino);
        Host.tick(server, 3);
        // The arrow's loss must equal half the plain loss to within 1e-4, and the survival archer
        // becomes the target.
        assertEquals(plainLoss / 2.0F, before - rhino.getHealth(), 1.0E-4);
        assertSame(player, rhino.getTarget());
        // Waits, for up to 200 ticks, until the player's health drops from its full 20.
        for (int i = 0; i < 200 && player.getHealth() == 20.0F; i++) {
            Host.tick(server, 1);
        }
        assertEquals(10.0F, player.getHealth());
        // The strike takes exactly 10 health and throws the player toward positive z, away from
        // the rhino, and upward.
        assertTrue(player.getDeltaMovement().z > 0.5 && player.getDeltaMovement().y > 0.0, player.getDeltaMovement().toString());
    }

    @Test
    void aTargetFirstSeenFarAwayIsRammedThroughGrassForTwentyAndEarnsPiercing() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        // The rhino and the player are 19 blocks apart along z, far enough for the target to count
        // as first seen at a distance.
        Rhinoceros rhino = rhino(level, 0.5, 64, -12.5);
        ServerPlayer player = player(server, "Bait", 0.5, 6.5);
        // Raising maximum health to 100 lets the player live through the 20-point ram, so the drop
        // to 80 can be checked.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        player.setHealth(100.0F);
        // Tall grass lines the ram path along x 0, and the block at z -5 is expected to be cleared
        // by the ram.
        TestWorld.fill(level, 0, 64, -9, 0, 64, 3, Blocks.TALL_GRASS);
        // A wall just beside the ram line is no obstacle ahead.
        TestWorld.fill(level, 2, 64, -12, 2, 66, 2, Blocks.STONE);
        shoot(level, player, rhino);
        Host.tick(server, 10);
        assertEquals(RhinocerosBehaviorState.PREPARATION, rhino.getBehaviorState());
        boolean rammed = false;
        for (int i = 0; i < 200 && player.getHealth() == 100.0F; i++) {
            Host.tick(server, 1);
            rammed |= rhino.getBehaviorState() == RhinocerosBehaviorState.RAM;
        }
        assertTrue(rammed);
        assertEquals(80.0F, player.getHealth());
        assertTrue(done(player, "piercing"));
        assertTrue(level.getBlockState(new BlockPos(0, 64, -5)).isAir());
    }

    @Test
    void ramIntoAWallCostsTenHealthDropsTheHornAndStunsForFiftyTicks() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        // With mob griefing off, the tall grass at z -8 in front of the wall must survive the ram.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        Rhinoceros rhino = rhino(level, 0.5, 64, -12.5);
        ServerPlayer player = player(server, "Bait", 0.5, 6.5);
        shoot(level, player, rhino);
        Host.tick(server, 10);
        // The stone wall across z -6, three blocks high, stops the ram, which costs 10 health and
        // knocks off the horn.
        TestWorld.fill(level, -3, 64, -6, 3, 66, -6, Blocks.STONE);
        level.setBlock(new BlockPos(0, 64, -8), Blocks.TALL_GRASS.defaultBlockState(), 3);
        float before = rhino.getHealth();
        for (int i = 0; i < 200 && rhino.getBehaviorState() != RhinocerosBehaviorState.COMEDOWN; i++) {
            Host.tick(server, 1);
        }
        assertEquals(RhinocerosBehaviorState.COMEDOWN, rhino.getBehaviorState());
        assertEquals(before - 10.0F, rhino.getHealth());
        assertFalse(rhino.hasHorn());
        assertTrue(hornNear(level, rhino));
        assertTrue(level.getBlockState(new BlockPos(0, 64, -8)).is(Blocks.TALL_GRASS));
        // The loop ends on the first tick of COMEDOWN; the state still holds 45 ticks later and
        // has turned to CHASE by 55.
        Host.tick(server, 45);
        assertEquals(RhinocerosBehaviorState.COMEDOWN, rhino.getBehaviorState());
        Host.tick(server, 10);
        assertEquals(RhinocerosBehaviorState.CHASE, rhino.getBehaviorState());
    }

    @Test
    void anAdultTurnsOnASurvivalPlayerWhoComesWithinSixBlocksOfItsCalf() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        Rhinoceros adult = rhino(level, 0.5, 64, 0.5);
        Rhinoceros calf = rhino(level, 0.5, 64, 4.5);
        calf.setBaby(true);
        // The player starts 7 blocks from the adult and 11 from the calf, so neither distance
        // triggers an attack.
        ServerPlayer player = player(server, "Walker", 0.5, -6.5);
        Host.tick(server, 20);
        assertNull(adult.getTarget());
        player.getAbilities().instabuild = true;
        // Puts the player at (3.0, 2.5), about 3.2 blocks from the calf; a creative player there
        // is ignored, a survival one becomes the target.
        player.moveTo((adult.getX() + calf.getX()) / 2.0 + 2.5, 64, (adult.getZ() + calf.getZ()) / 2.0, 0, 0);
        Host.tick(server, 20);
        assertNull(adult.getTarget());
        player.getAbilities().instabuild = false;
        Host.tick(server, 20);
        assertSame(player, adult.getTarget());
    }

    @Test
    void anAxeCutsTheHornWhichAngersUnlessFedAndGrowsBackInAnHour() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        // Four stone walls, two blocks high, enclose the square from -20 to 20 so the rhinos stay
        // near the player.
        TestWorld.fill(level, -20, 64, -20, 20, 65, -20, Blocks.STONE);
        TestWorld.fill(level, -20, 64, 20, 20, 65, 20, Blocks.STONE);
        TestWorld.fill(level, -20, 64, -20, -20, 65, 20, Blocks.STONE);
        TestWorld.fill(level, 20, 64, -20, 20, 65, 20, Blocks.STONE);
        Rhinoceros angry = rhino(level, 0.5, 64, 0.5);
        Rhinoceros calm = rhino(level, 10.5, 64, 0.5);
        ServerPlayer player = player(server, "Cutter", 0.5, 5.5);
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        player.interactOn(angry, InteractionHand.MAIN_HAND);
        assertFalse(angry.hasHorn());
        assertTrue(hornNear(level, angry));
        // Cutting the horn costs the axe 3 durability.
        assertEquals(3, axe.getDamageValue());
        assertTrue(done(player, "horn_no_more"));
        Host.tick(server, 15);
        // The anger follows the cut by 16 ticks: there is no target after 15 ticks and the cutter
        // is the target after 16.
        assertNull(angry.getTarget());
        Host.tick(server, 1);
        assertSame(player, angry.getTarget());
        angry.discard();

        player.moveTo(10.5, 64, 5.5, 0, 0);
        ItemStack apples = new ItemStack(Items.APPLE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, apples);
        // The calm rhino is fed before the cut and fed again 5 ticks after it, and it stays
        // without a target.
        player.interactOn(calm, InteractionHand.MAIN_HAND);
        assertTrue(calm.isInLove());
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        player.interactOn(calm, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, apples);
        Host.tick(server, 5);
        player.interactOn(calm, InteractionHand.MAIN_HAND);
        assertTrue(apples.isEmpty());
        Host.tick(server, 20);
        assertNull(calm.getTarget());
        // 5 plus 20 plus 71974 makes 71999 ticks since the cut, so the horn is still gone; it
        // returns on tick 72000.
        Host.tick(server, 72000 - 26);
        assertFalse(calm.hasHorn());
        Host.tick(server, 1);
        assertTrue(calm.hasHorn());
    }

    @Test
    void aCalmRhinocerosInAPondWalksOutToDryLand() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        TestWorld.fill(level, -4, 61, -4, 4, 61, 4, Blocks.STONE);
        // The water is two blocks deep over a stone bottom and fills the 9 by 9 area up to the
        // floor level of 63.
        TestWorld.fill(level, -4, 62, -4, 4, 63, 4, Blocks.WATER);
        Rhinoceros rhino = rhino(level, 0.5, 62, 0.5);
        Host.tick(server, 2);
        assertTrue(rhino.isInWater());
        // Waits, for up to 600 ticks, until the rhino is out of the water and not standing over
        // fluid.
        for (int i = 0; i < 600 && (rhino.isInWater() || !level.getFluidState(rhino.blockPosition().below()).isEmpty()); i++) {
            Host.tick(server, 1);
        }
        assertFalse(rhino.isInWater());
        assertTrue(rhino.onGround() && rhino.getY() >= 64.0);
        assertTrue(level.getFluidState(rhino.blockPosition().below()).isEmpty());
    }

    @Test
    void aShoveMovesTheAdultByFifteenPercentTheCalfByFortyAndNotAtAllWhenStunned() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        Rhinoceros adult = rhino(level, 0.5, 64, 0.5);
        Rhinoceros calf = rhino(level, 10.5, 64, 0.5);
        calf.setBaby(true);
        ServerPlayer player = player(server, "Shover", 1.5, 0.5);
        // The player stands 1 block east, so the push sends the player toward positive x and the
        // adult back by 0.15 of that motion.
        adult.push(player);
        assertTrue(player.getDeltaMovement().x > 0.0);
        assertEquals(-0.15 * player.getDeltaMovement().x, adult.getDeltaMovement().x, 1.0E-9);

        player.setDeltaMovement(0, 0, 0);
        player.moveTo(11.5, 64, 0.5, 0, 0);
        // A calf takes 0.4 of the motion it gives, through the same collision push helper.
        AnimaliaCollisionPush.pushOther(calf, player);
        assertEquals(-0.4 * player.getDeltaMovement().x, calf.getDeltaMovement().x, 1.0E-9);

        adult.setDeltaMovement(0, 0, 0);
        // In COMEDOWN the adult is not moved by a push at all.
        adult.setBehaviorState(RhinocerosBehaviorState.COMEDOWN);
        adult.push(player);
        assertEquals(0.0, adult.getDeltaMovement().x);
    }

    @Test
    void hornRegrowthAndTheBlackVariantSurviveASaveAndLoad() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = field(server);
        Rhinoceros rhino = rhino(level, 0.5, 64, 0.5);
        rhino.setBlackVariant(true);
        ServerPlayer player = player(server, "Keeper", 0.5, 5.5);
        player.getAbilities().instabuild = true;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // The horn is cut and 100 ticks pass, so the saved tag holds a regrowth count that is
        // partway through.
        player.interactOn(rhino, InteractionHand.MAIN_HAND);
        Host.tick(server, 100);
        CompoundTag saved = rhino.saveWithoutId(new CompoundTag());
        Rhinoceros loaded = ModEntities.RHINOCEROS.get().create(level);
        loaded.load(saved);
        assertTrue(loaded.isBlackVariant());
        assertFalse(loaded.hasHorn());
        // Saving the loaded rhino again gives the same tag, so every saved field is read back.
        assertEquals(saved, loaded.saveWithoutId(new CompoundTag()));

        // With 2 regrowth ticks left, the horn is still missing after one tick and back after the
        // second.
        saved.putLong("HornRegrowthTicks", 2L);
        Rhinoceros nearlyGrown = ModEntities.RHINOCEROS.get().create(level);
        nearlyGrown.load(saved);
        nearlyGrown.moveTo(10.5, 64, 0.5, 0, 0);
        level.addFreshEntity(nearlyGrown);
        Host.tick(server, 1);
        assertFalse(nearlyGrown.hasHorn());
        Host.tick(server, 1);
        assertTrue(nearlyGrown.hasHorn());
    }
}
