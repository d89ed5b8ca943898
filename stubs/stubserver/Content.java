// Stand-in backend content (part of stubserver.BackendServer): the setting pages, words, documents,
// expression list, app version, guide images and invite texts, read from stubs/stubserver/content.json
// (or the file named by -Dstubserver.content); and the bytes of the media files it names: small
// placeholder PNG / GIF / WAV made here, plus each user's QR code image (qr_<uid>.png, ZXing).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Content {

    private static final Pattern QR_FILE = Pattern.compile("qr_(\\d+)\\.png");
    private static final Pattern QR_UID = Pattern.compile("[?&]uid=(\\d+)");

    final JsonNode root;
    /** 内容里提到的媒体文件名（由本类生成字节） */
    private final Set<String> media = new HashSet<>();

    private Content(JsonNode root) {
        this.root = root;
        for (JsonNode e : root.path("expressions")) {
            media.add(e.path("gif").asText());
            media.add(e.path("img2").asText());
            media.add(e.path("voice").asText());
        }
        root.path("guideImages").forEach(list -> list.forEach(n -> media.add(n.asText())));
    }

    static Content load() {
        try {
            String prop = System.getProperty("stubserver.content");
            Path p = Paths.get(prop != null ? prop : "stubs/stubserver/content.json");
            if (Files.exists(p)) {
                return parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            }
            try (InputStream in = Content.class.getResourceAsStream("/stubserver/content.json")) {
                if (in != null) {
                    return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("content.json: " + e.getMessage(), e);
        }
        System.out.println("[stubserver] content.json not found, serving no content");
        return parse("{}");
    }

    static Content parse(String json) {
        try {
            return new Content(BackendServer.MAPPER.readTree(json));
        } catch (IOException e) {
            throw new IllegalArgumentException("content json: " + e.getMessage(), e);
        }
    }

    static String fileUrl(String name) {
        return BackendServer.baseUrl() + "files/" + name;
    }

    // ------------------------------------------------------------------ QR

    static String qrContent(int uid) {
        return BackendServer.baseUrl() + "qr?uid=" + uid;
    }

    /** 二维码内容 → uid（不认识时 null） */
    static Integer qrUid(String content) {
        if (content == null) {
            return null;
        }
        Matcher m = QR_UID.matcher(content);
        return m.find() ? Store.parseId(m.group(1)) : null;
    }

    // ------------------------------------------------------------------ media bytes

    /** 文件名对应的生成内容；不认识的名字 null。 */
    byte[] media(String name, Store store) {
        Matcher m = QR_FILE.matcher(name);
        if (m.matches()) {
            Integer uid = Store.parseId(m.group(1));
            return uid != null && store.users.containsKey(uid) ? qrPng(qrContent(uid)) : null;
        }
        if (!media.contains(name)) {
            return null;
        }
        int rgb = (name.hashCode() * 0x9E3779B1) & 0xffffff;
        if (name.endsWith(".png")) {
            return png(solid(32, 32), 32, 32, rgb);
        }
        if (name.endsWith(".gif")) {
            return gif(32, 32, rgb);
        }
        if (name.endsWith(".wav")) {
            return wav(220 + (name.hashCode() & 0x1ff));
        }
        return null;
    }

    static String mimeOf(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** 没有文件名时按内容头猜扩展名（png / jpg / gif / wav / mp4），猜不出为 ""。 */
    static String sniffExt(byte[] b) {
        if (starts(b, 0, 0x89, 'P', 'N', 'G')) {
            return ".png";
        }
        if (starts(b, 0, 0xff, 0xd8, 0xff)) {
            return ".jpg";
        }
        if (starts(b, 0, 'G', 'I', 'F', '8')) {
            return ".gif";
        }
        if (starts(b, 0, 'R', 'I', 'F', 'F') && starts(b, 8, 'W', 'A', 'V', 'E')) {
            return ".wav";
        }
        if (starts(b, 4, 'f', 't', 'y', 'p')) {
            return ".mp4";
        }
        return "";
    }

    private static boolean starts(byte[] b, int off, int... sig) {
        if (b.length < off + sig.length) {
            return false;
        }
        for (int i = 0; i < sig.length; i++) {
            if ((b[off + i] & 0xff) != sig[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean[][] solid(int w, int h) {
        boolean[][] px = new boolean[h][w];
        for (boolean[] row : px) {
            java.util.Arrays.fill(row, true);
        }
        return px;
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix bm = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Map.of(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
            boolean[][] px = new boolean[bm.getHeight()][bm.getWidth()];
            for (int y = 0; y < bm.getHeight(); y++) {
                for (int x = 0; x < bm.getWidth(); x++) {
                    px[y][x] = !bm.get(x, y);
                }
            }
            return png(px, bm.getWidth(), bm.getHeight(), 0xffffff);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RGB PNG：true 像素为 rgb，false 为黑。 */
    private static byte[] png(boolean[][] px, int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = px[y][x] ? rgb : 0;
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }

    /**
     * 单色 GIF（两色调色板）。LZW 最小码长 7，每 100 个像素发一次清除码，
     * 这样码表不会长到 256，所有码都是 8 位 = 一个字节。
     */
    private static byte[] gif(int w, int h, int rgb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
        out.write(w & 0xff);
        out.write(w >> 8);
        out.write(h & 0xff);
        out.write(h >> 8);
        out.write(0x80); // global colour table, 2 entries
        out.write(0);
        out.write(0);
        out.write(rgb >> 16 & 0xff);
        out.write(rgb >> 8 & 0xff);
        out.write(rgb & 0xff);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0x2c); // image descriptor
        out.writeBytes(new byte[]{0, 0, 0, 0});
        out.write(w & 0xff);
        out.write(w >> 8);
        out.write(h & 0xff);
        out.write(h >> 8);
        out.write(0);
        out.write(7); // LZW minimum code size
        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int n = w * h;
        for (int i = 0; i < n; i++) {
            if (i % 100 == 0) {
                codes.write(128); // clear
            }
            codes.write(0); // colour index 0
        }
        codes.write(129); // end of information
        byte[] c = codes.toByteArray();
        for (int off = 0; off < c.length; off += 255) {
            int len = Math.min(255, c.length - off);
            out.write(len);
            out.write(c, off, len);
        }
        out.write(0);
        out.write(0x3b);
        return out.toByteArray();
    }

    /** 0.25 秒正弦音，8 kHz 8 位单声道。 */
    private static byte[] wav(int hz) {
        int rate = 8000;
        int n = rate / 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le32(out, 36 + n);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate);
        le16(out, 1);
        le16(out, 8);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le32(out, n);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 24);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write(v >>> 8 & 0xff);
    }
}
