package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.protocols.http.tempfiles.ITempFileManager;
import org.nanohttpd.util.IFactory;

/**
 * Stand-in for the NanoHTTPD 3.0 server class (org.nanohttpd.protocols.http.NanoHTTPD), which was never
 * released to a registry. Only the members the app calls are here. The real work (listening socket,
 * request parsing, sending responses) is handed on to the served org.nanohttpd:nanohttpd 2.3.1
 * (fi.iki.elonen.NanoHTTPD): every request it parses is passed to serve(IHTTPSession) below.
 */
public abstract class NanoHTTPD {

    public static final String MIME_PLAINTEXT = fi.iki.elonen.NanoHTTPD.MIME_PLAINTEXT;

    private final Engine engine;

    public NanoHTTPD(int port) {
        engine = new Engine(this, port);
    }

    public void start(int timeout) throws IOException {
        engine.start(timeout);
    }

    public void stop() {
        engine.stop();
    }

    public final boolean isAlive() {
        return engine.isAlive();
    }

    /**
     * Answers every request with 404 unless a subclass overrides it.
     */
    public Response serve(IHTTPSession session) {
        return Response.newFixedLengthResponse(Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    public void setTempFileManagerFactory(IFactory<ITempFileManager> tempFileManagerFactory) {
        engine.setTempFileManagerFactory(() -> tempFileManagerFactory.create());
    }

    protected static String decodePercent(String str) {
        return Engine.decode(str);
    }

    /** The 2.3.1 server that does the work for one NanoHTTPD. */
    private static final class Engine extends fi.iki.elonen.NanoHTTPD {
        private final NanoHTTPD owner;

        Engine(NanoHTTPD owner, int port) {
            super(port);
            this.owner = owner;
        }

        static String decode(String str) {
            return decodePercent(str);
        }

        static long bodySize(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            return ((fi.iki.elonen.NanoHTTPD.HTTPSession) session).getBodySize();
        }

        @Override
        public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            return owner.serve(new Session(session));
        }
    }

    /** A 2.3.1 request seen through the 3.0 IHTTPSession. */
    private static final class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            this.session = session;
        }

        /** Null for a method that has no 3.0 constant here. */
        @Override
        public Method getMethod() {
            for (Method method : Method.values()) {
                if (method.name().equals(session.getMethod().name())) return method;
            }
            return null;
        }

        @Override
        public String getUri() {
            return session.getUri();
        }

        @Override
        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }

        @Override
        public InputStream getInputStream() {
            return session.getInputStream();
        }

        @Override
        public Map<String, String> getParms() {
            return session.getParms();
        }

        @Override
        public long getBodySize() {
            return Engine.bodySize(session);
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, fi.iki.elonen.NanoHTTPD.ResponseException {
            session.parseBody(files);
        }
    }
}
