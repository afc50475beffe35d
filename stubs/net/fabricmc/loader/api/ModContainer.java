// Stand-in for Fabric Loader's ModContainer (net.fabricmc.loader.api.ModContainer): not the real thing, only what this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public final class ModContainer {
    private final Path root;

    ModContainer(Path root) {
        this.root = root;
    }

    // A file or folder of the mod, relative to where its fabric.mod.json was found.
    public Optional<Path> findPath(String file) {
        Path path = this.root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
