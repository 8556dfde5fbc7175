/*
 * Jackson serializer that writes a UUID as a JSON string in the 8-4-4-4-12 lowercase hex layout,
 * filling a 36-character array directly from the two 64-bit halves. appendShort writes four hex
 * digits and appendInt eight, each at a caller-given offset.
 */
package com.brinorix.highlight.jackson;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.UUID;

public class UUIDSerializer extends StdScalarSerializer<UUID> {
    private static final long serialVersionUID = 1L;

    static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Writes eight hex digits, high 16 bits then low 16: 0x1234ABCD gives 1234abcd. The
     * sign-extending shift does no harm because appendShort masks every nibble.
     */
    private static void appendInt(int bits, char[] ch, int offset) {
        appendShort(bits >> 16,ch,offset);
        appendShort(bits,ch,offset + 4);
    }

    /**
     * Uses only the low 16 bits, most significant nibble first, so callers may pass wider values
     * unmasked.
     */
    private static void appendShort(int bits, char[] ch, int offset) {
        ch[offset] = HEX_CHARS[(bits >> 12) & 0xF];
        ++offset;
        ch[offset] = HEX_CHARS[(bits >> 8) & 0xF];
        ++offset;
        ch[offset] = HEX_CHARS[(bits >> 4) & 0xF];
        ++offset;
        ch[offset] = HEX_CHARS[bits & 0xF];
    }

    public UUIDSerializer() {
        super(UUID.class);
    }

    @Override
    public void serialize(UUID value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException {
        // A null UUID becomes JSON null.
        if ( value == null) {
            jgen.writeNull();
            return;
        }
        // Dashes sit at 8, 13, 18 and 23; digit groups start at 0, 9, 14, 19 and 24, the last
        // twelve digits split over offsets 24 and 28.
        char[] ch = new char[36];
            long msb = value.getMostSignificantBits();
            appendInt((int)(msb >> 32), ch,0);
            ch[8] = '-';
            int i = (int) msb;
            appendShort(i >>> 16, ch, 9);
            ch[13] = '-';
            appendShort(i,ch,14);
            ch[18] = '-';
            long lsb = value.getLeastSignificantBits();
            appendShort((int) (lsb >>> 48), ch, 19);

            ch[23] = '-';
            appendShort((int) (lsb >>> 32), ch, 24);
           appendInt((int) lsb, ch,28);
        jgen.writeString(ch,0,36);
    }
}
