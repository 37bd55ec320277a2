/*
 * Properties with case-insensitive keys: put and getProperty lower-case the key, so getUser finds
 * a value stored as user, USER or User.
 */
package DorriRel;

public class ProviderProperties extends java.util.Properties
{
	public Object put(Object key, Object value)
	{
		return super.put(key.toString().toLowerCase(), value);
	}

	public String getProperty(String name)
	{
		return super.getProperty(name.toLowerCase());
	}

	public String getUser()
	{
		return getProperty("User");
	}
}
