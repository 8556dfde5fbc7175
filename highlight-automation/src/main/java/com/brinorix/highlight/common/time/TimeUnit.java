/*
 * Gives each unit its length in minutes as a float factor, for example sec is 1/60, hour 60, day
 * 1440 and manday 480.
 */
package com.brinorix.highlight.common.time;

public enum TimeUnit {
    sec(1f/60f),
    min(1f),
    hour(1f * 60f),
    day(1f * 60f * 24f),
    manday(1f * 60f * 8f);

    private Float multiplicatorIndex;

    TimeUnit(Float multiplicatorIndex) {
        this.multiplicatorIndex = multiplicatorIndex;
    }

    public Float getMultiplicatorIndex() {
        return multiplicatorIndex;
    }
}
