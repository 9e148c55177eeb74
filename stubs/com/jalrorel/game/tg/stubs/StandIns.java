/*
 * Starts both stand-ins on 127.0.0.1, the game server (GameServer) on 8765 and the ad server
 * (AdServer) on 8766, the ports /text/properties names; other ports as arguments. Runs until
 * stopped (Ctrl-C).
 */
package com.jalrorel.game.tg.stubs;

public class StandIns {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		GameServer game = GameServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		AdServer ads = AdServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8766);
		System.out.println("game server stand-in on 127.0.0.1:" + game.port() + ", ad server stand-in on 127.0.0.1:" + ads.port());
	}
}
