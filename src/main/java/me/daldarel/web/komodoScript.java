/*
 * Interprets a small line-based script language inside a Bukkit plugin: each line is a prefix,
 * usually ending in ':', followed by ';'-separated fields. interpret first passes the line through
 * format, which fills %-placeholders from static variables. It then picks an action from the
 * prefix: run a console command, branch, read or rewrite files under www/, or change player, block
 * and location state. The static fields are shared by every call and persist between scripts, so a
 * line that sets p, b or loc must run before lines that use them. Nested lines run through
 * recursive interpret calls, and only ret: and rett: return non-null text.
 */
package me.daldarel.web;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Script state lives in static fields rather than instances, so all callers and nested script runs
 * share one set of variables.
 */
public class komodoScript extends JavaPlugin {
	/**
	 * String slots are set by var: and read by %str1..%str3 and by if: comparisons; they are null
	 * until first set, and format leaves their placeholders untouched while null.
	 */
	public static String str1;
	public static String str2;
	public static String str3;
	/**
	 * Integer slots default to 0, so format always substitutes %int1..%int3, even before any var:
	 * sets them.
	 */
	public static int int1;
	public static int int2;
	public static int int3;
	/**
	 * Current player, chosen by getp: or pfrarg:; Bukkit.getPlayer gives null when no online
	 * player matches.
	 */
	public static Player p;
	/**
	 * Current block, chosen by getb: or bfrloc and changed by setb:.
	 */
	public static Block b;
	/**
	 * Current location, set by setloc: or ploc, shifted by locadd: and locsub:, and read by tp and
	 * bfrloc.
	 */
	public static Location loc;
	
	// Replaces the %-placeholders in a script line with the current variable values
	public static String format(String cmd, String args) {
		if(p != null) {
			cmd = cmd.replace("%p", p.getDisplayName());
		}
		if(b != null) {
			cmd = cmd.replace("%b", b.getX() + " " + b.getY() + " " + b.getZ());
		}
		if(str1 != null) {
			cmd = cmd.replace("%str1", str1);
		}
		if(str2 != null) {
			cmd = cmd.replace("%str2", str2);
		}
		if(str3 != null) {
			cmd = cmd.replace("%str3", str3);
		}
		// Example: with int1 = 5, "log:%int1" becomes "log:5".
		cmd = cmd.replace("%int1", Integer.toString(int1));
		cmd = cmd.replace("%int2", Integer.toString(int2));
		cmd = cmd.replace("%int3", Integer.toString(int3));
		if(loc != null) {
			cmd = cmd.replace("%loc", loc.getX() + " " + loc.getY() + " " + loc.getZ());
		}
		// Replaced last, so placeholder text inside args is not itself expanded.
		cmd = cmd.replace("%args", args);
		return cmd;
	}
	
