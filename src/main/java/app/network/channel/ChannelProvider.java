package app.network.channel;

import java.util.List;

/**
 * Supplies an overall enabled flag, an importance and the channel list.
 */
public interface ChannelProvider {
    boolean isEnabled();

    int getImportance();

    /**
     * @return list of channels with their settings
     */
    List<ChannelSettings> getChannels();

}
