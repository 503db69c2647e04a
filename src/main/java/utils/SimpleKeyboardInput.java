package utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class SimpleKeyboardInput
{
	private static final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Reads one line of standard input; returns null at its end.
	 */
	public static String readLine()
	{
		try {
			return in.readLine();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
