/*
 * Pairs one recorded filter with a kind number; FilterHistory.recordChange always uses kind 1.
 */
package prilaren.com.pack.helper.history.filter;

import prilaren.com.pack.bean.filters.Filter;

public class FilterChange {
    public int kind;
    public Filter filter;

    public FilterChange(int kind, Filter filter){
        this.kind = kind;
        this.filter = filter;
    }

}
