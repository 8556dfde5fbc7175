/*
 * Declares what a paged result exposes: page offset, whether paging is active, page count, entries
 * per page and whether the paging filter applies.
 */
package com.brinorix.highlight.business;

public interface ResultPagination 
{
    public Integer getPageOffset();
    
    public boolean isActivePagination();
    
    public double getMaxPage();

    public Integer getMaxEntryPerPage();
    
    public boolean applyPaginationFilter();
}
