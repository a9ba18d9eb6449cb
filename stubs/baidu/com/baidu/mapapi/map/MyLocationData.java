// Plain stand-in for the Baidu map SDK's MyLocationData (the SDK is not served).
package com.baidu.mapapi.map;

/**
 * Data for the my-location layer: accuracy radius in metres and direction in degrees.
 */
public class MyLocationData {
    public final float accuracy;
    public final float direction;

    MyLocationData(float accuracy, float direction) {
        this.accuracy = accuracy;
        this.direction = direction;
    }

    /**
     * Only accuracy and direction; the real builder also takes latitude and longitude.
     */
    public static class Builder {
        private float accuracy;
        private float direction;

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(accuracy, direction);
        }
    }
}
