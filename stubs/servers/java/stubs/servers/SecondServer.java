/*
 * Runs four listeners, one per tracker protocol, and records each packet it judges well formed as
 * a Message that can later be looked up by protocol. Lines splits input at line feeds, drops a
 * trailing carriage return and empty lines, and passes each line with a per-connection Session to
 * that protocol's handler; Mt60 instead cuts packets at each ";!" from a growing buffer. Handlers
 * call keep, which appends under the object's lock and wakes awaitMessages, so a caller can block
 * until a count is reached or the timeout ends. Wialon logins fill the Session and a shared
 * password map, which clear empties along with the messages.
 */
package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the second server (Service_Send with server2_*): one listener per protocol.
 * Wialon IPS (1.1 and 2.0): #L# / #D# / #SD# / #B# / #P#, answered #AL# / #AD# / #ASD# / #AB# / #AP# from what was parsed;
 * MT60 ("$MGV002,...;!") and TK102 (line) answer DATA ACCEPT to a well-formed packet; GL200 (+RESP:GTFRI line) is read, not answered.
 */
public class SecondServer {

	public static final String WIALON = "wialon";
	public static final String MT60 = "mt60";
	public static final String TK102 = "tk102";
	public static final String GL200 = "gl200";

	public static class Message {
		public final String protocol;
		public final String imei;
		public final String text;

		Message(String protocol, String imei, String text) {
			this.protocol = protocol;
			this.imei = imei;
			this.text = text;
		}
	}

	private final Map<String, TcpListener> listeners = new HashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, String> wialonPasswords = new HashMap<>();

	public SecondServer(InetAddress address) throws IOException {
		listeners.put(WIALON, new Lines(WIALON, address, this::wialon));
		listeners.put(MT60, new Mt60(address));
		listeners.put(TK102, new Lines(TK102, address, this::tk102));
		listeners.put(GL200, new Lines(GL200, address, this::gl200));
	}

	public int port(String protocol) {
		return listeners.get(protocol).port();
	}

	/** the messages accepted for one protocol (a Wialon box counts one per message) */
	public synchronized List<Message> messages(String protocol) {
		List<Message> list = new ArrayList<>();
		for (Message m : messages)
			if (m.protocol.equals(protocol))
				list.add(m);
		return list;
	}

