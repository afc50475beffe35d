/*
 * Holds a table's default facing and open flag; the constructor rejects a null facing, and
 * defaults() gives north and closed.
 */
package art.arcane.pepsied.common.block;

import java.util.Objects;

public record RedstoneTableBlock(String defaultFacing, boolean defaultOpen) {
    public RedstoneTableBlock {
        Objects.requireNonNull(defaultFacing, "defaultFacing");
    }

    public static RedstoneTableBlock defaults() {
        return new RedstoneTableBlock("north", false);
    }
}
