// Stand-in for the mod loader's marker of events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
