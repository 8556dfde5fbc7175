/*
 * Defines the report sections and options, each carrying metadata: a group key, label and
 * description keys, an icon class, and the display, selected and disableMultiApplication flags.
 * Jackson writes every constant as an object of that metadata through Serializer. Deserializer
 * reads a constant back from either that object or a bare constant name. Enum constants are
 * process-wide singletons, so the setters change the metadata seen by every user of a constant.
 */
package com.brinorix.highlight.dto.export;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;

@JsonSerialize(using = ReportConfigurationOption.Serializer.class)
@JsonDeserialize(using = ReportConfigurationOption.Deserializer.class)
public enum ReportConfigurationOption {
    /**
     * Arguments run in this order: groupName, label key, description key, icon, display, selected,
     * disableMultiApplication. SendMail has an empty group and icon, and display false.
     */
    SendMail("","configuration.sendmail.label","configuration.sendmail.description","",false,true,false),
    LastResults("Filtering", "configuration.lastResults.label", "configuration.lastResults.description", "", true, true, false),
    PortfolioDemographics("configuration.group.portfolio.summary", "configuration.portfolioDemographics.label", "configuration.portfolioDemographics.description", "fa fa-dashboard", true, true, false),
    BusinessImpactHealthFactor("configuration.group.portfolio.summary", "configuration.healthfactor.label", "configuration.healthfactor.description", "fa fa-bar-chart", true, true, false),
    CloudReadYOverview("configuration.group.portfolio.summary", "configuration.cloudready.label", "configuration.cloudready.description", "fa fa-cloud", true, false, false),
    ApplicationIDCard("configuration.group.portfolio.detail", "configuration.applicationIdCard.label", "configuration.applicationIdCard.description", "fa fa-archive", true, false, false),
    CodeInsightDetail("configuration.group.portfolio.detail", "configuration.codeInsightDetail.label", "configuration.codeInsightDetail.description", "fa fa-fire", true, false, true),
    CloudReadyDetail("configuration.group.portfolio.detail", "configuration.clouddetail.label", "configuration.clouddetail.description", "fa fa-cloud", true, false, false),
    DependenciesAndCve("configuration.group.bom","configuration.bom.depcve.label","configuration.bom.depcve.description","fa fa-bezier-curve",true,false,false),
    OpensourceSecurityOverview("configuration.group.portfolio.summary", "configuration.oss.label", "configuration.oss.description", "fab fa-osi", true, false, false),
    OpensourceSecurityDetail("configuration.group.portfolio.detail", "configuration.ossdetail.label", "configuration.ossdetail.description", "fab fa-osi", true, true, true);

    /**
     * Only Serializer reads this field, and nothing assigns it after construction, so it keeps
     * each constant's declared value.
     */
    private boolean disableMultiApplication;

    ReportConfigurationOption(String groupName, String label, String desc, String icon, boolean display, boolean selected,boolean disableMultiApplication){
        this.label = label;
        this.description=desc;
        this.groupName = groupName;
        this.icon=icon;
        this.display=display;
        this.selected = selected;
        this.disableMultiApplication=disableMultiApplication;
    }

    private String groupName;
    private String label;
    private String description;
    private String icon;
    private boolean display;
    private boolean selected;

    public String getDescription() {
        return description;
    }

    /**
     * Writes to the shared constant, so the new text shows wherever this option is used, including
     * later serializations.
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Gives one bit per constant from its declaration position, so options can be ORed into a
     * mask. For example, LastResults at ordinal 1 yields 2, and OpensourceSecurityDetail at
     * ordinal 10 yields 1024. Reordering or inserting constants shifts these values. Past ordinal
     * 30 the int result turns negative, then wraps because Java masks the shift distance to five
     * bits.
     */
    public int getFlagValue(){
        return 1<<ordinal();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isSelected() {
        return selected;
    }

    static public class Deserializer extends JsonDeserializer<ReportConfigurationOption> {
        public Deserializer(){
        }

        @Override
        public ReportConfigurationOption deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // The object form, as Serializer writes it, carries the constant name under "id".
            boolean isWrapped = jp.getCurrentToken()== JsonToken.START_OBJECT;
            if(isWrapped) {
                // readValueAsTree consumes the whole object, up to its closing brace. Fields other
                // than id are ignored, and an absent or null id yields null.
                JsonNode node = jp.readValueAsTree();
                // valueOf throws IllegalArgumentException for a name that matches no constant.
                return node.hasNonNull("id") ? ReportConfigurationOption.valueOf(node.get("id").asText()) : null;
            }

            ReportConfigurationOption result = null;
            // A bare string such as "LastResults" is taken as the constant name. Any other token,
            // such as a number, yields null rather than an error.
            if(jp.getCurrentToken() == JsonToken.VALUE_STRING) {
                String str = jp.getValueAsString();
                result=ReportConfigurationOption.valueOf(str);
            }

            if(isWrapped && jp.getCurrentToken() == JsonToken.END_OBJECT)
                jp.nextToken();
            return result;
        }
    }

    static public class Serializer extends JsonSerializer<ReportConfigurationOption> {
        private final Serializer unwrapping;

        private static final long serialVersionUID = 1L;

        /**
         * Builds the outer instance around a fresh inner one whose unwrapping is null. The inner
         * one ends the chain, so construction goes only one level deep.
         */
        public Serializer() {
            this(new Serializer(null));
        }

        private Serializer(Serializer unwrapping) {
            this.unwrapping = unwrapping;
        }

        @Override
        public JsonSerializer<ReportConfigurationOption> unwrappingSerializer(NameTransformer unwrapper) {
            return unwrapping == null ? this : unwrapping;
        }

        /**
         * True only for the inner instance, the one that writes fields without enclosing braces.
         */
        @Override
        public boolean isUnwrappingSerializer() {
            return unwrapping == null;
        }

        @Override
        public void serialize(ReportConfigurationOption configuration, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
            // The outer path opens the object, has the inner instance write the fields, then
            // closes it.
            if (unwrapping != null) {
                jgen.writeStartObject();
                unwrapping.serialize(configuration, jgen, provider);
                jgen.writeEndObject();
            } else {
                // The id is toString(), which is the constant name because the enum does not
                // override it, so Deserializer can read it back with valueOf. The selected flag is
                // not written.
                jgen.writeFieldName("id");
                jgen.writeString(configuration.toString());

                jgen.writeFieldName("groupName");
                jgen.writeString(configuration.getGroupName());

                jgen.writeFieldName("label");
                jgen.writeString(configuration.getLabel());

                jgen.writeFieldName("description");
                jgen.writeString(configuration.getDescription());

                jgen.writeFieldName("icon");
                jgen.writeString(configuration.getIcon());

                jgen.writeFieldName("display");
                jgen.writeBoolean(configuration.isDisplay());

                jgen.writeFieldName("disableMultiApplication");
                jgen.writeBoolean(configuration.disableMultiApplication);
            }
        }
    }

}
