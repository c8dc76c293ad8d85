package stubs.servers;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tracking server (Service_Send.SendData): reads the 7-digit length and the
 * "rtt006;imei;rec;rec..." string, keeps each record and answers "0\r\n" (accepted) or "2\r\n" (refused).
 * It never answers 3/4: those tariff codes are the real server's to give. The connection stays open for the next batch.
 */
public class TrackingServer extends TcpListener {

	public static final String PROTOCOL = "rtt006";

	public static class Record {
		public final String imei;
		public final String data;
		public final long received;

		Record(String imei, String data) {
			this.imei = imei;
			this.data = data;
			this.received = System.currentTimeMillis();
		}

		/** the record's comma-separated groups (position, satellites, network, state, settings, events, params) */
		public String[] groups() {
			return data.split(",", -1);
		}
	}

	private final List<Record> records = new ArrayList<>();
	private final List<String> packets = new ArrayList<>();

	public TrackingServer(InetAddress address, int port) throws IOException {
		super("tracking", address, port);
	}

	public synchronized List<Record> records() {
		return new ArrayList<>(records);
	}

	/** every packet as sent, without the length prefix */
	public synchronized List<String> packets() {
		return new ArrayList<>(packets);
	}

	public synchronized void clear() {
		records.clear();
		packets.clear();
	}

	@Override
	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (true) {
			byte[] prefix = new byte[7];
			try {
				in.readFully(prefix);
			} catch (EOFException e) {
				return;
			}
			int length;
			try {
				length = Integer.parseInt(new String(prefix, StandardCharsets.US_ASCII));
			} catch (NumberFormatException e) {
				out.write("2\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			byte[] body = new byte[length];
			in.readFully(body);
			boolean ok = accept(new String(body, StandardCharsets.UTF_8));
			out.write((ok ? "0\r\n" : "2\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	private synchronized boolean accept(String packet) {
		packets.add(packet);
		String[] parts = packet.split(";");
		if (parts.length < 3 || !parts[0].equals(PROTOCOL) || parts[1].isEmpty())
			return false;
		for (int i = 2; i < parts.length; i++)
			if (!parts[i].isEmpty())
				records.add(new Record(parts[1], parts[i]));
		notifyAll();
		return true;
	}

	/** waits up to timeoutMs until at least count records have arrived */
	public synchronized List<Record> awaitRecords(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (records.size() < count && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return new ArrayList<>(records);
	}
}
