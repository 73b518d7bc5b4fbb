package app.resources;

// Resource identifiers, each named after its hexadecimal value.
public final class ArrayIds
{
	/**
	 * Each value equals the hex in its name: 0x7F030000 is 2130903040, and adding 0x17 (23) gives
	 * 2130903063.
	 */
	public static final int ARRAY_7F030017 = 2130903063;
	public static final int ARRAY_7F030018 = 2130903064;
	public static final int ARRAY_7F030019 = 2130903065;
}
