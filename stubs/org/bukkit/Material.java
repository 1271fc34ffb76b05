// Stand-in for the Bukkit server API: a handful of block types.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, SAND, GLASS;

	public static Material getMaterial(String name) {
		for(Material material : values()) {
			if(material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
