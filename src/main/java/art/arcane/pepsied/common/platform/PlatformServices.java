/*
 * A static, set-once holder for the four platform services. bootstrap must run before any
 * accessor, or the accessor throws IllegalStateException. The first call with four non-null
 * arguments stores them. Later calls are ignored silently, even when they pass different
 * instances.
 */
package art.arcane.pepsied.common.platform;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlatformServices {

    /**
     * The flag ensures that only one bootstrap call stores services, even under concurrent calls.
     */
    private static final AtomicBoolean BOOTSTRAPPED = new AtomicBoolean(false);

    private static PlatformHelper platformHelper;
    private static RegistryBridge registryBridge;
    private static MenuBridge menuBridge;
    private static NetworkBridge networkBridge;

    private PlatformServices() {
    }

    public static void bootstrap(
        PlatformHelper platformHelper,
        RegistryBridge registryBridge,
        MenuBridge menuBridge,
        NetworkBridge networkBridge
    ) {
        // Null checks run before the flag flips, so a call with a null argument throws, leaves the
        // holder unbootstrapped, and a later valid call still succeeds.
        Objects.requireNonNull(platformHelper, "platformHelper");
        Objects.requireNonNull(registryBridge, "registryBridge");
        Objects.requireNonNull(menuBridge, "menuBridge");
        Objects.requireNonNull(networkBridge, "networkBridge");

        // compareAndSet turns every call after the first successful one into a no-op.
        if (BOOTSTRAPPED.compareAndSet(false, true)) {
            PlatformServices.platformHelper = platformHelper;
            PlatformServices.registryBridge = registryBridge;
            PlatformServices.menuBridge = menuBridge;
            PlatformServices.networkBridge = networkBridge;
        }
    }

    public static boolean isBootstrapped() {
        return BOOTSTRAPPED.get();
    }

    public static PlatformHelper platform() {
        return requireBootstrapped(platformHelper, "platform helper");
    }

    public static RegistryBridge registry() {
        return requireBootstrapped(registryBridge, "registry bridge");
    }

    public static MenuBridge menu() {
        return requireBootstrapped(menuBridge, "menu bridge");
    }

    public static NetworkBridge network() {
        return requireBootstrapped(networkBridge, "network bridge");
    }

    /**
     * Checks the stored field rather than the flag, and the message names the missing service.
     */
    private static <T> T requireBootstrapped(T value, String targetName) {
        if (value == null) {
            throw new IllegalStateException("Platform services not bootstrapped: missing " + targetName);
        }

        return value;
    }
}
