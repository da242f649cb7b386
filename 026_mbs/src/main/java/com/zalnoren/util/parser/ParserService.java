package com.zalnoren.util.parser;

/**
 * Runs console lines. Registered as a service under this interface's name.
 */
public interface ParserService {

	/**
	 * Runs a line of the form <code>&lt;group&gt;.&lt;command&gt; &lt;args&gt;</code>, or a built-in
	 * command, printing its answer on the console.
	 */
	void parseCommand(String line);
}
