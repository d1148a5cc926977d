// Stand-in for the app's servers, which cannot be had here: the audio server, the OSM XAPI, the
// MapQuest Open directions service and the crash-report server. One JDK HTTP server answers the
// requests that reach it through the JVM's proxy setting (http.proxyHost, http.proxyPort), so no
// address in the app changes. Ways and streets come from the hand-made stubs/area.osm.
package eu.midefen.mutationen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {

    public static final File AREA = new File("stubs/area.osm");
    private static final String AUDIO_PREFIX = "/audio/";
    /**
     * Only queries of exactly this form, one way tag and one box, are answered here; node,
     * relation and the other predicates the real XAPI serves get 400.
     */
    private static final Pattern XAPI_WAY = Pattern.compile("way\\[([^=\\]]+)=([^\\]]+)\\]\\[bbox=([^\\]]+)\\]");

    private final HttpServer _server;
    private final File _crashReportDir;
    private final Map<String, double[]> _nodes = new LinkedHashMap<String, double[]>();
    private final List<Way> _ways = new ArrayList<Way>();
    private final Map<String, Set<String>> _streets = new HashMap<String, Set<String>>();
    private final Set<String> _refused = Collections.synchronizedSet(new HashSet<String>());
    private final byte[] _silence = silentMp3(10);

    private static final class Way {
        final Map<String, String> tags = new HashMap<String, String>();
        final List<String> refs = new ArrayList<String>();
    }

    /**
     * Starts on a free port of this machine and points the JVM's HTTP proxy setting at it.
     * Crash reports are stored in crashReportDir.
     */
    public static StubServer start(File area, File crashReportDir) throws Exception {
        final StubServer server = new StubServer(area, crashReportDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server._server.getAddress().getPort()));
        return server;
    }

    private StubServer(File area, File crashReportDir) throws Exception {
        _crashReportDir = crashReportDir;
        readArea(area);
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /** The audio file under the audio prefix is answered with 404 from now on; null clears. */
    public void refuse(String audioPath) {
        if (audioPath == null) {
            _refused.clear();
        } else {
            _refused.add(audioPath);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final URI uri = exchange.getRequestURI();
            final String path = uri.getPath();
            if (exchange.getRequestMethod().equals("POST") && path.startsWith("/stacktrace")) {
                final File report = new File(_crashReportDir, System.nanoTime() + ".stacktrace");
                Files.write(report.toPath(), readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith(AUDIO_PREFIX) && path.endsWith(".mp3") && !_refused.contains(path.substring(AUDIO_PREFIX.length()))) {
                // Every audio path not refused gets the same short run of silent frames, not the
                // real recording.
                send(exchange, 200, "audio/mpeg", _silence);
            } else if (path.endsWith("/xapi") && uri.getRawQuery() != null) {
                final String osm = xapi(URLDecoder.decode(uri.getRawQuery(), "UTF-8"));
                send(exchange, osm == null ? 400 : 200, "text/xml", osm == null ? new byte[0] : osm.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/directions/v2/route")) {
                // Only from and to are read, and only as lat,lng pairs; other parameters such as
                // the route type are ignored and addresses are not geocoded as the real directions
                // service does.
                final Map<String, String> params = params(uri.getRawQuery());
                final String json = route(latLng(params.get("from")), latLng(params.get("to")));
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The ways that carry the asked tag and have a point in the box, with their nodes. */
    private String xapi(String query) {
        final Matcher m = XAPI_WAY.matcher(query);
        if (!m.matches()) {
            return null;
        }
        final double[] bbox = Arrays.stream(m.group(3).split(",")).mapToDouble(Double::parseDouble).toArray();
        final StringBuilder nodes = new StringBuilder();
        final StringBuilder ways = new StringBuilder();
        final Set<String> written = new HashSet<String>();
        for (int w = 0; w < _ways.size(); w++) {
            final Way way = _ways.get(w);
            if (!m.group(2).equals(way.tags.get(m.group(1))) || !inBox(way, bbox)) {
                continue;
            }
            // Way ids are list positions plus one, not OSM ids, and each way carries only the
            // asked tag, while the real XAPI returns all of a way's tags.
            ways.append(" <way id=\"").append(w + 1).append("\">\n");
            for (String ref : way.refs) {
                if (written.add(ref)) {
                    nodes.append(" <node id=\"").append(ref).append("\" lat=\"").append(_nodes.get(ref)[0])
                            .append("\" lon=\"").append(_nodes.get(ref)[1]).append("\"/>\n");
                }
                ways.append("  <nd ref=\"").append(ref).append("\"/>\n");
            }
            ways.append("  <tag k=\"").append(m.group(1)).append("\" v=\"").append(m.group(2)).append("\"/>\n </way>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\">\n" + nodes + ways + "</osm>\n";
    }

    private boolean inBox(Way way, double[] bbox) {
        for (String ref : way.refs) {
            final double[] p = _nodes.get(ref);
            if (p[1] >= bbox[0] && p[0] >= bbox[1] && p[1] <= bbox[2] && p[0] <= bbox[3]) {
                return true;
            }
        }
        return false;
    }

    /** The shortest path along the streets between the street points nearest from and to. */
    private String route(double[] from, double[] to) {
        final String start = nearestStreetNode(from);
        final String end = nearestStreetNode(to);
        final Map<String, Double> dist = new HashMap<String, Double>();
        final Map<String, String> previous = new HashMap<String, String>();
        final PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        if (start != null) {
            dist.put(start, 0.0);
            queue.add(new Object[] {start, 0.0});
        }
        while (!queue.isEmpty()) {
            final Object[] head = queue.poll();
            final String node = (String) head[0];
            if ((Double) head[1] > dist.get(node)) {
                continue;
            }
            for (String next : _streets.get(node)) {
                final double d = dist.get(node) + metres(_nodes.get(node), _nodes.get(next));
                if (!dist.containsKey(next) || d < dist.get(next)) {
                    dist.put(next, d);
                    previous.put(next, node);
                    queue.add(new Object[] {next, d});
                }
            }
        }
        if (end == null || !dist.containsKey(end)) {
            return "{\"route\":{},\"info\":{\"statuscode\":402}}";
        }
        final List<String> path = new ArrayList<String>();
        for (String node = end; node != null; node = previous.get(node)) {
            path.add(0, node);
        }
        final StringBuilder points = new StringBuilder();
        for (String node : path) {
            points.append(points.length() == 0 ? "" : ",").append(_nodes.get(node)[0]).append(',').append(_nodes.get(node)[1]);
        }
        // The answer holds only the shape points and a status code, without the distance, time and
        // legs the real directions service reports.
        return "{\"route\":{\"shape\":{\"shapePoints\":[" + points + "]}},\"info\":{\"statuscode\":0}}";
    }

    private String nearestStreetNode(double[] p) {
        String nearest = null;
        double nearestMetres = Double.MAX_VALUE;
        for (String node : _streets.keySet()) {
            final double d = metres(p, _nodes.get(node));
            if (d < nearestMetres) {
                nearest = node;
                nearestMetres = d;
            }
        }
        return nearest;
    }

    private static double metres(double[] a, double[] b) {
        final double dLat = Math.toRadians(b[0] - a[0]);
        final double dLng = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        return 6372795 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private void readArea(File area) throws Exception {
        final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(area);
        final NodeList nodes = doc.getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element node = (Element) nodes.item(i);
            _nodes.put(node.getAttribute("id"), new double[] {Double.parseDouble(node.getAttribute("lat")), Double.parseDouble(node.getAttribute("lon"))});
        }
        final NodeList ways = doc.getElementsByTagName("way");
        for (int i = 0; i < ways.getLength(); i++) {
            final Element element = (Element) ways.item(i);
            final Way way = new Way();
            final NodeList nds = element.getElementsByTagName("nd");
            for (int j = 0; j < nds.getLength(); j++) {
                way.refs.add(((Element) nds.item(j)).getAttribute("ref"));
            }
            final NodeList tags = element.getElementsByTagName("tag");
            for (int j = 0; j < tags.getLength(); j++) {
                way.tags.put(((Element) tags.item(j)).getAttribute("k"), ((Element) tags.item(j)).getAttribute("v"));
            }
            _ways.add(way);
            if (way.tags.containsKey("highway")) {
                for (int j = 0; j + 1 < way.refs.size(); j++) {
                    _streets.computeIfAbsent(way.refs.get(j), k -> new HashSet<String>()).add(way.refs.get(j + 1));
                    _streets.computeIfAbsent(way.refs.get(j + 1), k -> new HashSet<String>()).add(way.refs.get(j));
                }
            }
        }
    }

    private static Map<String, String> params(String query) throws IOException {
        final Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static double[] latLng(String text) {
        final String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) whose all-zero data decodes to silence. */
    private static byte[] silentMp3(int frames) {
        final byte[] mp3 = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            mp3[417 * i] = (byte) 0xFF;
            mp3[417 * i + 1] = (byte) 0xFB;
            mp3[417 * i + 2] = (byte) 0x90;
        }
        return mp3;
    }
}
