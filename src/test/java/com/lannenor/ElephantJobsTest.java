/*
 * Drives the elephant entity through whole behaviours in a server started by Host. Shared helpers
 * build a grass floor at y 63, place elephants and players at y 64, and put an item in the
 * player's hand before applying it to a block or an elephant. naturalSpawn runs finalizeSpawn as a
 * natural spawn without adding the elephant to the world. Tests advance the server with Host.tick
 * or TestWorld.tickUntil and check behaviour, action and locomotion states, targets, health, tusk
 * mask and trust. Where the elephant's random decides an outcome, the test seeds it just before
 * the call.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.entity.Elephant;
import com.lannenor.entity.elephant.ElephantActionState;
import com.lannenor.entity.elephant.ElephantBehaviorState;
import com.lannenor.entity.elephant.ElephantLocomotionMode;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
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

class ElephantJobsTest {
    private static ServerLevel grassland(MinecraftServer server) {
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        return level;
    }

    private static Elephant elephant(ServerLevel level, double x, double z) {
        return TestWorld.spawn(level, ModEntities.ELEPHANT.get(), x, 64, z);
    }

    /**
     * The elephant is created, placed and finalized but not added to the level. A caller that
     * needs it in the world must call addFreshEntity, as the calf test does.
     */
    private static Elephant naturalSpawn(ServerLevel level, double x, double z) {
        Elephant elephant = ModEntities.ELEPHANT.get().create(level);
        elephant.moveTo(x, 64, z, 0, 0);
        elephant.finalizeSpawn(level, level.getCurrentDifficultyAt(elephant.blockPosition()), MobSpawnType.NATURAL, null);
        return elephant;
    }

    private static ServerPlayer player(MinecraftServer server, String name, double x, double z) {
        ServerPlayer player = Host.joinPlayer(server, name);
        player.moveTo(x, 64, z, 0, 0);
        return player;
    }

    /** The player holds the item and uses it on the top face of the block. */
    private static InteractionResult useOnTop(ServerPlayer player, Item item, BlockPos block) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The hit lands at the block's centre. Only Direction.UP marks it as the top face, and the
        // stack is replaced with a single item on every call.
        return player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(block), Direction.UP, block, false)));
    }

    private static InteractionResult useOn(ServerPlayer player, Item item, Elephant elephant) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return player.interactOn(elephant, InteractionHand.MAIN_HAND);
    }

    /**
     * Returns the horizontal gap between the two bounding boxes, ignoring height, and 0 when they
     * overlap. For example, boxes whose x edges are 1.0 and 3.5 apart and which overlap in z give
     * dx 2.5, dz 0, so the gap is 2.5.
     */
    private static double edgeGap(Elephant first, Elephant second) {
        AABB a = first.getBoundingBox();
        AABB b = second.getBoundingBox();
        double dx = Math.max(0.0, Math.max(a.minX - b.maxX, b.minX - a.maxX));
        double dz = Math.max(0.0, Math.max(a.minZ - b.maxZ, b.minZ - a.maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** A warned player wins the elephant's trust with hay placed near it. */
    private static void winTrust(MinecraftServer server, Elephant elephant, ServerPlayer player) {
        // Two ticks let the elephant notice the player before the hay goes down.
        Host.tick(server, 2);
        // The hay goes on the floor six blocks west of the elephant's feet.
        BlockPos floor = elephant.blockPosition().offset(-6, -1, 0);
        useOnTop(player, Items.HAY_BLOCK, floor);
        // Waits up to 400 ticks for trust and for the action to return to NONE, so that later
        // interactions do not run into an action already under way.
        assertTrue(TestWorld.tickUntil(server, 400, () -> elephant.isTrusted(player) && elephant.getActionState() == ElephantActionState.NONE));
    }

    @Test
    void adultsAndCalvesHaveTheirStatsCalvesComeNaturallyAndFollowTheHerd() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        assertEquals(250.0F, adult.getMaxHealth());
        assertEquals(16.0, adult.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Thirty natural spawns far from the adult never produce a calf. Near the adult, a calf
        // must turn up within 300 tries.
        for (int i = 0; i < 30; i++) {
            assertFalse(naturalSpawn(level, 18.5, 18.5).isBaby());
        }
        Elephant calf = null;
        for (int i = 0; i < 300 && calf == null; i++) {
            Elephant born = naturalSpawn(level, 6.5, 0.5);
            calf = born.isBaby() ? born : null;
        }
        assertNotNull(calf);
        assertEquals(75.0F, calf.getMaxHealth());
        assertTrue(TestWorld.babyComesInChunkGeneration(ModEntities.ELEPHANT.get()));
        assertEquals(0.0, calf.getAttributeValue(Attributes.ATTACK_DAMAGE));
        calf.moveTo(12.5, 64, 0.5, 0, 0);
        level.addFreshEntity(calf);
        // The calf is copied to an effectively final local so the lambdas below can read it.
        Elephant follower = calf;
        // Within five ticks of being added twelve blocks away, the calf follows the adult. Within
        // 300 ticks its box comes within 2.5 blocks of the adult's.
        assertTrue(TestWorld.tickUntil(server, 5, () -> follower.getBehaviorState() == ElephantBehaviorState.FOLLOW_ADULT));
        assertTrue(TestWorld.tickUntil(server, 300, () -> edgeGap(follower, adult) <= 2.5));
    }

    @Test
    void walkingSendsStepEventsThatTheClientHandsToThePresentation() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        ServerPlayer watcher = player(server, "Watcher", 5.5, 4.5);
        Elephant warned = elephant(level, 0.5, 0.5);
        Elephant calf = elephant(level, 12.5, 0.5);
        calf.setBaby(true);
        Host.tick(server, 40);
        // Over forty ticks the calf sends at least four entity events with id 61. The adult,
        // standing near the watcher, sends none.
        assertTrue(level.entityEvents().stream().filter(event -> event.entity() == calf && event.id() == 61).count() >= 4);
        assertTrue(level.entityEvents().stream().noneMatch(event -> event.entity() == warned && event.id() == 61));
        calf.moveTo(12.5, 64, 0.5, 0, 0);
        Minecraft client = Host.startClient(server);
        float maxPitch = 0.0F;
        // Each tick is rendered on a client. At some frame the camera's X rotation must differ
        // from the watcher's own by more than 0.01 degrees.
        for (int tick = 0; tick < 40; tick++) {
            Host.tick(server, 1);
            Host.renderFrame(client);
            maxPitch = Math.max(maxPitch, Math.abs(client.gameRenderer.getMainCamera().getXRot() - watcher.getXRot()));
        }
        assertTrue(maxPitch > 0.01F, "pitch " + maxPitch);
    }

    @Test
    void untrustedPlayerIsWarnedAndChasedUnlessHeLeaves() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        // Seeded: an unseeded first tick may start a stroll that turns it too far away to face the player in 20 ticks.
        adult.getRandom().setSeed(0L);
        ServerPlayer player = player(server, "Near", 9.5, 0.5);
        Host.tick(server, 20);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        // Minecraft yaw of a look from the adult toward the player. With the player nine blocks
        // east, atan2(−9, 0) gives −90 degrees.
        float towardPlayer = (float) Math.toDegrees(Math.atan2(adult.getX() - player.getX(), player.getZ() - adult.getZ()));
        assertEquals(towardPlayer, Mth.wrapDegrees(adult.getYRot()), 1.0F);
        Vec3 standing = adult.position();
        // The player steps sixteen blocks away. The warning still holds for 36 ticks with the
        // elephant standing still, and ends within 8 more.
        player.moveTo(0.5, 64, 16.5, 0, 0);
        Host.tick(server, 36);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        assertEquals(standing, adult.position());
        Host.tick(server, 8);
        assertNotEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        // Back at nine blocks, the player is only warned for 190 ticks. Fifteen ticks later he is
        // the target and the elephant is chasing.
        player.moveTo(adult.getX() + 9.0, 64, adult.getZ(), 0, 0);
        Host.tick(server, 190);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        assertNull(adult.getTarget());
        Host.tick(server, 15);
        assertSame(player, adult.getTarget());
        assertEquals(ElephantBehaviorState.CHASE, adult.getBehaviorState());
        assertTrue(TestWorld.tickUntil(server, 200, () -> player.getHealth() < player.getMaxHealth()));
    }

    @Test
    void hayFromTheWarnedPlayerIsEatenWinsTrustAndLaterHeals() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        // The hurt elephant starts at 250 − 60 = 190 health.
        adult.hurt(level.damageSources().generic(), 60.0F);
        ServerPlayer player = player(server, "Feeder", 9.5, 0.5);
        Host.tick(server, 5);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        BlockPos hay = new BlockPos(-8, 64, 0);
        // Hay placed eight blocks west, by the warned player, sends the elephant to seek it within
        // five ticks.
        assertTrue(useOnTop(player, Items.HAY_BLOCK, hay.below()).consumesAction());
        assertTrue(TestWorld.tickUntil(server, 5, () -> adult.getBehaviorState() == ElephantBehaviorState.SEEK_HAY));
        // Hay taken away before it is eaten ends the old warning: a new one starts, with its action and full time.
        level.destroyBlock(hay, false);
        Host.tick(server, 2);
        assertEquals(ElephantActionState.WARNING, adult.getActionState());
        // Across 150 ticks of the new warning, the elephant keeps warning and targets no one.
        Host.tick(server, 150);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        assertNull(adult.getTarget());
        assertTrue(useOnTop(player, Items.HAY_BLOCK, hay.below()).consumesAction());
        assertTrue(TestWorld.tickUntil(server, 5, () -> adult.getBehaviorState() == ElephantBehaviorState.SEEK_HAY));
        // Eating the hay moves the elephant west of x −1, heals it from 190 to 215 (25 health) and
        // makes it trust the player.
        assertTrue(TestWorld.tickUntil(server, 300, () -> !level.getBlockState(hay).is(Blocks.HAY_BLOCK)));
        assertTrue(adult.getX() < -1.0);
        assertEquals(215.0F, adult.getHealth());
        assertTrue(adult.isTrusted(player));
        Host.tick(server, 60);
        assertNotEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        // With trust won, hay seven blocks east is eaten too and heals another 25, from 215 to
        // 240.
        BlockPos more = adult.blockPosition().offset(7, 0, 0);
        useOnTop(player, Items.HAY_BLOCK, more.below());
        assertTrue(TestWorld.tickUntil(server, 300, () -> !level.getBlockState(more).is(Blocks.HAY_BLOCK)));
        assertEquals(240.0F, adult.getHealth());
    }

    @Test
    void hurtAdultGrazesGrassAndLeavesAndHeals() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        // Starting from 210 health, the elephant must clear a grass tuft and a leaf block two
        // blocks above the floor within 24000 ticks. The two meals together bring it to 240.
        adult.hurt(level.damageSources().generic(), 40.0F);
        BlockPos grass = new BlockPos(5, 64, 4);
        BlockPos leaves = new BlockPos(-4, 66, -5);
        level.setBlock(grass, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        level.setBlock(leaves, Blocks.OAK_LEAVES.defaultBlockState(), 3);
        assertTrue(TestWorld.tickUntil(server, 24000, () -> level.getBlockState(grass).isAir() && level.getBlockState(leaves).isAir()));
        assertEquals(240.0F, adult.getHealth());
    }

    @Test
    void attackerIsFoughtByTheHerdWithTusksTrunkAndStompsThatCrackTheGround() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        // Stone walls from y 64 to 69 at ±13 enclose the arena. A row of grass runs from x −9 to
        // −3 along z 0, with one more tuft off to the side.
        TestWorld.fill(level, -13, 64, -13, 13, 69, -13, Blocks.STONE);
        TestWorld.fill(level, -13, 64, 13, 13, 69, 13, Blocks.STONE);
        TestWorld.fill(level, -13, 64, -13, -13, 69, 13, Blocks.STONE);
        TestWorld.fill(level, 13, 64, -13, 13, 69, 13, Blocks.STONE);
        TestWorld.fill(level, -9, 64, 0, -3, 64, 0, Blocks.SHORT_GRASS);
        BlockPos aside = new BlockPos(-6, 64, -9);
        level.setBlock(aside, Blocks.SHORT_GRASS.defaultBlockState(), 3);
        Elephant attacked = elephant(level, 0.5, 0.5);
        Elephant herdmate = elephant(level, 0.5, 10.5);
        ServerPlayer player = player(server, "Poacher", 2.5, 0.5);
        // Raised maximum health keeps the player alive for the long fight, and a safe fall
        // distance of 100 lets falls cost him nothing.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(4000.0);
        player.setHealth(4000.0F);
        player.getAttribute(Attributes.SAFE_FALL_DISTANCE).setBaseValue(100.0);
        // One hit on one elephant makes both it and the herdmate ten blocks away target the player
        // at once.
        player.attack(attacked);
        assertSame(player, attacked.getTarget());
        assertSame(player, herdmate.getTarget());
        player.moveTo(-10.5, 64, 0.5, 0, 0);
        // Chasing the player west, the elephant clears the grass it walks through. The tuft off to
        // the side stays.
        assertTrue(TestWorld.tickUntil(server, 100, () -> level.getBlockState(new BlockPos(-4, 64, 0)).isAir()));
        assertTrue(level.getBlockState(aside).is(Blocks.SHORT_GRASS));
        Set<Float> hits = new HashSet<>();
        boolean[] cracked = new boolean[1];
        float[] health = {player.getHealth()};
        // Records each drop in the player's health until drops of 16, 8 and 25 have all been seen.
        // It also notes whether any block-destruction crack existed on a tick the player was hurt.
        assertTrue(TestWorld.tickUntil(server, 4000, () -> {
            if (player.getHealth() < health[0]) {
                hits.add(health[0] - player.getHealth());
                cracked[0] |= !level.blockDestruction().isEmpty();
            }
            health[0] = player.getHealth();
            return hits.containsAll(Set.of(16.0F, 8.0F, 25.0F));
        }), "hits " + hits);
        assertTrue(cracked[0]);
        assertTrue(player.getAdvancements().isDone(TestWorld.id("ground_shaker")));
        // With instabuild switched on, 420 ticks later no cracks remain.
        player.getAbilities().instabuild = true;
        Host.tick(server, 420);
        assertTrue(level.blockDestruction().isEmpty());
    }

    @Test
    void hurtCalfFleesItsAttackerWhileNearbyAdultsAttack() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant calf = elephant(level, 0.5, 0.5);
        calf.setBaby(true);
        Elephant guard = elephant(level, 0.5, 9.5);
        // The guard stands nine blocks from the calf and the distant adult eighteen, so only the
        // guard should join the fight.
        Elephant distant = elephant(level, 0.5, -17.5);
        ServerPlayer player = player(server, "Hunter", 3.5, 0.5);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        player.setHealth(1000.0F);
        // The calf's own dice pick its escape spots; unseeded, a few rolls keep it within 4 blocks of its start.
        calf.getRandom().setSeed(0L);
        player.attack(calf);
        assertEquals(ElephantBehaviorState.FLEE, calf.getBehaviorState());
        assertNull(calf.getTarget());
        assertSame(player, guard.getTarget());
        assertNull(distant.getTarget());
        Vec3 start = calf.position();
        double before = calf.distanceTo(player);
        Host.tick(server, 60);
        assertEquals(ElephantBehaviorState.FLEE, calf.getBehaviorState());
        // After sixty ticks of fleeing, the calf is more than four blocks from where it started
        // and more than two blocks farther from the player than before.
        assertTrue(calf.position().distanceTo(start) > 4.0 && calf.distanceTo(player) > before + 2.0, "calf at " + calf.position());
    }

    @Test
    void axeCutsATuskSegmentAndOnlyAnAngryCutIsChased() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        ServerPlayer player = player(server, "Dentist", 3.5, 0.5);
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        player.setItemInHand(InteractionHand.MAIN_HAND, axe);
        // The elephant's own dice decide whether it stays calm: seed 0 rolls calm, seed 1 angry.
        adult.getRandom().setSeed(0L);
        // A calm cut returns CONSUME, clears one of the six tusk bits (leaving five), costs the
        // axe one point of damage, drops one ivory item and grants the dentist advancement.
        assertEquals(InteractionResult.CONSUME, player.interactOn(adult, InteractionHand.MAIN_HAND));
        assertEquals(5, Integer.bitCount(adult.getTuskMask()));
        assertEquals(1, axe.getDamageValue());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, adult.getBoundingBox().inflate(6.0),
                item -> item.getItem().is(ModItems.IVORY.get())).size());
        assertTrue(player.getAdvancements().isDone(TestWorld.id("dentist")));
        Host.tick(server, 62);
        assertNull(adult.getTarget());
        // The angry cut clears a second bit. The elephant warns within two ticks and, sixty ticks
        // later, targets and chases the player.
        adult.getRandom().setSeed(1L);
        player.interactOn(adult, InteractionHand.MAIN_HAND);
        assertEquals(4, Integer.bitCount(adult.getTuskMask()));
        Host.tick(server, 2);
        assertEquals(ElephantBehaviorState.WARNING, adult.getBehaviorState());
        Host.tick(server, 60);
        assertSame(player, adult.getTarget());
        assertEquals(ElephantBehaviorState.CHASE, adult.getBehaviorState());
    }

    @Test
    void appleWithinTheGraceWinsBackATrustedCutterAndTusksGrowBack() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        ServerPlayer player = player(server, "Friend", 8.5, 0.5);
        winTrust(server, adult, player);
        player.moveTo(adult.getX() + 3.5, 64, adult.getZ(), 0, 0);
        adult.getRandom().setSeed(1L);
        // An angry cut by a trusted player takes the trust away at once.
        useOn(player, Items.IRON_AXE, adult);
        assertFalse(adult.isTrusted(player));
        Host.tick(server, 20);
        // Twenty ticks later, still within the grace, an apple returns CONSUME, restores trust,
        // grants sweet_tooth and prevents the chase.
        assertEquals(InteractionResult.CONSUME, useOn(player, Items.APPLE, adult));
        assertTrue(adult.isTrusted(player));
        assertTrue(player.getAdvancements().isDone(TestWorld.id("sweet_tooth")));
        Host.tick(server, 60);
        assertNull(adult.getTarget());
        // All six tusk bits are set again within 24100 ticks of the cut.
        assertTrue(TestWorld.tickUntil(server, 24100, () -> adult.getTuskMask() == 0b111111));
    }

    @Test
    void applesBreedAdultsIntoACalfAndGrowACalf() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant mother = elephant(level, 0.5, 0.5);
        Elephant father = elephant(level, 5.5, 0.5);
        ServerPlayer keeper = player(server, "Keeper", 3.0, 5.5);
        // With instabuild on, the keeper can feed all three apples from the freshly set stack.
        keeper.getAbilities().instabuild = true;
        useOn(keeper, Items.APPLE, mother);
        useOn(keeper, Items.APPLE, father);
        assertTrue(mother.isInLove() && father.isInLove());
        assertTrue(TestWorld.tickUntil(server, 600, () -> !level.getEntitiesOfClass(Elephant.class, new AABB(-20, 60, -20, 20, 70, 20), Elephant::isBaby).isEmpty()));
        Elephant calf = level.getEntitiesOfClass(Elephant.class, new AABB(-20, 60, -20, 20, 70, 20), Elephant::isBaby).get(0);
        int age = calf.getAge();
        useOn(keeper, Items.APPLE, calf);
        // An apple fed to the calf moves its age forward by at least 2000 ticks.
        assertTrue(calf.getAge() >= age + 2000, "age " + age + " -> " + calf.getAge());
    }

    @Test
    void adultWadesShallowWaterAndSwimsFromDeepWaterToLand() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        // The shallow pool is three blocks of water over stone at y 60. The deep pool, east of it,
        // is seven blocks of water over stone at y 56.
        TestWorld.fill(level, -14, 60, -6, -2, 60, 6, Blocks.STONE);
        TestWorld.fill(level, -14, 61, -6, -2, 63, 6, Blocks.WATER);
        TestWorld.fill(level, 2, 56, -6, 18, 56, 6, Blocks.STONE);
        TestWorld.fill(level, 2, 57, -6, 18, 63, 6, Blocks.WATER);
        Elephant wader = elephant(level, -8.5, 0.5);
        Elephant swimmer = elephant(level, 10.5, 0.5);
        swimmer.moveTo(10.5, 60, 0.5, 0, 0);
        Host.tick(server, 30);
        assertEquals(ElephantLocomotionMode.WADING, wader.getLocomotionMode());
        // The wader stands on the stone at y 61, within 0.05.
        assertEquals(61.0, wader.getY(), 0.05);
        assertEquals(ElephantLocomotionMode.SWIMMING, swimmer.getLocomotionMode());
        // The swimmer must reach dry ground on its own: back in LAND mode, on the ground, with no
        // fluid in the block below.
        assertTrue(TestWorld.tickUntil(server, 1500, () -> swimmer.getLocomotionMode() == ElephantLocomotionMode.LAND && swimmer.onGround()
                && level.getFluidState(swimmer.blockPosition().below()).isEmpty()), "swimmer at " + swimmer.position());
    }

    @Test
    void tusksRegrowthAndTrustSurviveSaveAndLoad() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = grassland(server);
        Elephant adult = elephant(level, 0.5, 0.5);
        ServerPlayer player = player(server, "Keeper", 8.5, 0.5);
        winTrust(server, adult, player);
        // Seed 0 makes the cut calm, so trust survives into the save.
        adult.getRandom().setSeed(0L);
        useOn(player, Items.IRON_AXE, adult);
        Host.tick(server, 100);
        CompoundTag saved = adult.saveWithoutId(new CompoundTag());
        Elephant loaded = ModEntities.ELEPHANT.get().create(level);
        loaded.load(saved);
        assertEquals(adult.getTuskMask(), loaded.getTuskMask());
        assertNotEquals(0b111111, loaded.getTuskMask());
        assertTrue(loaded.isTrusted(player));
        // Saving the loaded elephant again must give a tag equal to the first save.
        assertEquals(saved, loaded.saveWithoutId(new CompoundTag()));
        // A regrowth counter starting at 24000 and falling once a tick would read 23900 after the
        // 100 ticks, below the 23910 bound checked here.
        assertTrue(saved.getLong("TuskRegrowthTicks") < 24000L - 90L);
    }
}
