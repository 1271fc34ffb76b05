// Stand-in for the Bukkit server API: an online player standing at a location.
package org.bukkit.entity;

import org.bukkit.Location;

public class Player {
	private final String name;
	private Location location;

	public Player(String name, Location location) {
		this.name = name;
		this.location = copy(location);
	}

	public String getDisplayName() {
		return name;
	}

	// Like the server's, the location handed out or taken in is a copy.
	public Location getLocation() {
		return copy(location);
	}

	public void teleport(Location to) {
		location = copy(to);
	}

	private static Location copy(Location l) {
		return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ());
	}
}
