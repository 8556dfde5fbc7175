/*
 * Base for objects identified by both a generated UUID and a numeric id that subclasses supply
 * through getId. equals and hashCode combine the two.
 */
package com.brinorix.highlight.business;

import com.brinorix.highlight.jackson.UUIDDeserializer;
import com.brinorix.highlight.jackson.UUIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.UUID;

public abstract class UniqueObject {

	@JsonDeserialize(using = UUIDDeserializer.class)
	@JsonSerialize(using = UUIDSerializer.class)
	private UUID uuid;

	abstract public Long getId();

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Creates a random UUID on the first call and keeps it. Because equals and hashCode read the
	 * field directly, they may answer differently before and after that call for an object that
	 * had no uuid.
	 */
	final public UUID getUUID() {
		if (uuid == null)
			uuid = UUID.randomUUID();
		return uuid;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof UniqueObject))
			return false;
		UniqueObject that = (UniqueObject) obj;
		return (this.uuid == that.uuid || (this.uuid != null && that.uuid != null && this.uuid.equals(that.uuid)))
				&& (this.getId() == that.getId() || (this.getId() != null && that.getId() != null && this.getId().equals(that.getId())));
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		if (this.uuid != null)
			hashCode += this.uuid.hashCode();
		if (this.getId() != null)
			hashCode += 31 * this.getId().hashCode();
		return hashCode;
	}
}
