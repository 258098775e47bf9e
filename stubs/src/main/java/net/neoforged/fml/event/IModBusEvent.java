// Stand-in for net.neoforged.fml.event.IModBusEvent: marks an event that goes to the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
