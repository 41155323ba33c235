/*
 * Keeps the track selector and the adaptive track selection factory passed in at construction.
 * Both fields are final and stay fixed for the helper's lifetime.
 */
package com.calronix.vision;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Holds the player's track selector and the factory of its adaptive selections.
 */
public class TrackSelectionHelper {

    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }
}
