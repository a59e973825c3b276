// Stand-in for Fabric API's Event: only what FrameGuard and the host example use.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();
    private final T invoker;

    // Host-side: the factory gets the live handler list and returns one listener that calls them all.
    public Event(Function<List<T>, T> invokerFactory) { this.invoker = invokerFactory.apply(handlers); }
    public void register(T listener) { handlers.add(listener); }
    public T invoker() { return invoker; }
}
