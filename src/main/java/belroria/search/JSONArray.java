package belroria.search;

import java.util.Collection;

import com.sdicons.json.model.JSONString;

/** A JSON array of the given values as strings, e.g. ["T|&lt;div&gt;...","P|Pearson"]. */
public class JSONArray {

	com.sdicons.json.model.JSONArray array = new com.sdicons.json.model.JSONArray();

	/**
	 * Each value goes in as its String.valueOf text, so a null value becomes the string "null".
	 */
	public JSONArray(Collection<?> values) {
		for (Object value : values)
			array.getValue().add(new JSONString(String.valueOf(value)));
	}

	@Override
	public String toString() {
		return array.render(false);
	}
}
