// Stand-in for the AIS receiver (a device): a TCP server on 127.0.0.1 that sends the lines of an NMEA file to each client, over and over.
package aisreceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NmeaFeed implements AutoCloseable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	/**
	 * @param lines the NMEA lines, sent in turn and again from the start
	 * @param port 0 for any free port
	 * @param pauseMs between two lines
	 */
	public NmeaFeed(final List<String> lines, int port, final long pauseMs) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					clients.add(client);
					new Thread(() -> stream(client, lines, pauseMs)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void stream(Socket client, List<String> lines, long pauseMs) {
		try (OutputStream out = client.getOutputStream()) {
			while (!client.isClosed()) {
				for (String line : lines) {
					out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread.sleep(pauseMs);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client left or the feed was closed
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Ends the feed and every connection to it. */
	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : clients) {
			client.close();
		}
	}

	/** java stubs/aisreceiver/NmeaFeed.java [file [port [pause ms]]] */
	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "stubs/sample.nmea";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5101;
		long pause = args.length > 2 ? Long.parseLong(args[2]) : 200;
		NmeaFeed feed = new NmeaFeed(Files.readAllLines(Paths.get(file)), port, pause);
		System.out.println("AIS receiver stand-in: " + file + " on 127.0.0.1:" + feed.getPort());
		Thread.currentThread().join();
	}
}
