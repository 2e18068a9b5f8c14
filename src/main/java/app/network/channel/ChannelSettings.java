/*
 * Immutable record of per-channel settings (an identifier, an importance level and four boolean
 * flags) that is compared, hashed and printed by value. Several accessors expose the same field
 * under a second name, so either name reads identical data.
 */
package app.network.channel;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelSettings {
    private final String channelId;

    private final int importance;

    private final boolean canBypassDnd;

    private final boolean canShowBadge;

    private final boolean shouldVibrate;

    private final boolean shouldShowLights;


    /**
     * Only the identifier is null-checked; importance is stored as given, with no range check.
     */
    public ChannelSettings(String channelId, int importance, boolean canBypassDnd, boolean canShowBadge, boolean shouldVibrate, boolean shouldShowLights) {
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        this.channelId = channelId;
        this.importance = importance;
        this.canBypassDnd = canBypassDnd;
        this.canShowBadge = canShowBadge;
        this.shouldVibrate = shouldVibrate;
        this.shouldShowLights = shouldShowLights;
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final int getImportance() {
        return this.importance;
    }

    public final boolean isCanBypassDnd() {
        return this.canBypassDnd;
    }

    public final boolean isCanShowBadge() {
        return this.canShowBadge;
    }

    public final boolean isShouldVibrate() {
        return this.shouldVibrate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Uses instanceof, but the class is final, so only another ChannelSettings can match.
        if (!(other instanceof ChannelSettings)) return false;
        ChannelSettings that = (ChannelSettings) other;
        // All six fields take part, the same fields hashCode mixes, so equal instances hash alike.
        return (Intrinsics.areEqual(this.channelId, that.channelId)
                && this.importance == that.importance
                && this.canBypassDnd == that.canBypassDnd
                && this.canShowBadge == that.canShowBadge
                && this.shouldVibrate == that.shouldVibrate
                && this.shouldShowLights == that.shouldShowLights);
    }

    public final boolean isShouldShowLights() {
        return this.shouldShowLights;
    }

    /**
     * Same value as getChannelId; importance, bypass, badge and vibration likewise each have two
     * accessors.
     */
    public final String getChannelIdText() {
        return channelId;
    }

    public final int getImportanceValue() {
        return importance;
    }

    @Override
    public int hashCode() {
        // Folds each field in with a multiplier of 31, with booleans counted as 1 or 0. For
        // example, id hash 1, importance 3 and all flags false give 1*31+3=34, then 1054, 32674,
        // 1012894 and 31399714.
        return ((((((channelId != null ? channelId.hashCode() : 0)
                * 31 + importance) * 31
                + (canBypassDnd ? 1 : 0)) * 31
                + (canShowBadge ? 1 : 0)) * 31
                + (shouldVibrate ? 1 : 0)) * 31
                + (shouldShowLights ? 1 : 0));
    }

    public final boolean isBypassDndAllowed() {
        return canBypassDnd;
    }

    public final boolean isBadgeShown() {
        return canShowBadge;
    }

    public final boolean isVibrationEnabled() {
        return shouldVibrate;
    }

    @Override
    public String toString() {
        // Labels the flags with their is-prefixed accessor names rather than the field names.
        return "ChannelSettings("
                + "channelId=" + channelId
                + ", importance=" + importance
                + ", isCanBypassDnd=" + canBypassDnd
                + ", isCanShowBadge=" + canShowBadge
                + ", isShouldVibrate=" + shouldVibrate
                + ", isShouldShowLights=" + shouldShowLights
                + ")";
    }
}
