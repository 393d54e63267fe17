package com.brinofen.ivrclient.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the replacement content server (see ContentServer): the media files it serves, made in
 * code: WAV tones for tracks and previews, silent MP3 for radio segments, solid PNG pictures and
 * the update package.
 */
final class Media {

	static final int WAV_RATE = 8000;
	static final int WAV_HEADER = 44;

	private Media() {
	}

	/** Byte size of the WAV made for the given length: 8 kHz, 8-bit, mono. */
	static long wavSize(int seconds) {
		return WAV_HEADER + (long) WAV_RATE * seconds;
	}

	/** A sine tone of the given pitch, 8 kHz 8-bit mono PCM in a RIFF/WAVE file. */
	static byte[] wav(int seconds, int hz) {
		int samples = WAV_RATE * seconds;
		byte[] b = new byte[WAV_HEADER + samples];
		ascii(b, 0, "RIFF");
		le32(b, 4, 36 + samples);
		ascii(b, 8, "WAVE");
		ascii(b, 12, "fmt ");
		le32(b, 16, 16);
		le16(b, 20, 1);
		le16(b, 22, 1);
		le32(b, 24, WAV_RATE);
		le32(b, 28, WAV_RATE);
		le16(b, 32, 1);
		le16(b, 34, 8);
		ascii(b, 36, "data");
		le32(b, 40, samples);
		for (int i = 0; i < samples; i++) {
			b[WAV_HEADER + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / WAV_RATE));
		}
		return b;
	}

	/** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) lasting about the given time. */
	static byte[] mp3Silence(int seconds) {
		int frameLength = 417;
		int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
		byte[] b = new byte[frameLength * frames];
		for (int f = 0; f < frames; f++) {
			int o = f * frameLength;
			b[o] = (byte) 0xFF;
			b[o + 1] = (byte) 0xFB;
			b[o + 2] = (byte) 0x90;
			b[o + 3] = (byte) 0xC4;
		}
		return b;
	}

	/** A PNG of one solid colour, RGB 8-bit. */
	static byte[] png(int width, int height, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write((rgb >> 16) & 0xFF);
				raw.write((rgb >> 8) & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();

		byte[] ihdr = new byte[13];
		be32(ihdr, 0, width);
		be32(ihdr, 4, height);
		ihdr[8] = 8;
		ihdr[9] = 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** The update package: a zip archive holding one text entry naming the version. */
	static byte[] updatePackage(String version) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] head = new byte[8];
		be32(head, 0, data.length);
		ascii(head, 4, type);
		out.write(head, 0, 8);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(data);
		byte[] c = new byte[4];
		be32(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void ascii(byte[] b, int o, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[o + i] = (byte) s.charAt(i);
		}
	}

	private static void le16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	private static void le32(byte[] b, int o, int v) {
		le16(b, o, v);
		le16(b, o + 2, v >> 16);
	}

	private static void be32(byte[] b, int o, int v) {
		b[o] = (byte) (v >> 24);
		b[o + 1] = (byte) (v >> 16);
		b[o + 2] = (byte) (v >> 8);
		b[o + 3] = (byte) v;
	}
}
