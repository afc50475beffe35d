// Stand-in for Minecraft's Identifier (net.minecraft.resources.Identifier): not the real class, only what this mod calls.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // The game throws its own identifier exception here rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String value) {
        int colon = value.indexOf(':');
        // A leading colon gives an empty namespace here, whereas the game falls back to minecraft
        // for it.
        return colon < 0 ? withDefaultNamespace(value) : new Identifier(value.substring(0, colon), value.substring(colon + 1));
    }

    public static Identifier tryParse(String value) {
        try {
            return parse(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static boolean valid(String text, boolean path) {
        return text.chars().allMatch(c -> (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || (path && c == '/'));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
