// Stand-in for ExoPlayer's DefaultTrackSelector, written for this app.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends MappingTrackSelector {
    /**
     * The factory is only stored, unlike ExoPlayer's selector, which uses it to create adaptive
     * video selections.
     */
    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }
}
