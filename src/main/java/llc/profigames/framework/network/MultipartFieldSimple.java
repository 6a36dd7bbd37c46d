/*
 * Key-value pair used as an HTTP request header or a form field.
 */
package llc.profigames.framework.network;

public class MultipartFieldSimple
{

	public MultipartFieldSimple(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String key;
	public String value;

}
