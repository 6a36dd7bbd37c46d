/*
 * Copies a Bundle's entries into the given JSONObject, and returns false only when the outermost
 * bundle is empty.
 */
package llc.profigames.framework.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class JsonUtils
{
    public static boolean BundleToJsonString(Bundle bundle, JSONObject json_obj)
	{
		if(bundle.isEmpty())
			return false;

		Set<String> bundle_keys = bundle.keySet();
		for (String bundle_key : bundle_keys) 
		{
			// Null values are skipped. A nested Bundle of exactly that class is flattened into the
			// same object, so {a:1, b:{c:2}} becomes {a:1, c:2}.
			Object value = bundle.get(bundle_key);
			if(value == null) 
				continue;
			else if(value.getClass() == Bundle.class)
				BundleToJsonString((Bundle)value, json_obj);
			else if(value instanceof String[])
			{
				String[] string_array = (String[])value;
				JSONArray json_array = new JSONArray();
				for(int i = 0; i < string_array.length; ++i)
					json_array.put(string_array[i]);

				try 
				{
					json_obj.put(bundle_key, json_array);
				} 
				catch (JSONException e) 
				{
					// A value the JSONObject rejects, such as a non-finite number, is printed and
					// its key left out.
					e.printStackTrace();
				}
			}
			else
			{
				try 
				{
					json_obj.put(bundle_key, value);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
}
