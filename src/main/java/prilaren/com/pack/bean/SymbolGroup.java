package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.utils.ShareUtils;

/**
 * A named list of symbols (symbol/symbol_gp.json). symbols must be present in the JSON.
 */
public class SymbolGroup {
    public String name;
    public LocalizedCategory localizedName;
    public List<Symbol> symbols;

    @JsonIgnore
    public String getLcName() {
        return ShareUtils.getLocalizedName(localizedName, name);
    }
}
