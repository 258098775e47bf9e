// Stand-in for software.bernie.geckolib.animatable.GeoItem: an animated item (armor, held item).
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
    // Hands the item's client render provider to GeckoLib, which asks for it when it draws the item.
    default void createGeoRenderer(java.util.function.Consumer<software.bernie.geckolib.animatable.client.GeoRenderProvider> consumer) {
    }
}
