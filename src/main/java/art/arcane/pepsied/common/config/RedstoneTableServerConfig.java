/*
 * Holds the server-wide settings as an immutable record: how craft results are delivered, plus
 * switches for hopper routing, several item conversions and the Redstoner profession. defaults
 * gives the starting values. Each with-method returns a copy with one component replaced, so
 * callers build a changed config by chaining them.
 */
package art.arcane.pepsied.common.config;

public record RedstoneTableServerConfig(
        CraftResultDeliveryMode craftResultDeliveryMode,
        boolean allowHopperRouting,
        boolean allowQuartzBlockUncrafting,
        boolean allowWoolToStringConversion,
        boolean allowUnknownLogsToOakPlanks,
        boolean allowStoneToCobblestoneConversion,
        boolean disableRedstonerProfessionLoading,
        boolean enableRedstonerProfession
) {
    public static RedstoneTableServerConfig defaults() {
        // The arguments follow component order: default delivery mode, hopper routing on, quartz
        // block uncrafting on, wool to string off, unknown logs to oak planks off, stone to
        // cobblestone on, profession-loading suppression off, profession on.
        return new RedstoneTableServerConfig(CraftResultDeliveryMode.defaultMode(), true, true, false, false, true, false, true);
    }

    public RedstoneTableServerConfig withCraftResultDeliveryMode(CraftResultDeliveryMode value) {
        // A null mode falls back to the default here, but the canonical constructor itself accepts
        // null.
        return new RedstoneTableServerConfig(value == null ? CraftResultDeliveryMode.defaultMode() : value, allowHopperRouting,
                allowQuartzBlockUncrafting, allowWoolToStringConversion, allowUnknownLogsToOakPlanks,
                allowStoneToCobblestoneConversion, disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    /**
     * Every with-method rebuilds the record by position, so a new component must be added to each
     * of them in the same place. The booleans share one type, so two swapped arguments still
     * compile.
     */
    public RedstoneTableServerConfig withAllowHopperRouting(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, value, allowQuartzBlockUncrafting,
                allowWoolToStringConversion, allowUnknownLogsToOakPlanks, allowStoneToCobblestoneConversion,
                disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    public RedstoneTableServerConfig withAllowQuartzBlockUncrafting(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, value,
                allowWoolToStringConversion, allowUnknownLogsToOakPlanks, allowStoneToCobblestoneConversion,
                disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    public RedstoneTableServerConfig withAllowWoolToStringConversion(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, allowQuartzBlockUncrafting,
                value, allowUnknownLogsToOakPlanks, allowStoneToCobblestoneConversion,
                disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    public RedstoneTableServerConfig withAllowUnknownLogsToOakPlanks(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, allowQuartzBlockUncrafting,
                allowWoolToStringConversion, value, allowStoneToCobblestoneConversion,
                disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    public RedstoneTableServerConfig withAllowStoneToCobblestoneConversion(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, allowQuartzBlockUncrafting,
                allowWoolToStringConversion, allowUnknownLogsToOakPlanks, value,
                disableRedstonerProfessionLoading, enableRedstonerProfession);
    }

    /**
     * Disabling profession loading and enabling the profession are separate components, and
     * neither with-method changes the other.
     */
    public RedstoneTableServerConfig withDisableRedstonerProfessionLoading(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, allowQuartzBlockUncrafting,
                allowWoolToStringConversion, allowUnknownLogsToOakPlanks, allowStoneToCobblestoneConversion,
                value, enableRedstonerProfession);
    }

    public RedstoneTableServerConfig withEnableRedstonerProfession(boolean value) {
        return new RedstoneTableServerConfig(craftResultDeliveryMode, allowHopperRouting, allowQuartzBlockUncrafting,
                allowWoolToStringConversion, allowUnknownLogsToOakPlanks, allowStoneToCobblestoneConversion,
                disableRedstonerProfessionLoading, value);
    }
}
