// Stand-in for software.bernie.geckolib.constant.DataTickets: typed keys for the extra data of an AnimationState.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);

    private DataTickets() {
    }

    public record DataTicket<D>(String id, Class<? extends D> objectType) {
    }
}
