/*
 * Risk levels, each bound to a fixed display colour.
 */
package com.brinorix.highlight.common;

import java.awt.Color;

public enum Risk {

    Undefined(new Color(51,51,51)),
    Low(new Color(25, 182, 152)),
    Medium(new Color(255, 138, 60)),
    High(new Color(234, 97, 83));

    private Color color;

    Risk(Color c) {
        this.color = c;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Opaque colours give eight hex digits starting "ff"; substring(2) drops that alpha, so Low
     * yields "19B698".
     */
    public String getHexaColor() {
        return Integer.toHexString(this.getColor().getRGB()).substring(2).toUpperCase();
    }
}
