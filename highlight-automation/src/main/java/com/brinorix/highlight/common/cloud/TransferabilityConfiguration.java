package com.brinorix.highlight.common.cloud;

public class TransferabilityConfiguration {

    private final TransferabilityCategory category;

    /**
     * Immutable holder for one TransferabilityCategory, set at construction and read through the
     * getter; the constructor accepts null.
     */
    public TransferabilityConfiguration(TransferabilityCategory category) {
        this.category = category;
    }

    public TransferabilityCategory getCategory() {
        return category;
    }
}
