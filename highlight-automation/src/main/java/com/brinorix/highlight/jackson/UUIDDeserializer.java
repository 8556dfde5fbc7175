package com.brinorix.highlight.jackson;

/**
 * Reads the UUID that UUIDSerializer writes, through Jackson's own UUID reading.
 */
public class UUIDDeserializer extends com.fasterxml.jackson.databind.deser.std.UUIDDeserializer {
    private static final long serialVersionUID = 1L;

    public UUIDDeserializer() {
        super();
    }
}
