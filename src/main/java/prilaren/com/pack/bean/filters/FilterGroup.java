/*
 * A named, localisable group of filters as read from JSON; getLcName gets the display text by
 * passing localizedName and name to ShareUtils.getLocalizedName, and toString leaves the filter
 * list out.
 */
package prilaren.com.pack.bean.filters;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.utils.ShareUtils;

public class FilterGroup {
	public String name;
	public LocalizedCategory localizedName;

	public List<Filter> filters;

	@JsonIgnore
	public String getLcName() {
		return ShareUtils.getLocalizedName(localizedName, name);
	}

	@Override
	public String toString() {
		return "FilterGroup{" +
				"name='" + name + '\'' +
				", localizedName=" + localizedName +
				'}';
	}
}
