/*
 * LoggedMessage is an XML-mapped error message with an id, a fixed "ERROR" level, an optional
 * parameter map, and a path. The path is taken from the OBJECT_ID_PATH parameter and written as
 * its own "path" element. Callers build one from an id alone, from a map, or from alternating
 * key/value arguments that are folded into a map.
 */
package com.brinorix.highlight.webservices.framework;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.HashMap;
import java.util.Map;

@XmlType
@XmlAccessorType(XmlAccessType.NONE)
public class LoggedMessage {

    public static final String OBJECT_ID_PATH = "OBJECT_ID_PATH";

    /**
     * Entries alternate key then value, so ("a", 1, "b") gives {a=1, b=null}. A later duplicate
     * key overwrites an earlier one, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> parseFlatParameters(Object[] flatParameters) {
        Map<String, Object> parameters = new HashMap<>();
        for (int i = 0; i < flatParameters.length; i += 2) {
            String key = (String) flatParameters[i];
            Object value = null;
            if (i + 1 < flatParameters.length) {
                value = flatParameters[i + 1];
            }
            parameters.put(key, value);
        }
        return parameters;
    }

    @XmlElement
    private final String level = "ERROR";

    @XmlElement
    private final String messageId;

    /**
     * This field has no XML annotation and is serialized only through getVisibleParameters.
     */
    private final Map<String, Object> parameters;

    @XmlElement(name = "path")
    private final String objectIdPath;

    public LoggedMessage(String messageId) {
        this.messageId = messageId;
        this.parameters = null;
        this.objectIdPath = null;
    }

    public LoggedMessage(String messageId, Map<String, Object> parameters) {
        this.messageId = messageId;
        this.parameters = parameters;
        // The map must be non-null here, or get throws.
        Object path = parameters.get(OBJECT_ID_PATH);
        if (null != path)
            this.objectIdPath = path.toString();
        else
            this.objectIdPath = null;
    }

    public LoggedMessage(String messageId, Object... flatParameters) {
        this(messageId, parseFlatParameters(flatParameters));
    }

    /**
     * The method works on a copy, so removing the path key leaves the stored map intact. A null or
     * empty map yields null.
     */
    @XmlElement(name = "parameters")
    protected Map<String, Object> getVisibleParameters() {
        if (parameters == null || parameters.isEmpty())
            return null;
        HashMap<String, Object> result = new HashMap<>(parameters);
        // the path is returned in its own xml element (path element)
        result.remove(OBJECT_ID_PATH);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());
        builder.append("\t");
        builder.append(messageId);
        // Unlike the XML form, this output keeps the OBJECT_ID_PATH entry, with every key and
        // value tab-separated.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                builder.append("\t");
                builder.append(key);
                builder.append("\t");
                builder.append(parameters.get(key));
            }
        }
        return builder.toString();
    }

    public String getMessageId() {
        return messageId;
    }

}
