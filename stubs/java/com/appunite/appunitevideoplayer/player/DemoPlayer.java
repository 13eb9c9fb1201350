// Stand-in for the appunite video player's DemoPlayer listener types (not served by any registry).
package com.appunite.appunitevideoplayer.player;

public class DemoPlayer {
    public interface Listener {
        void onError(Exception e);
    }

    public interface CaptionListener {
    }

    public interface Id3MetadataListener {
    }
}
