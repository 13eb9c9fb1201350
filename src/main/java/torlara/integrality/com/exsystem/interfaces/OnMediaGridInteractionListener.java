/*
 * Callback that receives the MediaInfo of a media grid interaction.
 */
package torlara.integrality.com.exsystem.interfaces;

import torlara.integrality.com.exsystem.models.MediaInfo;

public interface OnMediaGridInteractionListener {
    void onMediaGridInteraction(MediaInfo media);
}
