// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: keeps its (empty, Parcelable) Parameters.
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static final class ParametersBuilder {

        public Parameters build() {
            return new Parameters();
        }
    }

    /**
     * Holds no settings, unlike ExoPlayer's, so writing it to a Parcel and reading it back gives
     * another empty object.
     */
    public static final class Parameters implements Parcelable {

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters();
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        private Parameters() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
