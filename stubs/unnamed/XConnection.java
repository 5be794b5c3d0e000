package unnamed;

/**
 * Stand-in for the connection class the game's resource download names, which no registry
 * serves. RpgGame.openResource only creates one; nothing else is called on it.
 */
public class XConnection {
	public XConnection() {
	}
}
