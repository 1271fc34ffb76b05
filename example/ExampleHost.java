// Example host: does the server's part on the Bukkit stand-in (stubs/) and starts komodoScript.
// Usage: java ExampleHost ARGS [PLAYER...]; each line of standard input is run as a script line.
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import me.daldarel.web.komodoScript;

public class ExampleHost {
	public static void main(String[] args) throws Exception {
		World world = new World("world");
		Bukkit.addWorld(world);
		for(int i = 1; i < args.length; i++) {
			Bukkit.addPlayer(new Player(args[i], new Location(world, 0, 64, 0)));
		}
		// Loads the class that plugin.yml names as main and enables it, as a server does
		BufferedReader yml = new BufferedReader(new InputStreamReader(ExampleHost.class.getResourceAsStream("/plugin.yml")));
		String line;
		while ((line = yml.readLine()) != null) {
			if(line.startsWith("main:")) {
				((JavaPlugin) Class.forName(line.substring(5).trim()).getDeclaredConstructor().newInstance()).onEnable();
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while ((line = in.readLine()) != null) {
			String result = komodoScript.interpret(line, args[0]);
			if(result != null) {
				System.out.println(result);
			}
		}
	}
}
