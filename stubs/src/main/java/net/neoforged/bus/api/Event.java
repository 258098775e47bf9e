// Stand-in for net.neoforged.bus.api.Event: the base of every event, with its cancelled flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
