// Stand-in for FML's ParallelDispatchEvent (net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent): not the real class; queued work runs at once on the loading thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public abstract class ParallelDispatchEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Exceptions from work throw here; Forge fails the future instead.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