	// Runs one script line; the prefix before ':' selects the action
	public static String interpret(String cmdin, String args) {
		String cmd = format(cmdin, args);
		// Prefixes are tested in this order with startsWith, so the first match wins; tp and ploc
		// have no colon and match any line that begins with those letters.
		if(cmd.startsWith("cmd:")) {
			String toRun = cmd.substring(4);
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), toRun);
		} else if(cmd.startsWith("if:")) {
			String comp = cmd.substring(3);
			// Layout is if:left;right;line;lineArgs, and the limit of 4 keeps any ';' inside
			// lineArgs. Example: "if:%str1;yes;log:ok;" with str1 = "yes" splits to yes, yes,
			// log:ok and an empty string, so log:ok runs.
			String[] comparr = comp.split(";", 4);
			// The left operand comes from the raw, unformatted line so its placeholder name
			// survives for the switch below; the other fields use the formatted text.
			String l = cmdin.substring(3).split(";", 4)[0];
			String r = comparr[1];
			String res = comparr[2];
			String resargs = comparr[3];
			// The literal word args compares the caller's args, ignoring case.
			if(l.equalsIgnoreCase("args")) {
				if(args.equalsIgnoreCase(r)) {
					interpret(res, resargs);
				}
			} else {
				// A left operand without '%' runs nothing; a '%' name missing from the switch
				// keeps its raw text, such as %x, for the comparison.
				if(l.contains("%")) {
					switch(l.substring(1)) {
					case "str1":
						l = str1;
						break;
					case "str2":
						l = str2;
						break;
					case "str3":
						l = str3;
						break;
					case "int1":
						l = Integer.toString(int1);
						break;
					case "int2":
						l = Integer.toString(int2);
						break;
					case "int3":
						l = Integer.toString(int3);
						break;
					// Here %b yields the block's material name, whereas format turns %b into
					// coordinates.
					case "b":
						l = b.getType().toString();
						break;
					case "p":
						l = p.getDisplayName();
					}
					if(l.equalsIgnoreCase(r)) {
						interpret(res, resargs);
					}
				}
			}
		} else if(cmd.startsWith("ifnot:")) {
			// Same layout and lookup as if:, with the comparison negated; a left operand without
			// '%' still runs nothing.
			String comp = cmd.substring(6);
			String[] comparr = comp.split(";", 4);
			String l = cmdin.substring(6).split(";", 4)[0];
			String r = comparr[1];
			String res = comparr[2];
			String resargs = comparr[3];
			if(l.equalsIgnoreCase("args")) {
				if(!args.equalsIgnoreCase(r)) {
					interpret(res, resargs);
				}
			} else {
				if(l.contains("%")) {
					switch(l.substring(1)) {
					case "str1":
						l = str1;
						break;
					case "str2":
						l = str2;
						break;
					case "str3":
						l = str3;
						break;
					case "int1":
						l = Integer.toString(int1);
						break;
					case "int2":
						l = Integer.toString(int2);
						break;
					case "int3":
						l = Integer.toString(int3);
						break;
					case "b":
						l = b.getType().toString();
						break;
					case "p":
						l = p.getDisplayName();
					}
					if(!l.equalsIgnoreCase(r)) {
						interpret(res, resargs);
					}
				}
			}
		} else if(cmd.startsWith("exc:")) {
			String exec = cmd.substring(4);
			// exc:line;args runs one nested line with its own args; the limit of 2 keeps later ';'
			// inside those args.
			String[] ex = exec.split(";", 2);
			interpret(ex[0], ex[1]);
		} else if(cmd.startsWith("rscr:")) {
			String toRun = cmd.substring(5);
			// rscr:name;args runs each line of www/name.ksf in order with the same args; a read
			// failure is logged and the method returns null.
			String[] run = toRun.split(";");
			File file = new File("www/" + run[0] + ".ksf");
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					interpret(line, run[1]);
				}
				return null;
			} catch(Exception e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing RUN_SCRIPT!!");
				e.printStackTrace();
			}
		} else if(cmd.startsWith("log:")) {
			String run = cmd.substring(4);
			// log: and warn: print the formatted remainder to standard output with different tags.
			System.out.println("[KomodoScript Script/INFO] " + run);
		} else if(cmd.startsWith("warn:")) {
			String run = cmd.substring(5);
			System.out.println("[KomodoScript Script/WARN] " + run);
		} else if(cmd.startsWith("ret:")) {
			String toRet = cmd.substring(4);
			// ret:path returns the whole file under www/, each line ended by the platform line
			// separator; on a read failure it logs and falls through to null.
			File file = new File("www/" + toRet);
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line + System.lineSeparator());
				}
				String frFile = out.toString();
				return frFile;
			} catch(Exception e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing RETURN!!");
				e.printStackTrace();
			}
		} else if(cmd.startsWith("brd:")) {
			String toBrd = cmd.substring(4);
			// Sends the remainder as a chat message to the whole server.
			Bukkit.broadcastMessage(toBrd);
		} else if(cmd.startsWith("sfc:")) {
			try {
				String data = cmd.substring(4);
				// sfc:source;target copies source's text over target's content, both under www/.
				String[] usrin = data.split(";");
				File file = new File("www/" + usrin[0]);
				InputStream in = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line + System.lineSeparator());
				}
				String frFile = out.toString();
				reader.close();
				File writeto = new File("www/" + usrin[1]);
				OutputStream o = new FileOutputStream(writeto);
				byte[] bytes = frFile.getBytes();
				o.write(bytes, 0, bytes.length);
				o.close();
				return null;
			} catch(Exception e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing SET_FILE_CONTENT!!");
				e.printStackTrace();
			}
		} else if(cmd.startsWith("rett:")) {
			String toret = cmd.substring(5);
			if(toret.equalsIgnoreCase("args")) {
				// rett:args returns the caller's args with each %20 turned into a space; any other
				// text is returned as written.
				return args.replace("%20", " ");
			} else {
				return toret;
			}
		} else if(cmd.startsWith("wrtline:")) {
			String tosplit = cmd.substring(8);
			String[] split = tosplit.split(";");
			try {
				File file = new File("www/" + split[0]);
				InputStream in = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder out = new StringBuilder();
				String line;
				int i = 0;
				// wrtline:file;n;text inserts text before line n, counting from 1, and rewrites
				// the file. Example: n = 2 on lines a, b gives a, text, b. An n past the last line
				// adds nothing.
				int reqline = Integer.parseInt(split[1]);
				int req = reqline - 1;
				while ((line = reader.readLine()) != null) {
					if(i == req) {
						out.append(split[2] + System.lineSeparator());
					}
					out.append(line + System.lineSeparator());
					i++;
				}
				String frFile = out.toString();
				reader.close();
				File writeto = new File("www/" + split[0]);
				OutputStream o = new FileOutputStream(writeto);
				byte[] bytes = frFile.getBytes();
				o.write(bytes, 0, bytes.length);
				o.close();
				return null;
			} catch (IOException e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing WRITE_LINE!!");
			}
		} else if(cmd.startsWith("rep:")) {
			String[] data = cmd.substring(4).split(";");
			try {
				File file = new File("www/" + data[0]);
				InputStream in = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// rep:file;match;text replaces every line containing match with text as a
					// whole line.
					if(line.contains(data[1])) {
						line = data[2];
					}
					out.append(line + System.lineSeparator());
				}
				String frFile = out.toString();
				reader.close();
				File writeto = new File("www/" + data[0]);
				OutputStream o = new FileOutputStream(writeto);
				byte[] bytes = frFile.getBytes();
				o.write(bytes, 0, bytes.length);
				o.close();
				return null;
			} catch (IOException e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing REPLACE_LINE!!");
			}
		} else if(cmd.startsWith("crt:")) {
			String data = cmd.substring(4);
			// crt: and del: use the path as written, not under www/; crt: only creates a file that
			// does not exist yet.
			File file = new File(data);
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch(Exception e) {
					System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing CREATE_FILE!!");
				}
			}
		} else if(cmd.startsWith("del:")) {
			String data = cmd.substring(4);
			File file = new File(data);
			if(file.exists()) {
				file.delete();
			}
		} else if(cmd.startsWith("getp:")) {
			String data = cmd.substring(5);
			// getp:name sets p by player name.
			p = Bukkit.getPlayer(data);
		} else if(cmd.startsWith("getb:")) {
			String[] data = cmd.substring(5).split(";");
			// getb:world;x;y;z picks the block at whole-number coordinates in the named world.
			Location target = new Location(Bukkit.getWorld(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3]));
			b = Bukkit.getWorld(data[0]).getBlockAt(target);
		} else if(cmd.startsWith("var:")) {
			// var:name;value matches slot names ignoring case, parses values for the int slots,
			// and ignores unknown names.
			String[] data = cmd.substring(4).split(";");
			if(data[0].equalsIgnoreCase("str1")) {
				str1 = data[1];
			} else if(data[0].equalsIgnoreCase("str2")) {
				str2 = data[1];
			} else if(data[0].equalsIgnoreCase("str3")) {
				str3 = data[1];
			} else if(data[0].equalsIgnoreCase("int1")) {
				int1 = Integer.parseInt(data[1]);
			} else if(data[0].equalsIgnoreCase("int2")) {
				int2 = Integer.parseInt(data[1]);
			} else if(data[0].equalsIgnoreCase("int3")) {
				int3 = Integer.parseInt(data[1]);
			}
		} else if(cmd.startsWith("setb:")) {
			String materialName = cmd.substring(5);
			// setb: takes an exact Material name such as STONE and sets the current block b to it.
			Material m = Material.getMaterial(materialName);
			b.getWorld().getBlockAt(b.getLocation()).setType(m);
		} else if(cmd.startsWith("setloc:")) {
			String[] data = cmd.substring(7).split(";");
			loc = new Location(Bukkit.getWorld(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3]));
		} else if(cmd.startsWith("tp")) {
			// tp moves p to loc, so both must be set first.
			p.teleport(loc);
		} else if(cmd.startsWith("ploc")) {
			loc = p.getLocation();
		} else if(cmd.startsWith("locadd:")) {
			String[] data = cmd.substring(7).split(";");
			// Location.add changes loc in place and returns it, so loc stays the same object.
			loc = loc.add(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
		} else if(cmd.startsWith("locsub:")) {
			String[] data = cmd.substring(7).split(";");
			loc = loc.subtract(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
		} else if(cmd.startsWith("bfrloc")) {
			b = loc.getWorld().getBlockAt(loc);
		} else if(cmd.startsWith("pfrarg:")) {
			// pfrarg: ignores its text after the colon and looks up the player named by the
			// caller's args.
			p = Bukkit.getPlayer(args);
		} else if(cmd.startsWith("addline:")) {
			String[] data = cmd.substring(8).split(";");
			try {
				File file = new File("www/" + data[0]);
				InputStream in = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line + System.lineSeparator());
				}
				// addline:file;text appends text as a new last line.
				out.append(data[1] + System.lineSeparator());
				String frFile = out.toString();
				reader.close();
				File writeto = new File("www/" + data[0]);
				OutputStream o = new FileOutputStream(writeto);
				byte[] bytes = frFile.getBytes();
				o.write(bytes, 0, bytes.length);
				o.close();
				return null;
			} catch (IOException e) {
				System.out.println("[KomodoScriptHandler/FATAL] A fatal error occoured while processing ADD_LINE!!");
			}
		}
		// Each action without its own return, and each failed file action, ends here with null.
		return null;
	}
}
