/*
 * An immutable namespace:path identifier that is checked when it is built. Both parts must be
 * non-empty and use only a-z, 0-9, underscore, hyphen and dot; the path may also contain a slash.
 * Ids sort by namespace, then by path.
 */
package art.arcane.pepsied.common.model;

import java.util.Objects;

public record ResourceId(String namespace, String path) implements Comparable<ResourceId> {
    public ResourceId {
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(path, "path");
        // Upper-case letters fail, so "Stone:x" throws, and a slash in the namespace also fails.
        if (namespace.isEmpty() || !namespace.chars().allMatch(c -> isAllowed(c, false))) {
            throw new IllegalArgumentException("Invalid namespace in resource id: " + namespace + ":" + path);
        }
        if (path.isEmpty() || !path.chars().allMatch(c -> isAllowed(c, true))) {
            throw new IllegalArgumentException("Invalid path in resource id: " + namespace + ":" + path);
        }
    }

    public static ResourceId parse(String value) {
        Objects.requireNonNull(value, "value");
        // The value is split at the first colon. "a:b/c" gives namespace a and path b/c, while
        // "a:b:c" keeps "b:c" as the path and is rejected, since a colon is not allowed there.
        int separator = value.indexOf(':');
        if (separator < 0) {
            throw new IllegalArgumentException("Resource id must be namespace:path: " + value);
        }
        return new ResourceId(value.substring(0, separator), value.substring(separator + 1));
    }

    public String asString() {
        return this.namespace + ":" + this.path;
    }

    @Override
    public int compareTo(ResourceId other) {
        // Plain String ordering on each part, so "a:z" sorts before "b:a".
        int byNamespace = this.namespace.compareTo(other.namespace);
        return byNamespace != 0 ? byNamespace : this.path.compareTo(other.path);
    }

    @Override
    public String toString() {
        return asString();
    }

    private static boolean isAllowed(int character, boolean path) {
        return (character >= 'a' && character <= 'z')
            || (character >= '0' && character <= '9')
            || character == '_' || character == '-' || character == '.'
            || (path && character == '/');
    }
}
