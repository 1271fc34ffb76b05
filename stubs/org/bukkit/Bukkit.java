// Stand-in for the Bukkit server API: holds the online worlds and players; no game server behind it.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {
	private static final Map<String, World> worlds = new LinkedHashMap<>();
	private static final Map<String, Player> players = new LinkedHashMap<>();
	private static final CommandSender console = new CommandSender() {};

	public static void addWorld(World world) {
		worlds.put(world.getName(), world);
	}

	public static void addPlayer(Player player) {
		players.put(player.getDisplayName().toLowerCase(), player);
	}

	public static World getWorld(String name) {
		return worlds.get(name);
	}

	public static Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	// Logs the command as a server logs a console command; no command runs.
	public static void dispatchCommand(CommandSender sender, String commandLine) {
		System.out.println("CONSOLE issued server command: /" + commandLine);
	}

	public static void broadcastMessage(String message) {
		for(Player player : players.values()) {
			System.out.println("[to " + player.getDisplayName() + "] " + message);
		}
		System.out.println(message);
	}
}
