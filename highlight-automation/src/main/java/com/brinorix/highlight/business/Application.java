package com.brinorix.highlight.business;

/**
 * An application of a company, the unit that results are uploaded to. An archived application
 * takes no new result.
 */
public class Application extends UniqueObject
{
	private Long id;
	private String name;
	private boolean archived;

	@Override
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}
}