	public synchronized List<Message> awaitMessages(String protocol, int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (messages(protocol).size() < count && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return messages(protocol);
	}

	public synchronized void clear() {
		messages.clear();
		wialonPasswords.clear();
	}

	public void stop() {
		for (TcpListener l : listeners.values())
			l.stop();
	}

	private synchronized void keep(String protocol, String imei, String text) {
		messages.add(new Message(protocol, imei, text));
		notifyAll();
	}

	/** per-connection state handed to the line handlers */
	private static class Session {
		String imei;
		boolean v2;
	}

	private interface LineHandler {
		/** returns the answer line without \r\n, or null for none */
		String handle(Session session, String line);
	}

	private static class Lines extends TcpListener {
		private final LineHandler handler;

		Lines(String name, InetAddress address, LineHandler handler) throws IOException {
			super(name, address, 0);
			this.handler = handler;
		}

		@Override
		protected void serve(Socket socket) throws IOException {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			Session session = new Session();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				String text = line.toString(StandardCharsets.UTF_8);
				line.reset();
				if (text.endsWith("\r"))
					text = text.substring(0, text.length() - 1);
				if (text.isEmpty())
					continue;
				String answer = handler.handle(session, text);
				if (answer != null) {
					out.write((answer + "\r\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		}
	}

	/** MT60 packets end with ";!" and no line break */
	private class Mt60 extends TcpListener {
		Mt60(InetAddress address) throws IOException {
			super(MT60, address, 0);
		}

		@Override
		protected void serve(Socket socket) throws IOException {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder buffer = new StringBuilder();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
				int end;
				while ((end = buffer.indexOf(";!")) >= 0) {
					String packet = buffer.substring(0, end + 2).trim();
					buffer.delete(0, end + 2);
					out.write((mt60(packet) + "\r\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		}
	}

	private String mt60(String packet) {
		String[] f = packet.split(",", -1);
		boolean ok = packet.startsWith("$MGV002,") && f.length > 20 && !f[1].isEmpty()
				&& dateOrNa(f[4]) && dateOrNa(f[5]) && (f[6].equals("A") || f[6].equals("V"));
		if (!ok)
			return "DATA REJECT";
		keep(MT60, f[1], packet);
		return "DATA ACCEPT";
	}

	private String tk102(Session session, String line) {
		String[] f = line.split(",", -1);
		int imeiAt = line.indexOf(" imei:");
		boolean ok = f.length > 12 && f[0].matches("\\d{12}") && line.contains(",GPRMC,") && imeiAt > 0;
		if (!ok)
			return "DATA REJECT";
		String imei = line.substring(imeiAt + 6).split(",")[0];
		keep(TK102, imei, line);
		return "DATA ACCEPT";
	}

	private String gl200(Session session, String line) {
		String[] f = line.split(",", -1);
		if (line.startsWith("+RESP:GTFRI,") && line.endsWith("$") && f.length > 3 && !f[2].isEmpty())
			keep(GL200, f[2], line);
		return null;
	}

	// ---- Wialon IPS ----

	private String wialon(Session session, String line) {
		int sep = line.indexOf('#', 1);
		if (!line.startsWith("#") || sep < 0)
			return null;
		String type = line.substring(1, sep);
		String msg = line.substring(sep + 1);
		switch (type) {
			case "L":
				return "#AL#" + wialonLogin(session, msg);
			case "P":
				return "#AP#";
			case "SD":
			case "D": {
				boolean isShort = type.equals("SD");
				if (session.imei == null)
					return "#A" + type + "#-1";
				if (session.v2) {
					if (!crcOk(msg, msg.lastIndexOf(';')))
						return "#A" + type + "#" + (isShort ? "13" : "16");
					msg = msg.substring(0, msg.lastIndexOf(';'));
				}
				int code = wialonCheck(msg, isShort);
				if (code == 1)
					keep(WIALON, session.imei, msg);
				return "#A" + type + "#" + code;
			}
			case "B": {
				if (session.imei == null)
					return "#AB#0";
				if (session.v2) {
					int last = msg.lastIndexOf('|');
					if (!crcOk(msg, last))
						return "#AB#0";
					msg = msg.substring(0, last);
				}
				int accepted = 0;
				for (String one : msg.split("\\|")) {
					if (one.isEmpty())
						continue;
					int code = wialonCheck(one, one.split(";", -1).length == 10);
					if (code == 1) {
						keep(WIALON, session.imei, one);
						accepted++;
					}
				}
				return "#AB#" + accepted;
			}
			default:
				return null;
		}
	}

	/** 1 accepted, 0 refused, 01 wrong password, 10 checksum error; the first password an IMEI logs in with is kept */
	private synchronized String wialonLogin(Session session, String msg) {
		String[] f = msg.split(";", -1);
		String imei;
		String password;
		if (f.length == 4 && f[0].equals("2.0")) {
			if (!crcOk(msg, msg.lastIndexOf(';')))
				return "10";
			session.v2 = true;
			imei = f[1];
			password = f[2];
		} else if (f.length == 2) {
			session.v2 = false;
			imei = f[0];
			password = f[1];
		} else {
			return "0";
		}
		if (imei.isEmpty())
			return "0";
		String known = wialonPasswords.get(imei);
		if (known != null && !known.equals(password))
			return "01";
		wialonPasswords.put(imei, password);
		session.imei = imei;
		return "1";
	}

	/** answer codes of #AD#/#ASD#: -1 structure, 0 time, 10 coordinates, 11 speed/course/height, 12 sats/hdop, 13 inputs/outputs, 14 adc, 15 params, 1 accepted */
	private static int wialonCheck(String msg, boolean isShort) {
		String[] f = msg.split(";", -1);
		if (f.length != (isShort ? 10 : 16))
			return -1;
		if (!dateOrNa(f[0]) || !dateOrNa(f[1]))
			return 0;
		if (!na(f[0]) && !validDate(f[0], f[1]))
			return 0;
		if (!(na(f[2]) || f[2].matches("\\d{4}\\.\\d+")) || !(na(f[3]) || f[3].matches("[NS]"))
				|| !(na(f[4]) || f[4].matches("\\d{5}\\.\\d+")) || !(na(f[5]) || f[5].matches("[EW]")))
			return 10;
		if (!number(f[6]) || !number(f[7]) || !number(f[8]))
			return 11;
		if (!(na(f[9]) || f[9].matches("\\d+")))
			return 12;
		if (isShort)
			return 1;
		if (!number(f[10]))
			return 12;
		if (!(na(f[11]) || f[11].matches("\\d+")) || !(na(f[12]) || f[12].matches("\\d+")))
			return 13;
		if (!na(f[13]))
			for (String v : f[13].split(","))
				if (!number(v))
					return 14;
		if (!na(f[15]) && !f[15].isEmpty())
			for (String p : f[15].split(","))
				if (!p.matches("[^:]+:[123]:.*"))
					return 15;
		return 1;
	}

	private static boolean na(String s) {
		return s.equals("NA");
	}

	private static boolean number(String s) {
		return na(s) || s.matches("-?\\d+(\\.\\d+)?");
	}

	private static boolean dateOrNa(String s) {
		return na(s) || s.matches("\\d{6}");
	}

	private static boolean validDate(String date, String time) {
		int day = Integer.parseInt(date.substring(0, 2));
		int month = Integer.parseInt(date.substring(2, 4));
		if (day < 1 || day > 31 || month < 1 || month > 12)
			return false;
		if (na(time))
			return true;
		return Integer.parseInt(time.substring(0, 2)) < 24 && Integer.parseInt(time.substring(2, 4)) < 60
				&& Integer.parseInt(time.substring(4, 6)) < 60;
	}

	/** Wialon IPS 2.0: CRC-16 (poly 0xA001, init 0) of the text up to and including the last separator, as 4 hex digits after it */
	private static boolean crcOk(String msg, int lastSeparator) {
		if (lastSeparator < 0)
			return false;
		String given = msg.substring(lastSeparator + 1);
		return given.equalsIgnoreCase(String.format("%04X", crc16(msg.substring(0, lastSeparator + 1).getBytes(StandardCharsets.UTF_8))));
	}

	static int crc16(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
		}
		return crc & 0xffff;
	}
}
