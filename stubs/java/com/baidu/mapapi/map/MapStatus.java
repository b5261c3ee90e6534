package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's MapStatus (the SDK can't be had here): the map draws nothing, so no state is kept. */
public class MapStatus {
    public static class Builder {
        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
