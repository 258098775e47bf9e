/*
 * Runs the mod against a live server and client and checks what the client draws and animates.
 * Each test starts a server, builds a small world, joins players, starts a client and then ticks
 * and renders step by step. Assertions read the vertex batches the last frame drew, grouped by
 * render type, and add the camera position back where world coordinates are needed. The helpers
 * drawn, drawnAs, bodyLean, playing and property each read one kind of client-side state. Client
 * config values changed in a test are restored in a finally block, because the config is static
 * and shared with later tests.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.config.AnimaliaClientConfig;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.Hippo;
import com.lannenor.entity.Jaguar;
import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.elephant.ElephantActionState;
import com.lannenor.entity.rhinoceros.RhinocerosBehaviorState;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import standin.Host;

class ClientJobsTest {
    /** The vertices drawn this frame with a texture whose path ends so (camera-relative). */
    private static List<BufferBuilder.Vertex> drawn(String textureEnd) {
        List<BufferBuilder.Vertex> vertices = new ArrayList<>();
        for (Map.Entry<RenderType, BufferBuilder> batch : MultiBufferSource.BufferSource.drawn()) {
            // A batch with no texture is skipped before its path is read; matching on the end of
            // the path lets "crocodile_egg_0.png" pick out textures/block/crocodile_egg_0.png.
            if (batch.getKey().texture() != null && batch.getKey().texture().getPath().endsWith(textureEnd)) {
                vertices.addAll(batch.getValue().vertices());
            }
        }
        return vertices;
    }

    private static <T extends Mob> T still(T mob) {
        // With AI off, each mob stays where it was spawned and in the pose it was given, so the
        // frame sees it where the assertions expect.
        mob.setNoAi(true);
        return mob;
    }

    @Test
    void eachAnimalAndTheEggAreDrawnByTheirModelWithTextureHeadLookAndCutOrEmptyPartsHidden() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Viewer");
        // Yaw 0 faces positive z, so the viewer looks at the row of mobs at z 0.5, 13 blocks
        // ahead.
        player.moveTo(0.5, 64, -12.5, 0, 0);
        // The custom name is part of the case checked below: this jaguar must be drawn with
        // textures/entity/mister.png.
        still(TestWorld.spawn(level, ModEntities.JAGUAR.get(), -10.5, 64, 0.5)).setCustomName(Component.literal(" Beast"));
        // The baby crocodile must be drawn with baby_crocodile.png and cast a shadow 0.9 wide.
        still(TestWorld.spawn(level, ModEntities.CROCODILE.get(), -6.5, 64, 0.5)).setBaby(true);
        Hippo hippo = still(TestWorld.spawn(level, ModEntities.HIPPO.get(), -1.5, 64, 0.5));
        // This 30-degree head yaw is what the head_look bone is checked against below.
        hippo.setYHeadRot(30.0F);
        Rhinoceros rhinoceros = still(TestWorld.spawn(level, ModEntities.RHINOCEROS.get(), 4.5, 64, 0.5));
        Elephant elephant = still(TestWorld.spawn(level, ModEntities.ELEPHANT.get(), 10.5, 64, 0.5));
        still(TestWorld.spawn(level, ModEntities.MOHO.get(), 15.5, 64, 0.5));
        // With an iron axe in hand, the player interacts with the rhinoceros and the elephant
        // before the frame; the vertex counts of 1 and 10 below are what those two models must
        // draw afterwards.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        player.interactOn(rhinoceros, InteractionHand.MAIN_HAND);
        player.interactOn(elephant, InteractionHand.MAIN_HAND);
        BlockPos ground = new BlockPos(0, 63, -6);
        // Two eggs are used on the top face of the same ground block, and the frame must then show
        // 2 vertices under crocodile_egg_0.png.
        for (int egg = 0; egg < 2; egg++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CROCODILE_EGG.get()));
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        }
        // The client starts only after the world is set up; two server ticks then pass before the
        // frame is drawn.
        Minecraft minecraft = Host.startClient(server);
        Host.tick(server, 2);
        Host.renderFrame(minecraft);

        Set<String> textures = MultiBufferSource.BufferSource.drawn().stream().filter(batch -> batch.getKey().texture() != null)
                .map(batch -> batch.getKey().texture().getPath()).collect(Collectors.toSet());
        assertTrue(textures.containsAll(List.of("textures/entity/mister.png", "textures/entity/baby_crocodile.png",
                "textures/entity/hippopotamus.png", "textures/block/crocodile_egg_0.png")), textures.toString());
        // The moho only needs some texture under textures/entity/ whose path contains "moho".
        assertTrue(textures.stream().anyMatch(texture -> texture.startsWith("textures/entity/") && texture.contains("moho")), textures.toString());
        assertEquals(1, drawn("entity/rhinoceros.png").size());
        assertEquals(10, drawn("entity/elephant.png").size());
        assertEquals(2, drawn("crocodile_egg_0.png").size());
        GeoEntityRenderer<?> hippoRenderer = (GeoEntityRenderer<?>) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.level.getEntity(hippo.getId()));
        // Expected head_look yaw: 30 × 0.35 = 10.5 degrees, about 0.1833 radians, checked to
        // within 1e-4.
        assertEquals(30.0F * 0.35F * (float) Math.PI / 180.0F, hippoRenderer.getGeoModel().getAnimationProcessor().getBone("head_look").getRotY(), 1.0E-4F);
        // The baby crocodile stands at x -6.5 and the camera at x 0.5, so its shadow lies near
        // camera-relative x -7; the spread of those shadow vertices along x, max minus min, must
        // be 0.9.
        List<Float> babyShadowX = drawn("shadow.png").stream().filter(vertex -> Math.abs(vertex.x + 7.0F) < 1.0F).map(vertex -> vertex.x).toList();
        assertEquals(0.9F, babyShadowX.stream().max(Float::compare).get() - babyShadowX.stream().min(Float::compare).get(), 1.0E-4F);
    }

    private static String playing(Entity entity, String controller) {
        // Reads the current animation of one named controller on the client-side copy, through the
        // manager keyed by its entity id; the roar check below expects null from the movement
        // controller.
        return ((GeoAnimatable) entity).getAnimatableInstanceCache().getManagerForId(entity.getId()).getController(controller).getCurrentAnimationName();
    }

    @Test
    void controllersPlayTheAnimationTheSyncedStateCallsFor() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        // Dirt at y 61 with water at y 62 and 63 makes a shallow pool from x 10 to 20, where the
        // elephant is spawned at y 62 to wade.
        for (BlockPos pos : BlockPos.betweenClosed(10, 61, -6, 20, 63, 6)) {
            level.setBlock(pos.immutable(), (pos.getY() == 61 ? Blocks.DIRT : Blocks.WATER).defaultBlockState(), 3);
        }
        Host.joinPlayer(server, "Viewer").moveTo(0.5, 64, -24.5, 0, 0);
        Jaguar jaguar = TestWorld.spawn(level, ModEntities.JAGUAR.get(), -8.5, 64, 0.5);
        // Seeded: its calm walk comes from its own dice, which now and then roll no stroll within 600 ticks.
        jaguar.getRandom().setSeed(0L);
        TestWorld.spawn(level, EntityType.CHICKEN, -2.5, 64, 0.5);
        Elephant elephant = TestWorld.spawn(level, ModEntities.ELEPHANT.get(), 15.5, 62, 0.5);
        Minecraft minecraft = Host.startClient(server);
        Jaguar jaguarCopy = (Jaguar) minecraft.level.getEntity(jaguar.getId());
        Elephant elephantCopy = (Elephant) minecraft.level.getEntity(elephant.getId());
        boolean roared = false;
        boolean walked = false;
        boolean wadedWithTrunkDown = false;
        // Each flag latches once it is seen; the loop stops when all three are set, or after 600
        // ticks.
        for (int tick = 0; tick < 600 && !(roared && walked && wadedWithTrunkDown); tick++) {
            Host.tick(server, 1);
            Host.renderFrame(minecraft);
            // While the jaguar roars, its movement controller must play nothing and its action
            // controller must at some point play roar.
            if (jaguarCopy.isRoaring()) {
                assertEquals(null, playing(jaguarCopy, "movement"));
                roared |= "roar".equals(playing(jaguarCopy, "action"));
            }
            // A running jaguar does not count as walking here.
            walked |= jaguarCopy.isWalking() && !jaguarCopy.isRunning() && "walk".equals(playing(jaguarCopy, "movement"));
            wadedWithTrunkDown |= elephantCopy.isWadingInWater() && "idle_in_the_water".equals(playing(elephantCopy, "bottom_water_trunk"));
        }
        assertTrue(roared && walked && wadedWithTrunkDown, "roar " + roared + ", walk " + walked + ", wading trunk " + wadedWithTrunkDown);
    }

    /** Horizontal distance between the two ends of the body line a vanilla player model draws (0 when upright). */
    private static double bodyLean() {
        List<BufferBuilder.Vertex> body = drawn("entity/player.png");
        assertEquals(2, body.size());
        // Only x and z count, so a body whose two ends differ only in height gives 0.
        return Math.hypot(body.get(1).x - body.get(0).x, body.get(1).z - body.get(0).z);
    }

    @Test
    void deathRollRollsTheTargetModelAndTheTargetPlayersCameraUnlessTurnedOff() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 60, Blocks.DIRT);
        // Water fills y 61 to 63 over the dirt floor at y 60, so the players at y 62 stand in it.
        for (BlockPos pos : BlockPos.betweenClosed(-12, 61, -8, 12, 63, 8)) {
            level.setBlock(pos.immutable(), Blocks.WATER.defaultBlockState(), 3);
        }
        ServerPlayer viewer = Host.joinPlayer(server, "Viewer");
        // Yaw 180 faces negative z, toward the crocodile 3 blocks ahead.
        viewer.moveTo(6.5, 62, 3.5, 180, 0);
        ServerPlayer other = Host.joinPlayer(server, "Other");
        other.moveTo(-5.5, 62, 3.5, 180, 0);
        Crocodile rollsOther = TestWorld.spawn(level, ModEntities.CROCODILE.get(), -5.5, 61, 0.5);
        Crocodile rollsViewer = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 6.5, 61, 0.5);
        Minecraft minecraft = Host.startClient(server);
        // Each player hits its own crocodile, which is then expected to pick that player as its
        // death-roll target.
        other.attack(rollsOther);
        viewer.attack(rollsViewer);
        Crocodile otherRoller = (Crocodile) minecraft.level.getEntity(rollsOther.getId());
        Crocodile viewerRoller = (Crocodile) minecraft.level.getEntity(rollsViewer.getId());
        // Waits up to 200 ticks until the client copies report both targets.
        for (int tick = 0; tick < 200 && !(otherRoller.getDeathRollTargetEntityId() == other.getId()
                && viewerRoller.getDeathRollTargetEntityId() == viewer.getId()); tick++) {
            Host.tick(server, 1);
        }
        Host.renderFrame(minecraft);
        assertTrue(otherRoller.isDeathRolling() && viewerRoller.isDeathRolling());
        // The camera belongs to the viewer, whose own crocodile is rolling it; a roll of more than
        // 1 shows the effect is on.
        assertTrue(Math.abs(minecraft.gameRenderer.getMainCamera().getRoll()) > 1.0F);
        assertTrue(bodyLean() > 0.1);
        // With the camera effect off, only the camera stops rolling and the body lean stays, so
        // the setting must act on the camera alone.
        AnimaliaClientConfig.CROCODILE_DEATH_ROLL_CAMERA_EFFECT.set(false);
        try {
            Host.renderFrame(minecraft);
            assertEquals(0.0F, minecraft.gameRenderer.getMainCamera().getRoll());
            assertTrue(bodyLean() > 0.1);
        } finally {
            AnimaliaClientConfig.CROCODILE_DEATH_ROLL_CAMERA_EFFECT.set(true);
        }
        // Waits up to 200 more ticks until both rolls end, after which roll and lean must both be
        // back to zero.
        for (int tick = 0; tick < 200 && (otherRoller.isDeathRolling() || viewerRoller.isDeathRolling()); tick++) {
            Host.tick(server, 1);
        }
        Host.renderFrame(minecraft);
        assertEquals(0.0F, minecraft.gameRenderer.getMainCamera().getRoll());
        assertEquals(0.0, bodyLean(), 1.0E-4);
    }

    /** The vertices drawn this frame with render types of that name (camera-relative). */
    private static List<BufferBuilder.Vertex> drawnAs(String renderTypeName) {
        List<BufferBuilder.Vertex> vertices = new ArrayList<>();
        MultiBufferSource.BufferSource.drawn().stream().filter(batch -> batch.getKey().name().equals(renderTypeName))
                .forEach(batch -> vertices.addAll(batch.getValue().vertices()));
        return vertices;
    }

    @Test
    void elephantStepsAndStompShakeTheCameraUnlessOffStompRaisesSettlingBlocksAndHeldFoodIsDrawnOnTheTrunk() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer viewer = Host.joinPlayer(server, "Viewer");
        // The viewer faces negative z, toward the elephant 8 blocks away.
        viewer.moveTo(0.5, 64, 8.5, 180, 0);
        Elephant elephant = TestWorld.spawn(level, ModEntities.ELEPHANT.get(), 0.5, 64, 0.5);
        Minecraft minecraft = Host.startClient(server);
        Camera camera = minecraft.gameRenderer.getMainCamera();
        // Once attacked, the elephant must cover 2 blocks toward the viewer, to z 2.5, while the
        // camera pitch stays exactly 0 with shake turned off.
        viewer.attack(elephant);
        AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.set(false);
        try {
            for (int tick = 0; tick < 100 && elephant.getZ() < 2.5; tick++) {
                Host.tick(server, 1);
                Host.renderFrame(minecraft);
                assertEquals(0.0F, camera.getXRot());
            }
            assertTrue(elephant.getZ() >= 2.5);
        } finally {
            AnimaliaClientConfig.ELEPHANT_CAMERA_SHAKE.set(true);
        }
        boolean stepShook = false;
        for (int tick = 0; tick < 100 && !stepShook; tick++) {
            Host.tick(server, 1);
            Host.renderFrame(minecraft);
            // A step shake is a pitch above 0.01 while the elephant is in no action, so a stomp
            // cannot cause it.
            stepShook = elephant.getActionState() == ElephantActionState.NONE && Math.abs(camera.getXRot()) > 0.01F;
        }
        assertTrue(stepShook);
        // Once the viewer is in its reach, the elephant stomps as its combat goal may (the viewer kept on its feet).
        for (int tick = 0; tick < 200 && drawnAs("crumbling").isEmpty(); tick++) {
            // The viewer's health is reset each tick so the stomps cannot kill it, and a stomp is
            // restarted whenever the elephant is in any other action.
            viewer.setHealth(viewer.getMaxHealth());
            if (elephant.getActionState() != ElephantActionState.STOMP) {
                elephant.startStompAttack(viewer);
            }
            Host.tick(server, 1);
            Host.renderFrame(minecraft);
        }
        // Takes the largest pitch over the frame that first showed crumbling and the next four; it
        // must exceed 1.
        float stompShake = Math.abs(camera.getXRot());
        for (int tick = 0; tick < 4; tick++) {
            Host.tick(server, 1);
            Host.renderFrame(minecraft);
            stompShake = Math.max(stompShake, Math.abs(camera.getXRot()));
        }
        assertTrue(stompShake > 1.0F);
        List<BufferBuilder.Vertex> raised = drawnAs("solid");
        // Raised blocks are drawn as solid cubes of 24 vertices each, six faces of four, together
        // with a crumbling overlay.
        assertTrue(!raised.isEmpty() && raised.size() % 24 == 0 && !drawnAs("crumbling").isEmpty());
        // The grass top at world y 64, in camera-relative terms; at least one raised vertex must
        // be above it.
        float groundTop = (float) (64 - camera.getPosition().y);
        assertTrue(raised.stream().anyMatch(vertex -> vertex.y > groundTop + 0.01F));
        // The first three vertices must not all share one height.
        assertTrue(raised.get(0).y != raised.get(1).y || raised.get(0).y != raised.get(2).y);
        // After 400 more ticks, both the raised blocks and the crumbling must be gone.
        Host.tick(server, 400);
        Host.renderFrame(minecraft);
        assertTrue(drawnAs("solid").isEmpty() && drawnAs("crumbling").isEmpty());

        // A second server holds a meadow of short grass on top of grass blocks, for the grazing
        // check.
        MinecraftServer meadow = Host.startServer();
        TestWorld.floor(meadow.overworld(), 63, Blocks.GRASS_BLOCK);
        for (BlockPos pos : BlockPos.betweenClosed(-8, 64, -8, 8, 64, 8)) {
            meadow.overworld().setBlock(pos.immutable(), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        }
        // The viewer stands 41 blocks north of the grazer, facing it.
        Host.joinPlayer(meadow, "Viewer").moveTo(0.5, 64, -40.5, 0, 0);
        // The fall hurts it, so it grazes; its dice are seeded, as when to look for food is rolled.
        Elephant grazer = TestWorld.spawn(meadow.overworld(), ModEntities.ELEPHANT.get(), 0.5, 72, 0.5);
        grazer.getRandom().setSeed(11L);
        Minecraft client = Host.startClient(meadow);
        Elephant grazerCopy = (Elephant) client.level.getEntity(grazer.getId());
        // Waits up to 3000 ticks until the client copy holds a food block.
        for (int tick = 0; tick < 3000 && grazerCopy.getHeldFoodBlock() == null; tick++) {
            Host.tick(meadow, 1);
        }
        Host.renderFrame(client);
        List<BufferBuilder.Vertex> food = drawnAs("solid");
        // The held food must be drawn as a single solid cube of 24 vertices.
        assertEquals(24, food.size());
        Vec3 cam = client.gameRenderer.getMainCamera().getPosition();
        double foodX = food.stream().mapToDouble(vertex -> vertex.x).average().getAsDouble() + cam.x;
        double foodY = food.stream().mapToDouble(vertex -> vertex.y).average().getAsDouble() + cam.y;
        double foodZ = food.stream().mapToDouble(vertex -> vertex.z).average().getAsDouble() + cam.z;
        // Its centre, moved back to world coordinates, must be within 5 blocks of the elephant
        // horizontally and above y 64.
        assertTrue(Math.hypot(foodX - grazer.getX(), foodZ - grazer.getZ()) < 5.0 && foodY > 64.0, foodX + " " + foodY + " " + foodZ);
    }

    @Test
    void aRhinocerosStunnedByAWallShowsFiveDizzyStarsCirclingBeforeItsHeadUntilTheStunEnds() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        // A stone wall three blocks high at z 10, from x -6 to 6, stands between the rhinoceros
        // and the viewer.
        for (BlockPos pos : BlockPos.betweenClosed(-6, 64, 10, 6, 66, 10)) {
            level.setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerPlayer viewer = Host.joinPlayer(server, "Viewer");
        viewer.moveTo(0.5, 64, 12.5, 180, 0);
        Rhinoceros rhinoceros = TestWorld.spawn(level, ModEntities.RHINOCEROS.get(), 0.5, 64, 0.5);
        Minecraft minecraft = Host.startClient(server);
        Rhinoceros copy = (Rhinoceros) minecraft.level.getEntity(rhinoceros.getId());
        // The attack sets the rhinoceros on the viewer behind the wall; the loop then waits up to
        // 300 ticks for the first particle, and the state must be COMEDOWN by then.
        viewer.attack(rhinoceros);
        for (int tick = 0; tick < 300 && minecraft.particleEngine.getParticles().isEmpty(); tick++) {
            Host.tick(server, 1);
        }
        assertEquals(RhinocerosBehaviorState.COMEDOWN, copy.getBehaviorState());
        List<Particle> stars = List.copyOf(minecraft.particleEngine.getParticles());
        assertEquals(5, stars.size());
        Set<String> frames = new HashSet<>();
        List<Vec3> previous = List.of();
        for (int tick = 0; tick < 8; tick++) {
            Host.tick(server, 1);
            Host.renderFrame(minecraft);
            Vec3 cam = minecraft.gameRenderer.getMainCamera().getPosition();
            float yaw = copy.yBodyRot * (float) Math.PI / 180.0F;
            // The head point lies 1.7 blocks ahead of the body along its yaw, using the forward
            // vector (-sin, cos), and 0.35 above the top of its box.
            Vec3 head = new Vec3(copy.getX() - Math.sin(yaw) * 1.7, copy.getY() + copy.getBbHeight() + 0.35, copy.getZ() + Math.cos(yaw) * 1.7);
            List<BufferBuilder.Vertex> quads = drawnAs("translucent");
            List<Vec3> centres = new ArrayList<>();
            // Every four vertices form one star quad, which is averaged to its centre and moved
            // back to world coordinates.
            for (int quad = 0; quad < quads.size(); quad += 4) {
                List<BufferBuilder.Vertex> corners = quads.subList(quad, quad + 4);
                Vec3 centre = new Vec3(corners.stream().mapToDouble(vertex -> vertex.x).average().getAsDouble() + cam.x,
                        corners.stream().mapToDouble(vertex -> vertex.y).average().getAsDouble() + cam.y,
                        corners.stream().mapToDouble(vertex -> vertex.z).average().getAsDouble() + cam.z);
                // Each centre must sit 0.9 ± 0.02 from the head point horizontally and within 0.1
                // of its height.
                assertEquals(0.9, Math.hypot(centre.x - head.x, centre.z - head.z), 0.02);
                assertEquals(head.y, centre.y, 0.1);
                centres.add(centre);
            }
            assertEquals(5, centres.size());
            // The first star must move more than 0.05 between ticks, which shows the ring is
            // circling.
            assertTrue(previous.isEmpty() || centres.get(0).distanceTo(previous.get(0)) > 0.05);
            previous = centres;
            stars.forEach(star -> frames.add(((TextureSheetParticle) star).getSprite().getName().getPath()));
        }
        // Over 8 ticks, the stars together must show exactly these three sprite frames.
        assertEquals(Set.of("dizzy_star_0", "dizzy_star_1", "dizzy_star_2"), frames);
        // Once COMEDOWN ends, within 100 ticks, no particle may remain.
        for (int tick = 0; tick < 100 && copy.getBehaviorState() == RhinocerosBehaviorState.COMEDOWN; tick++) {
            Host.tick(server, 1);
        }
        assertTrue(minecraft.particleEngine.getParticles().isEmpty());
    }

    private static float property(Minecraft minecraft, ItemStack stack, String name) {
        // Looks up the animalia item property by name and evaluates it for the client player in
        // the client level, with seed 0.
        return ItemProperties.getProperty(stack, ResourceLocation.fromNamespaceAndPath("animalia", name)).call(stack, minecraft.level, minecraft.player, 0);
    }

    @Test
    void waterDaggerShowsChargedAndActiveOnlyInWaterAndThePeltCapeIsDrawnOnItsWearersHead() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        ServerPlayer diver = Host.joinPlayer(server, "Diver");
        diver.moveTo(0.5, 64, 0.5, 0, 0);
        diver.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WATER_DAGGER.get()));
        ServerPlayer wearer = Host.joinPlayer(server, "Wearer");
        wearer.moveTo(0.5, 64, 6.5, 180, 0);
        Minecraft minecraft = Host.startClient(server);
        Host.tick(server, 2);
        Host.renderFrame(minecraft);
        // Dry, the dagger reads not charged, and no cape is drawn before anyone wears one.
        assertEquals(0.0F, property(minecraft, minecraft.player.getMainHandItem(), "charged"));
        assertTrue(drawn("armor/jaguar_pelt_cape.png").isEmpty());
        // Water fills a 5 by 5 by 3 block around the diver.
        for (BlockPos pos : BlockPos.betweenClosed(-2, 64, -2, 2, 66, 2)) {
            level.setBlock(pos.immutable(), Blocks.WATER.defaultBlockState(), 3);
        }
        Host.tick(server, 2);
        ItemStack dagger = minecraft.player.getMainHandItem();
        assertEquals(1.0F, property(minecraft, dagger, "charged"));
        assertEquals(0.0F, property(minecraft, dagger, "active"));
        // A copy of the same stack, not the one in the player's hand, reads 0.
        assertEquals(0.0F, property(minecraft, dagger.copy(), "charged"));
        // The server-side use on the diver turns active on, and the client sees it two ticks
        // later.
        ModItems.WATER_DAGGER.get().use(level, diver, InteractionHand.MAIN_HAND);
        Host.tick(server, 2);
        assertEquals(1.0F, property(minecraft, minecraft.player.getMainHandItem(), "active"));

        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.JAGUAR_PELT_CAPE.get()));
        Host.tick(server, 1);
        Host.renderFrame(minecraft);
        List<BufferBuilder.Vertex> cape = drawn("armor/jaguar_pelt_cape.png");
        // The cape must be drawn as one vertex, 1.5 above the wearer's feet and at the wearer's z.
        assertEquals(1, cape.size());
        Vec3 cam = minecraft.gameRenderer.getMainCamera().getPosition();
        assertEquals(wearer.getY() + 1.5, cape.get(0).y + cam.y, 1.0E-3);
        assertEquals(wearer.getZ(), cape.get(0).z + cam.z, 1.0E-3);
    }
}
