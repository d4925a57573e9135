/*
 * Part of the stand-in servers (see StubServers): the XML reading and writing of the XMPP stand-in.
 */
package stubs.server;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal XML for an XMPP stream: reads one top-level stanza at a time from an open stream, and
 * writes elements back. Names keep their prefixes; xmlns stays an ordinary attribute.
 */
final class Xml {

    static final class Element {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }

        String attr(String n) {
            return attrs.get(n);
        }

        String ns() {
            return attrs.get("xmlns");
        }

        Element child(String n) {
            for (Element c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }

        Element child(String n, String ns) {
            for (Element c : children) {
                if (c.name.equals(n) && ns.equals(c.ns())) {
                    return c;
                }
            }
            return null;
        }

        String childText(String n) {
            Element c = child(n);
            return c == null ? null : c.text.toString();
        }

        /** The first child element, whatever its name (the payload of an IQ). */
        Element first() {
            return children.isEmpty() ? null : children.get(0);
        }

        String toXml() {
            StringBuilder b = new StringBuilder();
            write(b);
            return b.toString();
        }

        void write(StringBuilder b) {
            b.append('<').append(name);
            for (Map.Entry<String, String> e : attrs.entrySet()) {
                b.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
            }
            if (children.isEmpty() && text.length() == 0) {
                b.append("/>");
                return;
            }
            // Text is written before all children, so an element whose text sat between its
            // children comes back with that text moved to the front.
            b.append('>').append(escape(text.toString()));
            for (Element c : children) {
                c.write(b);
            }
            b.append("</").append(name).append('>');
        }
    }

    /** What the reader met at the top level of the stream. */
    static final class Event {
        /** A stream header, its element (no children). */
        Element streamOpen;
        /** A complete stanza under the stream root. */
        Element stanza;
        /** The stream was closed by the peer. */
        boolean streamClose;
    }

    private final Reader in;
    private int pushback = -1;

    Xml(Reader in) {
        this.in = in;
    }

    /** Blocks for the next top-level thing; null at end of input. */
    Event next() throws IOException {
        List<Element> stack = new ArrayList<Element>();
        while (true) {
            int c = read();
            if (c < 0) {
                return null;
            }
            if (c != '<') {
                if (!stack.isEmpty()) {
                    // Text at the top level, outside any stanza, is read and dropped. Text inside
                    // an element is appended to the innermost open one, so text split around child
                    // elements ends up joined.
                    stack.get(stack.size() - 1).text.append(decodeText(readUntil((char) c, '<')));
                }
                continue;
            }
            int c2 = read();
            if (c2 == '?') {
                skipPast("?>");
                continue;
            }
            if (c2 == '!') {
                // Any '<!' that does not start a comment is taken as CDATA: the five characters
                // after these two are skipped unchecked, so a DOCTYPE is not recognised as an XML
                // parser would recognise it.
                String head = readN(2);
                if (head.equals("--")) {
                    skipPast("-->");
                } else {
                    // <![CDATA[ ... ]]>
                    readN(5);
                    String data = readPast("]]>");
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).text.append(data);
                    }
                }
                continue;
            }
            if (c2 == '/') {
                // The closing name is not matched against the open element; it closes whichever
                // element is innermost.
                String name = readPast(">").trim();
                if (stack.isEmpty()) {
                    if (name.equals("stream:stream") || name.endsWith(":stream")) {
                        Event e = new Event();
                        e.streamClose = true;
                        return e;
                    }
                    continue;
                }
                Element done = stack.remove(stack.size() - 1);
                if (stack.isEmpty()) {
                    Event e = new Event();
                    e.stanza = done;
                    return e;
                }
                continue;
            }
            pushback = c2;
            String tag = readTag();
            boolean selfClosing = tag.endsWith("/");
            if (selfClosing) {
                tag = tag.substring(0, tag.length() - 1);
            }
            Element el = parseTag(tag);
            if (stack.isEmpty() && (el.name.equals("stream:stream") || el.name.endsWith(":stream"))) {
                Event e = new Event();
                e.streamOpen = el;
                return e;
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).children.add(el);
            }
            if (selfClosing) {
                if (stack.isEmpty()) {
                    Event e = new Event();
                    e.stanza = el;
                    return e;
                }
            } else {
                stack.add(el);
            }
        }
    }

    private int read() throws IOException {
        if (pushback >= 0) {
            int c = pushback;
            pushback = -1;
            return c;
        }
        return in.read();
    }

    private String readN(int n) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) {
            int c = read();
            if (c < 0) {
                throw new IOException("end of stream");
            }
            b.append((char) c);
        }
        return b.toString();
    }

    private String readUntil(char first, char stop) throws IOException {
        StringBuilder b = new StringBuilder().append(first);
        while (true) {
            int c = read();
            if (c < 0) {
                return b.toString();
            }
            if (c == stop) {
                pushback = c;
                return b.toString();
            }
            b.append((char) c);
        }
    }

    private String readPast(String end) throws IOException {
        StringBuilder b = new StringBuilder();
        while (true) {
            int c = read();
            if (c < 0) {
                throw new IOException("end of stream");
            }
            b.append((char) c);
            if (b.length() >= end.length() && b.substring(b.length() - end.length()).equals(end)) {
                return b.substring(0, b.length() - end.length());
            }
        }
    }

    private void skipPast(String end) throws IOException {
        readPast(end);
    }

    /** The text of a start tag up to its '>', minding quoted attribute values. */
    private String readTag() throws IOException {
        StringBuilder b = new StringBuilder();
        char quote = 0;
        while (true) {
            int c = read();
            if (c < 0) {
                throw new IOException("end of stream");
            }
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = (char) c;
            } else if (c == '>') {
                return b.toString().trim();
            }
            b.append((char) c);
        }
    }

    private static Element parseTag(String tag) {
        int k = 0;
        while (k < tag.length() && !Character.isWhitespace(tag.charAt(k))) {
            k++;
        }
        Element el = new Element(tag.substring(0, k));
        while (k < tag.length()) {
            while (k < tag.length() && Character.isWhitespace(tag.charAt(k))) {
                k++;
            }
            int eq = tag.indexOf('=', k);
            if (eq < 0) {
                break;
            }
            String name = tag.substring(k, eq).trim();
            int q = eq + 1;
            while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) {
                q++;
            }
            char quote = tag.charAt(q);
            int end = tag.indexOf(quote, q + 1);
            el.attrs.put(name, decodeText(tag.substring(q + 1, end)));
            k = end + 1;
        }
        return el;
    }

    static String decodeText(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            int semi = c == '&' ? s.indexOf(';', k) : -1;
            if (semi < 0) {
                b.append(c);
                continue;
            }
            String ent = s.substring(k + 1, semi);
            if (ent.equals("lt")) {
                b.append('<');
            } else if (ent.equals("gt")) {
                b.append('>');
            } else if (ent.equals("amp")) {
                b.append('&');
            } else if (ent.equals("quot")) {
                b.append('"');
            } else if (ent.equals("apos")) {
                b.append('\'');
            } else if (ent.startsWith("#x")) {
                b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
            } else if (ent.startsWith("#")) {
                b.appendCodePoint(Integer.parseInt(ent.substring(1)));
            } else {
                // An unknown entity such as &foo; is kept as written rather than rejected, and an
                // ampersand with no later semicolon stays a plain character.
                b.append(s, k, semi + 1);
            }
            k = semi;
        }
        return b.toString();
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Parses one complete element from text (a stored vCard). */
    static Element parse(String xml) throws IOException {
        Event e = new Xml(new java.io.StringReader(xml)).next();
        return e == null ? null : e.stanza;
    }
}
