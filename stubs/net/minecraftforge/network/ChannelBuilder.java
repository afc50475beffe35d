// Stand-in for Forge's ChannelBuilder (net.minecraftforge.network.ChannelBuilder): not the real class.
package net.minecraftforge.network;

import java.util.function.BiPredicate;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    private int networkProtocolVersion;
    private BiPredicate<Object, Integer> acceptedVersions = (status, version) -> true;

    private ChannelBuilder() {
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder();
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.networkProtocolVersion = version;
        return this;
    }

    // The test takes the connection status (unused here) and the version the other side speaks.
    public ChannelBuilder acceptedVersions(BiPredicate<Object, Integer> acceptedVersions) {
        this.acceptedVersions = acceptedVersions;
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(acceptedVersions.test(null, networkProtocolVersion));
    }
}
