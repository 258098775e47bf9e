// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer: draws a vanilla living entity (its body as a line from feet to top) between RenderLivingEvent.Pre and .Post, with its worn GeckoLib armor.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public LivingEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // Built from the type's id, so minecraft:zombie gives
        // minecraft:textures/entity/zombie.png; in Minecraft each living renderer subclass names
        // its own texture.
        ResourceLocation id = EntityType.getKey(entity.getType());
        return id.withPath("textures/entity/" + id.getPath() + ".png");
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, poseStack, bufferSource, partialTick, packedLight)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot)));
        // The body is one line of two vertices with no model or layers; Minecraft draws the entity
        // model and its render layers.
        VertexConsumer body = bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        body.addVertex(poseStack.last(), 0.0F, 0.0F, 0.0F).setColor(-1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight);
        body.addVertex(poseStack.last(), 0.0F, entity.getBbHeight(), 0.0F).setColor(-1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight);
        // Only GeckoLib armor is drawn, straight into the body buffer; Minecraft draws worn armor
        // through its armor layer.
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            renderGeoArmor(entity, entity.getItemBySlot(slot), slot, poseStack, body, packedLight);
        }
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, poseStack, bufferSource, partialTick, packedLight));
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    // A GeckoLib item hands its armor model through its render provider (none on a client that never set one).
    private void renderGeoArmor(T entity, ItemStack stack, EquipmentSlot slot, PoseStack poseStack, VertexConsumer buffer, int packedLight) {
        if (!(stack.getItem() instanceof GeoItem geoItem)) {
            return;
        }
        geoItem.createGeoRenderer(provider -> {
            HumanoidModel<T> original = new HumanoidModel<>();
            if (provider != null && provider.getGeoArmorRenderer(entity, stack, slot, original) instanceof GeoArmorRenderer<?> armor) {
                armor.prepForRender(entity, stack, slot, original);
                armor.renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, -1);
            }
        });
    }
}
