// Stand-in for software.bernie.geckolib.renderer.GeoArmorRenderer: a humanoid model that draws a GeckoLib armor item on its wearer.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel implements GeoRenderer<T> {
    private static final Map<EquipmentSlot, List<String>> SLOT_BONES = Map.of(
            EquipmentSlot.HEAD, List.of("armorHead"),
            EquipmentSlot.CHEST, List.of("armorBody", "armorRightArm", "armorLeftArm"),
            EquipmentSlot.LEGS, List.of("armorRightLeg", "armorLeftLeg"),
            EquipmentSlot.FEET, List.of("armorRightBoot", "armorLeftBoot"));
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected Entity currentEntity;
    protected ItemStack currentStack;
    protected EquipmentSlot currentSlot;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return this.model.getTextureResource(animatable);
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    // Set before each draw: who wears which stack in which slot.
    @SuppressWarnings("unchecked")
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        // baseModel is ignored here. GeckoLib copies the wearer's model pose onto the armor bones.
        this.animatable = (T) stack.getItem();
    }

    // Shows only the worn slot's armor bones; each worn stack is its own animation instance; draws into the client's buffers with its own texture.
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // The partial tick is fixed at 0 here. GeckoLib takes it from the client's frame timer.
        float partialTick = 0.0F;
        for (GeoBone bone : this.model.getBakedModel(this.model.getModelResource(this.animatable)).allBones()) {
            if (SLOT_BONES.values().stream().anyMatch(names -> names.contains(bone.getName()))) {
                bone.setHidden(!SLOT_BONES.getOrDefault(this.currentSlot, List.of()).contains(bone.getName()));
            }
        }
        AnimationState<T> state = new AnimationState<>(this.animatable, 0.0F, 0.0F, partialTick, false);
        defaultRender(poseStack, this.animatable, Minecraft.getInstance().renderBuffers().bufferSource(), System.identityHashCode(this.currentStack),
                state, partialTick, packedLight, packedOverlay);
    }
}
