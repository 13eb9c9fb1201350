/*
 * Callback that receives the ArtworkInfo of an artwork list interaction.
 */
package torlara.integrality.com.exsystem.interfaces;

import torlara.integrality.com.exsystem.models.ArtworkInfo;

public interface OnArtworkListInteractionListener {
    void onArtworkListInteraction(ArtworkInfo artwork);
}
