/*
 * Holds the most recent recipe catalog received from a payload as process-wide static state that
 * readers poll through snapshot(). clear() and apply() each replace the whole immutable snapshot,
 * taking a new version from one shared atomic counter. Readers can therefore detect any change by
 * comparing versions. The volatile field makes each replacement visible to other threads.
 */
package art.arcane.pepsied.common.recipe;

import art.arcane.pepsied.common.network.RecipeCatalogSnapshotPayload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RedstoneTableRemoteRecipeCatalogState {
    private static final AtomicInteger VERSION_COUNTER = new AtomicInteger();
    private static volatile Snapshot snapshot = Snapshot.unavailable(0);

    private RedstoneTableRemoteRecipeCatalogState() {
    }

    public static Snapshot snapshot() {
        return snapshot;
    }

    public static void clear() {
        snapshot = Snapshot.unavailable(VERSION_COUNTER.incrementAndGet());
    }

    public static void apply(RecipeCatalogSnapshotPayload payload) {
        snapshot = Snapshot.loaded(VERSION_COUNTER.incrementAndGet(), payload.recipes());
    }

    public record Snapshot(boolean loaded, int version, List<RedstoneTableRecipe> recipes) {
        /**
         * Copying makes each snapshot's list immutable and detached from the payload's list;
         * List.copyOf rejects a null list or null elements.
         */
        public Snapshot {
            recipes = List.copyOf(recipes);
        }

        public static Snapshot unavailable(int version) {
            return new Snapshot(false, version, List.of());
        }

        public static Snapshot loaded(int version, List<RedstoneTableRecipe> recipes) {
            return new Snapshot(true, version, recipes);
        }
    }
}
