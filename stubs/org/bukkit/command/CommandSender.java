// Stand-in for the Bukkit server API: who sends a command, such as the console.
package org.bukkit.command;

public interface CommandSender {
}
