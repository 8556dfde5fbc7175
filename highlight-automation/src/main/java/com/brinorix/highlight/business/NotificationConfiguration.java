/*
 * Defines three notification groups. Each carries string keys for its group name, label and
 * description, plus an icon name and a display flag. Custom Jackson classes write each constant as
 * an object of those fields, with its name under "id", and read it back from either that object or
 * a bare name string. getBitStatus packs a set of constants into a Long bit mask, one 2^ordinal
 * bit per constant, and getNotificationConfigurations unpacks it. getFlagValue gives the same bit
 * for a single constant.
 */
package com.brinorix.highlight.business;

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
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

@JsonSerialize(using = NotificationConfiguration.Serializer.class)
@JsonDeserialize(using = NotificationConfiguration.Deserializer.class)
public enum NotificationConfiguration
{
    /**
     * The ordinals fix the bits: Portfolio 1, Watchlist 2, Cve 4. Reordering or inserting a
     * constant changes the meaning of every mask built from them.
     */
    Portfolio("configuration.notification.portfolio", "configuration.notification.portfolio.label", "configuration.notification.portfolio.description", "fa-calendar", true, null),
    Watchlist("configuration.notification.watchlist", "configuration.notification.watchlist.label", "configuration.notification.watchlist.description", "fa-tasks", true, null),
    /**
     * Only Cve has a properties list; the other two hold null there.
     */
    Cve("configuration.notification.cve", "configuration.notification.cve.label", "configuration.notification.cve.description", "fa-shield", true, List.of("criticity", "new_modified"));
    
	private String groupName;
	private String label;
	private String icon;
	private String description;
	private boolean display;
	/**
	 * Serializer does not write this field, so it never appears in the JSON form.
	 */
	private List<String>  properties;
	
	/**
	 * The arguments run groupName, label, description, icon, which is the order the constants
	 * above pass them in.
	 */
	private NotificationConfiguration(String groupName, String label, String description, String icon, boolean display, List<String> properties)
	{
	  setLabel(label);
      this.description = description;
	  this.groupName = groupName;
	  this.icon = icon;
	  this.display = display;
	  this.properties = properties;
	}
	
	
	public String getDescription() {
		return description;
	}


	/**
	 * Each constant is a single shared instance, so a setter changes the value everywhere that
	 * constant is used for the rest of the run.
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	public int getFlagValue()
	{
	    // Portfolio gives 1, Watchlist 2 and Cve 4, the same bit getBitStatus sets for that
	    // constant.
	    return 1 << this.ordinal();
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


    /**
     * Returns null for Portfolio and Watchlist.
     */
    public List<String> getProperties() {
        return properties;
    }
    
   /**
    * Built as a pair. The public constructor makes an outer serializer that wraps an inner one
    * whose unwrapping field is null. The outer one writes the enclosing braces and delegates the
    * fields, while the inner one writes only the fields, so Jackson can embed them in a parent
    * object.
    */
   public static class Serializer extends JsonSerializer<NotificationConfiguration>
   {
       private final Serializer unwrapping;

       private static final long serialVersionUID = 1L;
       public Serializer()
       {
          this(new Serializer(null));
       }
       
       private Serializer(Serializer unwrapping)
       {
           this.unwrapping = unwrapping;
       }

        @Override
        public JsonSerializer<NotificationConfiguration> unwrappingSerializer(NameTransformer unwrapper)
        {
            // The outer serializer hands back its inner, field-only serializer; the inner one
            // returns itself. The NameTransformer is not applied to any field name.
            return (unwrapping == null) ? this : unwrapping;
        }

        @Override
        public boolean isUnwrappingSerializer() 
        {
            // True only for the inner serializer, which writes fields without braces.
            return unwrapping == null;
        }

       @Override
       public void serialize(NotificationConfiguration configuration, JsonGenerator jgen, SerializerProvider provider)
               throws IOException, JsonProcessingException
       {
           // Outer path: the inner serializer's fields are wrapped in one object.
           if (unwrapping != null)
           {
               jgen.writeStartObject();
               unwrapping.serialize(configuration, jgen, provider);
               jgen.writeEndObject();
           }
           else
           {
               // The id is the constant name, which Deserializer passes to valueOf. For example,
               // Cve writes id "Cve", groupName "configuration.notification.cve" and display true.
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
           }
       }
       
   }
   
   public static class Deserializer extends JsonDeserializer<NotificationConfiguration>
   {
       
       /**
        * Reads the enum constant name, either as a plain string value or
        * wrapped in an object.
        * 
        * @param jp Parsed used for reading JSON content
        * @param ctxt Context that can be used to access information about
        *   this deserialization activity.
        * 
        * @return Deserialized value, or null if no string value was found
        */
       @Override
       public NotificationConfiguration deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException
       {
           // The object form, as Serializer writes it, carries the constant name under "id". Only a
           // string is converted otherwise, and any other token yields null. valueOf throws
           // IllegalArgumentException for a name that matches no constant.
           boolean isWrapped = jp.getCurrentToken() == JsonToken.START_OBJECT;
           if (isWrapped) {
               // Reads the whole object so the parser ends past it; every field but id is ignored.
               JsonNode node = jp.readValueAsTree();
               return node.hasNonNull("id") ? NotificationConfiguration.valueOf(node.get("id").asText()) : null;
           }
           
           NotificationConfiguration result = null;
           if (jp.getCurrentToken() == JsonToken.VALUE_STRING)
           {
               String str = jp.getValueAsString();
               // The match is exact and case-sensitive: "Watchlist" maps to Watchlist, but
               // "watchlist" throws.
               result = NotificationConfiguration.valueOf(str);
           }
           
           if (isWrapped && jp.getCurrentToken() == JsonToken.END_OBJECT) 
               jp.nextToken();

           return result;
       }
   }

   
   public static Long getBitStatus(Set<NotificationConfiguration> notificationConfigurations)
   {
       // A null or empty set gives null rather than 0, so getNotificationConfigurations turns it
       // back into null, not an empty set.
       if (CollectionUtils.isNotEmpty(notificationConfigurations))
       {
           // Each constant ORs in its 2^ordinal bit; for example, {Watchlist, Cve} gives 2 | 4 =
           // 6.
           return notificationConfigurations.stream()
               .map(n -> (long) n.ordinal())
               .reduce(0L, (acc, ordinal) -> acc | (long) Math.pow(2, ordinal));
       }
       return null;
   }
   
   /**
    * This is the inverse of getBitStatus, so 5 gives {Portfolio, Cve}, and bits above the last
    * ordinal are ignored. Null gives null. A value with no matching bit, such as 0, gives an empty
    * set.
    */
   public static EnumSet<NotificationConfiguration> getNotificationConfigurations(Long bit)
   {
       if (bit!=null)
       {
           // Tests each constant's bit and collects matches into an EnumSet, which keeps ordinal
           // order. For example, 6 keeps Watchlist and Cve and drops Portfolio.
           return Stream.of(NotificationConfiguration.values())
               .filter(nc -> (bit & (long)Math.pow(2, nc.ordinal())) != 0)
               .collect(Collectors.toCollection(() -> EnumSet.noneOf(NotificationConfiguration.class)));
       }
       return null;
   }
   
   
}
