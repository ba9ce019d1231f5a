/*
 * A plain stand-in for the game's backend server: a small HTTP server on 127.0.0.1 that serves the
 * paths the app requests (users, games, turns, purchases) and keeps its users and games in memory.
 * It records and hands back what the clients send, in the replies the app reads: every reply is
 * {"success": true|false, "body": ...}, and an unknown token is answered with HTTP 401.
 *
 * A match is three rounds per player. The player who starts a game (the leader) plays first in
 * every round, the opponent (the follower) second; the follower gets the leader's dealt cards, and
 * each turn/start hands the mover the screens of the opponent's last round. Two random requests are
 * paired: the first waits, the second starts the game as its leader.
 *
 * Start: Backend.start(port) (0 = any free port), or main with the port as args[0]:
 *   mvn -q -o test-compile exec:java -Dexec.mainClass=backend.Backend -Dexec.classpathScope=test -Dexec.arguments=8080
 * (exec.arguments, not exec.args: exec.args would also replace the arguments of the build's exec steps).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

	static final int ROUNDS = 3;

	/** Local shop products: id, label, icon, cost in credits, hints given. */
	static final Object[][] LOCAL_HINTS = {
		{"hints_5", "5 Power-Ups", "hvc_hints_icon1", 5, 5},
		{"hints_12", "12 Power-Ups", "hvc_hints_icon2", 10, 12},
		{"hints_30", "30 Power-Ups", "hvc_hints_icon3", 20, 30},
	};
	/** Store products (paid through the store, which answers unpaid): id, label, icon, consumable. */
	static final Object[][] UNLOCKS = {
		{"com.fendevik.pokerthis.unlock_remove_suits_powerup", "Remove Suits", "hv_remove_suits_icon", false},
		{"com.fendevik.pokerthis.unlock_spawn_wilds_powerup", "Spawn Wilds", "hv_spawn_wilds_icon", false},
		{"com.fendevik.pokerthis.unlock_spawn_multipliers_powerup", "Spawn Multipliers", "hv_spawn_multipliers_icon", false},
	};
	static final Object[][] PAID_HINTS = {
		{"com.fendevik.pokerthis.hints_50", "50 Power-Ups", "hvc_hints_icon4", true},
		{"com.fendevik.pokerthis.hints_150", "150 Power-Ups", "hvc_hints_icon5", true},
	};

	static class User {
		String token, name, username, email = "", pic = "", facebookToken, facebookId;
		boolean guest, allowRandom = true;
		int credits = 10, hints = 5, computerTurn = 1;
	}

	static class Round {
		int score, hintsUsed;
		List<String> cards, hands, powerUps;
	}

	static class Game {
		String id, createBy;
		User leader, follower; // leader is null while a random game waits for its opponent
		List<Round> rounds = new ArrayList<Round>(); // leader 1, follower 1, leader 2, ...
		boolean acknowledged; // the leader has seen the final scoreboard
		User resignedBy;
		Set<User> dismissed = new HashSet<User>();
		long lastMove = System.currentTimeMillis(), nudgedAt;

		boolean finished() { return rounds.size() == ROUNDS * 2; }
		User mover() { return rounds.size() % 2 == 0 ? leader : follower; }
		User opponentOf(User u) { return u == leader ? follower : leader; }
		int turn() { return Math.min(rounds.size() / 2 + 1, ROUNDS); }
		Round round(User u, int r) { return rounds.get((r - 1) * 2 + (u == leader ? 0 : 1)); }
		int played(User u) { return (rounds.size() + (u == leader ? 1 : 0)) / 2; }
		int total(User u) {
			int sum = 0;
			for (int r = 1; r <= played(u); r++) sum += round(u, r).score;
			return sum;
		}
		User winner() {
			if (!finished() || resignedBy != null) return null;
			int l = total(leader), f = total(follower);
			return l > f ? leader : f > l ? follower : null;
		}
	}

	private final HttpServer mServer;
	private final Map<String, User> mTokens = new HashMap<String, User>();
	private final List<User> mUsers = new ArrayList<User>();
	private final List<Game> mGames = new ArrayList<Game>();
	private int mNextId = 1, mNextUser = 1;
	/** How long the mover may be idle before the opponent's list offers a nudge, unless the system property backend.nudge.after (ms) says otherwise. */
	private static final long NUDGE_AFTER = 60 * 1000;

	private Backend(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new RuntimeException("Can't start the backend on port " + port, e);
		}
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		Backend backend = start(Integer.parseInt(args[0]));
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
		Thread.currentThread().join();
	}

	/* HTTP */

	/** A reply: HTTP status and JSON envelope. */
	static class Reply {
		int status = 200;
		JSONObject json;
		Reply(boolean success, Object body) { json = obj("success", success, "body", body); }
	}

	static Reply ok(Object body) { return new Reply(true, body); }
	static Reply fail(String message) { return new Reply(false, message); }

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			InputStream in = exchange.getRequestBody();
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			reply = route(exchange.getRequestURI().getPath(), new Params(params));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail("Server error: " + e);
			reply.status = 500;
		}
		byte[] bytes = (reply == null ? "Not found" : reply.json.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : reply.status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Form / query encoding; a key ending in [] collects a list. */
	static void parse(String data, Map<String, List<String>> params) {
		if (data == null || data.isEmpty()) return;
		for (String pair : data.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (key.endsWith("[]")) key = key.substring(0, key.length() - 2);
			params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
	}

	static class Params {
		final Map<String, List<String>> mMap;
		Params(Map<String, List<String>> map) { mMap = map; }
		String get(String key) {
			List<String> values = mMap.get(key);
			return values == null ? null : values.get(values.size() - 1);
		}
		List<String> list(String key) {
			List<String> values = mMap.get(key);
			return values == null ? new ArrayList<String>() : values;
		}
		int integer(String key) {
			String value = get(key);
			return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
		}
		boolean flag(String key) { return "1".equals(get(key)); }
	}

	private Reply route(String path, Params p) {
		if (path.equals("/users/login")) return login(p);
		User user = mTokens.get(p.get("token"));
		if (path.equals("/users/logged_in")) return user != null ? ok(new JSONObject()) : fail("Unknown token.");
		if (!KNOWN_PATHS.contains(path)) return null;
		if (user == null) {
			Reply reply = fail("Not logged in.");
			reply.status = 401;
			return reply;
		}
		switch (path) {
			case "/users/settings": return settings(user, p);
			case "/users/link_facebook": return linkFacebook(user, p);
			case "/games": return games(user, p);
			case "/games/create/random": return createRandom(user);
			case "/games/create/username": return createWith(user, findUsername(p.get("username")), "username");
			case "/games/create/facebook": return createWith(user, facebookFriend(p.get("facebook_id")), "facebook");
			case "/games/nudge": return nudge(user, p);
			case "/games/resign": return resign(user, p);
			case "/games/turn/start": return turnStart(user, p);
			case "/games/turn/end": return turnEnd(user, p);
			case "/purchases/list": return ok(productList());
			case "/purchases/local": return buyLocal(user, p);
			default: return fail("The purchase was not paid."); // google_play and its restore
		}
	}

	static final Set<String> KNOWN_PATHS = Set.of("/users/settings", "/users/link_facebook", "/games",
			"/games/create/random", "/games/create/username", "/games/create/facebook", "/games/nudge",
			"/games/resign", "/games/turn/start", "/games/turn/end", "/purchases/list", "/purchases/local",
			"/purchases/google_play", "/purchases/google_play/restore");

	/* Users */

	private User newUser(String namePrefix, String usernamePrefix) {
		User user = new User();
		int n = mNextUser++;
		user.name = namePrefix + " " + n;
		user.username = usernamePrefix + n;
		while (findUsername(user.username) != null) user.username = usernamePrefix + mNextUser++;
		mUsers.add(user);
		return user;
	}

	private void issueToken(User user) {
		if (user.token == null) {
			user.token = UUID.randomUUID().toString();
			mTokens.put(user.token, user);
		}
	}

	private User findUsername(String username) {
		for (User user : mUsers) if (user.username.equals(username)) return user;
		return null;
	}

	/** The account of a Facebook login token, new the first time. */
	private Reply login(Params p) {
		User user = null;
		String accessToken = p.get("access_token");
		if (p.flag("guest")) {
			user = newUser("Guest", "guest");
			user.guest = true;
		} else if (accessToken != null && !accessToken.isEmpty()) {
			user = facebookOwner(accessToken);
			if (user == null) {
				user = newUser("Facebook User", "player");
				user.facebookToken = accessToken;
			}
		} else {
			return fail("Log in as a guest or with Facebook.");
		}
		issueToken(user);
		return ok(userInfo(user));
	}

	private User facebookOwner(String accessToken) {
		for (User u : mUsers) if (accessToken.equals(u.facebookToken)) return u;
		return null;
	}

	/**
	 * The backend cannot ask Facebook who a friend is, so a friend's id names an account of its own
	 * (new the first time it is asked for).
	 */
	private User facebookFriend(String facebookId) {
		if (facebookId == null || facebookId.isEmpty()) return null;
		for (User u : mUsers) if (facebookId.equals(u.facebookId)) return u;
		User user = newUser("Facebook Friend", "friend");
		user.facebookId = facebookId;
		return user;
	}

	private Reply settings(User user, Params p) {
		String username = p.get("username");
		if (username != null) {
			User owner = findUsername(username);
			if (username.trim().isEmpty()) return fail("The username can't be empty.");
			if (owner != null && owner != user) return fail("The username " + username + " is taken.");
			user.username = username;
		}
		if (p.get("allow_random") != null) user.allowRandom = p.flag("allow_random");
		return ok(userInfo(user));
	}

	/** "Replace?" when this login has another Facebook account, "Merge?" when the Facebook account has another login. */
	private Reply linkFacebook(User user, Params p) {
		String accessToken = p.get("link_access_token");
		if (accessToken == null || accessToken.isEmpty()) return fail("No Facebook session.");
		User owner = facebookOwner(accessToken);
		if (owner != user) {
			if (user.facebookToken != null && !p.flag("replace")) return fail("Replace?");
			if (owner != null) {
				if (!p.flag("merge")) return fail("Merge?");
				// The other login's games move to this one; its credits and purchases are lost.
				mGames.removeIf(g -> (g.leader == owner && g.follower == user) || (g.leader == user && g.follower == owner));
				for (Game game : mGames) {
					if (game.leader == owner) game.leader = user;
					if (game.follower == owner) game.follower = user;
				}
				mTokens.remove(owner.token);
				mUsers.remove(owner);
			}
			user.facebookToken = accessToken;
			user.guest = false;
		}
		return ok(obj("user", userInfo(user)));
	}

	static JSONObject userInfo(User user) {
		return obj("token", user.token, "name", user.name, "pic", user.pic, "username", user.username,
				"email", user.email, "guest", user.guest, "allow_random", user.allowRandom);
	}

	static JSONObject credits(User user) {
		return obj("credits", user.credits, "hints", user.hints, "current_time", System.currentTimeMillis());
	}

	/* Games */

	private Game newGame(User leader, User follower, String createBy) {
		Game game = new Game();
		game.id = "g" + mNextId++;
		game.leader = leader;
		game.follower = follower;
		game.createBy = createBy;
		mGames.add(game);
		return game;
	}

	private Game findGame(User user, String id) {
		for (Game game : mGames) {
			if (game.id.equals(id) && (game.leader == user || game.follower == user)) return game;
		}
		return null;
	}

	/** The game's status for the user, or null when it is off the user's list. */
	private String status(Game game, User user) {
		if (game.dismissed.contains(user) || game.resignedBy == user) return null;
		if (game.resignedBy != null) return "resigned";
		if (game.finished()) return user == game.leader && !game.acknowledged ? "ready" : null;
		if (game.leader == null) return "waiting";
		if (game.mover() == user) return "ready";
		long idle = System.currentTimeMillis() - Math.max(game.lastMove, game.nudgedAt);
		return idle > Long.getLong("backend.nudge.after", NUDGE_AFTER) ? "nudge" : "waiting";
	}

	private JSONObject gameEntry(Game game, User user, String status) {
		User opponent = game.opponentOf(user);
		return obj("_id", game.id, "opponent_name", opponent == null ? "Random Opponent" : opponent.name,
				"opponent_pic", opponent == null ? "" : opponent.pic, "turn", game.turn(), "status", status);
	}

	private Reply games(User user, Params p) {
		JSONArray list = new JSONArray();
		list.put(obj("_id", "computer", "opponent_name", "Computer", "opponent_pic", "", "turn", user.computerTurn,
				"status", "computer"));
		for (int i = mGames.size() - 1; i >= 0; i--) {
			Game game = mGames.get(i);
			String status = (game.leader == user || game.follower == user) ? status(game, user) : null;
			if (status != null) list.put(gameEntry(game, user, status));
		}
		return ok(obj("games", list, "user", credits(user), "flags", new JSONObject()));
	}

	/** Joins a random game another player is waiting in, as its leader; else waits in a new one. */
	private Reply createRandom(User user) {
		for (Game game : mGames) {
			if (game.leader == null && game.resignedBy == null && game.follower != user) {
				game.leader = user;
				game.lastMove = System.currentTimeMillis();
				return ok(obj("user", credits(user), "screens", screens(game, user)));
			}
		}
		Game game = newGame(null, user, "random");
		return ok(obj("user", credits(user), "game", gameEntry(game, user, status(game, user))));
	}

	private Reply createWith(User user, User opponent, String createBy) {
		if (opponent == null) return fail("User not found.");
		if (opponent == user) return fail("You can't play against yourself.");
		Game game = newGame(user, opponent, createBy);
		return ok(obj("user", credits(user), "screens", screens(game, user)));
	}

	private Reply nudge(User user, Params p) {
		Game game = findGame(user, p.get("id"));
		if (game == null || game.leader == null || game.resignedBy != null || game.finished() || game.mover() == user) {
			return fail("There is nobody to nudge in this game.");
		}
		game.nudgedAt = System.currentTimeMillis();
		return ok("Reminder sent.");
	}

	/** Resigns a game in play; a game the opponent resigned or that has ended is dismissed. */
	private Reply resign(User user, Params p) {
		Game game = findGame(user, p.get("id"));
		if (game == null) return fail("Game not found.");
		if (game.resignedBy == null && !game.finished()) {
			game.resignedBy = user;
		} else {
			game.dismissed.add(user);
		}
		return ok("");
	}

	/* Turns */

	private Reply turnStart(User user, Params p) {
		String id = p.get("id");
		if ("computer".equals(id)) {
			JSONArray screens = new JSONArray();
			screens.put(gameScreen("computer", user.computerTurn, new ArrayList<String>(), "computer"));
			return ok(obj("user", credits(user), "screens", screens));
		}
		Game game = findGame(user, id);
		if (game == null) return fail("Game not found.");
		if (game.resignedBy != null) return fail("This game was resigned.");
		if (game.finished() && (user != game.leader || game.acknowledged)) {
			// Play Again on a finished match: a rematch that the requester leads.
			Game rematch = newGame(user, game.opponentOf(user), "rematch");
			return ok(obj("user", credits(user), "screens", screens(rematch, user)));
		}
		if (game.leader == null) return fail("Waiting for an opponent.");
		if (!game.finished() && game.mover() != user) return fail("It's not your turn.");
		return ok(obj("user", credits(user), "screens", screens(game, user)));
	}

	/** The screens for the player whose move it is (or the leader's look at the final result). */
	private JSONArray screens(Game game, User user) {
		JSONArray screens = new JSONArray();
		User opponent = game.opponentOf(user);
		int turn = game.turn();
		if (user == game.leader) {
			if (game.rounds.size() >= 2) {
				int last = game.rounds.size() / 2; // the follower's last round
				screens.put(summaryScreen(game, opponent, last));
				screens.put(scoreboardScreen(game, user, last));
			}
			if (!game.finished()) screens.put(gameScreen(game.id, turn, new ArrayList<String>(), game.createBy));
		} else {
			screens.put(gameScreen(game.id, turn, game.round(opponent, turn).cards, game.createBy));
			screens.put(summaryScreen(game, opponent, turn));
			screens.put(scoreboardScreen(game, user, turn));
		}
		return screens;
	}

	static JSONObject gameScreen(String id, int turn, List<String> cards, String createBy) {
		return obj("screen", "game", "game_id", id, "turn", turn, "cards", new JSONArray(cards), "create_by", createBy);
	}

	static JSONObject summaryScreen(Game game, User player, int r) {
		Round round = game.round(player, r);
		JSONArray powerUps = new JSONArray();
		for (String powerUp : round.powerUps) powerUps.put(Integer.parseInt(powerUp));
		return obj("screen", "summary", "game_id", game.id, "name", player.name, "pic", player.pic,
				"score", round.score, "hands", new JSONArray(round.hands), "power_ups", powerUps,
				"turn", r, "opponent", true);
	}

	/** Both players' recorded round scores, seen by the user; wins leave this game out. */
	private JSONObject scoreboardScreen(Game game, User user, int turn) {
		User opponent = game.opponentOf(user);
		return obj("screen", "scoreboard", "game_id", game.id, "opponent_name", opponent.name,
				"opponent_pic", opponent.pic, "scores", scores(game, user), "opponent_scores", scores(game, opponent),
				"wins", wins(user, game), "opponent_wins", wins(opponent, game), "turn", turn,
				"create_by", game.createBy);
	}

	static JSONArray scores(Game game, User player) {
		JSONArray scores = new JSONArray();
		for (int r = 1; r <= game.played(player); r++) scores.put(game.round(player, r).score);
		return scores;
	}

	private int wins(User user, Game except) {
		int wins = 0;
		for (Game game : mGames) if (game != except && game.winner() == user) wins++;
		return wins;
	}

	/** Records the mover's round; the leader's end of a finished match acknowledges it. */
	private Reply turnEnd(User user, Params p) {
		String id = p.get("id");
		if ("computer".equals(id)) {
			score(user, p);
			user.computerTurn = user.computerTurn % ROUNDS + 1;
			return ok(new JSONObject());
		}
		Game game = findGame(user, id);
		if (game == null) return fail("Game not found.");
		if (game.finished()) {
			if (user == game.leader) game.acknowledged = true;
		} else if (game.leader != null && game.resignedBy == null && game.mover() == user) {
			Round round = score(user, p);
			round.cards = p.list("cards");
			round.hands = p.list("hands");
			round.powerUps = p.list("power_ups");
			game.rounds.add(round);
			game.lastMove = System.currentTimeMillis();
		}
		return ok(new JSONObject());
	}

	/** The user's hints and credits after a round, as the summary shows them. */
	static Round score(User user, Params p) {
		Round round = new Round();
		round.score = p.integer("score");
		round.hintsUsed = p.integer("hints_used");
		user.hints = Math.max(0, user.hints - round.hintsUsed);
		user.credits += round.score >= 4000 ? 3 : round.score >= 2000 ? 2 : round.score >= 1 ? 1 : 0;
		return round;
	}

	/* Purchases */

	static JSONObject productList() {
		return obj("store_kit", obj("unlocks", products(UNLOCKS, false), "paid_hints", products(PAID_HINTS, false)),
				"local", obj("hints", products(LOCAL_HINTS, true)));
	}

	static JSONArray products(Object[][] table, boolean local) {
		JSONArray items = new JSONArray();
		for (Object[] row : table) {
			items.put(local ? obj("product_id", row[0], "label", row[1], "icon", row[2], "cost", row[3], "consumable", true)
					: obj("product_id", row[0], "label", row[1], "icon", row[2], "consumable", row[3]));
		}
		return items;
	}

	private Reply buyLocal(User user, Params p) {
		for (Object[] row : LOCAL_HINTS) {
			if (row[0].equals(p.get("product_id"))) {
				if (user.credits < (Integer) row[3]) return fail("Not enough credits.");
				user.credits -= (Integer) row[3];
				user.hints += (Integer) row[4];
				return ok(credits(user));
			}
		}
		return fail("Unknown product.");
	}

	/* JSON */

	static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return json;
	}
}
