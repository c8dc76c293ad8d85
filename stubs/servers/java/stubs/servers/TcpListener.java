package stubs.servers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** A TCP listener on one address and port: one daemon thread accepting, one per connection. */
public abstract class TcpListener {

	private final ServerSocket server;
	private final List<Socket> open = new ArrayList<>();
	protected final String name;

	protected TcpListener(String name, InetAddress address, int port) throws IOException {
		this.name = name;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(address, port));
		Thread accept = new Thread(this::acceptLoop, "standin-" + name);
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public InetAddress address() {
		return server.getInetAddress();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				synchronized (open) {
					open.add(socket);
				}
				Thread t = new Thread(() -> handle(socket), "standin-" + name + "-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void handle(Socket socket) {
		try {
			serve(socket);
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing
			}
			synchronized (open) {
				open.remove(socket);
			}
		}
	}

	protected abstract void serve(Socket socket) throws IOException;

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// nothing
		}
		synchronized (open) {
			for (Socket s : open) {
				try {
					s.close();
				} catch (IOException e) {
					// nothing
				}
			}
			open.clear();
		}
	}
}
