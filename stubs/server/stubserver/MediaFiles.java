/*
 * Files served by the replacement content server (ContentServer), made in memory: small solid-colour
 * PNG pictures, silent MP3 audio of a programme's length, and a placeholder update package. Each is
 * sent with Content-Length and answers byte-range requests (206), as downloads resume and the player
 * seeks with them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class MediaFiles {

	static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	static class Media {
		final byte[] bytes;
		final String contentType;

		Media(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}

		/** The whole file (200), or the asked byte range (206); 416 for a range outside it. */
		void send(HttpExchange ex) throws IOException {
			int length = bytes.length;
			int from = 0;
			int to = length - 1;
			int status = 200;
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range.trim());
			if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
				if (m.group(1).length() == 0) {
					// "bytes=-n": the last n bytes
					from = Math.max(0, length - (int) Math.min(Long.parseLong(m.group(2)), length));
				} else {
					from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
					if (m.group(2).length() > 0) {
						to = (int) Math.min(Long.parseLong(m.group(2)), length - 1);
					}
				}
				if (from >= length || from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(status, to - from + 1);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes, from, to - from + 1);
			}
		}
	}

	/** A 32x32 PNG of one colour, the colour taken from the name so that pictures differ. */
	static Media png(String name) {
		int rgb = name.hashCode() & 0xffffff | 0x404040;
		int size = 32;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < size; y++) {
					z.write(0); // filter: none
					for (int x = 0; x < size; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
					.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return new Media(png.toByteArray(), "image/png");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array());
		out.write(t);
		out.write(body);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/**
	 * Silence of the given length as MP3: MPEG-1 Layer III frames, 32 kbit/s, 48 kHz, mono, each 96
	 * bytes and 24 ms long, with zero side information (no audio data, so a decoder plays silence).
	 */
	static Media mp3(long durationMs) {
		int frames = (int) ((durationMs + 23) / 24);
		byte[] bytes = new byte[frames * 96];
		for (int i = 0; i < frames; i++) {
			bytes[i * 96] = (byte) 0xFF;
			bytes[i * 96 + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			bytes[i * 96 + 2] = (byte) 0x14; // 32 kbit/s, 48 kHz, no padding
			bytes[i * 96 + 3] = (byte) 0xC4; // mono, original
		}
		return new Media(bytes, "audio/mpeg");
	}

	/** The update package: a zip naming the package and version it stands for. */
	static Media apk(String pack, String versionName) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((pack + " " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return new Media(out.toByteArray(), "application/vnd.android.package-archive");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
