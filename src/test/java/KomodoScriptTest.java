import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import me.daldarel.web.komodoScript;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs from target/ (see pom.xml), so the www/ files land in target/www.
class KomodoScriptTest {
	@BeforeAll
	static void startHost() throws Exception {
		// Scripts create and read files under www, so the folder must exist before any test runs.
		new File("www").mkdirs();
		// With empty input, ExampleHost's read loop ends at once, so main returns after enabling
		// the plug-in.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		// An empty first argument becomes the script args, and each later argument becomes a
		// player at world 0, 64, 0.
		ExampleHost.main(new String[] {"", "Steve", "Alex"});
	}

	// Runs the lines with args and gives what they printed
	static String run(String args, String... lines) {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for(String line : lines) {
				komodoScript.interpret(line, args);
			}
		} finally {
			// The finally block restores the console even when a line throws, so later output is
			// not captured.
			System.setOut(console);
		}
		return printed.toString();
	}

	@Test
	void placeholdersAreFilled() {
		// %p shows the stored name "Steve" although getp was given "steve".
		assertEquals("[KomodoScript Script/INFO] Steve|1 2 3|4.0 5.0 6.0|x\n",
				run("x", "getp:steve", "getb:world;1;2;3", "setloc:world;4;5;6", "log:%p|%b|%loc|%args"));
	}

	@Test
	void commandBroadcastLogAndWarn() {
		// The stub prints a broadcast once per player and then once bare.
		assertEquals("CONSOLE issued server command: /say hi x\n[to Steve] all\n[to Alex] all\nall\n"
				+ "[KomodoScript Script/INFO] i\n[KomodoScript Script/WARN] w\n",
				run("x", "cmd:say hi %args", "brd:all", "log:i", "warn:w"));
	}

	@Test
	void excAndRscrRunWithOtherArgs() throws Exception {
		Files.writeString(Path.of("www/s.ksf"), "log:got %args\nwarn:%args\n");
		// rscr runs www/s.ksf with "a" as its args instead of "x".
		assertEquals("[KomodoScript Script/INFO] got a\n[KomodoScript Script/WARN] a\n", run("x", "rscr:s;a"));
		// exc runs pfrarg with the args "Alex", which replaces the Steve set just before.
		assertEquals("[KomodoScript Script/INFO] Alex\n", run("x", "getp:steve", "exc:pfrarg:;Alex", "log:%p"));
	}

	@Test
	void retAndRett() {
		run("", "del:www/r.txt", "crt:www/r.txt", "addline:r.txt;line");
		assertEquals("line\n", komodoScript.interpret("ret:r.txt", ""));
		assertEquals("text", komodoScript.interpret("rett:text", "a%20b"));
		// The %20 in the args comes back as a space.
		assertEquals("a b", komodoScript.interpret("rett:args", "a%20b"));
		assertEquals("[KomodoScriptHandler/FATAL] A fatal error occoured while processing RETURN!!\n",
				run("", "ret:missing.txt"));
		assertNull(komodoScript.interpret("ret:missing.txt", ""));
	}

	@Test
	void fileStatements() {
		run("", "del:www/f.txt", "del:www/g.txt", "crt:www/f.txt", "addline:f.txt;a", "addline:f.txt;c",
				"wrtline:f.txt;2;b", "sfc:f.txt;g.txt");
		assertEquals("a\nb\nc\n", komodoScript.interpret("ret:g.txt", ""));
		run("", "del:www/g.txt");
		assertFalse(new File("www/g.txt").exists());
	}

	@Test
	void playersAndLocations() {
		// Trace: (1,2,3) + 10 each = (11,12,13), minus (1,2,3) = (10,10,10); tp moves Alex there,
		// and ploc then replaces the (0,0,0) location with his.
		run("", "getp:ALEX", "setloc:world;1;2;3", "locadd:10;10;10", "locsub:1;2;3", "tp", "setloc:world;0;0;0", "ploc");
		assertEquals("[KomodoScript Script/INFO] Alex 10.0 10.0 10.0\n", run("", "log:%p %loc"));
		assertEquals("[KomodoScript Script/INFO] Steve\n", run("steve", "pfrarg:", "log:%p"));
	}

	@Test
	void blocks() {
		run("", "setloc:world;7;8;9", "bfrloc", "setb:STONE", "getb:world;7;8;9");
		// World caches blocks by coordinates, so getb returns the block that setb changed.
		assertEquals(Material.STONE, komodoScript.b.getType());
	}

	@Test
	void ifAndIfnotOnArgs() {
		assertEquals("[KomodoScript Script/INFO] if\n[KomodoScript Script/INFO] ifnot\n",
				run("yes", "if:args;YES;log:if;", "if:args;no;log:no;", "ifnot:args;yes;log:no;", "ifnot:args;no;log:ifnot;"));
	}

	@Test
	void ifAndIfnotOnVariables() {
		// varSetsEachVariable sets int1 to 4, and test order is not fixed.
		komodoScript.int1 = 0; // unset
		assertEquals("[KomodoScript Script/INFO] stone\n[KomodoScript Script/INFO] str1\n[KomodoScript Script/INFO] int1\n"
				+ "[KomodoScript Script/INFO] p x\n[KomodoScript Script/INFO] not dirt\n",
				run("x", "getb:world;1;1;1", "setb:STONE", "if:%b;stone;log:stone;", "var:str1;hello", "if:%str1;hello;log:str1;",
						"if:%str1;other;log:no;", "if:%int1;0;log:int1;", "getp:alex", "if:%p;Alex;log:p %args;",
						"ifnot:%b;DIRT;log:not dirt;", "ifnot:%b;STONE;log:no;"));
	}

	@Test
	void repReplacesEachMatchingLine() throws Exception {
		Files.writeString(Path.of("www/rep.txt"), "a\nb old\nc\nold d\n");
		run("", "rep:rep.txt;old;NEW");
		// Each line containing "old" is replaced whole, so "b old" becomes "NEW".
		assertEquals("a\nNEW\nc\nNEW\n", komodoScript.interpret("ret:rep.txt", ""));
		run("", "rep:rep.txt;none;X");
		assertEquals("a\nNEW\nc\nNEW\n", komodoScript.interpret("ret:rep.txt", ""));
	}

	@Test
	void varSetsEachVariable() {
		// "STR3" sets str3, so variable names match regardless of case.
		assertEquals("[KomodoScript Script/INFO] a two c 4 5 7\n", run("", "var:str1;a", "var:str2;two", "var:STR3;c",
				"var:int1;4", "var:int2;5", "var:int3;7", "log:%str1 %str2 %str3 %int1 %int2 %int3"));
	}
}
