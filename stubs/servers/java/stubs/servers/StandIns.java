package stubs.servers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Starts and stops the stand-in servers on this machine's loopback: the monitoring site on port 443 (HTTPS),
 * the tracking server on 3349 (the app's default server1_port, another port if taken) and the four second-server listeners.
 * The app finds them through the JVM's settings, not through its addresses: -Djdk.net.hosts.file names the file this class
 * (re)writes with the site names and the tracking server names of R.array.server_type/server_ip pointed at the loopback
 * address it bound; -Djavax.net.ssl.trustStore trusts the certificate of -Dstandins.keystore (made by keytool at build time).
 * Run alone: java -cp target/test-classes -Dstandins.keystore=target/standins.p12 stubs.servers.StandIns
 */
public final class StandIns {

	public static final String[] SITE_NAMES = {"apisite.example", "mainsite.example", "mainsite-ru.example"};
	public static final int TRACKING_PORT = 3349;

	private static MonitoringSite site;
	private static TrackingServer tracking;
	private static SecondServer second;
	private static InetAddress address;

	private StandIns() {
	}

	public static synchronized void start() throws IOException {
		if (site != null)
			return;
		SSLContext ssl = sslContext();
		// 443 on the first free loopback address: 127.0.0.1, else 127.0.0.2, ...
		for (int i = 1; site == null; i++) {
			InetAddress a = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
			try {
				site = new MonitoringSite(a, 443, ssl);
				address = a;
			} catch (BindException e) {
				if (i == 50)
					throw e;
			}
		}
		try {
			tracking = new TrackingServer(address, TRACKING_PORT);
		} catch (BindException e) {
			tracking = new TrackingServer(address, 0);
		}
		second = new SecondServer(address);
		writeHosts();
	}

	public static synchronized void stop() {
		if (site == null)
			return;
		site.stop();
		tracking.stop();
		second.stop();
		site = null;
		tracking = null;
		second = null;
	}

	public static MonitoringSite site() {
		return site;
	}

	public static TrackingServer tracking() {
		return tracking;
	}

	public static SecondServer second() {
		return second;
	}

	/** the loopback address all stand-ins listen on (what server2_addr can be set to) */
	public static InetAddress address() {
		return address;
	}

	/**
	 * The site's TLS context. Robolectric puts Conscrypt first among the providers when a test starts, and SunJSSE's engine
	 * then fails to initialise; so each connection takes its engine from Conscrypt when it is installed, else from SunJSSE.
	 */
	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("standins.keystore", "target/standins.p12");
		char[] pass = System.getProperty("standins.storepass", "standins").toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, pass);
			KeyManager[] keys = kmf.getKeyManagers();
			return new SSLContext(new SSLContextSpi() {
				private final Map<Provider, SSLContext> contexts = new HashMap<>();

				private synchronized SSLContext current() {
					Provider p = Security.getProvider("Conscrypt");
					if (p == null)
						p = Security.getProvider("SunJSSE");
					return contexts.computeIfAbsent(p, k -> {
						try {
							SSLContext c = SSLContext.getInstance("TLS", k);
							c.init(keys, null, null);
							return c;
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					});
				}

				@Override
				protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
				}

				@Override
				protected SSLSocketFactory engineGetSocketFactory() {
					return current().getSocketFactory();
				}

				@Override
				protected SSLServerSocketFactory engineGetServerSocketFactory() {
					return current().getServerSocketFactory();
				}

				@Override
				protected SSLEngine engineCreateSSLEngine() {
					return current().createSSLEngine();
				}

				@Override
				protected SSLEngine engineCreateSSLEngine(String host, int port) {
					return current().createSSLEngine(host, port);
				}

				@Override
				protected SSLSessionContext engineGetServerSessionContext() {
					return current().getServerSessionContext();
				}

				@Override
				protected SSLSessionContext engineGetClientSessionContext() {
					return current().getClientSessionContext();
				}

				@Override
				protected SSLParameters engineGetDefaultSSLParameters() {
					return current().getDefaultSSLParameters();
				}

				@Override
				protected SSLParameters engineGetSupportedSSLParameters() {
					return current().getSupportedSSLParameters();
				}
			}, null, "TLS") {
			};
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stand-in keystore " + path, e);
		}
	}

	/** the site names and the tracking server names (host names in the server arrays of src/main/res) */
	static Set<String> names() throws IOException {
		Set<String> names = new LinkedHashSet<>();
		for (String n : SITE_NAMES)
			names.add(n);
		File values = new File(System.getProperty("standins.res", "src/main/res/values"));
		File[] files = values.listFiles((d, n) -> n.endsWith(".xml"));
		if (files == null)
			return names;
		Pattern array = Pattern.compile("<string-array\\s+name=\"server_(?:ip|type)(?:_ru)?\"[^>]*>(.*?)</string-array>", Pattern.DOTALL);
		Pattern item = Pattern.compile("<item>\\s*([^<\\s]+)\\s*</item>");
		for (File f : files) {
			Matcher m = array.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				Matcher i = item.matcher(m.group(1));
				while (i.find())
					if (i.group(1).matches("[A-Za-z0-9.-]*[A-Za-z][A-Za-z0-9.-]*\\.[A-Za-z]+"))
						names.add(i.group(1));
			}
		}
		return names;
	}

	private static void writeHosts() throws IOException {
		String file = System.getProperty("jdk.net.hosts.file");
		if (file == null)
			return;
		StringBuilder b = new StringBuilder("127.0.0.1 localhost\n::1 localhost ip6-localhost\n");
		for (String n : names())
			b.append(address.getHostAddress()).append(' ').append(n).append('\n');
		File hosts = new File(file);
		File tmp = new File(hosts.getPath() + ".tmp");
		Files.write(tmp.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), hosts.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("monitoring site https://" + address.getHostAddress() + ":" + site.port() + " for " + names());
		System.out.println("tracking server " + address.getHostAddress() + ":" + tracking.port());
		for (String p : new String[]{SecondServer.WIALON, SecondServer.MT60, SecondServer.TK102, SecondServer.GL200})
			System.out.println(p + " " + address.getHostAddress() + ":" + second.port(p));
		Thread.currentThread().join();
	}
}
