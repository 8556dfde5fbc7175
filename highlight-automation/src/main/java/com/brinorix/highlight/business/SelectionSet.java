package com.brinorix.highlight.business;

import com.brinorix.util.iterables.SmartIterable;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.std.CollectionDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * An insertion-ordered set of items, each carrying a selected flag. Item equality ignores the
 * flag, so re-adding an item keeps its first flag and position. Deserialization always goes
 * through SetDeserializer.createContextual.
 */
@JsonDeserialize(using=SelectionSet.SetDeserializer.class)
public class SelectionSet<ITEM> extends LinkedHashSet<SelectionSet.Item<ITEM>>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Add several items to the selection set
	 * @param selected True if the items added are selected
	 * @param items Items to add, cannot be null
	 */
	public final SelectionSet<ITEM> addItems(boolean selected, Iterable<ITEM> items)
	{
		// Items already present are skipped by the set, so their earlier selected flag stays.
		for(ITEM item : items)
			add(new Item<ITEM>(item, selected));
		return this;
	}
	
	/**
	 * Add several items to the selection set
	 * @param selected True if the items added are selected
	 * @param items Items to add, cannot be null
	 */
	public final <FromEnum extends Enum<FromEnum>, ItemAsEnum extends Enum<ItemAsEnum>> SelectionSet<ITEM> addEnums(
	    final boolean selected, final Class<ItemAsEnum> itemClass, Iterable<FromEnum> items)
	{
		for(FromEnum item : items)
		{
			// The constant of itemClass with the same name is stored.
			ItemAsEnum castItem = Enum.valueOf(itemClass, item.name());
			add(new Item(castItem, selected));
		}
		return this;
	}	
    
    /**
     * Add several items to the selection set
     * @param selected True if the items added are selected
     * @param items Items to add, cannot be null
     */
    public final SelectionSet<ITEM> addItems(boolean selected, ITEM... items)
    {
        for(ITEM item : items)
            add(new Item<ITEM>(item, selected));
        return this;
    }

    /**
     * Add several enums items to the selection set
     * @param selected True if the items added are selected
     * @param items Items to add, cannot be null
     */
    public final <FromEnum extends Enum<FromEnum>, ItemAsEnum extends Enum<ItemAsEnum>> SelectionSet<ITEM> addEnums(
        final boolean selected, final Class<ItemAsEnum> itemClass, FromEnum... items)
    {
        for(FromEnum item : items)
        {
            // Same as the Iterable overload: the constant of itemClass with the same name is stored.
            ItemAsEnum castItem = Enum.valueOf(itemClass, item.name());
            add(new Item(castItem, selected));
        }
        return this;
    }   
    /**
     * Get all the items in the selection set
     * @return All the item in the selection set - never null
     */
    public final Iterable<ITEM> getItems()
    {
        return getItems(null);
    }
    
	/**
	 * See also {@link #getItemsAsEnum(Boolean, Class)}.
	 * Get items in the selection set depending on whether they are selected or not, keeping the selection order.
	 * @param selected If true, then get only items selected. If false, get only items not selected. If null, get all items
	 * @return Iterator on items
	 */
	public final Iterable<ITEM> getItems(final Boolean selected)
	{
		// Keeps set order. process yields null for items whose flag does not match the filter.
		return new SmartIterable<Item<ITEM>, ITEM>(this)
		{
			/**
			 * {@inheritDoc}
			 */
			protected ITEM process(Item<ITEM> selector) 
			{
				return selected == null || selected.booleanValue() == selector.isSelected() ? selector.getItem() : null;
			}
		};
	}
	
	public final <ItemAsEnum extends Enum<ItemAsEnum>>  Iterable<ItemAsEnum> getItemsAsEnum(final Boolean selected, final Class<ItemAsEnum> itemClass)
	{
		return new SmartIterable<ITEM, ItemAsEnum>(getItems(selected))
	    {
			/**
			 * {@inheritDoc}
			 */
			protected ItemAsEnum process(ITEM value)
			{
				// The cast is unchecked. A non-enum item only fails where the caller uses it as
				// ItemAsEnum.
				return (ItemAsEnum)value;
			}
	    };
	}
	
	@JsonDeserialize(using=ItemDeserializerFactory.class)
	public static class Item<ITEM> 
	{
		private boolean selected;
		private ITEM item;
		public Item(ITEM item, boolean selected)
		{
			this.selected = selected;
			this.item = item;
		}
		
		public Item()
		{
			selected = false;
			item = null;
		}

		/**
		 * The item's properties are written beside "selected" in one flat object, which is the
		 * shape ItemDeserializer reads back.
		 */
		@JsonUnwrapped
		public ITEM getItem() {
			return item;
		}

		public void setItem(ITEM item) {
			this.item = item;
		}

		/**
		 * @param selected True is selected
		 */
		public final void setSelected(boolean selected) {
			this.selected = selected;
		}

		public final boolean isSelected() {
			return selected;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean equals(Object obj) 
		{
			// Equality and hashCode depend on the item alone, and selected is ignored. Two null
			// items are equal.
			if (obj == null || (!(obj instanceof Item<?>)))
				return false;
			Object item = ((Item<?>) obj).getItem();
			return item == this.item || ((item != null) && (this.item != null) && item.equals(this.item));
		}

		/**
		 * {@inheritDoc}
		 */
		public int hashCode() 
		{
			return item == null ? 0 : item.hashCode();
		}
	}
	
	private static class ItemDeserializer extends JsonDeserializer<Object>
	{
		private final JavaType itemJavaType ; 

		private ItemDeserializer(JavaType itemJavaType)
		{
			this.itemJavaType = itemJavaType;
		}

		/**
		 * {@inheritDoc}
		 */
		public Item<?> deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException 
		{
			Item<Object> result = new Item<Object>();
			// The whole value is read as a tree, and the cast means it must be a JSON object.
			ObjectNode root = jp.getCodec().readTree(jp);
			
			// Consume the selection properties, the remaining fields make up the item itself
			for (Iterator<Map.Entry<String, JsonNode>> fieldsIt = root.fields(); fieldsIt.hasNext();)
			{
				Map.Entry<String, JsonNode> element = fieldsIt.next();
				// "selected" is removed so that the item type never receives a property it does
				// not declare.
				if (processValue(result, element.getKey(), element.getValue()))
					fieldsIt.remove();
			}
			
			// Whatever fields remain are re-read as the item type. An item that cannot be unwrapped
			// (a string, a plain enum) is written as the only field "item".
			JsonNode itemNode = root.size() == 1 && root.has("item") ? root.get("item") : root;
			JsonParser itemParser = new TreeTraversingParser(itemNode, jp.getCodec());
		    result.setItem(jp.getCodec().readValue(itemParser, this.itemJavaType));
			return result;
		}
		
		/**
		 * @param result The item currently deserialized
		 * @param key The json key
		 * @param value The json value
		 * @return False if the property was not processed.
		 */
		protected boolean processValue(Item<?> result, final String key, final JsonNode value)
		{
			if (key.equals("selected"))
			{
				// A missing "selected" leaves false from the constructor. Other JSON values are
				// converted by asBoolean.
				result.setSelected(value.asBoolean());
			}
			else
				return false;		
			return true;			
		}
	}

	/**
	 * Creates an {@link ItemDeserializer} for the item type of the contextual property.
	 */
	public static class ItemDeserializerFactory extends StdDeserializer<Object> implements ContextualDeserializer
	{
        private static final long serialVersionUID = 1L;

		public ItemDeserializerFactory()
		{
			super(Item.class);
		}

		/**
		 * {@inheritDoc}
		 */
		public JsonDeserializer<Object> createContextual(DeserializationContext context, BeanProperty property)
				throws JsonMappingException 
		{
			// The first type parameter of the property's type is the item type, for example Foo in
			// Item<Foo>.
			return new ItemDeserializer(property.getType().containedType(0));
		}

		/**
		 * {@inheritDoc}
		 */
		public Item<?> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
				JsonProcessingException
		{
			// Only the contextual deserializer built above is meant to be used.
			throw new JsonMappingException("Unexpected call");
		}	
	}
	
	public static class SetDeserializer extends StdDeserializer<Collection<Object>> implements ContextualDeserializer
	{
		private static final long serialVersionUID = 1L;
		public SetDeserializer()
		{
			super(SelectionSet.class);
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("unchecked")
		public Collection<Object> deserialize(JsonParser jp,DeserializationContext ctxt)
				throws IOException, JsonProcessingException 
		{
			throw new JsonMappingException("Unexpected call");
		}

		/**
		 * {@inheritDoc}
		 */
		public JsonDeserializer<Collection<Object>> createContextual(DeserializationContext context, BeanProperty property)
				throws JsonMappingException 
		{
			JavaType itemJavaType;
			if (property == null || !SelectionSet.class.isAssignableFrom(property.getType().getRawClass()))
			{
				// No property, or a property holding selection sets (a map of them): take the item
				// type from the contextual type
				itemJavaType = context.getContextualType().getContentType().containedType(0);
			}
			else
				itemJavaType = property.getType().containedType(0);
			
			// Elements are produced by ItemDeserializer. This type only tells
			// CollectionDeserializer what it is building.
			JavaType collJavaType = context.getTypeFactory().constructCollectionType(SelectionSet.class, itemJavaType);

			JsonDeserializer<Object> valueDeser = new ItemDeserializer(itemJavaType);
			
			// The instantiator makes the result a SelectionSet, so elements keep document order
			// and duplicate items collapse to the first occurrence.
			return new CollectionDeserializer(collJavaType, valueDeser, (TypeDeserializer)null,
			        new ValueInstantiator()
            	{
            		@Override
            		public Object createUsingDefault(DeserializationContext ctxt) throws IOException
            		{
            			return new SelectionSet<Object>();
            		}
            		
            		@Override
            		public boolean canCreateUsingDefault()
            		{
            			return true;
            		}
            		
            		@SuppressWarnings("rawtypes")
            		@Override
            		public String getValueTypeDesc()
            		{
            			return SelectionSet.class.getSimpleName();
            		}
            	});
		}	
	}
}
